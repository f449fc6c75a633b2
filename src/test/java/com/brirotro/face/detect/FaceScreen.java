/*
 * Builds and drives FaceDetectActivity for the tests. The constructor registers a back camera (id
 * 0, sensor at 90) and a front camera (id 1, at 270), sets the permission and opens the screen
 * through an ActivityController. camera() then raises the preview surface and waits out the
 * screen's one-second start delay. After that, frame() paints a face ellipse into an NV21 preview
 * frame, feeds it to the camera callback, and drains first the detect thread's looper and then the
 * main looper; confirm() and idleMain() push the main looper on.
 */
package com.brirotro.face.detect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.brirotro.camera.face.detection.R;
import com.brirotro.face.detect.camera.CameraGLSurfacePreview;
import com.brirotro.face.detect.weight.FaceDetectCoverView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * Drives FaceDetectActivity under Robolectric: front (id 1) and back (id 0) cameras, the preview
 * surface, NV21 frames with a skin-coloured face at a given place of the screen.
 */
public class FaceScreen {
    /**
     * Kept so tests can replay lifecycle steps such as pause and resume on the same activity.
     */
    final ActivityController<FaceDetectActivity> controller;
    public final FaceDetectActivity activity;

    /** Registers both cameras, grants (or not) the camera permission and opens the screen. */
    public FaceScreen(boolean permission, int cameraFace) {
        // Both cameras are registered on every construction under fixed ids, so switching cameras
        // always finds the other one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Every audio source reports a 1000ms duration and no preparation delay, matching the
        // one-second idles the tests use after a fit.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        }
        // CAMERA_FACE chooses which camera the screen opens first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDetectActivity.class)
                .putExtra(FaceDetectActivity.CAMERA_FACE, cameraFace);
        // setup() runs create, start, post-create and resume and makes the activity visible, so
        // its views exist on return.
        controller = Robolectric.buildActivity(FaceDetectActivity.class, intent).setup();
        activity = controller.get();
        // a device's MediaPlayer reports start() before any source through onError; Robolectric's would throw
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mAudioPlayer"), "mPlayer");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    }

    /** The screen with the permission granted, its camera started and the grace second over. */
    public static FaceScreen camera(int cameraFace) {
        FaceScreen s = new FaceScreen(true, cameraFace);
        // Without this call, the preview's surface callbacks never fire, since no real surface is
        // ever created.
        s.surfaceReady();
        return s;
    }

    boolean hasPreview() {
        // The camera preview, when present, is rootView's first child.
        return ((ViewGroup) view(R.id.rootView)).getChildAt(0) instanceof CameraGLSurfacePreview;
    }

    /** Taps the confirm button and waits for the photo check on its own thread. */
    void confirm() {
        view(R.id.ivSure).performClick();
        // The loop treats a disabled ivSure as the check still running; each pass drains the main
        // looper so the posted result lands, then sleeps 20ms, and it gives up after 500 passes,
        // about 10 seconds.
        for (int i = 0; i < 500 && !view(R.id.ivSure).isEnabled(); i++) {
            idleMain(Duration.ZERO);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static RectF scaled(RectF r, float f) {
        // dx and dy are half the change in width and height: a 200-wide rect at f = 0.5 gives dx =
        // -50, so both sides move 50 inward and the centre stays put.
        float dx = r.width() * (f - 1) / 2, dy = r.height() * (f - 1) / 2;
        return new RectF(r.left - dx, r.top - dy, r.right + dx, r.bottom + dy);
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    CameraGLSurfacePreview preview() {
        // Throws ClassCastException if no preview has been added yet.
        return (CameraGLSurfacePreview) ((ViewGroup) view(R.id.rootView)).getChildAt(0);
    }

    /** What a device does once the preview surface exists: created, then sized. */
    void surfaceReady() {
        CameraGLSurfacePreview preview = preview();
        // The fake holder's registered callbacks are invoked by hand, created before changed, with
        // the preview's own size.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        }
        waitGrace();
    }

    /** The screen checks faces one second (System.currentTimeMillis, real time) after (re)starting. */
    static void waitGrace() {
        try {
            // A real sleep, because the screen times its delay with the wall clock rather than the
            // looper clock; the extra 50ms is margin over the second.
            Thread.sleep(1050);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public RectF outline() {
        // Returns a copy, so tests can move or scale it without touching the view's own outline.
        return new RectF(((FaceDetectCoverView) view(R.id.skinDetectCoverView)).getOutline());
    }

    /**
     * Delivers one preview frame with a face covering {@code face} (screen pixels) and runs the
     * detection thread and the main looper.
     */
    public void frame(RectF face) {
        Camera.Size size = preview().getPreviewSize();
        // scale is frame height over preview width because the landscape frame, turned upright,
        // spans the screen's width with its height: a 480-high frame on a 960px-wide preview gives
        // 0.5.
        shadowOf(preview().getCamera()).invokePreviewCallback(nv21(size.width, size.height, face,
                size.height / (float) preview().getWidth()));
        HandlerThread detect = ReflectionHelpers.getField(activity, "detectThread");
        // Runs the detection posted by the callback, then the main looper handles what detection
        // posted back.
        shadowOf(detect.getLooper()).idle();
        idleMain(Duration.ZERO);
    }

    static void idleMain(Duration d) {
        // idleFor moves the looper clock forward by d and runs tasks that fall due; the following
        // idle runs anything still ready at the new time.
        shadowOf(Looper.getMainLooper()).idleFor(d);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A landscape NV21 frame (w x h) of a grey scene with a skin-coloured ellipse where the upright
     * frame (turned a quarter clockwise) shows {@code face}, given in screen px (frame px / scale).
     */
    static byte[] nv21(int w, int h, RectF face, float scale) {
        // NV21 holds a full-resolution Y plane of w*h bytes followed by interleaved V/U pairs at
        // quarter resolution, w*h/2 bytes, so 640x480 needs 460800 bytes.
        byte[] f = new byte[w * h * 3 / 2];
        // Stepping by two visits each 2x2 block once, since the block's four luma bytes share a
        // single V/U pair.
        for (int row = 0; row < h; row += 2) {
            for (int col = 0; col < w; col += 2) {
                boolean skin = false;
                if (face != null) {
                    // Turning the frame a quarter clockwise sends row to upright x = h-1-row and
                    // column to upright y; dividing by scale converts frame pixels to screen
                    // pixels.
                    float x = (h - 1 - row) / scale, y = col / scale;
                    float dx = (x - face.centerX()) / (face.width() / 2), dy = (y - face.centerY()) / (face.height() / 2);
                    // dx and dy are offsets in units of the ellipse's half-axes, so the point is
                    // inside when their squares sum to at most 1.
                    skin = dx * dx + dy * dy <= 1;
                }
                byte luma = (byte) (skin ? 170 : 100);
                f[row * w + col] = f[row * w + col + 1] = f[(row + 1) * w + col] = f[(row + 1) * w + col + 1] = luma;
                // Each chroma row row/2 takes w bytes after the Y plane, and an even col indexes
                // the V byte of its pair: w = 640, row 2, col 4 gives 307200 + 640 + 4.
                int uv = w * h + (row / 2) * w + col;
                f[uv] = (byte) (skin ? 150 : 128);       // V (Cr)
                f[uv + 1] = (byte) (skin ? 110 : 128);   // U (Cb)
            }
        }
        return f;
    }

    /** A JPEG the camera hands over on takePicture. */
    public static byte[] jpeg(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // One flat colour, so only the image size matters to the asserts.
        bmp.eraseColor(Color.rgb(200, 160, 140));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
