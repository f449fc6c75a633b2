/*
 * Collects static helpers that flow A's tests call. They start the local SkinServer and point
 * HttpUtils at it, and drive the main looper until a condition holds. Others build face pictures
 * as bitmaps, JPEG bytes and NV21 preview frames, and take SkinActivity through camera start-up. A
 * typical test starts the server, opens the screen with openCamera and calls showFittingFace so
 * the preview frame and the later photo show the same face; waitFor then lets the app react.
 * request and uploadFace sign with flow A's key, so SDK init must run first.
 */
package com.brirotro.meiyi.skin.detect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.face.detect.ShadowJpegCamera;
import com.brirotro.meiyi.skin.detect.Util.HttpUtils;
import com.brirotro.meiyi.skin.detect.Util.JsonUtils;
import com.brirotro.meiyi.skin.detect.activity.SkinActivity;
import com.brirotro.meiyi.skin.detect.camera.CameraView;
import com.brirotro.meiyi.skin.detect.net.SignUtils;
import com.brirotro.meiyi.skin.detect.weight.SkinDetectCoverView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubs.server.SkinServer;

/**
 * Shared by flow A's tests: the stand-in skin server, waiting on the main looper, and pictures
 * with a skin-coloured face for the meiyi_dlib stand-in. Every test class that reaches the native
 * library uses the same @Config (application only, shadows of android.* classes), so the library
 * binds to one sandbox.
 */
public final class FlowATests {
    public static final String KEY = "flowa-key";
    public static final String SECRET = "flowa-secret";
    /** skin: Cb 110, Cr 150 */
    public static final int SKIN = Color.rgb(213, 162, 149);
    /**
     * Blue, so every pixel outside the face is far from the skin colour.
     */
    public static final int BACKGROUND = Color.rgb(40, 60, 160);

    /**
     * Holds only static helpers and is never instantiated.
     */
    private FlowATests() {
    }

    /** Starts the stand-in server, accepting KEY/SECRET, and points the transport at it. */
    public static SkinServer startServer() throws IOException {
        SkinServer server = new SkinServer().addApp(KEY, SECRET);
        server.start();
        HttpUtils.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is taken on the monotonic clock, 10 s ahead.
        long end = System.nanoTime() + 10_000_000_000L;
        // The condition is tested before any idling, so one that already holds returns at once.
        // Otherwise each round fails with timed out once past the deadline, runs the main looper's
        // pending tasks, then sleeps 20 ms so work on other threads, such as HTTP answers, can
        // progress.
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A picture of w x h with a skin-coloured face filling face, on a blue background. */
    public static Bitmap face(int w, int h, Rect face) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BACKGROUND);
        // Rect is half-open: Rect(10, 10, 50, 70) fills columns 10 to 49 and rows 10 to 69, a 40 x
        // 60 block written with stride face.width().
        int[] px = new int[face.width() * face.height()];
        Arrays.fill(px, SKIN);
        bitmap.setPixels(px, 0, face.width(), face.left, face.top, face.width(), face.height());
        return bitmap;
    }

    /** The same picture as JPEG bytes. */
    public static byte[] faceJpeg(int w, int h, Rect face) throws IOException {
        // Built with ImageIO; Rect.contains is half-open too, so the same pixels are skin, though
        // JPEG compression can shift colours near the face edge.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, face.contains(x, y) ? SKIN : BACKGROUND);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * An NV21 preview frame of w x h (landscape, as the sensor gives it) showing a face that lies
     * at portrait in the frame turned 90 degrees clockwise (the back camera's view); null portrait
     * gives a frame with no face.
     */
    public static byte[] nv21(int w, int h, Rect portrait) {
        // The NV21 size is a full w x h Y plane, then one V,U pair per 2 x 2 block, which takes w
        // * h / 2 bytes; 640 x 480 gives 460800 bytes.
        byte[] data = new byte[w * h * 3 / 2];
        // Brightness is the same everywhere, so only the chroma marks the face, and 128 outside it
        // is neutral grey.
        Arrays.fill(data, 0, w * h, (byte) 150);
        for (int y = 0; y < h / 2; y++) {
            // Chroma row y covers luma rows 2y and 2y+1, and the pair at x covers columns x and
            // x+1; the face test uses the block's top-left luma pixel. For a 640 x 480 frame the
            // pair at (0, 0) maps to portrait (479, 0), the portrait's top-right corner.
            for (int x = 0; x < w; x += 2) {
                // portrait (X, Y) = (h - 1 - y, x)
                boolean inFace = portrait != null && portrait.contains(h - 1 - 2 * y, x);
                // In NV21's interleaved plane, V comes first, then U.
                data[w * h + y * w + x] = (byte) (inFace ? 150 : 128);     // V = Cr
                data[w * h + y * w + x + 1] = (byte) (inFace ? 110 : 128); // U = Cb
            }
        }
        return data;
    }

    /**
     * Drives SkinActivity as a device would: the back camera exists and may be used, GL's surface
     * creation (which never comes here) is done by hand, which opens the camera, and the gyroscope
     * reports a phone held still. Preview frames then go in through
     * shadowOf(cameraView.getCamera()).invokePreviewCallback(nv21(...)).
     */
    public static SkinActivity openCamera(Intent intent) {
        return openCameraController(intent).get();
    }

    /** The same, with the controller that moves the screen through its lifecycle. */
    public static ActivityController<SkinActivity> openCameraController(Intent intent) {
        Application app = ApplicationProvider.getApplicationContext();
        // Camera permission, a back camera with id 0 and a gyroscope are registered before the
        // screen is built, so its start-up finds them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(gyroscope);

        ActivityController<SkinActivity> controller = Robolectric.buildActivity(SkinActivity.class, intent).setup();
        SkinActivity activity = controller.get();
        // Pending main-looper tasks run before the surface callback is invoked by hand with null
        // arguments.
        shadowOf(Looper.getMainLooper()).idle();
        ((CameraView) activity.findViewById(R.id.surfaceView)).onSurfaceCreated(null, null);
        // All-zero angular rates with timestamp 1 stand for a phone held still; 500 ms of looper
        // time then pass so delayed start-up work runs.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(new float[]{0, 0, 0}).setTimestamp(1).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return controller;
    }

    /**
     * Holds a face that fits the outline before SkinActivity's camera: the photo the camera will
     * take and one preview frame of the same face.
     */
    public static void showFittingFace(SkinActivity skin) throws IOException {
        // The preview size of the opened camera sets the size of both pictures.
        Camera device = ((CameraView) skin.findViewById(R.id.surfaceView)).getCamera();
        Camera.Size preview = device.getParameters().getPreviewSize();
        Rect outline = ((SkinDetectCoverView) skin.findViewById(R.id.skinDetectCoverView)).getOutline();
        // The face is the outline shrunk by 10 px on every side, so it lies inside it. For the
        // JPEG it is turned back to landscape by (X, Y) -> (Y, h - X): with a 480-high preview,
        // face (60, 80, 260, 330) becomes (80, 220, 330, 420).
        Rect face = new Rect(outline.left + 10, outline.top + 10, outline.right - 10, outline.bottom - 10);
        // the photo: a landscape JPEG that turns upright into the same picture as the preview
        ShadowJpegCamera.jpeg = faceJpeg(preview.width, preview.height,
                new Rect(face.top, preview.height - face.right, face.bottom, preview.height - face.left));
        // The JPEG is set before the frame goes in, so any capture the frame triggers finds it
        // ready.
        shadowOf(device).invokePreviewCallback(nv21(preview.width, preview.height, face));
    }

    /** One request to the skin server signed with flow A's key (init must have run); its answer. */
    public static String request(int type, Map<String, String> params, String filePath) throws Exception {
        // A one-element array lets the callback lambda hand back the answer, and waitFor runs the
        // looper until it arrives or fails after 10 s.
        String[] answer = new String[1];
        // The parameters are signed before the call, so the server sees flow A's key.
        HttpUtils.request(type, SignUtils.signParams(params), filePath, result -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Uploads a w x h JPEG with face to the skin server; the stored image's URL. */
    public static String uploadFace(int w, int h, Rect face) throws Exception {
        // A temporary file is written because the upload takes a file path; data.img in the answer
        // is the stored image's URL.
        File file = File.createTempFile("face", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(faceJpeg(w, h, face));
        }
        return JsonUtils.getValue(JsonUtils.getValue(request(2, null, file.getPath()), "data"), "img");
    }
}
