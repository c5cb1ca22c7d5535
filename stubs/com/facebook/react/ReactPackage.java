/*
 * Stand-in for React Native's com.facebook.react.ReactPackage: a package lists the native modules
 * it gives to JavaScript.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
