/*
 * Robolectric shadow that answers Arguments.createMap and createArray with a new, empty
 * JavaOnlyMap or JavaOnlyArray on every call. Values the app builds for JS, such as the
 * face-camera result resolved through a promise, can then be read back directly in tests.
 */
package com.zentera.meiyi;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's part (the host): the bridge's native maps need the JNI bridge, so JS values are
 * built as the Java-only maps and arrays React Native provides.
 */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
