/*
 * Gets one location fix for JavaScript and answers the callback with longitude and latitude.
 * getCurrentLatLon asks for the fine and coarse location permissions through AndPermission. On a
 * grant, getCurrentLatLonNext picks an enabled provider and registers the shared listener. The
 * listener answers the stored callback on its first fix and then removes its own updates. The
 * callback and the location manager are fields shared between the request and the listener, and a
 * failure answers false, -1, -1.
 */
package com.quasalix.modules;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.quasalix.pkg.AnReactPackage;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class LocationModule extends ReactContextBaseJavaModule {

    private Context mContext;
    /**
     * Set on each getCurrentLatLonNext call. The listener uses it to remove its updates.
     */
    private LocationManager locationManager;
    private String provider;
    private Callback callback;

    public LocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @Override
    public String getName() {
        return "LocationModule";
    }

    @ReactMethod
    public void getCurrentLatLon(Callback callback) {
        // When the flag is false the call returns and its callback is never answered.
        if (AnReactPackage.enableShowWidget == false) return;
        AndPermission.with(mContext)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        getCurrentLatLonNext(callback);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // A denied permission answers false with -1, -1 and points the user to the
                        // settings through a toast.
                        callback.invoke(false, -1, -1);
                        Toast.makeText(mContext, "请前往手机设置，打开地理位置权限", Toast.LENGTH_LONG).show();
                    }
                })
                .start();

    }

    /**
     * This method is public and can be called without the permission step. Only the network branch
     * checks the permissions again.
     */
    public void getCurrentLatLonNext(Callback callback) {
        if (AnReactPackage.enableShowWidget == false) return;
        // This is a shared field, so the listener answers whichever callback was set last. An
        // earlier request still waiting for its fix is answered with no coordinates.
        if (this.callback != null) this.callback.invoke(false, -1, -1);
        this.callback = callback;
        // 获取所有可用的位置提供器
        locationManager = (LocationManager) getCurrentActivity().getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only the providers that are enabled.
        List<String> providers = locationManager.getProviders(true);
        // The network provider is preferred over GPS. If neither is enabled, nothing is requested
        // and the answer is false with -1, -1.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果是 Network
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //未获取定位权限
                return;
            }
            // If neither location permission is held, the method returns above with the callback
            // stored but no updates requested. The next request then answers that stored callback
            // with false. Updates here use a 6000 ms minimum interval and a 0 m minimum distance.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 6000, 0, mLocationListener01);
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是 GPS
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 6000, 0, mLocationListener01);
        } else {
            // The field is cleared before answering, so a later request does not answer this
            // callback a second time.
            this.callback = null;
            callback.invoke(false, -1, -1);
        }
    }


    /**
     * One listener instance is shared by all requests, and it reads the callback field at the
     * moment each event arrives.
     */
    LocationListener mLocationListener01 = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // When the flag is off, the fix is ignored and the updates stay registered.
            if (AnReactPackage.enableShowWidget == false) return;
            //当位置变化的时候被回调的,如果位置没有发生变化是不会被回调
            Log.d("zxttag", "onLocationChanged: ======" + location.getLatitude() + "," + location.getLongitude());
            // Longitude goes before latitude, the reverse of the log line above. A callback is
            // answered once, so it is cleared after its answer.
            if (callback != null) callback.invoke(true, location.getLongitude(), location.getLatitude());
            // Cleared even when nothing was answered, so the next fix finds no callback until a
            // new request sets one.
            callback = null;
            // 移除定位监听
            locationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        //位置提供器被禁用时回调
        @Override
        public void onProviderDisabled(String provider) {
            // Disabling the provider while waiting answers false with -1, -1 and ends the request.
            if (callback != null) callback.invoke(false, -1, -1);
            // Cleared before removing the updates, in the same way as after a fix.
            callback = null;
            locationManager.removeUpdates(this);
        }

        //位置提供器被启用时回调
        @Override
        public void onProviderEnabled(String provider) {
            // Enabling a provider answers true with -1, -1, meaning success without coordinates.
            // It does not remove the updates.
            if (AnReactPackage.enableShowWidget == false) return;
            //Provider被enable时触发此函数，比如GPS被打开
            if (callback != null) callback.invoke(true, -1, -1);
            callback = null;
        }
    };

}
