/*
 * Checks flow B's SkinDetectSDK facade against the local SkinServer. analyze records a signed
 * report URL only when the server answers code 0. customAnalysisFinished routes results to the
 * waiting screen according to the delegate, and popSkinTestVCS closes every SDK screen of both
 * flows. setUp initialises the static SDK with the pair the server accepts, points reportUrl at
 * the server and clears the delegate, because all of these are static state that would otherwise
 * carry over between tests.
 */
package com.brirotro.meiyi.skin.detect.Detect;

import static com.brirotro.meiyi.skin.detect.Detect.FlowBDevice.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.brirotro.meiyi.skin.detect.Camera.PermissionView;
import com.brirotro.meiyi.skin.detect.Util.HttpUtils;
import com.brirotro.meiyi.skin.detect.activity.ReportActivity;
import com.brirotro.meiyi.skin.detect.Util.JsonUtils;
import com.brirotro.meiyi.skin.detect.Util.SignUtils;
import com.brirotro.meiyi.skin.detect.utils.AnimateActive;
import com.facebook.react.JsHost;
import com.zentera.meiyi.OpenNativeModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.SkinServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinDetectSDKTest {
    private final SkinServer server = new SkinServer().addApp("key-b", "secret-b");
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        HttpUtils.setBaseUrl(server.getBaseUrl());
        // init comes before reportUrl is assigned, so the test's report base is the one in effect
        // when analyze signs the URL.
        SkinDetectSDK.init(app, "key-b", "secret-b");
        SkinDetectSDK.reportUrl = server.getBaseUrl() + "report";
        SkinDetectSDK.setDetectDelegate(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void analyzeRecordsTheSignedReportUrlOnlyForCodeZero() throws Exception {
        File photo = new File(app.getExternalFilesDir(null), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The photo is uploaded first, as type 2 with signed parameters, so that analyze gets an
        // image URL the server really holds; runUntil waits up to 5 s for the callback.
        AtomicReference<String> uploaded = new AtomicReference<>();
        HttpUtils.request(2, SignUtils.signParams(null), photo.getPath(), uploaded::set);
        runUntil(() -> uploaded.get() != null, 5000);
        // The stored image's URL sits at data.img in the upload answer.
        String img = JsonUtils.getValue(JsonUtils.getValue(uploaded.get(), "data"), "img");

        SkinDetectSDK.analyze(img, 1, 0);
        // getAnalyzeResult turns true only after the answer arrives, so this wait also covers the
        // report URL being set.
        runUntil(SkinDetectSDK::getAnalyzeResult, 5000);
        String report = SkinDetectSDK.getReportUrl();
        // The report URL must be the configured base, then a query string carrying the server's
        // ticket.
        assertTrue(report, report.startsWith(SkinDetectSDK.reportUrl + "?") && report.contains("ticket=T"));

        // An image the server does not hold gives a non-zero code, and the result flag must drop
        // back to false rather than keep the earlier success.
        SkinDetectSDK.analyze("http://127.0.0.1:1/unknown.jpg", 1, 0);
        runUntil(() -> !SkinDetectSDK.getAnalyzeResult(), 5000);
    }

    private AnimateActive waitingScreen() {
        // setup() takes the screen through create, start and resume, as a shown waiting screen
        // would be.
        return Robolectric.buildActivity(AnimateActive.class, new Intent(app, AnimateActive.class)).setup().get();
    }

    @Test
    public void analysisResultReachesTheWaitingScreen() {
        String ok = "{\"code\":0,\"data\":{\"ticket\":\"T7\"}}";
        String failed = "{\"code\":30001,\"msg\":\"no face\"}";
        // No delegate and a delegate that overrides nothing must behave alike, both leaving the
        // default handling in place.
        for (SkinDetectDelegate delegate : new SkinDetectDelegate[]{null, new SkinDetectDelegateAdapter() {}}) {
            SkinDetectSDK.setDetectDelegate(delegate);
            AnimateActive screen = waitingScreen();
            SkinDetectSDK.customAnalysisFinished("key", ok);
            // The report is shown in a WebView that is the first child of the screen's content
            // view.
            WebView report = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(shadowOf(report).getLastLoadedUrl().contains("ticket=T7"));

            // A failure shows the server's msg text, closes the waiting screen and starts the
            // permission screen again for a new capture; getNextStartedActivity consumes that
            // intent, so the next round checks its own restart.
            SkinDetectSDK.customAnalysisFinished("key", failed);
            assertEquals("no face", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
            Intent capture = shadowOf(app).getNextStartedActivity();
            assertEquals(PermissionView.class.getName(), capture.getComponent().getClassName());
        }

        // the app's delegate (OpenNativeModule) stops capturing and handles the result itself
        SkinDetectSDK.setDetectDelegate(new SkinDetectDelegateAdapter() {
            @Override
            public boolean analysisFinished(String uploadedImages, String result) {
                SkinDetectSDK.stopCapturing();
                return false;
            }
        });
        AnimateActive screen = waitingScreen();
        SkinDetectSDK.customAnalysisFinished("key", failed);
        assertTrue(screen.isFinishing());
        // Nothing was started, so the permission screen is not reopened when the delegate takes
        // over.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void popSkinTestVCSClosesEverySdkScreenOfBothFlowsButNotTheHost() {
        FlowBDevice.setUp(app);
        // With the camera refused, the permission screen cannot move on, so it is still open when
        // the screens are closed.
        shadowOf(app).denyPermissions("android.permission.CAMERA");  // the permission screen stays
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A screen of the other flow, given an about:blank url so it can start.
        Activity otherFlow = Robolectric.buildActivity(ReportActivity.class,
                new Intent(app, ReportActivity.class).putExtra("url", "about:blank")).setup().get();
        PermissionView<?> permission = Robolectric.buildActivity(PermissionView.class,
                new Intent(app, PermissionView.class)).setup().get();
        AnimateActive animate = waitingScreen();

        OpenNativeModule module = new JsHost(app).module("OpenNativeModule");
        module.popSkinTestVCS();
        // Every SDK screen finishes, whichever flow it belongs to, while the plain host activity
        // is left running.
        assertTrue(otherFlow.isFinishing() && permission.isFinishing() && animate.isFinishing());
        assertFalse(host.isFinishing());
    }
}
