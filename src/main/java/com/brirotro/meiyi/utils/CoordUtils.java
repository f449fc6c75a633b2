/*
 * Maps a face rectangle from camera preview pixels to screen pixels, using the preview size from
 * the TryCamera's Camera parameters and choosing a rule by how the preview and screen sizes
 * relate. It returns null when the camera is released or any step throws. It returns the caller's
 * own Rect when no rule applies, and a new Rect otherwise.
 */
package com.brirotro.meiyi.utils;

import android.graphics.Rect;
import android.hardware.Camera;

import com.brirotro.meiyi.skin.detect.camera.TryCamera;

/**
 * Description: Coord Utils based on {@link TryCamera}
 */
public class CoordUtils {

    public static Rect faceRectTransFullScreen(TryCamera tryCamera, int screenHeight, int screenWidth, Rect rect) {
        if (tryCamera.isReleased()) {
            return null;
        }
        try {
            Camera.Size previewSize = tryCamera.getCamera().getParameters().getPreviewSize();
            // When the sizes are identical no mapping is needed, so the input object comes back as
            // is, not as a copy.
            if (previewSize.width == screenWidth && previewSize.height == screenHeight) {
                return rect;
            }
            Rect screenRect = new Rect();
            // This checks for equal aspect ratios by cross-multiplying. For example, preview
            // 1280x720 and screen 1920x1080 both give 1382400, so the scale of 1.5 maps left 100
            // to 150; the int casts truncate.
            if (previewSize.width * screenHeight == previewSize.height * screenWidth) {
                // scale
                float scaleX = screenHeight * 1.0f / previewSize.height;
                screenRect.left = (int) (rect.left * scaleX);
                screenRect.top = (int) (rect.top * scaleX);
                screenRect.right = (int) (rect.right * scaleX);
                screenRect.bottom = (int) (rect.bottom * scaleX);
            } else if (screenHeight == previewSize.height && screenWidth < previewSize.width) {
                // face detect move top-left origin coord
                int differ = previewSize.width - screenWidth;
                screenRect.left = rect.left;
                // With equal heights and a narrower screen, top and bottom move up by the width
                // difference. For example, 1280 against 1080 gives 200, so top 300 becomes 100;
                // left and right stay unchanged.
                screenRect.top = rect.top - differ;
                screenRect.right = rect.right;
                screenRect.bottom = rect.bottom - differ;
            } else if (screenHeight == previewSize.height && screenWidth > previewSize.width) {
                // With equal heights and a wider screen, all four edges scale by the width ratio.
                float scaleX = screenWidth * 1.0f / previewSize.width;
                screenRect.left = (int) (rect.left * scaleX);
                screenRect.top = (int) (rect.top * scaleX);
                screenRect.right = (int) (rect.right * scaleX);
                screenRect.bottom = (int) (rect.bottom * scaleX);
            } else {
                return rect;
            }
            return screenRect;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
