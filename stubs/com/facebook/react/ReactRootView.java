/*
 * Stand-in for React Native's com.facebook.react.ReactRootView: the view that shows a JS
 * application. Starting the application here makes the React context with its native modules;
 * the screens themselves are JavaScript that this JVM does not run.
 */
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private String mJSModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactNativeHost host, String moduleName) {
        mJSModuleName = moduleName;
        host.getReactContext();
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }
}
