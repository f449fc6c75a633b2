/*
 * Mutable display size and camera facing that TryCamera reads when it opens the camera.
 */
package com.brirotro.meiyi.skin.detect.camera;

import android.hardware.Camera;

public class CameraConfig {
    public int displayWidth = 720;
    public int displayHeight = 1280;
    public int cameraFace = Camera.CameraInfo.CAMERA_FACING_BACK;

}
