/*
 * Stand-in for React Native's com.facebook.react.ReactApplication (React Native's Android library
 * needs its native JNI libraries for Android devices and can't run here): the Application that
 * hosts React Native hands out its ReactNativeHost.
 */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
