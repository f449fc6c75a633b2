// Stand-in for MediaPipe's framework exception (MediaPipe is not served by any registry): an
// unchecked exception carrying a status code.
package com.google.mediapipe.framework;

public class MediaPipeException extends RuntimeException {

  /** Canonical status codes, in their numeric order. */
  public enum StatusCode {
    OK,
    CANCELLED,
    UNKNOWN,
    INVALID_ARGUMENT,
    DEADLINE_EXCEEDED,
    NOT_FOUND,
    ALREADY_EXISTS,
    PERMISSION_DENIED,
    RESOURCE_EXHAUSTED,
    FAILED_PRECONDITION,
    ABORTED,
    OUT_OF_RANGE,
    UNIMPLEMENTED,
    INTERNAL,
    UNAVAILABLE,
    DATA_LOSS,
    UNAUTHENTICATED
  }

  public MediaPipeException(int statusCode, String statusMessage) {
    super(statusCode + ": " + statusMessage);
  }
}
