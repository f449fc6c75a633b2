/*
 * Orders camera sizes ascending by width, breaking ties by height, so 1280x720 comes before
 * 1280x960, which comes before 1920x1080.
 */
package com.brirotro.face.detect.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Camera.Size> {
    //按照尺寸大小排序
    @Override
    public int compare(Camera.Size lhs, Camera.Size rhs) {
        if (lhs.width == rhs.width) {
            return lhs.height == rhs.height ? 0 : (lhs.height > rhs.height ? 1 : -1);
        } else if (lhs.width > rhs.width) {
            return 1;
        } else {
            return -1;
        }
    }

}
