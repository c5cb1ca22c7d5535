/*
 * Stand-in for React Native's com.facebook.react.bridge.WritableMap: a map Java fills to hand to JS.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);
}
