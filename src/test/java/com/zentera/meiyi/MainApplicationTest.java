/*
 * Robolectric tests that drive the started MainApplication: consent-gated SDK start-up, the React
 * package list, OpenNativeModule's face-camera promise, cookie and Kepler calls, and SPUtils list
 * removal. Each test uses the application Robolectric built, and where JS would be involved it
 * builds a JsHost over that application to get the native module the way React Native would.
 * Consent is given the way JS would leave it, as a row in AsyncStorage's database. Posted work
 * runs only when a test advances or drains the main looper. Results are read back through log
 * tags, CrashReport getters, the shadowed activity, toasts and the cookie store.
 */
package com.zentera.meiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;
import android.os.Looper;
import android.webkit.CookieManager;

import com.brirotro.face.detect.FaceDetectActivity;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDKStatus;
import com.brirotro.utils.SPUtils;
import com.facebook.react.JsHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.storage.ReactDatabaseSupplier;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's jobs as the host starts them: Robolectric creates MainApplication from the manifest,
 * JsHost does React Native's part.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private MainApplication app;

    @Before
    public void setUp() {
        // Robolectric has already created this application from the manifest and run its onCreate,
        // so every test starts after the app's start-up work has been posted.
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** What JS's AsyncStorage.setItem leaves in the database the app polls. */
    private void storeConsent(String value) {
        // Writes the row straight into the catalystLocalStorage table; INSERT OR REPLACE means a
        // later call, such as "agree" after "disagree", replaces the earlier value for privacyKey.
        SQLiteDatabase db = ReactDatabaseSupplier.getInstance(app).getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO catalystLocalStorage (key, value) VALUES (?, ?)",
                new Object[]{"privacyKey", value});
    }

    private void poll() {
        // Moves the paused main looper's clock 250 ms ahead and runs every task due by then, so
        // delayed work the app posts there, such as its consent check, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private boolean sdksStarted() {
        // Any one sign is enough: a TencentStat or Kepler log line, or CrashReport's app channel
        // set to "tencent".
        return !ShadowLog.getLogsForTag("TencentStat").isEmpty() || !ShadowLog.getLogsForTag("Kepler").isEmpty()
                || "tencent".equals(CrashReport.getAppChannel());
    }

    @Test
    public void startInitsSkinSdkAndWaitsForConsentBeforeStartingSdks() {
        // Checked before any poll, so this value comes from start-up alone.
        assertEquals(0, SkinDetectSDKStatus.INIT_STATUS);
        poll();
        assertFalse(sdksStarted());

        // "disagree" starts nothing either, so the app has to read the stored value and not just
        // notice that a row exists.
        storeConsent("disagree");
        poll();
        assertFalse(sdksStarted());

        storeConsent("agree");
        poll();
        // After "agree" a single poll starts all of them: the TencentStat log, CrashReport's
        // channel and app version, and the Kepler call, whose first log line reports a failure.
        assertFalse(ShadowLog.getLogsForTag("TencentStat").isEmpty());
        assertEquals("tencent", CrashReport.getAppChannel());
        assertEquals("1.0", CrashReport.getAppVer());
        // the Kepler stand-in refuses the app key: its failure listener is called
        assertTrue(ShadowLog.getLogsForTag("Kepler").get(0).msg.contains("onFailure") ||
                ShadowLog.getLogsForTag("Kepler").get(0).msg.contains("授权失败"));
        // the poll has stopped: nothing starts twice
        poll();
        // Exactly one line per tag after a further poll shows the start ran once; a second start
        // would add lines.
        assertEquals(1, ShadowLog.getLogsForTag("TencentStat").size());
        assertEquals(1, ShadowLog.getLogsForTag("Kepler").size());
    }

    @Test
    public void packageListHandsOpenNativeModuleToReactNative() {
        // Building a JsHost runs the app's package list through React Native's module creation, so
        // the module comes from the app's own package.
        JsHost host = new JsHost(app);
        OpenNativeModule module = host.module("OpenNativeModule");
        assertNotNull(module);
        // The module JS sees is the very instance held first in testReactPackage's module list.
        assertSame(module, app.testReactPackage.getModules().get(0));
        Set<Class<?>> packages = new HashSet<>();
        // Fails with the class name if any package class appears twice in the host's list.
        for (ReactPackage reactPackage : host.packages) {
            assertTrue("registered twice: " + reactPackage.getClass(), packages.add(reactPackage.getClass()));
        }

        // a reload builds the modules again on the same package: only the new context's module is left
        OpenNativeModule reloaded = new JsHost(app).module("OpenNativeModule");
        assertEquals(1, app.testReactPackage.getModules().size());
        assertSame(reloaded, app.testReactPackage.getModules().get(0));
    }

    @Test
    public void faceCameraResultResolvesThePromise() {
        JsHost host = new JsHost(app);
        OpenNativeModule module = host.module("OpenNativeModule");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the host's current activity, which openFaceCamera needs in order to start
        // FaceDetectActivity for a result.
        host.context.onHostResume(activity);
        Object[] resolved = new Object[1];
        // The resolve callback stores the resolved value in resolved[0] for the checks below; no
        // reject callback is given.
        module.openFaceCamera(1, new PromiseImpl(args -> resolved[0] = args[0], null));

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FaceDetectActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result the camera activity would return: the picture path, its source, and the face
        // outline RectF(left 10, top 20, right 300, bottom 400).
        Intent data = new Intent().putExtra("path", "/photos/face.jpg").putExtra("picSource", "cameraFront")
                .putExtra("faceOutline", new RectF(10, 20, 300, 400));
        // Handing the result back with the request code the module used reaches the module's
        // listener, which resolves the promise before this call returns, since resolved[0] is read
        // with no looper step in between.
        host.context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, data);
        ReadableMap result = (ReadableMap) resolved[0];
        assertEquals("/photos/face.jpg", result.getString("path"));
        assertEquals("cameraFront", result.getString("picSource"));
        // rectBottom is the RectF's bottom, 400, carried as a double and compared exactly.
        assertEquals(400, result.getDouble("rectBottom"), 0);
    }

    @Test
    public void removingAListItemKeepsItemsEndingInItsText() {
        SPUtils.init("meiyi");
        SPUtils.putToArray("history", "ab");
        SPUtils.putToArray("history", "b");
        // Removing "b" must take only the entry "b" and keep "ab", although "ab" also ends in "b";
        // the stored string ends each entry with a comma.
        SPUtils.Companion.reomveFromArray("history", "b");
        assertEquals("ab,", SPUtils.getString("history"));
    }

    @Test
    public void setCookiesReachesTheCookieStore() {
        OpenNativeModule module = new JsHost(app).module("OpenNativeModule");
        // Read back from the CookieManager singleton, so the module has to write to that same
        // store.
        module.setCookies("https://m.example.com", "sid=42");
        assertEquals("sid=42", CookieManager.getInstance().getCookie("https://m.example.com"));
    }

    @Test
    public void keplerPageWithoutJdAppShowsItsStatusToast() throws Exception {
        OpenNativeModule module = new JsHost(app).module("OpenNativeModule");
        module.openKeplerPageWithURL("https://item.m.jd.com/product/1.html");
        // The status arrives later, so the loop sleeps 20 ms and drains the main looper up to 100
        // times, about 2 s in all, until a toast appears.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // In this environment the first status toast carries "code=3", and mKelperTask is left
        // null afterwards.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("code=3"));
        assertNull(module.mKelperTask);

        // Calling the stored listener directly checks two more statuses: 4 gets a message of its
        // own, and -1100 shows its number as "code=-1100"; the idle after each call runs the work
        // the listener posted before the toast is read.
        module.mOpenAppAction.onStatus(4, "https://a.example.com");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("url不在白名单"));
        module.mOpenAppAction.onStatus(-1100, "https://a.example.com");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("code=-1100"));
    }
}
