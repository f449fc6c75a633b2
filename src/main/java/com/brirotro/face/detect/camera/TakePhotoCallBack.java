/*
 * Receives the rotated captured photo together with its EXIF data, which may be null.
 */
package com.brirotro.face.detect.camera;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

public interface TakePhotoCallBack {
    void getPhotoSuccess(Bitmap bitmap, ExifInterface exifInterface);

}
