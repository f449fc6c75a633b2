/*
 * A SurfaceView that owns one WrapCamera and drives its lifecycle from surface callbacks. Surface
 * creation opens the camera chosen by mCameraFace and binds it to the holder. A size change picks
 * sizes, orientation and focus, then starts preview, the preview callback and face detection;
 * destruction stops and releases the camera. An OrientationEventListener keeps the last device
 * angle in orientation while the window is visible. Callers can switch between front and back
 * cameras, capture an upright photo (mirrored for the front camera) and toggle preview or
 * detection, and the listeners they register are kept in fields so they can be reattached after
 * each restart.
 */
package com.brirotro.face.detect.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.brirotro.camera.face.detection.R;

import java.io.ByteArrayInputStream;

public class CameraGLSurfacePreview extends SurfaceView {

    private static final String TAG = "CameraGLSurfacePreview";
    private int mCameraFace;
    private OrientationEventListener mOrientationEventListener;
    private WrapCamera mWrapCamera = new WrapCamera();
    private Camera.PreviewCallback previewCallback;
    private Camera.FaceDetectionListener faceDetectionListener;
    private CameraInitCompleteCallBack cameraInitCompleteCallBack;

    private Camera.Size previewSize; //预览Size

    public CameraGLSurfacePreview(Context context) {
        this(context, null);
    }

    //当前设备方向，用于判断手机当前是不是横着拿摄像头。
    private int orientation = 0;//ORIENTATION_PORTRAIT_NORMAL
    // 显示在屏幕上的摄像头预览方向
    private int cameraDisplayOrientation = 0;

    public CameraGLSurfacePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The camera_facing XML attribute picks the starting camera; without it the back camera is
        // used.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraGLSurfacePreview, 0, 0);
        mCameraFace = typedArray.getInt(R.styleable.CameraGLSurfacePreview_camera_facing, Camera.CameraInfo.CAMERA_FACING_BACK);
        typedArray.recycle();
        SurfaceHolder holder = getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.e("SurfaceHolder", "surfaceCreated");
                // Releasing first frees any camera still held from an earlier surface before a new
                // one is opened.
                mWrapCamera.release();
                initCamera();
                // The holder is attached only after initCamera; if no camera with the wanted
                // facing was found, WrapCamera skips this call.
                mWrapCamera.setPreviewDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.e("SurfaceHolder", "surfaceChanged");
                // Preview starts here, once the surface has a size, not in surfaceCreated.
                setCameraParam(width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.e("SurfaceHolder", "surfaceDestroyed");
                mWrapCamera.stopPreview();
                mWrapCamera.release();
            }
        });

        mOrientationEventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int currentOrientation) {
                // The value is 0–359 degrees, or ORIENTATION_UNKNOWN (-1) when the device lies
                // flat, and it is stored unrounded.
                orientation = currentOrientation;
            }
        };
        // Enabled at construction, then switched on and off by onWindowVisibilityChanged.
        mOrientationEventListener.enable();
    }

    private void initCamera() {
        mWrapCamera.initCamera(mCameraFace);
        // Runs right after the open attempt, before the preview display or parameters are set, and
        // also when no matching camera was found.
        if (cameraInitCompleteCallBack != null) {
            cameraInitCompleteCallBack.cameraInitComplete();
        }
    }

    public void setFaceDetectionListener(Camera.FaceDetectionListener faceDetectionListener) {
        this.faceDetectionListener = faceDetectionListener;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        // Also kept in the field so setCameraParam and startPreview can reattach it after the
        // camera is reopened.
        mWrapCamera.setPreviewCallback(previewCallback);
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            mOrientationEventListener.enable();
        } else {
            mOrientationEventListener.disable();
        }
    }

    /**
     * Steps run in order: choose sizes, stop preview, set display orientation, apply focus mode,
     * restart preview, then attach the preview callback and face detection to the running preview.
     * The camera must already be open, and getContext must be an Activity because it is cast to
     * read the display rotation.
     */
    private void setCameraParam(int displayWidth, int displayHeight) {
        Log.e(TAG,displayHeight+"--height--before");
        Log.e(TAG,displayWidth+"--width--before");
        CameraUtils.setSizeParams(mWrapCamera.getCamera(), displayWidth, displayHeight);
        mWrapCamera.stopPreview();

        cameraDisplayOrientation = CameraUtils.setCameraOrientation(mWrapCamera.getCamera(), mWrapCamera.getCameraId(), ((Activity) getContext()));

        Camera.Parameters parameters = mWrapCamera.getParameters();
        // Holds whatever setSizeParams chose, and getPreviewSize exposes it.
        previewSize = parameters.getPreviewSize();
        mWrapCamera.cancelAutoFocus();

        Log.e(TAG, "setCameraParam: " + parameters.getSupportedFocusModes());
        // Continuous-picture focus is used only when the device lists it; otherwise the default
        // focus mode stays.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        Log.e(TAG, "setCameraParam: " + parameters.getFocusMode());
        //设置生效
        mWrapCamera.setParameters(parameters);
        mWrapCamera.enableShutterSound(true);

        mWrapCamera.startPreview();
        if (previewCallback != null) {
            mWrapCamera.setPreviewCallback(previewCallback);
        }
        startFaceDetection();
    }

    public void changeCamera() {
        mWrapCamera.release();
        // XOR with 1 flips between CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1), which works
        // only while the field holds one of those two values.
        mCameraFace ^= 1;
        // 重新设置摄像头
        initCamera();
        mWrapCamera.setPreviewDisplay(getHolder());

        // A switch does not recreate the surface, so parameters are reapplied here with the view's
        // current size instead of waiting for surfaceChanged.
        setCameraParam(getWidth(), getHeight());

    }

    public int getCameraId(){
        return mWrapCamera.getCameraId();
    }

    public void setCameraFace(int cameraFace) {
        mCameraFace = cameraFace;
    }

    public int getCameraFace() {
        return mCameraFace;
    }

    public Camera getCamera() {
        return mWrapCamera.getCamera();
    }

    /**
     * @return 当前设备方向角度
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Degrees last passed to setDisplayOrientation; 0 until the first surfaceChanged.
     */
    public int getCameraDisplayOrientation() {
        return cameraDisplayOrientation;
    }

    public void takePhoto(final TakePhotoCallBack takePhotoCallBack) {
        mWrapCamera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {

            }
        }, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (data == null) {
                    return;
                }
                // EXIF is parsed from the raw JPEG bytes. If parsing throws, exif stays null and
                // the photo is still delivered with a null ExifInterface.
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(new ByteArrayInputStream(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    return;
                }
                Matrix matrix = new Matrix();
                // The rotation is fixed by the facing, not by the current device orientation: 90
                // degrees for the back camera, 270 plus a horizontal flip for the front. A
                // 4000x3000 capture therefore becomes 3000x4000.
                if (mCameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // 前置摄像头需要旋转并镜像
                    matrix.postRotate(270);
                    matrix.postScale(-1, 1);
                } else {
                    matrix.postRotate(90);
                }
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The unrotated decode is recycled at once; only rotatedBitmap goes to the
                // callback.
                bitmap.recycle();
                if (takePhotoCallBack != null) {
                    takePhotoCallBack.getPhotoSuccess(rotatedBitmap, exif);
                }
            }
        });
    }


    public void setCameraInitCompleteCallBack(CameraInitCompleteCallBack cameraInitCompleteCallBack) {
        this.cameraInitCompleteCallBack = cameraInitCompleteCallBack;
    }

    public void startFaceDetection() {
        // Detection is started before the listener is attached. WrapCamera ignores both calls when
        // no camera is open or the camera reports no face detection support.
        mWrapCamera.startFaceDetection();
        mWrapCamera.setFaceDetectionListener(faceDetectionListener);
    }

    public void startPreview() {
        mWrapCamera.startPreview();
        // The stored callback is reattached after restarting, so the last one set keeps receiving
        // frames.
        mWrapCamera.setPreviewCallback(previewCallback);
    }

    public void stopFaceDetection() {
        mWrapCamera.stopFaceDetection();
    }

    public void stopPreview() {
        mWrapCamera.stopPreview();
    }

    /**
     * Reports true when no camera is open, because WrapCamera answers false only once the
     * parameters show zero detectable faces.
     */
    public boolean isSupportFaceDetect() {
        return mWrapCamera.supportFaceDetect();
    }

    /**
     * Null until setCameraParam has run once.
     */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }
}
