/*
 * Checks that CameraFaceDetectView maps a Camera.Face rectangle, given in the camera's -1000..1000
 * space, into view pixels for a back sensor at 90 degrees and draws it as an outline. Native
 * graphics mode is needed to read the drawn pixels back.
 */
package com.brirotro.face.detect.camera;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFaceDetectViewTest {

    @Test
    public void drawsTheCameraFaceInViewPixels() {
        CameraFaceDetectView view = new CameraFaceDetectView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 200, 300);
        Camera.Face face = new Camera.Face();
        face.rect = new Rect(-500, -250, 500, 250);   // camera coordinates, -1000..1000
        // The 2000-unit span maps to 200px across (0.1 per unit) and 300px down (0.15 per unit):
        // camera y of ±250 becomes x 100 ± 25, and camera x of ±500 becomes y 150 ± 75.
        view.setFace(face, Camera.CameraInfo.CAMERA_FACING_BACK, 90, 200, 300);

        Bitmap bmp = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        // turned a quarter and scaled: x -250..250 -> 75..125, y -500..500 -> 75..225
        assertEquals(Color.GREEN, bmp.getPixel(75, 150));
        // (75,150) lies on the left edge and (100,225) on the bottom edge.
        assertEquals(Color.GREEN, bmp.getPixel(100, 225));
        // The centre stays transparent because only the outline is stroked.
        assertEquals(0, bmp.getPixel(100, 150));
    }
}
