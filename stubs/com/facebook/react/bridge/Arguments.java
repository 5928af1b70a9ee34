// Stand-in for React Native's Arguments: creates the maps sent to JavaScript, here plain Java maps.
package com.facebook.react.bridge;

import java.util.HashMap;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    private static class JavaOnlyMap implements WritableMap {
        private final HashMap<String, Object> values = new HashMap<>();

        @Override
        public void putString(String key, String value) {
            values.put(key, value);
        }

        @Override
        public HashMap<String, Object> toHashMap() {
            return new HashMap<>(values);
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}
