// Stand-in for MediaPipe's LocationData protocol buffer (MediaPipe is not served by any
// registry): a face box and keypoints, all relative to the picture size (0..1).
package com.google.mediapipe.formats.proto;

import java.util.ArrayList;
import java.util.List;

public final class LocationDataProto {
  private LocationDataProto() {}

  public static final class LocationData {
    private final RelativeBoundingBox relativeBoundingBox;
    private final List<RelativeKeypoint> relativeKeypoints;

    /**
     * Built directly, whereas the protobuf message comes from a builder; the keypoint list is
     * copied, so later changes to the caller's list do not reach it.
     */
    public LocationData(RelativeBoundingBox box, List<RelativeKeypoint> keypoints) {
      relativeBoundingBox = box;
      relativeKeypoints = new ArrayList<>(keypoints);
    }

    public RelativeBoundingBox getRelativeBoundingBox() {
      return relativeBoundingBox;
    }

    public RelativeKeypoint getRelativeKeypoints(int index) {
      return relativeKeypoints.get(index);
    }

    public static final class RelativeBoundingBox {
      private final float xmin;
      private final float ymin;
      private final float width;
      private final float height;

      public RelativeBoundingBox(float xmin, float ymin, float width, float height) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.width = width;
        this.height = height;
      }

      public float getXmin() {
        return xmin;
      }

      public float getYmin() {
        return ymin;
      }

      public float getWidth() {
        return width;
      }

      public float getHeight() {
        return height;
      }
    }

    public static final class RelativeKeypoint {
      private final float x;
      private final float y;

      public RelativeKeypoint(float x, float y) {
        this.x = x;
        this.y = y;
      }

      public float getX() {
        return x;
      }

      public float getY() {
        return y;
      }
    }
  }
}
