/*
 * Replaces the device for Flow B tests. setUp finishes leftover activities, registers and grants
 * the camera, phone-state and internet permissions, makes media players report a one-hour length,
 * and points CameraXPreviewHelper at the `scene` bitmap while recording which facing was asked
 * for. Tests call setUp first, then set scene or pass bitmaps drawn by face() as photos. runUntil
 * moves the main looper and real time forward together until a condition holds. next() builds
 * whichever activity was started last.
 */
package com.brirotro.meiyi.skin.detect.Detect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.mediapipe.components.CameraXPreviewHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What a test (or the example) does in place of the phone: grants the permissions, lets media
 * play, stands in front of the stand-in camera with a drawn face, and starts each screen the
 * previous one asked for.
 */
public class FlowBDevice {
    /**
     * Size of every frame drawn by face(). fill() turns fractions into pixels by multiplying by
     * these values.
     */
    public static final int W = 240, H = 320;
    /** What the camera sees now. */
    public static volatile Bitmap scene;
    /**
     * Updated on every frame request. It is volatile so the value written in the image source is
     * seen by the thread that reads it.
     */
    public static volatile com.google.mediapipe.components.CameraHelper.CameraFacing openedFacing;

    public static void setUp(Application app) {
        // Finishes activities left over from an earlier test, so the stack starts empty.
        ActivityStackManager.getInstance().finishAllActivity();
        String[] permissions = {"android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                "android.permission.INTERNET"};
        for (String name : permissions) {
            // Each permission is made known to the package manager before being granted.
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
        }
        shadowOf(app).grantPermissions(permissions);
        // Every source reports a 3,600,000 ms (one hour) duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // like a phone: a call in the wrong state reports an error instead of throwing
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The camera sees nothing until a test sets a scene.
        scene = null;
        CameraXPreviewHelper.setImageSource(facing -> {
            // The image source records the facing that was asked for and returns whatever scene
            // holds at that moment.
            openedFacing = facing;
            return scene;
        });
    }

    /**
     * A face drawn by the stand-in detector's colour rule: skin box, two dark eyes, red nose;
     * all values relative to the frame.
     */
    public static Bitmap face(float left, float top, float right, float bottom,
                              float eyeRight, float eyeLeft, float nose) {
        int[] px = new int[W * H];
        java.util.Arrays.fill(px, 0xFF808080);
        fill(px, left, top, right, bottom, 0xFFE0AC90);
        // Eyes sit 35% down the box and the nose 60%. For a box from 0.15 to 0.85, the eyes are at
        // 0.395 (pixel row 126) and the nose at 0.57 (row 182).
        float eyeY = top + (bottom - top) * 0.35f;
        fill(px, eyeRight - 0.03f, eyeY - 0.01f, eyeRight + 0.03f, eyeY + 0.01f, 0xFF202020);
        fill(px, eyeLeft - 0.03f, eyeY - 0.01f, eyeLeft + 0.03f, eyeY + 0.01f, 0xFF202020);
        float noseY = top + (bottom - top) * 0.6f;
        fill(px, nose - 0.02f, noseY - 0.02f, nose + 0.02f, noseY + 0.02f, 0xFFE01010);
        return Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888);
    }

    private static void fill(int[] px, float l, float t, float r, float b, int color) {
        // Rounds each edge to a pixel, including start and excluding end. Callers keep every value
        // within 0 to 1 so the indexes stay inside the W×H array.
        for (int y = Math.round(t * H); y < Math.round(b * H); y++) {
            for (int x = Math.round(l * W); x < Math.round(r * W); x++) {
                px[y * W + x] = color;
            }
        }
    }

    /**
     * Lets the main looper (camera frames, timers) and the worker threads (capture, HTTP) run, in
     * step with the wall clock, which the camera screen reads through System.currentTimeMillis.
     */
    public static void runUntil(BooleanSupplier done, long maxMillis) {
        // done is checked before each step. Each step moves the looper 50 ms and sleeps 50 ms, so
        // 8000 gives at most 160 steps of about 8 s.
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked one last time after the loop, so a late success still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Starts the screen that `from` (an Activity or the Application) asked for last. */
    public static <T extends Activity> T next(Object from, Class<T> cls) {
        // Activities and the Application have different shadows, so the intent is taken from the
        // matching one.
        Intent intent = from instanceof Activity
                ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // The started class name is used as the failure message, so a wrong screen is named.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
