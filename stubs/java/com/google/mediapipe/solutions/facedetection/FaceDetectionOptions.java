// Stand-in for MediaPipe's FaceDetectionOptions (MediaPipe is not served by any registry). The
// stand-in detector has one rule for every mode and model, so the options are only carried.
package com.google.mediapipe.solutions.facedetection;

public class FaceDetectionOptions {

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    /**
     * The value is dropped, as by every setter here; MediaPipe's builder keeps it for the
     * solution.
     */
    public Builder setStaticImageMode(boolean value) {
      return this;
    }

    public Builder setModelSelection(int value) {
      return this;
    }

    public FaceDetectionOptions build() {
      return new FaceDetectionOptions();
    }
  }
}
