/*
 * Gives JVM tests a React context and the app's native modules without a JS engine. The
 * constructor builds a ReactApplicationContext whose getJSModule returns a dynamic proxy that
 * records every "emit" call in events. It then registers each ReactPackage from the application's
 * ReactNativeHost. module(name) looks a module up in that registry, so tests call modules the way
 * JS code would.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Does React Native's part for the tests and the start example, and nothing more: it creates the
 * React context, takes the native modules from the app's own package list and records the events
 * the modules emit to JS (the JS bridge itself cannot load on the JVM).
 */
public class JsHost {
    /** Each emitted event as {name, data}. */
    public final List<Object[]> events = new ArrayList<>();
    public final ReactApplicationContext context;
    /** The app's package list, as React Native reads it. */
    public final List<ReactPackage> packages;
    private final NativeModuleRegistry registry;

    public JsHost(Application application) {
        // Any JS module interface is answered by the same proxy; only emit is recorded, and every
        // call returns null.
        context = new ReactApplicationContext(application) {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                        (proxy, method, args) -> {
                            if ("emit".equals(method.getName())) {
                                // The raw argument array is stored, so events holds whatever the
                                // module passed: name first, data second.
                                events.add(args);
                            }
                            return null;
                        });
            }
        };
        // as React Native registers them: each package processed, each module built when first used
        NativeModuleRegistryBuilder builder = new NativeModuleRegistryBuilder(context, null);
        // The application must implement ReactApplication, or this cast fails.
        packages = ((ReactApplication) application).getReactNativeHost().getPackages();
        for (ReactPackage reactPackage : packages) {
            builder.processPackage(reactPackage);
        }
        registry = builder.build();
    }

    /** The module JS reaches as NativeModules.name. */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // An unknown name fails the test with the missing name, rather than returning null.
        if (!registry.hasModule(name)) {
            throw new AssertionError("no native module " + name);
        }
        return (T) registry.getModule(name);
    }
}
