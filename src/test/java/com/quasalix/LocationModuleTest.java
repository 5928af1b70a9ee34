/*
 * Checks LocationModule.getCurrentLatLon against Robolectric's location shadow. Each call answers
 * its callback once: true, longitude and latitude for a fix, or false, -1, -1 when there is none.
 * The tests toggle permissions and providers and feed fixes by hand.
 */
package com.quasalix;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.quasalix.modules.LocationModule;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationModuleTest extends HostTest {
    private final List<Object[]> answers = new ArrayList<>();

    /**
     * A network fix at latitude 30.5 and longitude 120.25, whose elapsed-realtime stamp is the
     * same time in nanoseconds: 1000 ms gives 1000000000 ns.
     */
    private static Location fix(long time) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(120.25);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(time * 1000000);
        return fix;
    }

    @Test
    public void answersOneFix() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        module(LocationModule.class).getCurrentLatLon(answers::add);
        location.simulateLocation(fix(1000));
        // The answer may arrive through the main looper, so await keeps running it.
        await(() -> !answers.isEmpty());
        // A later fix, after the answer, must not call back again.
        location.simulateLocation(fix(60000));
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        // Longitude comes before latitude.
        assertArrayEquals(new Object[]{true, 120.25, 30.5}, answers.get(0));
    }

    @Test
    public void eachRequestIsAnsweredOnce() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationModule module = module(LocationModule.class);
        module.getCurrentLatLon(answers::add);
        // With both providers off, the answer comes at once, without waiting for a fix.
        assertArrayEquals(new Object[]{false, -1, -1}, answers.get(0));

        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        module.getCurrentLatLon(answers::add);
        module.getCurrentLatLon(answers::add);
        // At least one of two overlapping requests is answered with no fix before any fix arrives.
        assertArrayEquals(new Object[]{false, -1, -1}, answers.get(1));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        // After the provider is turned off, no request remains registered for it.
        assertTrue(location.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        location.simulateLocation(fix(1000));
        ShadowLooper.idleMainLooper();
        // Both overlapping requests have now been answered with no fix and no listener remains, so
        // the fix at 1000 adds no answer.
        assertEquals(3, answers.size());
        assertArrayEquals(new Object[]{false, -1, -1}, answers.get(2));
    }

    @Test
    public void deniedAnswersNoFix() {
        // Without any permission granted, the answer comes at once with no fix, along with a
        // toast.
        module(LocationModule.class).getCurrentLatLon(answers::add);
        assertEquals(1, answers.size());
        assertArrayEquals(new Object[]{false, -1, -1}, answers.get(0));
        assertEquals("请前往手机设置，打开地理位置权限", ShadowToast.getTextOfLatestToast());
    }
}
