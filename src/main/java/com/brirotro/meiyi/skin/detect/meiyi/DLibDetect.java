/*
 * Exposes face detection from the native meiyi_dlib library as static methods that take a Bitmap
 * or an NV21 frame with its size and rotation, and return face boxes and landmarks as
 * DLibDetectBean objects.
 */
package com.brirotro.meiyi.skin.detect.meiyi;

import android.graphics.Bitmap;

public class DLibDetect {

    static {
        System.loadLibrary("meiyi_dlib");
    }

    public static native void init(String modelPath);

    public static native DLibDetectBean getBestFaceRegionLandmarks(Bitmap bitmap);

    public static native DLibDetectBean getBestFaceRegionLandmarksFormNV21(byte[] data, int width, int height, int rotation);

    public static native DLibDetectBean[] getFaceRect(Bitmap bitmap);

    public static native DLibDetectBean getLandmarks(Bitmap bitmap, DLibDetectBean rect);

    public static native DLibDetectBean[] getFaceRectFromNV21(byte[] data, int width, int height, int rotation);

}
