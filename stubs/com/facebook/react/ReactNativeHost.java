/*
 * Stand-in for React Native's com.facebook.react.ReactNativeHost (with the part of its
 * ReactInstanceManager that is used here): it makes the one React context of the application and
 * registers in it the native modules of every package the application lists. No JavaScript runs
 * on this JVM: the start's console plays the JS side and calls the registered modules.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /** The React context, made with its native modules on first use. */
    public synchronized ReactApplicationContext getReactContext() {
        if (mReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    context.registerNativeModule(module);
                }
            }
            mReactContext = context;
        }
        return mReactContext;
    }
}
