// Stand-in for MediaPipe's FaceDetection solution (MediaPipe and its face model are not served by
// any registry). Instead of the neural model it applies one plain colour rule to each frame's
// pixels and hands the result to the result listener on the sending thread:
//  - face: the bounding box of the skin-coloured pixels (R > 95, G > 40, B > 20, R > G, R > B,
//    R - min(G, B) > 15), found when they cover at least 2% of the frame;
//  - eyes: the dark pixels (R, G and B < 60) inside that box, split at their mean x; the centre of
//    the left-hand group is keypoint 0 (the person's right eye in an unmirrored picture), the
//    centre of the right-hand group keypoint 1 (left eye);
//  - nose tip: keypoint 2, the centre of the strong red pixels (R > 150, G < 40, B < 40) in the box.
// A frame without skin, two eye groups and a nose gives no detection. Box and keypoints are
// relative to the frame size (0..1). No GL context exists here: getGlContext returns null.
package com.google.mediapipe.solutions.facedetection;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.mediapipe.formats.proto.DetectionProto;
import com.google.mediapipe.formats.proto.LocationDataProto.LocationData;
import com.google.mediapipe.framework.TextureFrame;
import com.google.mediapipe.solutioncore.ErrorListener;
import com.google.mediapipe.solutioncore.ResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

public class FaceDetection {
  private ResultListener<FaceDetectionResult> resultListener;
  private ErrorListener errorListener;
  private volatile boolean closed;

  /**
   * context and options are dropped and no graph or model is loaded, unlike MediaPipe's
   * constructor, which starts its face detection graph with them.
   */
  public FaceDetection(Context context, FaceDetectionOptions options) {}

  public void setResultListener(ResultListener<FaceDetectionResult> listener) {
    resultListener = listener;
  }

  public void setErrorListener(ErrorListener listener) {
    errorListener = listener;
  }

  public EGLContext getGlContext() {
    return null;
  }

  public int getGlMajorVersion() {
    return 2;
  }

  public void send(TextureFrame textureFrame) {
    if (closed || resultListener == null) {
      return;
    }
    Bitmap bitmap = textureFrame == null ? null : textureFrame.getBitmap();
    if (bitmap == null) {
      if (errorListener != null) {
        errorListener.onError("empty frame", new IllegalArgumentException("empty frame"));
      }
      return;
    }
    List<DetectionProto.Detection> detections = new ArrayList<>();
    DetectionProto.Detection face = detect(bitmap);
    if (face != null) {
      detections.add(face);
    }
    resultListener.run(new FaceDetectionResult(detections));
  }

  public void close() {
    closed = true;
  }

  private static DetectionProto.Detection detect(Bitmap bitmap) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    int[] pixels = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    // Pixels are sampled on a grid step pixels apart, about 120 samples along the shorter side. A
    // 480 by 640 frame gives step 4 and 120 × 160 = 19200 samples, so a face needs at least 384
    // skin samples. Eye or nose marks narrower than step can fall between samples.
    int step = Math.max(1, Math.min(w, h) / 120);
    int minX = w, minY = h, maxX = -1, maxY = -1, skin = 0, samples = 0;
    for (int y = 0; y < h; y += step) {
      for (int x = 0; x < w; x += step) {
        samples++;
        if (isSkin(pixels[y * w + x])) {
          skin++;
          minX = Math.min(minX, x);
          minY = Math.min(minY, y);
          maxX = Math.max(maxX, x);
          maxY = Math.max(maxY, y);
        }
      }
    }
    if (skin == 0 || skin * 50 < samples) {
      return null;
    }
    // eyes and nose inside the face box
    List<int[]> eyes = new ArrayList<>();
    long eyeSumX = 0;
    long noseX = 0, noseY = 0, nose = 0;
    for (int y = minY; y <= maxY; y += step) {
      for (int x = minX; x <= maxX; x += step) {
        int c = pixels[y * w + x];
        if (isEye(c)) {
          eyes.add(new int[] {x, y});
          eyeSumX += x;
        } else if (isNose(c)) {
          noseX += x;
          noseY += y;
          nose++;
        }
      }
    }
    if (eyes.isEmpty() || nose == 0) {
      return null;
    }
    float meanX = (float) eyeSumX / eyes.size();
    float[] left = new float[3];
    float[] right = new float[3];
    for (int[] p : eyes) {
      float[] group = p[0] < meanX ? left : right;
      group[0] += p[0];
      group[1] += p[1];
      group[2]++;
    }
    if (left[2] == 0 || right[2] == 0) {
      return null;
    }
    LocationData.RelativeBoundingBox box =
        new LocationData.RelativeBoundingBox(
            (float) minX / w,
            (float) minY / h,
            (float) (maxX - minX + step) / w,
            (float) (maxY - minY + step) / h);
    List<LocationData.RelativeKeypoint> keypoints =
        Arrays.asList(
            new LocationData.RelativeKeypoint(left[0] / left[2] / w, left[1] / left[2] / h),
            new LocationData.RelativeKeypoint(right[0] / right[2] / w, right[1] / right[2] / h),
            new LocationData.RelativeKeypoint((float) noseX / nose / w, (float) noseY / nose / h));
    return new DetectionProto.Detection(new LocationData(box, keypoints));
  }

  private static boolean isSkin(int c) {
    int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
    return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15;
  }

  private static boolean isEye(int c) {
    return ((c >> 16) & 0xff) < 60 && ((c >> 8) & 0xff) < 60 && (c & 0xff) < 60;
  }

  private static boolean isNose(int c) {
    return ((c >> 16) & 0xff) > 150 && ((c >> 8) & 0xff) < 40 && (c & 0xff) < 40;
  }
}
