/*
 * Holds one ReactContext in a static field and emits device events to JavaScript through it.
 */
package com.quasalix.util;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends events to JavaScript through the context that AnReactPackage hands on.
 */
public class RNEventCaller {
    private static ReactContext reactContext;

    public static void setReactContext(ReactContext context) {
        reactContext = context;
    }

    public static void sendEvent(String eventName, WritableMap params) {
        // Needs setReactContext first, because before that the field is null and this throws
        // NullPointerException.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
}
