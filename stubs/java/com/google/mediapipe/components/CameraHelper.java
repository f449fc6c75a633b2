// Stand-in for MediaPipe's CameraHelper (MediaPipe is not served by any registry): the camera
// facing and the started-listener shared by the camera helpers.
package com.google.mediapipe.components;

import android.graphics.SurfaceTexture;

public abstract class CameraHelper {

  public enum CameraFacing {
    FRONT,
    BACK
  }

  public interface OnCameraStartedListener {
    void onCameraStarted(SurfaceTexture surfaceTexture);
  }

  protected OnCameraStartedListener onCameraStartedListener;

  public void setOnCameraStartedListener(OnCameraStartedListener listener) {
    onCameraStartedListener = listener;
  }

  public abstract boolean isCameraRotated();
}
