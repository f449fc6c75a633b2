/*
 * Runs the whole app under Robolectric with native graphics and the JPEG camera shadow, and writes
 * numbered PNG screenshots of each screen. start() launches the stub server with both the test and
 * the app's key pairs, then drives flow B through OpenNativeModule, flow A through the
 * SkinDetectSDK facade plus the annotation viewer, and then the face library's screens; the server
 * is stopped even if a step fails. The save overloads drain the main looper, lay out dialog
 * windows that have no size yet, and draw the root view into a bitmap. The shots counter numbers
 * the files in the order they are taken.
 */
package com.zentera.meiyi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brirotro.face.detect.FaceScreen;
import com.brirotro.face.detect.ShadowJpegCamera;
import com.brirotro.meiyi.skin.detect.Camera.CameraDetectActivity;
import com.brirotro.meiyi.skin.detect.Camera.ImagePreview;
import com.brirotro.meiyi.skin.detect.Camera.PermissionView;
import com.brirotro.meiyi.skin.detect.Detect.FlowBDevice;
import com.brirotro.meiyi.skin.detect.FlowATests;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.activity.ReportActivity;
import com.brirotro.meiyi.skin.detect.activity.ShowOriginPhotoActivity;
import com.brirotro.meiyi.skin.detect.activity.SkinActivity;
import com.brirotro.meiyi.skin.detect.activity.UploadActivity;
import com.brirotro.meiyi.skin.detect.utils.AnimateActive;
import com.facebook.react.JsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.SkinServer;

/**
 * Starts the app under Robolectric (its host here): Robolectric creates MainApplication from the
 * manifest, JsHost does React Native's part, the stand-in skin server runs on 127.0.0.1. It opens
 * each screen of both skin flows and of the face library the way their callers do, and saves a
 * PNG of each under target/screens/. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowJpegCamera.class)
public class AppStart {
    /**
     * A relative path, so the files land under the working directory of the test run.
     */
    private static final File DIR = new File("target/screens");
    private int shots;

    private void save(String name, View root) throws Exception {
        DIR.mkdirs();
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Filling with black first makes transparent areas show as black in the PNG.
        bitmap.eraseColor(Color.BLACK);
        root.draw(new Canvas(bitmap));
        // The counter is incremented before formatting; e.g. the third shot named flowB-preview
        // becomes 03-flowB-preview.png.
        File png = new File(DIR, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + png.getPath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private void save(String name, Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        save(name, activity.getWindow().getDecorView());
    }

    private void save(String name, Dialog dialog) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = dialog.getWindow().getDecorView();
        // A dialog window that was never laid out has width 0; it is measured up to 320 x 470 and
        // laid out at its measured size.
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
        save(name, decor);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The extra key pair lets the stub accept requests signed with the app's own placeholder
        // credentials as well as the test pair.
        SkinServer server = FlowATests.startServer().addApp("YOUR_SKIN_DETECT_APP_ID", "YOUR_SKIN_DETECT_APP_SECRET");
        JsHost js = new JsHost(app);
        OpenNativeModule module = js.module("OpenNativeModule");
        try {
            skinFlowB(app, module);
            skinFlowA(app, module);
            faceLibrary();
        } finally {
            server.stop();
        }
    }

    /** What JS opens: openFaceDetect, the three shots, the preview, the face mesh while the analysis runs. */
    private void skinFlowB(Application app, OpenNativeModule module) throws Exception {
        FlowBDevice.setUp(app);
        // With the camera permission denied, openFaceDetect stops at PermissionView, which is
        // captured and closed.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        module.openFaceDetect(0);
        PermissionView<?> permission = FlowBDevice.next(app, PermissionView.class);
        save("flowB-permission", permission);
        permission.finish();

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        module.openFaceDetect(0);
        // After granting, the permission screen is passed through and the next started activity is
        // the camera.
        CameraDetectActivity camera = FlowBDevice.next(FlowBDevice.next(app, PermissionView.class), CameraDetectActivity.class);
        // Each scene stays in place until its step has a result: the origin shot is written, then
        // the left shot, then the camera starts the next activity, each within 8 seconds.
        FlowBDevice.scene = FlowBDevice.face(0.2f, 0.15f, 0.8f, 0.85f, 0.38f, 0.62f, 0.5f);
        File images = new File(app.getExternalFilesDir(null), "images");
        FlowBDevice.runUntil(() -> new File(images, "path-origin.jpg").exists(), 8000);
        save("flowB-camera", camera);
        FlowBDevice.scene = FlowBDevice.face(0.35f, 0.15f, 0.95f, 0.85f, 0.52f, 0.68f, 0.65f);
        FlowBDevice.runUntil(() -> new File(images, "path-left.jpg").exists(), 8000);
        FlowBDevice.scene = FlowBDevice.face(0.05f, 0.15f, 0.65f, 0.85f, 0.32f, 0.48f, 0.35f);
        FlowBDevice.runUntil(() -> shadowOf(camera).peekNextStartedActivity() != null, 8000);

        ImagePreview preview = FlowBDevice.next(camera, ImagePreview.class);
        save("flowB-preview", preview);
        preview.findViewById(com.brirotro.meiyi.skin.detect.R.id.ivSure).performClick();
        // Confirming the preview starts the analysis screen within 10 seconds; the module is then
        // given a finished result carrying a ticket.
        FlowBDevice.runUntil(() -> shadowOf(preview).peekNextStartedActivity() != null, 10000);
        save("flowB-analysing", FlowBDevice.next(preview, AnimateActive.class));
        module.skinAnalyzeFinished("{\"code\":0,\"data\":{\"ticket\":\"T1\"}}", "");
    }

    /** The public SDK facade: permission, camera, preview, upload, report; the annotation viewer from JS. */
    private void skinFlowA(Application app, OpenNativeModule module) throws Exception {
        SkinDetectSDK.init(app, FlowATests.KEY, FlowATests.SECRET);
        // The flow A facade needs INIT_STATUS 0 before capture.
        FlowATests.waitFor(() -> com.brirotro.meiyi.skin.detect.SkinDetectSDKStatus.INIT_STATUS == 0);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // The permission is still denied here, so the started SkinActivity shows its permission
        // screen.
        SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
        save("flowA-permission", Robolectric.buildActivity(SkinActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());

        SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
        SkinActivity skin = FlowATests.openCamera(shadowOf(app).getNextStartedActivity());
        save("flowA-camera", skin);
        FlowATests.showFittingFace(skin);
        // Each poll advances the looper 100 ms; idleFor always returns false, so only the preview
        // fragment appearing ends the wait.
        FlowATests.waitFor(() -> skin.getSupportFragmentManager().findFragmentByTag("preview") != null || idleFor(100));
        save("flowA-preview", skin);

        // Confirming the preview finishes SkinActivity, which starts UploadActivity; the 800 ms
        // idle lets it draw before the screenshot.
        skin.findViewById(R.id.ivSure).performClick();
        FlowATests.waitFor(skin::isFinishing);
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, shadowOf(skin).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        save("flowA-upload", upload);
        // The upload finishes on its own and starts ReportActivity, which is built from that
        // intent.
        FlowATests.waitFor(upload::isFinishing);
        save("flowA-report", Robolectric.buildActivity(ReportActivity.class, shadowOf(upload).getNextStartedActivity()).setup().get());

        String imgUrl = FlowATests.uploadFace(240, 320, new Rect(40, 60, 200, 280));
        // Uploads a face, gets its ticket through request type 3, fetches that ticket's report
        // through type 4 and hands it to the viewer as JS would.
        module.presentAnnotationViewer(imgUrl, 240, 320, FlowATests.request(4,
                java.util.Collections.singletonMap("ticket", ticket(imgUrl)), null));
        ShowOriginPhotoActivity viewer = Robolectric.buildActivity(ShowOriginPhotoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The picture reaches the view only once its landmark task has drawn the marks on it.
        FlowATests.waitFor(() -> ((ImageView) viewer.findViewById(R.id.ivLookOriginImg)).getDrawable() != null);
        save("annotation-viewer", viewer);
    }

    private static String ticket(String imgUrl) throws Exception {
        // Request type 3 with image_url returns data.ticket for that picture.
        String answer = FlowATests.request(3, java.util.Collections.singletonMap("image_url", imgUrl), null);
        return com.brirotro.meiyi.skin.detect.Util.JsonUtils.getValue(
                com.brirotro.meiyi.skin.detect.Util.JsonUtils.getValue(answer, "data"), "ticket");
    }

    /**
     * Always false, so it can sit inside a waitFor condition and advance time on each poll.
     */
    private static boolean idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return false;
    }

    /** The face-detection library: permission view, camera with its prompt, photo, tip dialog. */
    private void faceLibrary() throws Exception {
        // Arguments as the face library's own tests use them; the first screen is the permission
        // view.
        save("face-permission", new FaceScreen(false, 1).activity);
        FaceScreen screen = FaceScreen.camera(1);
        // A frame with no face leaves the camera screen showing its prompt.
        screen.frame(null);
        save("face-camera", screen.activity);
        // The next capture returns an 800 x 600 JPEG; a frame matching the outline triggers it,
        // and one second of looper time shows the photo.
        ShadowJpegCamera.jpeg = FaceScreen.jpeg(800, 600);
        screen.frame(screen.outline());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save("face-photo", screen.activity);
        // Tapping the accuracy tip opens a dialog, which is captured through the latest shown
        // dialog.
        screen.activity.findViewById(com.brirotro.camera.face.detection.R.id.tvAccurateTip).performClick();
        save("face-tip-dialog", ShadowDialog.getLatestDialog());
    }
}
