/*
 * Wraps MediaPipe's CameraXPreviewHelper so camera preview frames reach a TextureFrameConsumer and
 * still photos can be saved to a file. Callers set the frame listener, then call start, which
 * creates an ExternalTextureConverter on the given EGL context, hands its SurfaceTexture to the
 * camera and routes converted frames to the listener. Once the camera starts, the converter's
 * output is sized to the requested view size. The shared ImageCapture.Builder carries the flash
 * setting into startCamera, and close releases the converter so the next start builds a new one.
 */
package com.brirotro.meiyi.skin.detect.Util.mediapipe;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.util.Size;

import androidx.camera.core.ImageCapture;

import com.google.mediapipe.components.CameraHelper;
import com.google.mediapipe.components.CameraXPreviewHelper;
import com.google.mediapipe.components.ExternalTextureConverter;
import com.google.mediapipe.components.PermissionHelper;
import com.google.mediapipe.components.TextureFrameConsumer;
import com.google.mediapipe.framework.MediaPipeException;
import com.brirotro.meiyi.skin.detect.Util.FileUtils;

import java.io.File;

import javax.microedition.khronos.egl.EGLContext;

/**
 * {@link SurfaceTexture} where the camera-preview frames can be accessed.
 */
public class CameraInput {
  private static final String TAG = "CameraInput";

  // Starts camera preview, attaching it to the the application's {@link SurfaceTexture}.
  private final CameraXPreviewHelper cameraHelper;
  private int lensFacing = 0;
  private CameraHelper.OnCameraStartedListener customOnCameraStartedListener;

  /**
   * Created lazily in start and set to null in close; updateOutputSize reads it without a null
   * check.
   */
  private ExternalTextureConverter converter;
  private TextureFrameConsumer newFrameListener;
  private SurfaceTexture frameTexture;
  /**
   * Low-latency capture builder whose flash mode is rewritten by start and by both flash setters.
   */
  ImageCapture.Builder imageCaptureBuilder;

  public void setNewFrameListener(TextureFrameConsumer listener) {
    this.newFrameListener = listener;
  }

  public void setOnCameraStartedListener(
          CameraHelper.OnCameraStartedListener listener) {
    this.customOnCameraStartedListener = listener;
  }

  public enum CameraFacing {
    FRONT,
    BACK
  }

  /**
   * Asks for camera permission up front; start does nothing until it has been granted.
   */
  public CameraInput(Activity context) {
    cameraHelper = new CameraXPreviewHelper();
    imageCaptureBuilder = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY);
    // Request camera permissions.
    PermissionHelper.checkAndRequestCameraPermissions(context);
  }

  /**
   * If the target's parent directory already exists, the whole faceDetection directory under the
   * app's external files dir is cleared first; the parent is then created when absent, before the
   * helper writes the image.
   */
  public void takePicture(Context context, String path, ImageCapture.OnImageSavedCallback callback){
    File file = new File(path);
    if (file.getParentFile().exists()){
      FileUtils.deleteAllFile(context.getExternalFilesDir(null)+"/faceDetection");
    }
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
      Log.d(TAG, "takePicture: create");
    }

    cameraHelper.takePicture(file, callback);
  }

  /**
   * Without camera permission it returns silently. With it, a missing frame listener throws
   * FAILED_PRECONDITION after the converter has been created, so a later call reuses that
   * converter.
   */
  public void start(
      Activity context,
      EGLContext eglContext,
      CameraFacing cameraDirection,
      int width,
      int height,
      int flashMode) {
    if (PermissionHelper.cameraPermissionsGranted(context)) {
      // The converter is created once and reused on later start calls. close releases it, and the
      // next start creates a new one.
      if (converter == null) {
        converter = new ExternalTextureConverter(eglContext, 2);
      }
      Log.d(TAG, "start: "+cameraDirection);
      // flash control
      imageCaptureBuilder.setFlashMode(flashMode==0 ? ImageCapture.FLASH_MODE_ON : ImageCapture.FLASH_MODE_OFF);

      if (newFrameListener == null) {

        throw new MediaPipeException(
            MediaPipeException.StatusCode.FAILED_PRECONDITION.ordinal(),
            "newFrameListener is not set.");
      }
      // The camera renders into the converter's texture, and the converter passes each frame on to
      // newFrameListener.
      frameTexture = converter.getSurfaceTexture();
      converter.setConsumer(newFrameListener);
      cameraHelper.setOnCameraStartedListener(
          surfaceTexture -> {
            // A zero width or height means no target size. The same rule passes null as the size
            // to startCamera below. After close there is no converter left to size.
            if (width != 0 && height != 0 && converter != null) {
              updateOutputSize(width, height);
            }
            if (customOnCameraStartedListener != null) {
              customOnCameraStartedListener.onCameraStarted(surfaceTexture);
            }
          });
      // Example: width 0 with height 720 passes a null size here, and the started callback skips
      // updateOutputSize as well.
      cameraHelper.startCamera(
          context,
          imageCaptureBuilder,
          cameraDirection == CameraFacing.FRONT
              ? CameraHelper.CameraFacing.FRONT
              : CameraHelper.CameraFacing.BACK,
          frameTexture,
          width != 0 && height != 0 ? new Size(width, height) : null);
    }
  }
  public void changeCameraDirection(Activity context,
                                    EGLContext eglContext,
                                    CameraFacing cameraDirection,
                                    int width,
                                    int height,
                                    int flashMode){
    imageCaptureBuilder.setFlashMode(flashMode==0 ? ImageCapture.FLASH_MODE_ON : ImageCapture.FLASH_MODE_OFF);
  }
  /**
   * flashMode 0 selects FLASH_MODE_ON and any other value FLASH_MODE_OFF, written to the same
   * builder that start hands to startCamera.
   */
  public void changeFlashModel(int flashMode){
    imageCaptureBuilder.setFlashMode(flashMode==0 ? ImageCapture.FLASH_MODE_ON : ImageCapture.FLASH_MODE_OFF);
  }


  /**
   * The helper picks a frame size for the view size; when the camera is rotated the converter gets
   * width and height swapped, so a 1080 by 1440 frame size is set as 1440 by 1080.
   */
  public void updateOutputSize(int width, int height) {
    // Find a camera configuration that has the closest size and ratio to the number of pixels of
    // the texture used to render the camera frames.
    Size textureFrameSize = cameraHelper.computeDisplaySizeFromViewSize(new Size(width, height));
    boolean isCameraRotated = cameraHelper.isCameraRotated();

    Log.i(TAG, "Set camera output texture frame size to width=" + textureFrameSize.getWidth() + " , height=" + textureFrameSize.getHeight());
    converter.setDestinationSize(
            isCameraRotated ? textureFrameSize.getHeight() : textureFrameSize.getWidth(),
            isCameraRotated ? textureFrameSize.getWidth() : textureFrameSize.getHeight());
  }

  /**
   * A second call finds converter null and does nothing.
   */
  public void close() {
    if (converter != null) {
      converter.close();
      converter = null;
    }
  }

  /**
   * Same check updateOutputSize uses to decide whether to swap the destination width and height.
   */
  public boolean isCameraRotated() {
    return cameraHelper.isCameraRotated();
  }
}
