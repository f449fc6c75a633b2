/*
 * Drives ShowOriginPhotoActivity through both entry points and checks which marks it paints on the
 * photo. Every test first uploads a synthetic face to the SkinServer stub and has the SDK
 * initialised. It then either calls OpenNativeModule.presentAnnotationViewer through JsHost, or
 * calls the SDK's presentAnnotationViewer with a ticket or with data set afterwards. The activity
 * is built from the intent the call just started. The assertions read RecordingCanvas.DRAWN for
 * the displayed bitmap: one entry per shape, naming its kind and colour, in drawing order.
 */
package com.brirotro.meiyi.skin.detect.activity;

import static com.brirotro.meiyi.skin.detect.FlowATests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.brirotro.meiyi.skin.detect.FlowATestBase;
import com.brirotro.meiyi.skin.detect.FlowATests;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.SkinDetectSDKStatus;
import com.brirotro.meiyi.skin.detect.Util.JsonUtils;
import com.brirotro.meiyi.skin.detect.Detect.Size;
import com.brirotro.meiyi.skin.detect.meiyi.DLibDetectBean;
import com.brirotro.meiyi.skin.detect.weight.origin.ShowOriginPhotoView;
import com.facebook.react.JsHost;
import com.zentera.meiyi.OpenNativeModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.SkinServer;

/** The annotated photo viewer, opened from JS through OpenNativeModule (Detect facade) and by SkinDetectSDK with a ticket. */
public class ShowOriginPhotoActivityTest extends FlowATestBase {
    /**
     * Face box of the 240 x 320 uploaded picture; the eye-bag tests rely on landmarks found inside
     * it.
     */
    private static final Rect FACE = new Rect(40, 60, 200, 280);
    private SkinServer server;
    private Application app;
    private String imgUrl;

    @Before
    public void setUp() throws Exception {
        // The server must be running before init, because init talks to it and INIT_STATUS only
        // reaches 0 after that.
        server = FlowATests.startServer();
        app = ApplicationProvider.getApplicationContext();
        SkinDetectSDK.setDetectDelegate(null);
        SkinDetectSDK.init(app, FlowATests.KEY, FlowATests.SECRET);
        waitFor(() -> SkinDetectSDKStatus.INIT_STATUS == 0);
        imgUrl = FlowATests.uploadFace(240, 320, FACE);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the delegate on the Detect package's SkinDetectSDK, a different class from the
        // imported one, so no test leaves a delegate behind for the next.
        com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK.setDetectDelegate(null);
    }

    /** The viewer the facade started, once its picture is shown (or null when nothing is drawn). */
    private ShowOriginPhotoView open(boolean expectPicture) throws Exception {
        // Takes the activity from the last started intent, so a present call must run first;
        // calling this twice without a new start would find no intent.
        ShowOriginPhotoActivity activity = Robolectric.buildActivity(ShowOriginPhotoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShowOriginPhotoView view = activity.findViewById(R.id.ivLookOriginImg);
        if (expectPicture) {
            waitFor(() -> view.getDrawable() != null);
            assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        } else {
            // With nothing expected there is no condition to wait on, so it sleeps and then
            // advances the looper 500 ms to let any drawing task finish before the caller checks
            // for a null drawable.
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return view;
    }

    private static List<String> drawn(ShowOriginPhotoView view) {
        // Reads the bitmap currently shown; a bitmap that had no shapes recorded yields an empty
        // list rather than null.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return RecordingCanvas.DRAWN.getOrDefault(shown, Collections.emptyList());
    }

    /**
     * Reads the ints in groups of four as left, top, width, height; e.g. rects(50, 150, 10, 10)
     * gives {"rectangle":[{"left":50,"top":150,"width":10,"height":10}]}, and a length that is not
     * a multiple of four overruns the array.
     */
    private static JSONObject rects(int... ltwh) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < ltwh.length; i += 4) {
            array.put(new JSONObject().put("left", ltwh[i]).put("top", ltwh[i + 1]).put("width", ltwh[i + 2]).put("height", ltwh[i + 3]));
        }
        return new JSONObject().put("rectangle", array);
    }

    /** JS's NativeModules.OpenNativeModule.presentAnnotationViewer(imgUrl, width, height, reportJson). */
    private void presentFromJs(int width, int height, String report) {
        // Reaches the module through the app's own package list, as JS would, rather than
        // constructing it directly.
        OpenNativeModule module = new JsHost(app).module("OpenNativeModule");
        module.presentAnnotationViewer(imgUrl, width, height, report);
    }

    @Test
    public void fromTheModuleThePictureShowsWithTheReportsAnnotations() throws Exception {
        // Six mark types with one rectangle each, plus eye bags given as the string "0.8", so the
        // string form of the value is exercised.
        JSONObject attributes = new JSONObject()
                .put("acne", rects(50, 150, 10, 10)).put("acne_marks", rects(150, 150, 12, 12))
                .put("blackheads", rects(110, 200, 4, 4)).put("moles", rects(80, 230, 6, 6))
                .put("spots", rects(160, 200, 10, 10)).put("acne_pit", rects(70, 180, 9, 9))
                .put("eye_bags", new JSONObject().put("value", "0.8"));
        presentFromJs(240, 320, new JSONObject().put("code", 0).put("data", new JSONObject().put("attributes", attributes)).toString());

        // The expected list is one shape per mark type in a fixed order, then two bitmaps, one per
        // eye bag.
        ShowOriginPhotoView view = open(true);
        // every type in drawing order; the eye bags need the face's landmarks
        assertEquals(Arrays.asList("circle #F31B1B", "circle #D61AB8", "path #00D1DA", "circle #2D1BFF",
                "path #8C4B16", "circle #333333", "bitmap", "bitmap"), drawn(view));
    }

    @Test
    public void anEyeBagEntryWithoutAValueLeavesTheOtherMarks() throws Exception {
        // An eye_bags object with no "value" key must not stop the acne mark from being drawn, and
        // adds no bitmaps.
        JSONObject attributes = new JSONObject().put("acne", rects(50, 150, 10, 10)).put("eye_bags", new JSONObject());
        presentFromJs(240, 320, new JSONObject().put("code", 0).put("data", new JSONObject().put("attributes", attributes)).toString());

        assertEquals(Collections.singletonList("circle #F31B1B"), drawn(open(true)));
    }

    @Test
    public void marksOfAReportOnALargerPictureAreDrawnInPlace() throws Exception {
        // the report was made on a 960 x 1280 copy: its 2 px spot is under a pixel wide on the 240 x 320 picture
        JSONObject attributes = new JSONObject().put("spots", rects(641, 801, 2, 2))
                .put("eye_bags", new JSONObject().put("value", 0.8));
        // Passing 960 x 1280 for a 240 x 320 picture means a scale of 4; the spot at (641, 801)
        // lands near (160, 200), and its 2 px size shrinks to half a pixel but must still be
        // drawn.
        presentFromJs(960, 1280, new JSONObject().put("code", 0).put("data", new JSONObject().put("attributes", attributes)).toString());

        ShowOriginPhotoView view = open(true);
        assertEquals(Arrays.asList("path #8C4B16", "bitmap", "bitmap"), drawn(view));
        // each eye bag is as wide as its eye and centred two thirds of that width below the eye's corners
        List<Point> landmarks = ((DLibDetectBean) ReflectionHelpers.getField(view, "detectBean")).getFaceLandmarks();
        List<RectF> placed = RecordingCanvas.PLACED.get(((BitmapDrawable) view.getDrawable()).getBitmap());
        int[][] corners = {{36, 39}, {42, 45}};
        for (int i = 0; i < corners.length; i++) {
            Point from = landmarks.get(corners[i][0]), to = landmarks.get(corners[i][1]);
            // Worked example: corners at x 80 and 110, both at y 150, give w = 30, so the bag is
            // 30 wide and centred at 150 + 30 * 2 / 3 = 170; integer division is why a 1 px
            // tolerance is allowed.
            int w = to.x - from.x;
            assertEquals(w, placed.get(i).width(), 1);
            assertEquals((from.y + to.y) / 2 + w * 2 / 3, placed.get(i).centerY(), 1);
        }
    }

    @Test
    public void theHostHandsTheViewersDataToTheFacade() throws Exception {
        com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK.setDetectDelegate(null);
        JSONObject attributes = new JSONObject().put("acne", rects(50, 150, 10, 10));
        // The viewer is opened with no data, and the data arrives only after the activity exists,
        // so the activity must pick up data set after it is created.
        SkinDetectSDK.presentAnnotationViewer(app);
        ShowOriginPhotoActivity activity = Robolectric.buildActivity(ShowOriginPhotoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        SkinDetectSDK.setAnnotationViewerData(imgUrl, new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("attributes", attributes)).toString(), new Size(240, 320));

        ShowOriginPhotoView view = activity.findViewById(R.id.ivLookOriginImg);
        waitFor(() -> view.getDrawable() != null);
        assertEquals(Arrays.asList("circle #F31B1B"), drawn(view));
    }

    @Test
    public void aReportWhoseCodeIsNotZeroDrawsNothing() throws Exception {
        // Zero sizes and an error report: the viewer must show no picture at all, not an unmarked
        // photo.
        presentFromJs(0, 0, "{\"code\":10005,\"msg\":\"ticket not found\"}");
        assertNull(open(false).getDrawable());
    }

    @Test
    public void withATicketTheServersAnnotationIsDrawn() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("image_url", imgUrl);
        // Request type 3 with image_url returns a ticket; type 4 with that ticket returns the
        // attributes the viewer also fetches.
        String ticket = JsonUtils.getValue(JsonUtils.getValue(FlowATests.request(3, params, null), "data"), "ticket");
        SkinDetectSDK.presentAnnotationViewer(app, ticket);

        ShowOriginPhotoView view = open(true);
        params.clear();
        params.put("ticket", ticket);
        JSONObject attributes = new JSONObject(JsonUtils.getValue(JsonUtils.getValue(FlowATests.request(4, params, null), "data"), "attributes"));
        List<String> expected = new ArrayList<>();
        // The expected list is built from the server's own answer: one acne circle per rectangle,
        // then one spot path per rectangle, then two bitmaps only when the eye-bag value is above
        // 0.5.
        for (int i = 0; i < attributes.getJSONObject("acne").getJSONArray("rectangle").length(); i++) expected.add("circle #F31B1B");
        for (int i = 0; i < attributes.getJSONObject("spots").getJSONArray("rectangle").length(); i++) expected.add("path #8C4B16");
        if (Float.parseFloat(attributes.getJSONObject("eye_bags").getString("value")) > 0.5f) expected.addAll(Arrays.asList("bitmap", "bitmap"));
        assertEquals(expected, drawn(view));
    }
}
