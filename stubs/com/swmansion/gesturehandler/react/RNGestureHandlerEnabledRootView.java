/*
 * Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView
 * (com.swmansion.gesturehandler.react), not served by the registries: the React root view that
 * lets the JS gesture handlers see touches. No touches reach it here.
 */
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
