/*
 * Robolectric tests of SkinDetectSDK.capture and the screens it leads through. setUp starts the
 * FlowATests server, clears the delegate, calls init and waits until INIT_STATUS is 0. Each flow
 * test then takes the screen started from the application, opens the camera with FlowATests
 * helpers, shows a fitting face, waits for the "preview" fragment and clicks ivSure. The flow
 * continues to UploadActivity and ReportActivity. HeldExif blocks the confirm's background work at
 * its first photo-detail read, so tests can pause, stop or destroy the screen while that work is
 * still pending. Two more tests draw the upload screen's hexagon and scan views directly.
 */
package com.brirotro.meiyi.skin.detect;

import static com.brirotro.meiyi.skin.detect.FlowATests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.brirotro.face.detect.ShadowJpegCamera;
import com.brirotro.meiyi.skin.detect.activity.ReportActivity;
import com.brirotro.meiyi.skin.detect.activity.SkinActivity;
import com.brirotro.meiyi.skin.detect.activity.UploadActivity;
import com.brirotro.meiyi.skin.detect.camera.CameraView;
import com.brirotro.meiyi.skin.detect.fragment.CameraFragment;
import com.brirotro.meiyi.skin.detect.fragment.PermissionFragment;
import com.brirotro.meiyi.skin.detect.fragment.PreviewFragment;
import com.brirotro.meiyi.skin.detect.weight.HexagonImageView;
import com.brirotro.meiyi.skin.detect.weight.ScanFaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import stubs.server.SkinServer;

/** capture(cameraFacing): permission, camera with face-fit guidance, photo, preview, upload screen, report. */
public class CaptureTest extends FlowATestBase {
    private SkinServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = FlowATests.startServer();
        app = ApplicationProvider.getApplicationContext();
        // The delegate is cleared before init, so capture runs with no callbacks left from other
        // tests.
        SkinDetectSDK.setDetectDelegate(null);
        SkinDetectSDK.init(app, FlowATests.KEY, FlowATests.SECRET);
        // capture is only called once init has finished with status 0.
        waitFor(() -> SkinDetectSDKStatus.INIT_STATUS == 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutCameraPermissionThePermissionScreenShows() {
        // This test grants no permission, so SkinActivity must add the fragment tagged
        // "permission" instead of the camera.
        SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
        // capture starts SkinActivity from the application, so the intent is taken from the
        // application's shadow.
        SkinActivity skin = Robolectric.buildActivity(SkinActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(skin.getSupportFragmentManager().findFragmentByTag("permission") instanceof PermissionFragment);
    }

    /** The cameras among the fragments of the recreated screen; there is no preview among them. */
    private static List<CameraFragment> recreate(ActivityController<SkinActivity> controller) {
        // for example the system's dark mode is switched on
        controller.recreate();
        // The fragment manager restores the fragments saved before recreate. Counting the
        // CameraFragments shows whether the activity added a second one on top.
        List<CameraFragment> cameras = new ArrayList<>();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CameraFragment) cameras.add((CameraFragment) fragment);
            // Any restored PreviewFragment fails the test, so recreate must not bring the preview
            // back.
            assertFalse(fragment instanceof PreviewFragment);
        }
        return cameras;
    }

    @Test
    public void aRecreatedCameraScreenOpensOneCamera() throws Exception {
        SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
        ActivityController<SkinActivity> controller = FlowATests.openCameraController(shadowOf(app).getNextStartedActivity());
        // Exactly one camera means the restored fragment was reused and not joined by a new one.
        assertEquals(1, recreate(controller).size());
    }

    @Test
    public void aScreenRecreatedOnItsPreviewShowsTheCameraAgain() throws Exception {
        SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
        ActivityController<SkinActivity> controller = FlowATests.openCameraController(shadowOf(app).getNextStartedActivity());
        SkinActivity skin = controller.get();
        FlowATests.showFittingFace(skin);
        // The photo is taken and its preview shown before recreate, so the test covers recreating
        // on the preview.
        waitForPreview(skin);

        List<CameraFragment> cameras = recreate(controller);
        assertEquals(1, cameras.size());
        // The single camera must be visible, which means the hidden camera behind the preview was
        // shown again.
        assertTrue(cameras.get(0).isVisible());
    }

    /** Runs the main looper until the taken photo's preview is shown. */
    private static void waitForPreview(SkinActivity skin) throws Exception {
        waitFor(() -> {
            // Each poll moves the main looper forward 100 ms, so camera frames and the capture's
            // posted steps can run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return skin.getSupportFragmentManager().findFragmentByTag("preview") != null;
        });
    }

    /** Photo details whose first reading off the main thread (saving the confirmed photo) waits for release. */
    private static class HeldExif extends ExifInterface {
        /**
         * Count 1. The single countDown from the test lets the blocked worker continue.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * The first non-main thread that reads a detail. It is volatile because the worker writes
         * it and the test thread polls it.
         */
        volatile Thread worker;
        /**
         * Records an exception that escapes the worker, so a test can check that the late work did
         * not fail.
         */
        volatile Throwable thrown;

        HeldExif() throws IOException {
            // Backs the details with an 8×8 JPEG whose face rect is empty, so super.getAttribute
            // has real data to read.
            super(new ByteArrayInputStream(FlowATests.faceJpeg(8, 8, new Rect())));
        }

        @Override
        public String getAttribute(String tag) {
            // Only the first read off the main thread blocks. Main-thread reads and any later
            // worker reads pass straight through.
            if (Looper.myLooper() != Looper.getMainLooper() && worker == null) {
                worker = Thread.currentThread();
                // The handler is installed before blocking, so an exception raised after release,
                // when the screen may be gone, is kept in thrown.
                worker.setUncaughtExceptionHandler((thread, e) -> thrown = e);
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // getAttribute cannot throw checked exceptions, so an interrupt is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
            return super.getAttribute(tag);
        }
    }

    /** Takes a photo with a fitting face (or, without withFace, none in it), shows and confirms it; the confirm's work waits. */
    private HeldExif confirmPhoto(SkinActivity skin, boolean withFace) throws Exception {
        FlowATests.showFittingFace(skin);
        if (!withFace) {
            // Without a face, the camera's next JPEG is replaced by one of the preview size with
            // an empty face rect, so the taken photo has no face.
            Camera.Size preview = ((CameraView) skin.findViewById(R.id.surfaceView)).getCamera().getParameters().getPreviewSize();
            ShadowJpegCamera.jpeg = FlowATests.faceJpeg(preview.width, preview.height, new Rect());
        }
        waitForPreview(skin);
        HeldExif exif = new HeldExif();
        // The details are set before the click, so the confirm work reads this object and blocks
        // in it.
        skin.setExif(exif);
        skin.findViewById(R.id.ivSure).performClick();
        // Returns only once the worker is blocked inside getAttribute, so the confirm is still
        // pending.
        waitFor(() -> exif.worker != null);
        shadowOf(Looper.getMainLooper()).idle();   // the loading dialog's show is committed
        return exif;
    }

    @Test
    public void confirmWorkEndingInTheBackgroundClosesItsLoadingDialog() throws Exception {
        SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
        ActivityController<SkinActivity> controller = FlowATests.openCameraController(shadowOf(app).getNextStartedActivity());
        SkinActivity skin = controller.get();
        HeldExif exif = confirmPhoto(skin, true);
        assertNotNull(skin.getSupportFragmentManager().findFragmentByTag("loading"));

        // The screen goes to the background while the worker is held, then the worker is released
        // and allowed up to 10 s to finish. Idling the looper runs what it posted before the
        // screen resumes.
        controller.pause().stop();
        exif.release.countDown();
        exif.worker.join(10_000);
        shadowOf(Looper.getMainLooper()).idle();
        controller.start().resume();
        // The loading dialog was closed even though the work ended while the screen was stopped.
        assertNull(skin.getSupportFragmentManager().findFragmentByTag("loading"));
        // back on the preview, the photo can be confirmed again
        skin.findViewById(R.id.ivSure).performClick();
        // Finishing means the second confirm completed and handed over to the upload screen.
        waitFor(skin::isFinishing);
        assertEquals(UploadActivity.class.getName(), shadowOf(skin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmWorkEndingAfterTheScreenIsDestroyedFailsNothing() throws Exception {
        SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
        ActivityController<SkinActivity> controller = FlowATests.openCameraController(shadowOf(app).getNextStartedActivity());
        HeldExif exif = confirmPhoto(controller.get(), false);

        // The screen is destroyed before the worker resumes, so the work ends with no screen to
        // report to.
        controller.pause().stop().destroy();
        exif.release.countDown();
        exif.worker.join(10_000);
        shadowOf(Looper.getMainLooper()).idle();
        // Any exception that escaped the worker would be stored here, so null means the late work
        // failed nothing.
        assertNull(exif.thrown);
    }

    @Test
    public void photoOfAFittingFaceIsUploadedAndTheReportOpens() throws Exception {
        SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
        SkinActivity skin = FlowATests.openCamera(shadowOf(app).getNextStartedActivity());
        FlowATests.showFittingFace(skin);
        TextView tip = skin.findViewById(R.id.tvTakePhotoTip);
        // Waits until the tip shows the configured "about to photograph" text.
        waitFor(() -> SkinDetectSDK.getConfig().getBeAboutToPhotographText().equals(tip.getText().toString()));
        // the "about to take the photo" prompt plays for a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(skin.getSupportFragmentManager().findFragmentByTag("preview") instanceof PreviewFragment);
        assertNotNull(((ImageView) skin.findViewById(R.id.ivPreview)).getDrawable());

        skin.findViewById(R.id.ivSure).performClick();
        waitFor(skin::isFinishing);
        Intent upload = shadowOf(skin).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        // The upload screen receives the face landmarks as 68 points.
        ArrayList<Point> landmarks = upload.getParcelableArrayListExtra("landmarks");
        assertEquals(68, landmarks.size());

        UploadActivity uploading = Robolectric.buildActivity(UploadActivity.class, upload).setup().get();
        // The upload screen finishes once the upload and analysis are done.
        waitFor(uploading::isFinishing);
        // the scan, number grid, tips and face crops ran meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TextSwitcher tips = uploading.findViewById(R.id.vfDetectTip);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // A TextSwitcher holds two TextViews. Joining both texts passes only if together they
        // equal one entry of skin_detect_tip.
        String tipShown = ((TextView) tips.getChildAt(0)).getText() + "" + ((TextView) tips.getChildAt(1)).getText();
        assertTrue(tipShown, Arrays.asList(app.getResources().getStringArray(R.array.skin_detect_tip)).contains(tipShown));
        assertTrue(((TextView) uploading.findViewById(R.id.numGridView)).getText().length() > 0);
        assertNotNull(((ImageView) uploading.findViewById(R.id.hexagonViewFirst)).getDrawable());

        Intent report = shadowOf(uploading).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        String url = report.getStringExtra("url");
        // The report URL must be the SDK's reportUrl followed by a query that carries a ticket
        // beginning with T.
        assertTrue(url, url.startsWith(SkinDetectSDK.reportUrl + "?") && url.contains("ticket=T"));
        ReportActivity reportActivity = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        // The report's WebView is the first child of the content view.
        WebView webView = (WebView) ((ViewGroup) reportActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // the server accepts the signed report URL
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole response as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Skin report"));
        }
    }

    /** The upload screen's face crop shows any drawable: one of its own size fills the crop, one without a size takes the view's. */
    @Test
    public void theUploadScreensHexagonDrawsShapesAsWellAsPhotos() {
        HexagonImageView hexagon = new HexagonImageView(app);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        GradientDrawable sized = new GradientDrawable();
        // A 40×40 intrinsic size. After drawing in a 200×200 view, the bounds must stay 40×40
        // rather than be stretched.
        sized.setSize(40, 40);
        hexagon.setImageDrawable(sized);
        hexagon.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        hexagon.layout(0, 0, hexagon.getMeasuredWidth(), hexagon.getMeasuredHeight());
        hexagon.draw(canvas);
        assertEquals(new Rect(0, 0, 40, 40), sized.getBounds());

        GradientDrawable unsized = new GradientDrawable();
        hexagon.setImageDrawable(unsized);
        hexagon.draw(canvas);
        // A GradientDrawable with no size has no intrinsic width or height, so it takes the view's
        // full 200×200.
        assertEquals(new Rect(0, 0, hexagon.getWidth(), hexagon.getHeight()), unsized.getBounds());
    }

    /** The upload screen's face scan runs left to right and back once, then tells its listener, once. */
    @Test
    public void theFaceScanTellsItsListenerWhenItsReturnPassEnds() {
        ScanFaceView scan = new ScanFaceView(app);
        // The view is laid out at 200×300 without measure, so it draws at that size.
        scan.layout(0, 0, 200, 300);
        int[] ends = {0};
        scan.setEndAnimListener(() -> ends[0]++);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        // 60 draws are enough for both passes, and the frames drawn after the end check that the
        // listener is not called again.
        for (int frame = 0; frame < 60; frame++) {
            scan.draw(canvas);
        }
        assertEquals(1, ends[0]);
    }
}
