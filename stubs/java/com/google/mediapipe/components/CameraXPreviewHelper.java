// Stand-in for MediaPipe's CameraXPreviewHelper (MediaPipe is not served by any registry, and no
// camera runs on the JVM). The "device" is an image source that the example or test sets with
// setImageSource: while the camera is started and its activity is alive, the helper asks the
// source for a frame every FRAME_INTERVAL_MS on the main thread and hands it to the converter
// that owns the SurfaceTexture it was started with. takePicture saves the current frame as a JPEG
// on the helper's own executor thread, as CameraX does, and answers the callback there.
package com.google.mediapipe.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CameraXPreviewHelper extends CameraHelper {

  /** The stand-in camera device: a picture for the camera that is open, or null for no frame. */
  public interface ImageSource {
    Bitmap frame(CameraFacing facing);
  }

  public static final long FRAME_INTERVAL_MS = 33;
  private static volatile ImageSource imageSource;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private static final Executor executor =
      Executors.newSingleThreadExecutor(
          runnable -> {
            Thread thread = new Thread(runnable, "stand-in camera");
            thread.setDaemon(true);
            return thread;
          });
  private volatile Bitmap currentFrame;
  private static int generation;

  public static void setImageSource(ImageSource source) {
    imageSource = source;
  }

  /**
   * imageCaptureBuilder and targetSize are ignored, whereas MediaPipe's helper builds its
   * ImageCapture from the builder and asks CameraX for frames near targetSize; here frames come at
   * whatever size the image source gives.
   */
  public void startCamera(
      Activity context,
      ImageCapture.Builder imageCaptureBuilder,
      CameraFacing cameraFacing,
      SurfaceTexture surfaceTexture,
      Size targetSize) {
    final int run = ++generation;
    final LifecycleOwner owner = (LifecycleOwner) context;
    final ExternalTextureConverter converter =
        ExternalTextureConverter.forSurfaceTexture(surfaceTexture);
    handler.post(
        () -> {
          if (onCameraStartedListener != null) {
            onCameraStartedListener.onCameraStarted(surfaceTexture);
          }
        });
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            // Frames only reach a SurfaceTexture made by an open ExternalTextureConverter; with
            // any other texture the loop stops at once, whereas a real camera draws into any
            // SurfaceTexture.
            if (run != generation
                || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED
                || converter == null
                || converter.isClosed()) {
              return;
            }
            ImageSource source = imageSource;
            Bitmap frame = source == null ? null : source.frame(cameraFacing);
            if (frame != null) {
              currentFrame = frame;
              converter.onFrame(frame);
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS);
          }
        });
  }

  public void takePicture(File outputFile, ImageCapture.OnImageSavedCallback onImageSavedCallback) {
    final Bitmap frame = currentFrame;
    executor.execute(
        () -> {
          if (frame == null) {
            onImageSavedCallback.onError(
                new ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED, "no camera frame", null));
            return;
          }
          try (FileOutputStream out = new FileOutputStream(outputFile)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
          } catch (IOException e) {
            onImageSavedCallback.onError(
                new ImageCaptureException(ImageCapture.ERROR_FILE_IO, e.getMessage(), e));
            return;
          }
          onImageSavedCallback.onImageSaved(
              new ImageCapture.OutputFileResults(Uri.fromFile(outputFile)));
        });
  }

  /** The stand-in camera delivers pictures at any size: the view size itself. */
  public Size computeDisplaySizeFromViewSize(Size viewSize) {
    return viewSize;
  }

  /** Source pictures are upright. */
  @Override
  public boolean isCameraRotated() {
    return false;
  }
}
