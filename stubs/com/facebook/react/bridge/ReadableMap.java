// Stand-in for React Native's ReadableMap: a JavaScript object handed to a module.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
