/*
 * Owns one android.hardware.Camera at a time, along with the facing to open it with. open finds
 * the first camera with that facing, then sizes the preview and picture and requests
 * continuous-picture focus through CameraUtils; close stops preview, detaches the callback and
 * texture, and releases the camera. The CameraConfig is shared with whoever passed it in, and
 * updateSize writes into it. getPreviewSize and the other camera uses need open to have run first.
 */
package com.brirotro.meiyi.skin.detect.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public class TryCamera {

    private static final String TAG = "TryCamera";

    private int mCameraFace;

    private Camera mCamera;

    private boolean isReleased = true;

    private CameraConfig config;
    
    public TryCamera(CameraConfig config) {
        this.config = config;
        this.mCameraFace = config.cameraFace;
    }

    public void open() {
        int index = CameraUtils.getCameraIndex(mCameraFace);
        mCamera = Camera.open(index);
        if (mCamera != null) {
            // Display width goes in as the height argument, so a 720x1280 portrait view asks for a
            // 1280x720 preview.
            CameraUtils.setPreviewSize(mCamera, config.displayWidth, config.displayHeight);
            CameraUtils.setPictureSize(mCamera);
            CameraUtils.setFocusMode(mCamera, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Marked unreleased even when no camera was obtained.
        isReleased = false;
    }

    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public boolean preview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
        return false;
    }

    public void switchCamera() {
        close();
        // Flips between CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1); the old camera is
        // closed before the other one opens.
        mCameraFace = mCameraFace ^ 1;
        open();
    }

    public boolean close() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.setPreviewTexture(null);
                mCamera.release();
                // Nulled so that later calls see a closed camera.
                mCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isReleased = true;
        return false;
    }

    public int getCameraFace() {
        return mCameraFace;
    }

    public Camera getCamera() {

        return mCamera;
    }

    public void updateSize(int displayWidth, int displayHeight) {
    	config.displayWidth = displayWidth;
    	config.displayHeight = displayHeight;
    }

    public boolean isReleased() {
        return isReleased;
    }

    public Camera.Size getPreviewSize() {
        // Throws if called while mCamera is null, that is, before open or after close.
        return mCamera.getParameters().getPreviewSize();
    }
}
