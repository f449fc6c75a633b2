// Stand-in for MediaPipe's TextureFrame (MediaPipe is not served by any registry). No GL here: a
// frame carries the camera picture as a Bitmap, which the stand-in FaceDetection reads.
package com.google.mediapipe.framework;

import android.graphics.Bitmap;

public class TextureFrame {
  private final Bitmap bitmap;

  public TextureFrame(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }
}
