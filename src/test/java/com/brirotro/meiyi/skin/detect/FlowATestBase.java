/*
 * Sets up the shared Robolectric environment of flow A's tests. A single @Config installs a JPEG
 * camera shadow, a bitmap shadow that really transforms pixels and a canvas shadow that logs
 * draws. Before each test, media playback is configured and the canvas logs are emptied. The logs
 * are static maps that the shadows fill while app code draws; tests read them afterwards to see
 * what was drawn onto which bitmap and where.
 */
package com.brirotro.meiyi.skin.detect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.brirotro.face.detect.ShadowJpegCamera;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of flow A's Robolectric tests. One @Config for all of them (shadows of android.* classes
 * only), so the meiyi_dlib stand-in binds to a single sandbox class loader. Tip audio plays through
 * ShadowMediaPlayer, which emulates a device for calls made in the wrong state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, FlowATestBase.TransformingBitmap.class, FlowATestBase.RecordingCanvas.class})
public abstract class FlowATestBase {

    @Before
    public void setUpMedia() {
        // Every media source reports a duration of 1000 ms and prepares without delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The logs are static, so they are cleared here; otherwise one test's draws would be seen
        // by the next.
        RecordingCanvas.DRAWN.clear();
        RecordingCanvas.PLACED.clear();
    }

    /** Legacy bitmaps keep their pixels through createBitmap with a matrix (rotate, mirror, scale). */
    @Implements(Bitmap.class)
    public static class TransformingBitmap extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
            // With no matrix, or an identity one, the legacy behaviour is kept.
            if (m == null || m.isIdentity()) {
                return ShadowLegacyBitmap.createBitmap(src, x, y, width, height, m, filter);
            }
            // The output size is the transformed region's bounding box: a 90 degree rotation of a
            // 4 x 2 region about the origin maps it to (-2, 0, 0, 4), giving a 2 x 4 result.
            RectF bounds = new RectF(0, 0, width, height);
            m.mapRect(bounds);
            int w = Math.round(bounds.width()), h = Math.round(bounds.height());
            int[] in = new int[width * height];
            src.getPixels(in, 0, width, x, y, width, height);
            int[] out = new int[w * h];
            Matrix inverse = new Matrix();
            // Each output pixel is pulled back through the inverse matrix, so every output pixel
            // gets a source value; pushing source pixels forward would leave gaps under scaling or
            // rotation.
            m.invert(inverse);
            float[] p = new float[2];
            for (int oy = 0; oy < h; oy++) {
                for (int ox = 0; ox < w; ox++) {
                    // Sampling at the pixel centre and then flooring picks the nearest source
                    // pixel; adding bounds.left and bounds.top brings negative bounds, such as the
                    // -2 above, back to index 0.
                    p[0] = bounds.left + ox + 0.5f;
                    p[1] = bounds.top + oy + 0.5f;
                    inverse.mapPoints(p);
                    int sx = (int) Math.floor(p[0]), sy = (int) Math.floor(p[1]);
                    // Source coordinates are relative to the region read at (x, y), and points
                    // falling outside it stay 0, which is transparent black.
                    if (sx >= 0 && sy >= 0 && sx < width && sy < height) out[oy * w + ox] = in[sy * width + sx];
                }
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.setPixels(out, 0, w, 0, 0, w, h);
            return result;
        }
    }

    /**
     * Records, per target bitmap, the colour of each circle and path and each matrix-placed bitmap
     * ("bitmap"), and in PLACED where each matrix-placed bitmap lands.
     */
    @Implements(Canvas.class)
    public static class RecordingCanvas extends ShadowLegacyCanvas {
        /**
         * Keyed by identity, so two bitmaps with equal content keep separate logs.
         */
        public static final Map<Bitmap, List<String>> DRAWN = new IdentityHashMap<>();
        public static final Map<Bitmap, List<RectF>> PLACED = new IdentityHashMap<>();
        @RealObject
        private Canvas canvas;

        private void record(String what) {
            // The target bitmap is read from the real canvas's private field, and draws on a
            // canvas without a bitmap are not logged.
            Bitmap target = ReflectionHelpers.getField(canvas, "mBitmap");
            if (target != null) {
                // Each list update is made under the map's lock, so draws from more than one
                // thread do not clash.
                synchronized (DRAWN) {
                    DRAWN.computeIfAbsent(target, k -> new ArrayList<>()).add(what);
                }
            }
        }

        @Override
        @Implementation
        protected void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Only the RGB part is kept, so a paint colour of 0x80FF0000 is logged as circle
            // #FF0000.
            record(String.format("circle #%06X", paint.getColor() & 0xFFFFFF));
            super.drawCircle(cx, cy, radius, paint);
        }

        @Override
        @Implementation
        protected void drawPath(Path path, Paint paint) {
            record(String.format("path #%06X", paint.getColor() & 0xFFFFFF));
            super.drawPath(path, paint);
        }

        @Override
        @Implementation
        protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            record("bitmap");
            // The bitmap's own bounds mapped through the matrix: a 100 x 50 bitmap scaled by 2
            // lands at (0, 0, 200, 100).
            RectF placed = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(placed);
            Bitmap target = ReflectionHelpers.getField(canvas, "mBitmap");
            if (target != null) {
                synchronized (PLACED) {
                    PLACED.computeIfAbsent(target, k -> new ArrayList<>()).add(placed);
                }
            }
            super.drawBitmap(bitmap, matrix, paint);
        }
    }
}
