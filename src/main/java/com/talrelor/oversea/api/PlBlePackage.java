/*
 * Exposes PlBleApi to JavaScript. React Native calls createNativeModules with its context, and
 * this returns a single new PlBleApi built on that context.
 */
package com.talrelor.oversea.api;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class PlBlePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new PlBleApi(reactContext));
    return modules;
  }
}
