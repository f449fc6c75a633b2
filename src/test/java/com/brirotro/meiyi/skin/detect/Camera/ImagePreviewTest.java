/*
 * Robolectric tests of the ImagePreview screen. Each test writes face photos to JPEG files with
 * photo(), passes their paths in the "PATH" extra together with cameraType and flashModel, builds
 * the activity, and clicks ivSure. runUntil then moves the main looper and the worker threads
 * forward until a toast or the next started screen appears. setUp registers key-b on the local
 * SkinServer with a secret that differs from the one passed to init, so uploads are refused until
 * a test re-registers the key with the init secret, as confirm() does. tearDown stops the server
 * after each test.
 */
package com.brirotro.meiyi.skin.detect.Camera;

import static com.brirotro.meiyi.skin.detect.Detect.FlowBDevice.face;
import static com.brirotro.meiyi.skin.detect.Detect.FlowBDevice.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brirotro.meiyi.skin.detect.Detect.FlowBDevice;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectDelegateAdapter;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.Util.EquipmentUtil;
import com.brirotro.meiyi.skin.detect.Util.HttpUtils;
import com.brirotro.meiyi.skin.detect.utils.AnimateActive;
import com.brirotro.meiyi.skin.detect.utils.BitmapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.SkinServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewTest {
    /**
     * key-b is registered with a secret that differs from the one given to SkinDetectSDK.init, so
     * the server rejects the SDK's signatures until addApp registers the key again with the init
     * secret.
     */
    private final SkinServer server = new SkinServer().addApp("key-b", "another-secret");
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.start();
        // The base URL is set before init and before any screen is built, so HTTP calls made from
        // them reach the local server.
        HttpUtils.setBaseUrl(server.getBaseUrl());
        SkinDetectSDK.init(app, "key-b", "secret-b");
        // The adapter overrides nothing, so every delegate callback uses the adapter's own
        // behaviour. confirm() later replaces it with one that records the upload paths.
        SkinDetectSDK.setDetectDelegate(new SkinDetectDelegateAdapter() {});
        // Runs last: it finishes leftover activities, grants the permissions and resets the camera
        // scene before a test builds its screen.
        FlowBDevice.setUp(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Saves the bitmap as a quality-90 JPEG under the given name in the external files folder,
     * overwriting any earlier file, and returns its path for the "PATH" extra.
     */
    private String photo(String name, Bitmap bitmap) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void uploadErrorShowsServerMessageAndConfirmWorksAgain() throws Exception {
        // mkdirs returns false without failing when the folder already exists, so repeated runs
        // are fine.
        new File(app.getExternalFilesDir(null), "images").mkdirs();
        // Three frames of one face: centred (box from 0.2 to 0.8 of the width), shifted right
        // (0.35 to 0.95, which is pixels 84 to 228 of 240), and shifted left (0.05 to 0.65).
        Intent intent = new Intent(app, ImagePreview.class)
                .putExtra("PATH", new String[]{
                        photo("a.jpg", face(0.2f, 0.15f, 0.8f, 0.85f, 0.38f, 0.62f, 0.5f)),
                        photo("b.jpg", face(0.35f, 0.15f, 0.95f, 0.85f, 0.52f, 0.68f, 0.65f)),
                        photo("c.jpg", face(0.05f, 0.15f, 0.65f, 0.85f, 0.32f, 0.48f, 0.35f))})
                .putExtra("cameraType", 1).putExtra("flashModel", 1);
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, intent).setup().get();

        preview.findViewById(R.id.ivSure).performClick();   // the server refuses the signature
        // Waits for the first toast, polling in 50 ms steps for at most 8 s. The assertions that
        // follow require the server's text to be shown unchanged, the loading dialog to be closed
        // and no screen to be started, so the preview can still be used.
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 8000);
        assertEquals("sign error", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(preview).peekNextStartedActivity());

        // Registers the key again with the secret that init was given, so the second confirm is
        // signed correctly.
        server.addApp("key-b", "secret-b");
        preview.findViewById(R.id.ivSure).performClick();   // confirm again
        runUntil(() -> shadowOf(preview).peekNextStartedActivity() != null, 8000);
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(AnimateActive.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("path"));
        // There is still only the one toast from the refused attempt, so the successful upload
        // showed none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Encodes the bitmap at the given JPEG quality into memory, so the size check needs no file.
     */
    private static byte[] jpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** The preview first compresses each photo: quality 100, 90, ... until its JPEG is 1 MB at most. */
    @Test
    public void aPhotoOverOneMegabyteIsCompressedUntilItFits() {
        // 1000×1000 pixels of seeded random colour with full alpha. The noise keeps the JPEG above
        // 1 MB at quality 100, and seed 1 gives the same picture on every run.
        int[] pixels = new int[1000 * 1000];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        Bitmap photo = Bitmap.createBitmap(pixels, 1000, 1000, Bitmap.Config.ARGB_8888);
        int quality = 100;
        byte[] jpeg = jpeg(photo, quality);
        assertTrue(jpeg.length > 1024 * 1024);
        // Sizes are compared in whole kilobytes through integer division. For example, 1,049,599
        // bytes gives 1024 KB, which fits, while 1,049,600 gives 1025 KB and lowers the quality by
        // 10 again.
        while (jpeg.length / 1024 > 1024) {
            quality -= 10;
            jpeg = jpeg(photo, quality);
        }
        Bitmap fitting = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);

        // sameAs compares every pixel, so compressImage must end on the same quality and decode
        // the same bytes as the loop above.
        assertTrue(fitting.sameAs(new BitmapUtils().compressImage(photo)));
    }

    /** Confirm and wait for the analysis screen; the paths the delegate was given. */
    private String[] confirm(ImagePreview preview) {
        // Makes the server accept the signatures; otherwise the click would end in the "sign
        // error" toast and no screen would start.
        server.addApp("key-b", "secret-b");
        AtomicReference<String[]> captured = new AtomicReference<>();
        SkinDetectSDK.setDetectDelegate(new SkinDetectDelegateAdapter() {
            @Override
            public boolean uploadingImageWillBegin(String[] capturedImages, int capturingCount, int totalCount) {
                // Keeps the array that the delegate receives before the upload. The callback
                // returns false to its caller.
                captured.set(capturedImages);
                return false;
            }
        });
        preview.findViewById(R.id.ivSure).performClick();
        runUntil(() -> shadowOf(preview).peekNextStartedActivity() != null, 8000);
        assertEquals(AnimateActive.class.getName(), shadowOf(preview).peekNextStartedActivity().getComponent().getClassName());
        // This is null if the upload began without calling uploadingImageWillBegin.
        return captured.get();
    }

    @Test
    public void photosOfTheScreensShapeAreShownSavedAndConfirmed() throws Exception {
        new File(app.getExternalFilesDir(null), "images").mkdirs();
        // The photos are scaled to the screen's own size, so the preview receives pictures with
        // the screen's shape.
        int w = EquipmentUtil.getScreenWidth(), h = EquipmentUtil.getScreenHeight();
        Intent intent = new Intent(app, ImagePreview.class)
                .putExtra("PATH", new String[]{
                        photo("a.jpg", Bitmap.createScaledBitmap(face(0.2f, 0.15f, 0.8f, 0.85f, 0.38f, 0.62f, 0.5f), w, h, true)),
                        photo("b.jpg", Bitmap.createScaledBitmap(face(0.35f, 0.15f, 0.95f, 0.85f, 0.52f, 0.68f, 0.65f), w, h, true)),
                        photo("c.jpg", Bitmap.createScaledBitmap(face(0.05f, 0.15f, 0.65f, 0.85f, 0.32f, 0.48f, 0.35f), w, h, true))})
                .putExtra("cameraType", 1).putExtra("flashModel", 1);
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, intent).setup().get();
        // The bitmap shown in facePreView must not have been recycled after the preview prepared
        // it, because drawing a recycled bitmap fails.
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.facePreView)).getDrawable()).getBitmap();
        assertFalse(shown.isRecycled());

        // Each path the delegate received must name a file that was actually saved. confirm() must
        // return non-null for the loop to run.
        for (String path : confirm(preview)) {
            assertTrue(path, new File(path).exists());
        }
    }

    @Test
    public void preparedPhotosAreConfirmedToTheAnalysisScreen() throws Exception {
        // The centred photo comes first. The fourth photo is the same face scaled to 40×53 pixels
        // (240/6 by 320/6).
        String center = photo("a.jpg", face(0.2f, 0.15f, 0.8f, 0.85f, 0.38f, 0.62f, 0.5f));
        Intent intent = new Intent(app, ImagePreview.class)
                .putExtra("PATH", new String[]{center,
                        photo("b.jpg", face(0.35f, 0.15f, 0.95f, 0.85f, 0.52f, 0.68f, 0.65f)),
                        photo("c.jpg", face(0.05f, 0.15f, 0.65f, 0.85f, 0.32f, 0.48f, 0.35f)),
                        photo("s.jpg", Bitmap.createScaledBitmap(face(0.2f, 0.15f, 0.8f, 0.85f, 0.38f, 0.62f, 0.5f), FlowBDevice.W / 6, FlowBDevice.H / 6, true))})
                .putExtra("cameraType", 1).putExtra("flashModel", 1);
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, intent).setup().get();

        confirm(preview);
        // The analysis screen receives the first photo's path as "path", even with an extra
        // smaller photo in the list.
        assertEquals(center, shadowOf(preview).getNextStartedActivity().getStringExtra("path"));
    }
}
