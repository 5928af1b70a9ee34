// Stand-in for React Native's WritableMap: a map a module fills to send to JavaScript.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}
