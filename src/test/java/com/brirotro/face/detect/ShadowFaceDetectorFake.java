/*
 * Replaces android.media.FaceDetector's native calls so that detection returns whatever the test
 * put in FACES. fft_detect reports how many faces there are, and fft_get_face fills each Face from
 * its entry in order. FACES is static and shared by every detector, so tests clear it before use.
 */
package com.brirotro.face.detect;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric has no FaceDetector shadow (its natives find nothing): this one reports FACES. Like the
 * platform's detector, which needs an even image width, it finds nothing in a bitmap of odd width.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetectorFake {
    public static final List<float[]> FACES = new ArrayList<>();   // {midX, midY, eyesDist, confidence}

    @Implementation
    protected int fft_detect(Bitmap b) {
        // An odd-width bitmap yields zero faces even when FACES has entries, so a caller sees
        // faces only if it hands the detector an even width.
        return b.getWidth() % 2 == 0 ? FACES.size() : 0;
    }

    @Implementation
    protected void fft_get_face(FaceDetector.Face f, int i) {
        float[] v = FACES.get(i);
        // The four values go straight into Face's private fields, the ones its getters return.
        ReflectionHelpers.setField(f, "mMidPointX", v[0]);
        ReflectionHelpers.setField(f, "mMidPointY", v[1]);
        ReflectionHelpers.setField(f, "mEyesDist", v[2]);
        ReflectionHelpers.setField(f, "mConfidence", v[3]);
    }
}
