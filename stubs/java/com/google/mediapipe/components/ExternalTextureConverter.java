// Stand-in for MediaPipe's ExternalTextureConverter (MediaPipe is not served by any registry). The
// real one turns the camera's external GL texture into TextureFrames; GL does not run here, so the
// stand-in camera (CameraXPreviewHelper) hands its Bitmap frames to the converter that owns the
// SurfaceTexture it was started with, and the converter passes them to its consumer.
package com.google.mediapipe.components;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.google.mediapipe.framework.TextureFrame;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.egl.EGLContext;

public class ExternalTextureConverter {
  private static final Map<SurfaceTexture, ExternalTextureConverter> converters =
      new WeakHashMap<>();

  private final SurfaceTexture surfaceTexture;
  private TextureFrameConsumer consumer;
  private int destinationWidth;
  private int destinationHeight;
  private boolean closed;

  /**
   * parentContext and numBuffers are ignored: no GL thread or texture pool is made, whereas
   * MediaPipe's converter renders into numBuffers textures on a thread that shares parentContext.
   */
  public ExternalTextureConverter(EGLContext parentContext, int numBuffers) {
    surfaceTexture = new SurfaceTexture(0);
    synchronized (converters) {
      converters.put(surfaceTexture, this);
    }
  }

  public SurfaceTexture getSurfaceTexture() {
    return surfaceTexture;
  }

  public void setConsumer(TextureFrameConsumer next) {
    consumer = next;
  }

  public void setDestinationSize(int width, int height) {
    destinationWidth = width;
    destinationHeight = height;
  }

  public void close() {
    closed = true;
    synchronized (converters) {
      converters.remove(surfaceTexture);
    }
  }

  static ExternalTextureConverter forSurfaceTexture(SurfaceTexture surfaceTexture) {
    synchronized (converters) {
      return converters.get(surfaceTexture);
    }
  }

  boolean isClosed() {
    return closed;
  }

  /** One camera frame, scaled to the destination size when one is set. */
  void onFrame(Bitmap frame) {
    TextureFrameConsumer next = consumer;
    if (closed || next == null) {
      return;
    }
    Bitmap out = frame;
    if (destinationWidth > 0
        && destinationHeight > 0
        && (frame.getWidth() != destinationWidth || frame.getHeight() != destinationHeight)) {
      out = Bitmap.createScaledBitmap(frame, destinationWidth, destinationHeight, true);
    }
    next.onNewFrame(new TextureFrame(out));
  }
}
