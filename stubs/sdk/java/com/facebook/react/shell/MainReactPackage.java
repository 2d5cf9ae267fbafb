// Stand-in for React Native's com.facebook.react.shell.MainReactPackage (React Native is a
// JNI-backed host that can't run here): the framework's core package, listed first by the app.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
    public MainReactPackage() {
    }
}
