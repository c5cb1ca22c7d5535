/*
 * Registers PlBlePackage with the React Native host. It also keeps the application context in a
 * static field, so classes that have no Context, such as MyLog, can reach it through getContext.
 */
package com.talrelor.oversea;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.talrelor.oversea.api.PlBlePackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private static Context context;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
        new PlBlePackage()
      );
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    context = getApplicationContext();
  }

  /**
   * Returns null until onCreate has run.
   */
  public static Context getContext() {
    return context;
  }
}
