// Stand-in for MediaPipe's FaceDetectionResult (MediaPipe is not served by any registry): the
// faces found in one frame.
package com.google.mediapipe.solutions.facedetection;

import com.google.mediapipe.formats.proto.DetectionProto;

import java.util.Collections;
import java.util.List;

public class FaceDetectionResult {
  private final List<DetectionProto.Detection> multiFaceDetections;

  public FaceDetectionResult(List<DetectionProto.Detection> detections) {
    multiFaceDetections = Collections.unmodifiableList(detections);
  }

  public List<DetectionProto.Detection> multiFaceDetections() {
    return multiFaceDetections;
  }
}
