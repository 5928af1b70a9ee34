/*
 * Runs several of the app's native modules under Robolectric and checks what their callbacks
 * answer or what they show: device id, network-state codes, toasts, the JPush work service's
 * delayed emit, and an AES round trip. Callbacks append their argument arrays to answers, so each
 * test reads results in call order. context, module(), events() and await() are inherited from
 * HostTest.
 */
package com.quasalix;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.quasalix.modules.DeviceInfoModule;
import com.quasalix.modules.ToastModule;
import com.quasalix.pkg.AnReactPackage;
import com.quasalix.service.JPushWorkService;
import com.quasalix.util.AESUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.net.NetworkInfo.DetailedState.CONNECTED;
import static android.net.NetworkInfo.DetailedState.DISCONNECTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReactModulesTest extends HostTest {
    /**
     * Each callback below is answers::add, so index i holds the arguments of the i-th callback to
     * run. JUnit makes a new instance for each test method, so every test starts with an empty
     * list.
     */
    private final List<Object[]> answers = new ArrayList<>();

    @Test
    public void deviceIdIsTheAndroidId() {
        // Seeds ANDROID_ID in Robolectric's settings provider. Both getCurrentUniqueCode and
        // getMACAddress are expected to answer with true followed by that same value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        module(DeviceInfoModule.class).getCurrentUniqueCode(answers::add);
        module(DeviceInfoModule.class).getMACAddress(answers::add);
        assertArrayEquals(new Object[]{true, "a1b2c3d4"}, answers.get(0));
        assertArrayEquals(new Object[]{true, "a1b2c3d4"}, answers.get(1));
    }

    @Test
    public void netStateCodes() {
        // One shadowed ConnectivityManager serves all three cases, so each case overwrites the
        // active network and, where needed, the TYPE_WIFI entry.
        ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));
        // Case 1: Wi‑Fi is active and connected, and the expected answer is {true, "1"}.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connectivity.setActiveNetworkInfo(wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        module(DeviceInfoModule.class).getCurrentNetState(answers::add);

        // Case 2: LTE mobile is active while the Wi‑Fi entry is disconnected, and the telephony
        // shadow also reports LTE. The expected answer is {false, "2"}.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        module(DeviceInfoModule.class).getCurrentNetState(answers::add);

        // Case 3: there is no active network at all, and the expected answer is {false, "0"}.
        connectivity.setActiveNetworkInfo(null);
        module(DeviceInfoModule.class).getCurrentNetState(answers::add);

        assertArrayEquals(new Object[]{true, "1"}, answers.get(0));
        assertArrayEquals(new Object[]{false, "2"}, answers.get(1));
        assertArrayEquals(new Object[]{false, "0"}, answers.get(2));
    }

    @Test
    public void toastShowsTextOnlyWithWidgetsEnabled() {
        // Before the flag below is changed, the toast must appear with LENGTH_LONG.
        module(ToastModule.class).rnCallNative("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // Setting the static AnReactPackage.enableShowWidget to false must suppress the next
        // toast, so the count stays at the one earlier toast. Because the flag is static, its new
        // value outlives this method.
        AnReactPackage.enableShowWidget = false;
        module(ToastModule.class).rnCallNative("hidden");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void jpushEmitsOnceAfterThreeSecondsAndNotAgainWithinThree() throws Exception {
        JPushWorkService service = new JPushWorkService();
        long start = System.currentTimeMillis();
        // isWorkRunning is called twice in quick succession with null and zeros. The test then
        // waits for an activityHandle/JPush event and requires at least 3000 ms to have passed
        // since start.
        assertTrue(service.isWorkRunning(null, 0, 0));
        service.isWorkRunning(null, 0, 0);
        await(() -> !events("activityHandle", "JPush").isEmpty());
        assertTrue(System.currentTimeMillis() - start >= 3000);

        // A third call 100 ms after the emit, followed by a 3.5 s wait, must not add a second
        // event, so exactly one event is recorded in total.
        Thread.sleep(100);
        service.isWorkRunning(null, 0, 0);
        Thread.sleep(3500);
        assertEquals(1, events.size());
    }

    @Test
    public void aesRoundTripAndWrongKey() throws Exception {
        // Encrypting with a 16-character key and decrypting with the same key must give back the
        // plaintext. Decrypting with a different key must throw.
        String encrypted = AESUtil.encryptAES("getUserInfo", "k3y0123456789abc");
        assertEquals("getUserInfo", AESUtil.decryptAES(encrypted, "k3y0123456789abc"));
        assertThrows(Exception.class, () -> AESUtil.decryptAES(encrypted, "0000000000000000"));
    }
}
