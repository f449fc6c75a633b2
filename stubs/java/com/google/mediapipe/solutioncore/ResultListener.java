// Stand-in for MediaPipe's ResultListener (MediaPipe is not served by any registry).
package com.google.mediapipe.solutioncore;

public interface ResultListener<T> {
  void run(T result);
}
