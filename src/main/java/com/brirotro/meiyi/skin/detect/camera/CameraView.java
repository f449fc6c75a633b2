/*
 * A GLSurfaceView that draws the camera preview through CameraRender and captures photos.
 * initCamera must be called before the GL surface is created, because onSurfaceCreated, on the GL
 * thread, opens the TryCamera, hands it CameraRender's SurfaceTexture as the preview target and
 * starts preview. Each new camera frame calls requestRender, and since rendering happens only on
 * request, onDrawFrame runs once per frame. onPause closes the camera; takePhoto captures a JPEG
 * and delivers a rotated bitmap through the CameraCallBack.
 */
package com.brirotro.meiyi.skin.detect.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.brirotro.meiyi.skin.detect.filter.CameraRender;
import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraView extends GLSurfaceView implements GLSurfaceView.Renderer{

    public interface CameraCallBack {
        public void takePhoto(Bitmap bitmap, ExifInterface intf);

        public void createFinish(Camera camera);
    }

    /**
     * Null until initCamera is called; the GL callbacks and most public methods dereference it.
     */
    private TryCamera camera;
    private CameraRender cameraRender;
    private CameraCallBack callBack;

    /**
     * Set while a capture is in flight, so repeated takePhoto calls are ignored until the picture
     * callback runs.
     */
    private boolean isTaking;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // frames are drawn only when requestRender is called
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        cameraRender = new CameraRender(context);
    }

    public void initCamera(CameraConfig config) {
        camera = new TryCamera(config);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        cameraRender.onSurfaceCreated(gl10, eglConfig);
        // The config is overwritten with this view's size before opening, so preview sizing
        // follows the actual view rather than the config defaults.
        camera.updateSize(getWidth(), getHeight());
        camera.open();
        cameraRender.setCameraInfo(camera.getCameraFace());
        SurfaceTexture surfaceTexture = cameraRender.getSurfaceTexture();
        camera.setPreviewTexture(surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                CameraView.this.requestRender();
            }
        });
        camera.preview();
        if(callBack != null) {
            // createFinish runs on the GL thread, after preview has started.
            callBack.createFinish(camera.getCamera());
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // Needs the camera opened in onSurfaceCreated; getPreviewSize fails on a closed camera.
        cameraRender.setSize(gl10, camera.getPreviewSize(), width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        cameraRender.onDrawFrame(gl10);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is closed after the GL thread pauses, so the device camera is released while
        // the view is paused.
        camera.close();
    }

    public void switchCamera() {
        // Pausing closes the camera and resuming restarts the GL view; the facing flips in
        // between.
        onPause();
        camera.switchCamera();
        onResume();
    }
    public Camera getCamera() {
        return camera.getCamera();
    }     
    public TryCamera getTryCamera() {
        return camera;
    } 

    public int getCameraFace(){
    	return camera.getCameraFace();
    }
    
    public void setCallBack(CameraCallBack callBack) {
        this.callBack = callBack;
    }

    public void takePhoto() {
        if(isTaking)
            return ;
        // There is nothing to capture before the camera is open or after it is closed.
        if(getCamera()==null) return ;
        isTaking = true;
        // Only the JPEG callback is supplied; raw and postview data are not requested.
        camera.getCamera().takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {

            }
        }, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera hardwareCamera) {
                // The capture is over whatever comes of it, so the next request is taken.
                isTaking = false;
                if(bytes==null)
                    return ;
                if(callBack == null)
                    return ;
                ExifInterface exifInterface = null;
                try {
                      // Exif is read from the original JPEG bytes, so it describes the unrotated
                      // image; if parsing fails it stays null and the photo is still delivered.
                      exifInterface = new ExifInterface(new ByteArrayInputStream(bytes));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				if (picture == null)
					return;
				Matrix matrix = new Matrix();
				// rotate to portrait: 270 and mirror for the front camera, 90 for the back camera
				if (camera.getCameraFace() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					matrix.postRotate(360f - 90f);
					matrix.postScale(-1, 1);
				} else {
					matrix.postRotate(90f);
				}
				// filter=true smooths the rotated output.
				Bitmap rotated = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
                // createBitmap may return its source unchanged, so the source is recycled only
                // when a new bitmap was made.
                if(rotated!=picture)
                    picture.recycle();
				callBack.takePhoto(rotated, exifInterface);
            }
        });
    }


}
