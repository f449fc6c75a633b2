/*
 * Orders camera sizes ascending by width, then by height, so a sorted list runs smallest first;
 * CameraUtils reverses it when it wants largest first.
 */
package com.brirotro.meiyi.skin.detect.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator<Camera.Size> {

	@Override
	public int compare(Camera.Size size1, Camera.Size size2) {

		if (size1.width == size2.width) {
			if (size1.height == size2.height)
				return 0;
			return size1.height > size2.height ? 1 : -1;
		}
		return size1.width > size2.width ? 1 : -1;
	}
}
