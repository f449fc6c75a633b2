/*
 * Extends Robolectric's camera shadow so that takePicture synchronously runs the shutter, raw and
 * JPEG callbacks, in that order, on the calling thread. The JPEG callback receives the bytes in
 * the static jpeg field, and the four-argument form drops its postview callback and forwards to
 * the three-argument one.
 */
package com.brirotro.face.detect;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * ShadowCamera whose takePicture hands over a real JPEG (the default hands byte[0]). The 4-argument
 * form is shadowed too: WrapCamera calls it, and ShadowCamera leaves it to the no-op native.
 */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {
    /**
     * Shared by every camera instance; tests assign it before a picture is taken, or the JPEG
     * callback gets zero bytes.
     */
    public static byte[] jpeg = new byte[0];
    /**
     * The real Camera, passed to the callbacks as their camera argument.
     */
    @RealObject private Camera real;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpegCb) {
        if (s != null) s.onShutter();
        // The raw callback receives no image data.
        if (raw != null) raw.onPictureTaken(null, real);
        if (jpegCb != null) jpegCb.onPictureTaken(jpeg, real);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback postview,
            Camera.PictureCallback jpegCb) {
        takePicture(s, raw, jpegCb);
    }
}
