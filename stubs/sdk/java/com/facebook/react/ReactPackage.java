// Stand-in for React Native's com.facebook.react.ReactPackage (React Native is a JNI-backed host
// that can't run here): the type the app lists its packages under. No member is called on it.
package com.facebook.react;

/**
 * Declares no methods, unlike React Native's ReactPackage, which requires createNativeModules and
 * createViewManagers.
 */
public interface ReactPackage {
}
