/*
 * Drives the front-camera face capture end to end from the JavaScript side. openFaceDetect passes
 * through the permission screen to the camera screen, and FlowBDevice's static scene is changed to
 * three head poses in turn. Each wait lets the capture store its file, or move on, before the next
 * pose goes in. The confirmed preview then announces the three paths to JavaScript before the
 * upload. The animation screen places the server's points on the shown photo, and
 * skinAnalyzeFinished closes that screen.
 */
package com.brirotro.meiyi.skin.detect.Detect;

import static com.brirotro.meiyi.skin.detect.Detect.FlowBDevice.face;
import static com.brirotro.meiyi.skin.detect.Detect.FlowBDevice.next;
import static com.brirotro.meiyi.skin.detect.Detect.FlowBDevice.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ImageView;

import com.brirotro.meiyi.skin.detect.Camera.CameraDetectActivity;
import com.brirotro.meiyi.skin.detect.Camera.ImagePreview;
import com.brirotro.meiyi.skin.detect.Camera.PermissionView;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.Util.HttpUtils;
import com.brirotro.meiyi.skin.detect.utils.AnimateActive;
import com.facebook.react.JsHost;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.mediapipe.components.CameraHelper;
import com.zentera.meiyi.OpenNativeModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.server.SkinServer;

/** JS: openFaceDetect(0), then skinAnalyzeFinished once the analysis is done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenFaceDetectTest {
    // the app key and secret MainApplication starts the SDK with
    private final SkinServer server = new SkinServer().addApp("YOUR_SKIN_DETECT_APP_ID", "YOUR_SKIN_DETECT_APP_SECRET");
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is started before its base URL goes to HttpUtils, so every request of the
        // flow reaches it; FlowBDevice is set up last, once the application is known.
        server.start();
        HttpUtils.setBaseUrl(server.getBaseUrl());
        FlowBDevice.setUp(app);
    }

    @After
    public void tearDown() {
        // Stopping the server here, which also runs after a failed assertion, frees it for the
        // next test's server.
        server.stop();
    }

    @Test
    public void openFaceDetectCapturesThreeShotsUploadsAndShowsTheMesh() {
        JsHost js = new JsHost(app);
        OpenNativeModule module = js.module("OpenNativeModule");
        module.openFaceDetect(0);  // front camera
        // next follows the activity the given screen started; the permission screen must already
        // be finishing once it has handed over to the camera.
        PermissionView<?> permission = next(app, PermissionView.class);
        assertTrue(permission.isFinishing());
        CameraDetectActivity camera = next(permission, CameraDetectActivity.class);

        // frontal, then the head turned one way and the other
        FlowBDevice.scene = face(0.2f, 0.15f, 0.8f, 0.85f, 0.38f, 0.62f, 0.5f);
        // The shots are looked for by file name under the app's external files directory.
        File images = new File(app.getExternalFilesDir(null), "images");
        // Each wait gives the capture up to 8 s, and the next pose is shown only once the previous
        // shot's file exists, so each pose is taken for its own shot.
        runUntil(() -> new File(images, "path-origin.jpg").exists(), 8000);
        // Checked after the first shot, when the camera has certainly been opened; 0 passed to
        // openFaceDetect has to open the front camera.
        assertEquals(CameraHelper.CameraFacing.FRONT, FlowBDevice.openedFacing);
        // Every x value here is 0.15 above the frontal scene's, and in the third scene 0.15 below,
        // while the y values stay the same.
        FlowBDevice.scene = face(0.35f, 0.15f, 0.95f, 0.85f, 0.52f, 0.68f, 0.65f);
        runUntil(() -> new File(images, "path-left.jpg").exists(), 8000);
        FlowBDevice.scene = face(0.05f, 0.15f, 0.65f, 0.85f, 0.32f, 0.48f, 0.35f);
        // The third shot is not waited for by file; the camera screen starting the preview screen
        // marks that all three are done.
        runUntil(() -> shadowOf(camera).peekNextStartedActivity() != null, 8000);

        ImagePreview preview = next(camera, ImagePreview.class);
        // Confirming the preview starts the upload, and 10 s covers the round trips to the local
        // server.
        preview.findViewById(R.id.ivSure).performClick();
        runUntil(() -> shadowOf(preview).peekNextStartedActivity() != null, 10000);

        // Exactly one event reaches JavaScript, the upload notice; its paths are ordered left,
        // origin, right rather than in the order they were taken, and the right photo must be on
        // disk.
        assertEquals(1, js.events.size());
        assertEquals("uploadImageWillBegin", js.events.get(0)[0]);
        ReadableMap event = (ReadableMap) js.events.get(0)[1];
        ReadableArray paths = event.getArray("imagePath");
        assertTrue(paths.getString(0).endsWith("path-left.jpg") && paths.getString(1).endsWith("path-origin.jpg")
                && paths.getString(2).endsWith("path-right.jpg") && new File(paths.getString(2)).exists());
        // Position 0 is the front camera passed to openFaceDetect, and flash is reported off.
        assertEquals(0, event.getInt("cameraPosition"));
        assertEquals(0, event.getInt("flash"));
        assertTrue(camera.isFinishing() && preview.isFinishing());

        AnimateActive animate = next(preview, AnimateActive.class);
        // the server's chin point, scaled from the small uploaded image onto the shown photo
        ImageView photo = animate.findViewById(R.id.ivAnimatePhoto);
        assertNotNull(photo.getDrawable());
        // The value is in the shown photo's coordinates; with a layout height of 1000 it must fall
        // between 800 and 950, and the message prints both numbers if it does not.
        float chin = AnimateActive.rightFace[6][1];
        int height = photo.getLayoutParams().height;
        assertTrue(chin + " / " + height, chin > 0.8f * height && chin < 0.95f * height);

        // the analysis result reaches the waiting screen; the app's delegate then stops capturing
        module.skinAnalyzeFinished("{\"code\":0,\"data\":{\"ticket\":\"T1\"}}", "");
        // Asserted straight after the call, with no looper run in between.
        assertTrue(animate.isFinishing());
    }
}
