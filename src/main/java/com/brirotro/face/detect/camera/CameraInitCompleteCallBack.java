/*
 * Callback fired by the preview right after it tries to open a camera.
 */
package com.brirotro.face.detect.camera;

public interface CameraInitCompleteCallBack {
    /**
     * 相机加载完成回调
     */
    void cameraInitComplete();

}
