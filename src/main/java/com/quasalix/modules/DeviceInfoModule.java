/*
 * React Native bridge module that gives JavaScript an identifier and a coarse network state for
 * the device, each answered once through a callback as a boolean plus a string.
 * getCurrentUniqueCode and getMACAddress both read the same Android ID from secure settings.
 * getCurrentNetState checks in turn the connectivity service, the active network, the Wi-Fi state
 * and then the cellular network type, and it answers at the first check that decides.
 */
package com.quasalix.modules;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DeviceInfoModule extends ReactContextBaseJavaModule {


    /**
     * Set from the React context in the constructor and used for the content resolver and the
     * system services.
     */
    private Context mContext;

    public DeviceInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "DeviceInfoModule";
    }

    @ReactMethod
    public void getCurrentUniqueCode(Callback callback) {
        // The read is not wrapped in a try block, so an exception here leaves the callback
        // uncalled. getMACAddress does the same read but catches failures.
        String mac = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback.invoke(true, mac);
    }

    @ReactMethod
    public void getMACAddress(Callback callback) {
        try {
            String mac = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            callback.invoke(true, mac);
        } catch (Exception e) {
            // A failed read answers false with an empty string.
            callback.invoke(false, "");
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getCurrentNetState(Callback callback) {
        // The state codes are "0" for none or unknown, "1" for Wi-Fi, "2" for LTE or older
        // cellular and "3" for NR. Only the Wi-Fi case answers true.
        try {
            //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connectivityManager) {
                callback.invoke(false, "0");
                return;
            }
            //获取网络连接管理的对象
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // When there is no active network, or it is not available, the answer is "0" and the
            // Wi-Fi and cellular checks are skipped.
            if (null == info || !info.isAvailable()) {
                callback.invoke(false, "0");
                return;
            }
            //判断当前网络是否已经连接
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != wifiInfo) {
                NetworkInfo.State state = wifiInfo.getState();
                if (null != state) {
                    // A Wi-Fi link that is still connecting also counts as Wi-Fi.
                    if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                        callback.invoke(true, "1");
                        return;
                    }
                }
            }
            //获取移动数据连接的信息
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (null == tm) {
                callback.invoke(false, "0");
                return;
            }
            // This branch is reached only when an active network exists and Wi-Fi is neither
            // connected nor connecting. For example, NETWORK_TYPE_HSPA answers false with "2".
            switch (tm.getNetworkType()) {
                case 19: // LTE 载波聚合
                case TelephonyManager.NETWORK_TYPE_LTE:
                    callback.invoke(false, "2");
                    return;
                case TelephonyManager.NETWORK_TYPE_NR:
                    callback.invoke(false, "3");
                    return;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    callback.invoke(false, "2");
                    return;
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // GSM, TD_SCDMA, IWLAN, UNKNOWN and any type not listed all answer "0".
                default:
                    callback.invoke(false, "0");
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during these checks answers false with "0".
            callback.invoke(false, "0");
        }
    }

}
