/*
 * Stand-in for React Native's com.facebook.react.ReactActivityDelegate: it puts the root view of
 * the main component in the activity and tells the React context which activity is current.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;
    private ReactRootView mReactRootView;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
    }

    protected void onCreate(Bundle savedInstanceState) {
        mReactRootView = createRootView();
        mReactRootView.startReactApplication(getReactNativeHost(), mMainComponentName);
        mActivity.setContentView(mReactRootView);
    }

    protected void onResume() {
        getReactNativeHost().getReactContext().onHostResume(mActivity);
    }

    protected void onPause() {
        getReactNativeHost().getReactContext().onHostPause();
    }

    protected void onDestroy() {
        getReactNativeHost().getReactContext().onHostDestroy(mActivity);
    }
}
