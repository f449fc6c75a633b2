package com.brirotro.meiyi.skin.detect;

import static com.brirotro.meiyi.skin.detect.FlowATests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.meiyi.skin.detect.activity.ReportActivity;
import com.brirotro.meiyi.skin.detect.activity.SkinActivity;
import com.brirotro.meiyi.skin.detect.activity.UploadActivity;
import com.brirotro.meiyi.skin.detect.fragment.PermissionFragment;
import com.brirotro.meiyi.skin.detect.fragment.PreviewFragment;
import com.brirotro.meiyi.skin.detect.weight.HexagonImageView;
import com.brirotro.meiyi.skin.detect.weight.ScanFaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import stubs.server.SkinServer;

/** capture(cameraFacing): permission, camera with face-fit guidance, photo, preview, upload screen, report. */
public class CaptureTest extends FlowATestBase {
    private SkinServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = FlowATests.startServer();
        app = ApplicationProvider.getApplicationContext();
        SkinDetectSDK.setDetectDelegate(null);
        SkinDetectSDK.init(app, FlowATests.KEY, FlowATests.SECRET);
        waitFor(() -> SkinDetectSDKStatus.INIT_STATUS == 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutCameraPermissionThePermissionScreenShows() {
        SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
        SkinActivity skin = Robolectric.buildActivity(SkinActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(skin.getSupportFragmentManager().findFragmentByTag("permission") instanceof PermissionFragment);
    }

    @Test
    public void photoOfAFittingFaceIsUploadedAndTheReportOpens() throws Exception {
        SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
        SkinActivity skin = FlowATests.openCamera(shadowOf(app).getNextStartedActivity());
        FlowATests.showFittingFace(skin);
        TextView tip = skin.findViewById(R.id.tvTakePhotoTip);
        waitFor(() -> SkinDetectSDK.getConfig().getBeAboutToPhotographText().equals(tip.getText().toString()));
        // the "about to take the photo" prompt plays for a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(skin.getSupportFragmentManager().findFragmentByTag("preview") instanceof PreviewFragment);
        assertNotNull(((ImageView) skin.findViewById(R.id.ivPreview)).getDrawable());

        skin.findViewById(R.id.ivSure).performClick();
        waitFor(skin::isFinishing);
        Intent upload = shadowOf(skin).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        ArrayList<Point> landmarks = upload.getParcelableArrayListExtra("landmarks");
        assertEquals(68, landmarks.size());

        UploadActivity uploading = Robolectric.buildActivity(UploadActivity.class, upload).setup().get();
        waitFor(uploading::isFinishing);
        // the scan, number grid, tips and face crops ran meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TextSwitcher tips = uploading.findViewById(R.id.vfDetectTip);
        assertEquals(View.VISIBLE, tips.getVisibility());
        String tipShown = ((TextView) tips.getChildAt(0)).getText() + "" + ((TextView) tips.getChildAt(1)).getText();
        assertTrue(tipShown, Arrays.asList(app.getResources().getStringArray(R.array.skin_detect_tip)).contains(tipShown));
        assertTrue(((TextView) uploading.findViewById(R.id.numGridView)).getText().length() > 0);
        assertNotNull(((ImageView) uploading.findViewById(R.id.hexagonViewFirst)).getDrawable());

        Intent report = shadowOf(uploading).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        String url = report.getStringExtra("url");
        assertTrue(url, url.startsWith(SkinDetectSDK.reportUrl + "?") && url.contains("ticket=T"));
        ReportActivity reportActivity = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        WebView webView = (WebView) ((ViewGroup) reportActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // the server accepts the signed report URL
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Skin report"));
        }
    }

    /** The upload screen's face crop shows any drawable: one of its own size fills the crop, one without a size takes the view's. */
    @Test
    public void theUploadScreensHexagonDrawsShapesAsWellAsPhotos() {
        HexagonImageView hexagon = new HexagonImageView(app);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        GradientDrawable sized = new GradientDrawable();
        sized.setSize(40, 40);
        hexagon.setImageDrawable(sized);
        hexagon.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        hexagon.layout(0, 0, hexagon.getMeasuredWidth(), hexagon.getMeasuredHeight());
        hexagon.draw(canvas);
        assertEquals(new Rect(0, 0, 40, 40), sized.getBounds());

        GradientDrawable unsized = new GradientDrawable();
        hexagon.setImageDrawable(unsized);
        hexagon.draw(canvas);
        assertEquals(new Rect(0, 0, hexagon.getWidth(), hexagon.getHeight()), unsized.getBounds());
    }

    /** The upload screen's face scan runs left to right and back once, then tells its listener, once. */
    @Test
    public void theFaceScanTellsItsListenerWhenItsReturnPassEnds() {
        ScanFaceView scan = new ScanFaceView(app);
        scan.layout(0, 0, 200, 300);
        int[] ends = {0};
        scan.setEndAnimListener(() -> ends[0]++);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            scan.draw(canvas);
        }
        assertEquals(1, ends[0]);
    }
}
