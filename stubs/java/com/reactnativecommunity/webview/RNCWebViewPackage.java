/*
 * Stand-in for the npm package react-native-webview: its Java cannot be compiled here. Its
 * RNCWebChromeClient overrides WebChromeClient.openFileChooser as protected; that method is hidden
 * from the public SDK but public in the full framework jar this build compiles against, so javac
 * refuses it. The stand-in registers the package under the same class name and hands React Native
 * no modules or views.
 */
package com.reactnativecommunity.webview;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNCWebViewPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The library returns RNCWebViewManager here; this empty list leaves JS with no native
        // WebView view.
        return Collections.emptyList();
    }
}
