// Stand-in for React Native's ReactContext. The host's part: it sets the current activity, hands
// activity results to the registered listeners and plugs in the JavaScript side's event emitter.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * getJSModule only casts the one emitter set here, so it gives null before setDeviceEventEmitter
 * and throws ClassCastException for other interfaces, unlike React Native's per-interface
 * JavaScript proxies.
 */
public class ReactContext extends ContextWrapper {
    private final CopyOnWriteArraySet<ActivityEventListener> activityEventListeners = new CopyOnWriteArraySet<>();
    private Activity currentActivity;
    private DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setDeviceEventEmitter(DeviceEventManagerModule.RCTDeviceEventEmitter emitter) {
        deviceEventEmitter = emitter;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(deviceEventEmitter);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.remove(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
