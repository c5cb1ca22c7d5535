/*
 * Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule: the marker of an interface
 * whose methods are calls into JS.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
