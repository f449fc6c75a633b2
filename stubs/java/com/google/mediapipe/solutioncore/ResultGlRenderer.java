// Stand-in for MediaPipe's ResultGlRenderer (MediaPipe is not served by any registry): draws a
// solution result over the camera picture with OpenGL ES.
package com.google.mediapipe.solutioncore;

public interface ResultGlRenderer<T> {
  void setupRendering();

  void renderResult(T result, float[] projectionMatrix);
}
