/*
 * Forwards a method name and its params to RNEventCaller.sendEvent under a caller-chosen event
 * name. The string overload sends from a new thread, and the JSONObject overload sends on the
 * caller's thread.
 */
package com.quasalix.util;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class SendDataUtil {

    /**
     * Each call starts its own thread and returns at once, so events from separate calls have no
     * fixed order.
     */
    public static void sendData(final String listenerName, final String methodName, final String params) {
        new Thread() {
            @Override
            public void run() {
                try {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("method", methodName);
                    writableMap.putString("params", params);
                    RNEventCaller.sendEvent(listenerName, writableMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Serializes the JSON object with toString and sends synchronously. A null params throws
     * inside the try, and that exception is only printed.
     */
    public static void sendData(final String listenerName, final String methodName, final JSONObject params) {
        try {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("method", methodName);
            writableMap.putString("params", params.toString());
            RNEventCaller.sendEvent(listenerName, writableMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
