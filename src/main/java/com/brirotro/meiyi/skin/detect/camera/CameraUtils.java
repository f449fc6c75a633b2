/*
 * Static helpers that query and configure an android.hardware.Camera: finding a camera by facing,
 * setting display orientation, choosing preview and picture sizes, setting focus mode and building
 * a matrix for face coordinates. The size and focus setters read the camera's Parameters, change
 * them and write them back with setParameters, so a choice only takes effect once that write
 * happens. Size matching compares aspect ratios by cross-multiplying width and height, which
 * avoids division. setPictureSize reads the current preview size, so it belongs after
 * setPreviewSize, the order TryCamera.open uses.
 */
package com.brirotro.meiyi.skin.detect.camera;

import android.app.Activity;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

public class CameraUtils {

	/**
	 * 获取支持的闪光灯模式
	 */
	static public List<String> getFlashModes(Camera c) {
		return c.getParameters().getSupportedFlashModes();
	}

	/**
	 * 通过面传回 index
	 * 
	 * @return 找不到时返回 -1
	 */
	static public int getCameraIndex(int facing) {
		// Stays -1 when no camera has the requested facing; when several match, the first one
		// wins.
		int fcCameraId = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
			Camera.getCameraInfo(cameraId, cameraInfo);
			if (cameraInfo.facing == facing) {
				fcCameraId = cameraId;
				break;
			}
		}
		return fcCameraId;
	}

	/**
	 * 设置camera的 orientation
	 * 
	 * @return 返回角度
	 */
	static public int setCameraOrientation(Camera camera, int cameraId, Activity activity) {
		// the display rotation code (Surface.ROTATION_0 to ROTATION_270, 0 to 3) in degrees
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int result;
		// Front cameras are mirrored, so the sum is taken and then negated; e.g. sensor
		// orientation 270 with rotation 0 gives 270, then 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + rotation) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			// Back camera: e.g. orientation 90 with the display at rotation 90 gives 0; adding 360
			// keeps the result non-negative.
			result = (info.orientation - rotation + 360) % 360;
		}

		camera.setDisplayOrientation(result);
		return result;
	}

	/**
	 * Sets the preview size to displayWidth x displayHeight if supported,
	 * otherwise picks the closest supported size.
	 */
	static public void setPreviewSize(Camera camera, int displayHeight, int displayWidth) {
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		// The wanted size is the third argument wide and the second argument tall; Size equality
		// compares both fields, so contains matches only that exact pair.
		Camera.Size previewSize = camera.new Size(displayWidth, displayHeight);
		if (supportedPreviewSizes.contains(previewSize)) {
			parameters.setPreviewSize(displayWidth, displayHeight);
			camera.setParameters(parameters);
		} else {
			// Ascending order makes each loop below take the smallest size that qualifies.
			Collections.sort(supportedPreviewSizes, new CameraSizeComparator());
			for (Camera.Size size : supportedPreviewSizes) {
				// First choice is the same aspect ratio and at least as tall; e.g. a 1280x720
				// request accepts 1920x1080, since 1920*720 equals 1080*1280.
				if (size.height >= previewSize.height //
						&& size.width * previewSize.height == size.height * previewSize.width) {
					parameters.setPreviewSize(size.width, size.height);
					camera.setParameters(parameters);
					return;
				}
			}
			// Second choice is the same height with the narrowest larger width; if nothing here
			// matches either, the preview size is left as it was.
			for (Camera.Size size : supportedPreviewSizes) {
				if (size.height == previewSize.height && size.width > previewSize.width) {
					parameters.setPreviewSize(size.width, size.height);
					camera.setParameters(parameters);
					return;
				}
			}
			int lastWidth = 0;
			for (Camera.Size size : supportedPreviewSizes) {
				if (size.height == previewSize.height) {
					if (size.width > previewSize.width) {
						parameters.setPreviewSize(lastWidth, size.height);
						camera.setParameters(parameters);
						break;
					}
					lastWidth = size.width;
				}
			}
		}
	}

	/**
	 * setTakePictureSize
	 */
	static public void setPictureSize(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size previewSize = parameters.getPreviewSize();
		List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
		// Sorting and then reversing runs the list largest first, so the largest picture with the
		// preview's aspect ratio is picked.
		Collections.sort(supportedPictureSizes, new CameraSizeComparator());
		Collections.reverse(supportedPictureSizes);
		for (Camera.Size size : supportedPictureSizes) {
			if (size.width * previewSize.height == size.height * previewSize.width) {
				parameters.setPictureSize(size.width, size.height);
				camera.setParameters(parameters);
				return;
			}
		}

		// Fallback is the largest 16:9 size, tested as 9*width == 16*height; if there is none, the
		// picture size stays unchanged.
		for (Camera.Size size : supportedPictureSizes) {
			if (9 * size.width == 16 * size.height) {
				parameters.setPictureSize(size.width, size.height);
				camera.setParameters(parameters);
				break;
			}
		}
	}

	/**
	 * 预览尺寸   拍摄尺寸一同设置
	 */
	static public void setSizeParams(Camera camera, int height, int width) {

		Camera.Parameters parameters = camera.getParameters();
		CameraSizeComparator comparator = new CameraSizeComparator();

		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		boolean hasSize;
		// The exact preview match is checked before sorting; when it exists, only a picture of the
		// same ratio is searched for.
		hasSize = previewSizes.contains(camera.new Size(width, height));
		if (hasSize) {
			parameters.setPreviewSize(width, height);
		}
		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
		// Both lists run largest first, so each search keeps the largest size that fits.
		Collections.sort(previewSizes, comparator);
		Collections.reverse(previewSizes);
		Collections.sort(pictureSizes, comparator);
		Collections.reverse(pictureSizes);

		boolean result = false;
		if (hasSize) {
			for (Camera.Size size : pictureSizes) {
				if (size.width * height == size.height * width) {
					result = true;
					parameters.setPictureSize(size.width, size.height);
					break;
				}
			}
		} else {
			// Without an exact match, this takes the largest preview of the requested ratio that
			// is wider than half the requested width (integer division, e.g. over 640 for 1280)
			// and has a picture of the same ratio.
			for (Camera.Size fsize : previewSizes) {
				if (fsize.width > (width / 2) && fsize.width * height == fsize.height * width) {
					boolean res = false;
					for (Camera.Size size : pictureSizes) {
						if (size.width * height == size.height * width) {
							res = true;
							parameters.setPreviewSize(fsize.width, fsize.height);
							parameters.setPictureSize(size.width, size.height);
							break;
						}
					}
					if (res) {
						result = true;
						break;
					}
				}
			}
		}
		// The 16:9 and then 4:3 searches also run when an exact preview had no matching picture,
		// and in that case they replace that preview size.
		if (!result) {
			for (Camera.Size fsize : previewSizes) {
				if (fsize.width > (width / 2) && fsize.width * 9 == fsize.height * 16) {
					boolean res = false;
					for (Camera.Size size : pictureSizes) {
						if (size.width * 9 == size.height * 16) {
							res = true;
							parameters.setPreviewSize(fsize.width, fsize.height);
							parameters.setPictureSize(size.width, size.height);
							break;
						}
					}
					if (res) {
						result = true;
						break;
					}
				}
			}
		}
		if (!result) {
			for (Camera.Size fsize : previewSizes) {
				if (fsize.width > (width / 2) && fsize.width * 3 == fsize.height * 4) {
					boolean res = false;
					for (Camera.Size size : pictureSizes) {
						if (size.width * 3 == size.height * 4) {
							res = true;
							parameters.setPreviewSize(fsize.width, fsize.height);
							parameters.setPictureSize(size.width, size.height);
							break;
						}
					}
					if (res) {
						result = true;
						break;
					}
				}
			}
		}

		// Parameters are written even when no pair was found; then only an exact preview match, if
		// there was one, is applied.
		camera.setParameters(parameters);
	}

	/**
	 * set focus Mode if supported
	 */
	static public void setFocusMode(Camera camera, String mode) {
		Camera.Parameters parameters = camera.getParameters();
		List<String> pm = parameters.getSupportedFocusModes();
		// An unsupported mode is ignored, but the parameters are still written back.
		if (pm.contains(mode))
			parameters.setFocusMode(mode);
		camera.setParameters(parameters);
	}

	/**
	 * Maps camera face coordinates (-1000..1000) to view coordinates,
	 * mirroring for the front camera.
	 */
	static public void faceMatrix(Matrix matrix, int cameraFace, int degrees, int width, int height) {
		// Reset first, because every step after setScale is post-applied to the matrix passed in.
		matrix.reset();
		float sx, sy;
		int px = 2000;
		int py = 2000;
		if (cameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			sx = -1;
		} else {
			sx = 1;
		}
		sy = 1;
		matrix.setScale(sx, sy);
		matrix.postRotate(degrees);
		// The steps apply in order: mirror, rotate, scale the 2000-unit span to the view, then
		// move the origin to the centre; e.g. a back camera at 0 degrees in a 720x1280 view maps
		// (1000,1000) to (720,1280) and (-1000,-1000) to (0,0).
		matrix.postScale(width / (float) px, height / (float) py);
		matrix.postTranslate(width / 2f, height / 2f);
	}

}
