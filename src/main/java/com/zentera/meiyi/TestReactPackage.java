package com.zentera.meiyi;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers OpenNativeModule with React Native; it provides no view managers.
 */
public class TestReactPackage implements ReactPackage {  
    private List<NativeModule> modules= new ArrayList<>();
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new context (a reload) gets a new list with only its own module.
        modules = new ArrayList<>();
        modules.add(new OpenNativeModule(reactContext));
        return modules;
    }
    
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
    
    /**
     * Returns the list built by the last createNativeModules; it is empty before that is called.
     */
    public List<NativeModule> getModules() {
        return modules;
    }
}
