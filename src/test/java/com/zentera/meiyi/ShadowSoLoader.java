/*
 * Robolectric shadow that gives SoLoader.init an empty body and ignores both arguments, so
 * starting React Native under Robolectric loads no native library.
 */
package com.zentera.meiyi;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's part (the host): its native libraries are Android binaries that cannot load on
 * the JVM, so SoLoader has nothing to set up.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }
}
