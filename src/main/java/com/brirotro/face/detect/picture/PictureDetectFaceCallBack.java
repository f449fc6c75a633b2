/*
 * Receives one detection result: no face, or a face with its box and path.
 */
package com.brirotro.face.detect.picture;

import android.graphics.RectF;
import android.media.FaceDetector;

public interface PictureDetectFaceCallBack {

    void noFace();

    void hasFace(FaceDetector.Face face, RectF boundingBox, String path);
}
