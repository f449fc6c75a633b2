/*
 * Wraps one legacy Camera: initCamera opens the first camera whose facing matches and records its
 * id, and the other methods check mCamera and do nothing while no camera is open.
 * mFaceDetectionRunning records whether detection was started through this class, so start and
 * stop are not issued twice. release, stopPreview and takePicture clear it, so the next
 * startFaceDetection issues a fresh start.
 */
package com.brirotro.face.detect.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class WrapCamera {

    private static final String TAG = "WrapCamera";
    private Camera mCamera;
    public boolean mFaceDetectionRunning = false;
    private int mCameraId;

    /**
     * If no camera has the requested facing, mCamera and mCameraId keep their previous values
     * (mCamera is null after a release), and the guarded calls become no-ops.
     */
    public void initCamera(int cameraFace) {
        Log.e(TAG, "cameraFace:"+cameraFace );
        int number = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < number; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFace) {
                mCamera = Camera.open(i);
                Log.e(TAG, "initCamera: " + info.orientation);
                mCameraId = i;
                break;
            }
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null); //！！这个必须在前，不然退出出错
            mCamera.stopPreview();
            mCamera.release();
            // Nulling the field turns the guarded methods into no-ops until initCamera opens a
            // camera again.
            mCamera = null;
        }

        mFaceDetectionRunning = false;
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        mFaceDetectionRunning = false;
    }

    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback jpg) {
        if (mCamera != null) {
            // Only the JPEG callback is passed; the raw and postview callbacks are null.
            mCamera.takePicture(shutter, null, null, jpg);
        }
        // The flag is cleared even when no camera is open.
        mFaceDetectionRunning = false;
    }

    public void startFaceDetection() {
        if (!supportFaceDetect())
            return;
        // The flag keeps a second start from reaching the camera while detection is already
        // running.
        if (!mFaceDetectionRunning && mCamera != null) {
            mCamera.startFaceDetection();
            mFaceDetectionRunning = true;
        }
    }


    public void stopFaceDetection() {
        if (mCamera == null) {
            return;
        }
        if (supportFaceDetect() && mFaceDetectionRunning) {
            // The listener is detached before stopping, so no further face callbacks arrive.
            mCamera.setFaceDetectionListener(null);
            mCamera.stopFaceDetection();
            mFaceDetectionRunning = false;
        }
    }

    public void startPreview() {
        if (mCamera != null) {
            Log.e(TAG, "startPreview: startPreview");
                mCamera.startPreview();

        }
    }

    public void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        if (mCamera != null && supportFaceDetect())
            mCamera.setFaceDetectionListener(listener);
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (mCamera != null) {
            // Clearing and then setting replaces any earlier callback; passing null leaves none
            // installed.
            mCamera.setPreviewCallback(null);
            mCamera.setPreviewCallback(callback);
        }
    }

    public void enableShutterSound(boolean enabled) {
        if (mCamera != null) {
            mCamera.enableShutterSound(enabled);
        }
    }

    public void setParameters(Camera.Parameters parameters) {
        if (mCamera != null) {
            mCamera.setParameters(parameters);
        }
    }

    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (mCamera != null) {
            try {
                // An IOException is printed and not rethrown, so callers are not told that the
                // binding failed.
                mCamera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelAutoFocus() {
        if(mCamera != null){
            mCamera.cancelAutoFocus();
        }
    }

    public Camera.Parameters getParameters(){
        if(mCamera == null)
            return null;
        else
            return mCamera.getParameters();
    }

    public Camera getCamera() {
        return mCamera;
    }
    public int getCameraId(){
        return  mCameraId;
    }
    /**
     * Returns true when no camera is open, and false only when the open camera reports a maximum
     * of 0 detectable faces.
     */
    public boolean supportFaceDetect() {
        Camera.Parameters parameters = getParameters();
        if (parameters == null) {
            return true;
        } else {
            int numFace = parameters.getMaxNumDetectedFaces();
            if (numFace == 0)
                return false;
            return true;
        }
    }

}
