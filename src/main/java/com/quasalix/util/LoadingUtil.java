/*
 * Builds a React Native bridge map holding a method name and a params JSON string, and passes it
 * to RNEventCaller.sendEvent under the name "activityHandle". It is used for loading-indicator and
 * toast requests.
 */
package com.quasalix.util;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;

public class LoadingUtil {
    /**
     * These codes are sent as "type" in params: 1 shows the indicator and 2 hides it.
     */
    public static final int SHOW_LOADING = 1;
    public static final int HIDDEN_LOADING = 2;

    public static void callLoading(int type, String message) {
        try {

            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("method", "loading");

            // params travels as a JSON string, not a nested map, for example
            // {"type":1,"text":"Loading"}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("text", message);

            writableMap.putString("params", jsonObject.toString());

            RNEventCaller.sendEvent("activityHandle", writableMap);

        } catch (Exception e) {
            // Exceptions are printed and not thrown to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Uses the same envelope with method "toast" and only a "text" field.
     */
    public static void callToast(String message) {
        try {

            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("method", "toast");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("text", message);

            writableMap.putString("params", jsonObject.toString());

            RNEventCaller.sendEvent("activityHandle", writableMap);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
