/*
 * Tests flow A's SkinDetectSDK facade against the local SkinServer, on the shared base's shadows.
 * Each test starts a server and clears the static delegate. Through init, each also resets and
 * then waits on the static SkinDetectSDKStatus.INIT_STATUS, so the calls under test run on an
 * initialised SDK. Results are read from started intents, toasts, the SDK's error log and screens
 * finishing, with waitFor driving the main looper while HTTP answers come back.
 */
package com.brirotro.meiyi.skin.detect;

import static com.brirotro.meiyi.skin.detect.FlowATests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.meiyi.skin.detect.activity.ReportActivity;
import com.brirotro.meiyi.skin.detect.activity.SkinActivity;
import com.brirotro.meiyi.skin.detect.activity.UploadActivity;
import com.brirotro.meiyi.skin.detect.meiyi.DLibDetect;
import com.brirotro.meiyi.skin.detect.meiyi.DLibDetectBean;
import com.brirotro.meiyi.skin.detect.net.Apis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import stubs.server.SkinServer;

/** The facade's calls: init, analyze, getAnnotationH5URL, customAnalysisFinished, stopCapturing, and the upload's error path. */
public class SkinDetectSDKTest extends FlowATestBase {
    private SkinServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = FlowATests.startServer();
        app = ApplicationProvider.getApplicationContext();
        // The delegate is static, and clearing it keeps one test's delegate out of the next.
        SkinDetectSDK.setDetectDelegate(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init(String key) throws Exception {
        // The status is reset first so that a value left by an earlier test is not taken as this
        // init's outcome; the wait ends once it is below 2, and 0 and 1 are the success and
        // failure values the tests check.
        SkinDetectSDKStatus.INIT_STATUS = -1;
        SkinDetectSDK.init(app, key, FlowATests.SECRET);
        waitFor(() -> SkinDetectSDKStatus.INIT_STATUS < 2);
    }

    private static boolean logged(String text) {
        // Only ERROR entries under the SkinDetectSDK tag count, matched by substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SkinDetectSDK")) {
            if (item.type == Log.ERROR && item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void initVerifiesTheKeyAndCopiesTheModel() throws Exception {
        init(FlowATests.KEY);
        assertEquals(0, SkinDetectSDKStatus.INIT_STATUS);
        // A successful init sets the report base to the server's base URL followed by report.
        assertEquals(server.getBaseUrl() + "report", SkinDetectSDK.reportUrl);
        // the path DLibDetect.init gets
        File model = new File(app.getFilesDir(), "simple_81.dat");
        // The copy is compared by length with the bundled asset and waited for, since it may
        // finish after init reports success.
        try (InputStream asset = app.getAssets().open("model/simple_81.dat")) {
            int length = asset.available();
            waitFor(() -> model.length() == length);
        }
    }

    @Test
    public void initWithARefusedKeyFailsAndLogsTheMessage() throws Exception {
        init("unknown-key");
        assertEquals(1, SkinDetectSDKStatus.INIT_STATUS);
        // The server's error code and message appear in one tab-separated log line.
        assertTrue(logged("error code:" + SkinServer.CODE_BAD_KEY + "\terror msg:invalid api_key"));
    }

    @Test
    public void analyzeOpensTheReportOrReportsTheError() throws Exception {
        init(FlowATests.KEY);
        // A 60 x 80 picture with a 40 x 60 face is uploaded first, so analyze gets a URL the
        // server holds.
        String imgUrl = FlowATests.uploadFace(60, 80, new Rect(10, 10, 50, 70));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // With an activity given, success starts ReportActivity from it, carrying the signed
        // report URL in the url extra.
        SkinDetectSDK.analyze(host, imgUrl, 1, 2);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent report = shadowOf(host).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getStringExtra("url").startsWith(server.getBaseUrl() + "report?"));

        // with an activity: the message, and capture starts again
        SkinDetectSDK.analyze(host, imgUrl + "-missing");
        // The capture restart is started from the application, not from host, so it is looked for
        // there.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("image not found"));
        assertEquals(SkinActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // without one: only logged
        SkinDetectSDK.analyze(imgUrl + "-gone");
        waitFor(() -> logged(imgUrl + "-gone"));
        // getNextStartedActivity already consumed the earlier restart, so null here means this
        // failure started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void annotationH5UrlIsSignedOnTheConfiguredBase() throws Exception {
        init(FlowATests.KEY);
        String url = SkinDetectSDK.getAnnotationH5URL("T7", "#FF0000", 0.5f, "http://img/a b.jpg");
        assertTrue(url, url.startsWith(Apis.ANNOTATION_BASE_URL + "?"));
        // URLEncoder turns the image URL into http%3A%2F%2Fimg%2Fa+b.jpg, with the space as +, and
        // the signed URL must carry it in that form; the ticket and the 0.5 alpha appear as given.
        assertTrue(url, url.contains("ticket=T7") && url.contains("mask_alpha=0.5") && url.contains("sign=")
                && url.contains("img_url=" + URLEncoder.encode("http://img/a b.jpg", "UTF-8")));
    }

    @Test
    public void customAnalysisFinishedShowsTheHostsResultOnTheUploadScreen() throws Exception {
        init(FlowATests.KEY);
        // the host uploads and analyses by itself
        SkinDetectSDK.setDetectDelegate(new SkinDetectDelegateAdapter() {
            @Override
            public boolean uploadingImageWillBegin(String path, int position, int type) {
                // Returning false leaves the upload to the host, so the upload screen only waits
                // for the result.
                return false;
            }
        });
        // The face box in a 320 x 426 photo. The same box is drawn into a bitmap, so DLibDetect
        // yields landmarks and an outline that match the saved JPEG.
        Rect face = new Rect(60, 80, 260, 330);
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(FlowATests.faceJpeg(320, 426, face));
        }
        DLibDetectBean bean = DLibDetect.getBestFaceRegionLandmarks(FlowATests.face(320, 426, face));
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, new Intent()
                .putExtra("imagePath", photo.getPath()).putExtra("faceOutline", bean.getLandmarkRect())
                .putExtra("cameraFace", 0).putExtra("openFlash", 1)
                .putParcelableArrayListExtra("landmarks", bean.getFaceLandmarks())).setup().get();

        // The result is handed in as a host reports its own analysis, and the looper is run
        // afterwards so any work queued on the main thread takes effect.
        SkinDetectSDK.customAnalysisFinished("http://img/1.jpg", "{\"code\":0,\"data\":{\"ticket\":\"T9\"}}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The report must be started from the upload screen, which then finishes.
        Intent report = shadowOf(upload).getNextStartedActivity();
        assertTrue(report.getStringExtra("url").contains("ticket=T9"));
        assertTrue(upload.isFinishing());
    }

    @Test
    public void stopCapturingClosesTheScreens() throws Exception {
        init(FlowATests.KEY);
        // capture starts SkinActivity from the application, and that intent is used to build the
        // screen.
        SkinDetectSDK.capture(0);
        SkinActivity skin = Robolectric.buildActivity(SkinActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SkinDetectSDK.stopCapturing();
        assertTrue(skin.isFinishing());
        // After stopCapturing the screen is finishing and the flow status reads 0.
        assertEquals(0, SkinDetectSDK.getFlowStatus());
    }

    @Test
    public void aFailedUploadShowsTheMessageAndClosesTheScreen() throws Exception {
        init(FlowATests.KEY);
        // A text file in place of a JPEG makes the upload fail.
        File notAnImage = new File(app.getFilesDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not a photo".getBytes("UTF-8"));
        }
        Activity uploading = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen passed in is the one that must close on failure, after the message is shown.
        SkinDetectSDK.handleImageUploading(uploading, notAnImage.getPath(), 0, 1);
        waitFor(uploading::isFinishing);
        assertEquals("no image uploaded", ShadowToast.getTextOfLatestToast());
    }
}
