// Stand-in for MediaPipe's Detection protocol buffer (MediaPipe is not served by any registry).
package com.google.mediapipe.formats.proto;

public final class DetectionProto {
  private DetectionProto() {}

  public static final class Detection {
    private final LocationDataProto.LocationData locationData;

    /**
     * Built with a public constructor, whereas the protobuf message only comes from its builder.
     */
    public Detection(LocationDataProto.LocationData locationData) {
      this.locationData = locationData;
    }

    public LocationDataProto.LocationData getLocationData() {
      return locationData;
    }
  }
}
