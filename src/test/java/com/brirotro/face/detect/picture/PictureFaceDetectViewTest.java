/*
 * Runs PictureFaceDetectView on JPEG files written to the app's files directory, with
 * ShadowFaceDetectorFake reporting the faces. The callback fields record the face, its bounding
 * box in file pixels and the stored path. The first test also passes the face to
 * PictureFaceDetectTestView, reads back the drawn square, and then checks that a file with no
 * faces clears the box. The second test checks that a 641-pixel-wide file, which the fake detector
 * refuses as odd, still yields a box.
 */
package com.brirotro.face.detect.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.brirotro.face.detect.ShadowFaceDetectorFake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFaceDetectorFake.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureFaceDetectViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by the callbacks, so they hold the outcome of the last detection.
     */
    private FaceDetector.Face face;
    private RectF box;
    private String path;

    @Test
    public void detectsTheFaceOfEachPictureAndTheTestViewDrawsIt() throws IOException {
        ShadowFaceDetectorFake.FACES.clear();
        ShadowFaceDetectorFake.FACES.add(new float[]{200, 150, 50, 0.9f});   // in the 800x600 decoded copy
        String file = jpeg("face.jpg", 1600, 1200);
        PictureFaceDetectView view = new PictureFaceDetectView(context);
        view.setImagePath(file);
        view.setPictureDetectFaceCallBack(new PictureDetectFaceCallBack() {
            @Override
            public void noFace() {
                face = null;
                box = null;
            }

            @Override
            public void hasFace(FaceDetector.Face f, RectF boundingBox, String storePath) {
                face = f;
                box = boundingBox;
                path = storePath;
            }
        });
        view.startDetectFace();
        // The detector's midpoint (200,150) and eye distance 50 double to (400,300) and 100 in
        // file pixels, and the box reaches one eye distance each way: 300..500 across, 200..400
        // down.
        assertEquals(new RectF(300, 200, 500, 400), box);   // in pixels of the 1600x1200 file
        assertEquals(file, path);

        PictureFaceDetectTestView testView = new PictureFaceDetectTestView(context, null);
        testView.layout(0, 0, 400, 300);
        // The view is told the image is 800x600 while laid out at 400x300, which halves
        // everything: the midpoint becomes (100,75) and the eye distance 25, so the square's left
        // edge falls at x 75.
        testView.setFace(face, 800, 600);
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        testView.draw(new Canvas(bmp));
        assertEquals(Color.GREEN, bmp.getPixel(75, 75));   // square of side 2 x eye distance around (100,75)

        // With FACES empty, the noFace callback, still set on the reused view, clears box.
        ShadowFaceDetectorFake.FACES.clear();
        view.setImagePath(jpeg("empty.jpg", 640, 480));
        view.startDetectFace();
        assertNull(box);
    }

    @Test
    public void detectsTheFaceOfAPictureOfOddWidth() throws IOException {
        ShadowFaceDetectorFake.FACES.clear();
        ShadowFaceDetectorFake.FACES.add(new float[]{320, 240, 50, 0.9f});
        PictureFaceDetectView view = new PictureFaceDetectView(context);
        // 641 is odd, so the fake finds nothing unless the view hands it an even-width bitmap.
        view.setImagePath(jpeg("odd.jpg", 641, 480));
        view.setPictureDetectFaceCallBack(new PictureDetectFaceCallBack() {
            @Override
            public void noFace() {
                box = null;
            }

            @Override
            public void hasFace(FaceDetector.Face f, RectF boundingBox, String storePath) {
                box = boundingBox;
            }
        });
        view.startDetectFace();
        // The box is the midpoint ± the eye distance with no scaling: 320 ± 50 across and 240 ± 50
        // down.
        assertEquals(new RectF(270, 190, 370, 290), box);
    }

    /**
     * Writes a flat grey JPEG of the given size and returns its path.
     */
    private String jpeg(String name, int w, int h) throws IOException {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        File f = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }
}
