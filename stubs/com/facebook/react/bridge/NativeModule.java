/*
 * Stand-in for React Native's com.facebook.react.bridge.NativeModule: a Java module that JS looks up
 * by its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
