/*
 * Exercises CameraFragment inside SkinActivity opened on the back camera. setUp starts the stub
 * server, initialises the SDK, sets a known music volume and keeps the cover view's outline and
 * the tip TextView. Synthetic NV21 frames with a face box are passed to faceDetect, or through the
 * shadow camera's preview callback, and the main looper is drained before the tip text is read.
 * Further tests cover the tips dialog pausing detection, a captured photo with no face, a capture
 * without picture data, volume restoring and display-rotation arithmetic.
 */
package com.brirotro.meiyi.skin.detect.fragment;

import static com.brirotro.meiyi.skin.detect.FlowATests.nv21;
import static com.brirotro.meiyi.skin.detect.FlowATests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.exifinterface.media.ExifInterface;
import androidx.test.core.app.ApplicationProvider;

import com.brirotro.face.detect.ShadowJpegCamera;
import com.brirotro.meiyi.skin.detect.FlowATestBase;
import com.brirotro.meiyi.skin.detect.FlowATests;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.SkinDetectConfig;
import com.brirotro.meiyi.skin.detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.SkinDetectSDKStatus;
import com.brirotro.meiyi.skin.detect.activity.SkinActivity;
import com.brirotro.meiyi.skin.detect.camera.CameraUtils;
import com.brirotro.meiyi.skin.detect.camera.CameraView;
import com.brirotro.meiyi.skin.detect.weight.SkinDetectCoverView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.SkinServer;

/** The camera screen: face-fit guidance from the DLib face box, the tips dialog, a photo without a face. */
public class CameraFragmentTest extends FlowATestBase {
    /**
     * Landscape frame size; the fragment sees it as a 480 x 640 portrait frame, matching the
     * view's pixels.
     */
    private static final int W = 640, H = 480;
    /** the user's music volume before the camera opens */
    private static final int USER_VOLUME = 12;
    private SkinServer server;
    private SkinActivity skin;
    private CameraFragment camera;
    private Rect outline;
    private TextView tip;

    @Before
    public void setUp() throws Exception {
        server = FlowATests.startServer();
        // The SDK must be initialised (INIT_STATUS 0) and the volume set before the camera opens,
        // so the camera sees this user volume.
        SkinDetectSDK.init(ApplicationProvider.getApplicationContext(), FlowATests.KEY, FlowATests.SECRET);
        waitFor(() -> SkinDetectSDKStatus.INIT_STATUS == 0);
        ((AudioManager) ApplicationProvider.getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, USER_VOLUME, 0);
        skin = FlowATests.openCamera(new Intent().putExtra("cameraFacing", Camera.CameraInfo.CAMERA_FACING_BACK));
        camera = (CameraFragment) skin.getSupportFragmentManager().findFragmentByTag("camera");
        outline = ((SkinDetectCoverView) skin.findViewById(R.id.skinDetectCoverView)).getOutline();
        tip = skin.findViewById(R.id.tvTakePhotoTip);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the visible tip text after one frame, or null when the tip is hidden; with face null
     * the frame has no face at all.
     */
    private String detect(Rect face) {
        camera.faceDetect(nv21(W, H, face));
        shadowOf(Looper.getMainLooper()).idle();
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : null;
    }

    @Test
    public void faceFitDecisions() {
        SkinDetectConfig config = SkinDetectSDK.getConfig();
        int w = outline.width();
        // the preview frame and the view share pixels here (480 x 640 portrait frame, view of the screen's size)
        assertEquals("no face: the notes flip instead of a prompt", null, detect(null));
        assertEquals(View.VISIBLE, skin.findViewById(R.id.flipper).getVisibility());
        // The face is half the outline's width and two thirds of it tall, starting 40 px below the
        // outline's top, so it is too small.
        assertEquals("too small", config.getCloserText(),
                detect(new Rect(outline.centerX() - w / 4, outline.top + 40, outline.centerX() + w / 4, outline.top + 40 + w * 2 / 3)));
        // Eight fifths of the outline's width and twice that width tall, so it is larger than the
        // outline.
        assertEquals("too big", config.getFartherText(),
                detect(new Rect(0, 40, w * 8 / 5, 40 + w * 2)));
        // Nearly the outline's width but starting at y 0, above the outline's top, so it counts as
        // outside.
        assertEquals("outside: too high", config.getOutsideText(),
                detect(new Rect(outline.left + 20, 0, outline.right - 20, outline.height())));
        // Inset 10 px on every side from the outline, the one case that fits.
        assertEquals("fit", config.getBeAboutToPhotographText(),
                detect(new Rect(outline.left + 10, outline.top + 10, outline.right - 10, outline.bottom - 10)));
    }

    @Test
    public void theUsersVolumeComesBackWhenTheCameraCloses() {
        AudioManager audio = (AudioManager) skin.getSystemService(Context.AUDIO_SERVICE);
        // While the camera is open the music stream sits at half its maximum, replacing the user's
        // 12.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // the camera's view is made again, then the camera closes
        FragmentManager fm = skin.getSupportFragmentManager();
        // Detaching and attaching rebuilds the view while the volume is already at half; removing
        // then closes the camera, and the volume must still go back to 12, not to that half value.
        fm.beginTransaction().detach(camera).commitNow();
        fm.beginTransaction().attach(camera).commitNow();
        fm.beginTransaction().remove(camera).commitNow();
        assertEquals(USER_VOLUME, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tipsDialogPausesDetectionUntilDismissed() throws Exception {
        Camera device = ((CameraView) skin.findViewById(R.id.surfaceView)).getCamera();
        byte[] fit = nv21(W, H, new Rect(outline.left + 10, outline.top + 10, outline.right - 10, outline.bottom - 10));
        // Tapping the accuracy tip adds TipFragment under the child manager with tag "tip".
        skin.findViewById(R.id.tvAccurateTip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TipFragment tips = (TipFragment) camera.getChildFragmentManager().findFragmentByTag("tip");
        assertTrue(tips.isAdded());

        // A fitting frame arrives while the dialog is up; the sleep and idle give any detection
        // work time to post, and the tip must stay empty.
        shadowOf(device).invokePreviewCallback(fit);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tip.getText().length() > 0);

        tips.requireView().findViewById(R.id.tvKnow).performClick();
        // Dismissing with tvKnow and advancing 500 ms removes the dialog; the same frame must then
        // produce the fit prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(tips.isAdded());
        shadowOf(device).invokePreviewCallback(fit);
        waitFor(() -> SkinDetectSDK.getConfig().getBeAboutToPhotographText().equals(tip.getText().toString()));
    }

    @Test
    public void photoWithoutAFaceGoesBackToTheCamera() throws Exception {
        // The JPEG the shadow camera returns is drawn with an empty face box, so the captured
        // photo has no face.
        ShadowJpegCamera.jpeg = FlowATests.faceJpeg(W, H, new Rect());
        // A fitting frame triggers the capture; one second of looper time lets the preview
        // fragment appear.
        detect(new Rect(outline.left + 10, outline.top + 10, outline.right - 10, outline.bottom - 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(skin.getSupportFragmentManager().findFragmentByTag("preview").isVisible());

        // Confirming the faceless photo shows the no-face toast and returns to the camera fragment
        // without finishing the activity.
        skin.findViewById(R.id.ivSure).performClick();
        waitFor(() -> ShadowToast.showedToast(skin.getString(R.string.skin_detect_no_face_tip)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isVisible());
        assertFalse(skin.isFinishing());
    }

    @Test
    public void aCaptureWithoutPictureDataLetsTheNextOneThrough() throws Exception {
        CameraView view = skin.findViewById(R.id.surfaceView);
        List<Bitmap> photos = new ArrayList<>();
        view.setCallBack(new CameraView.CameraCallBack() {
            @Override
            public void takePhoto(Bitmap bitmap, ExifInterface exif) {
                photos.add(bitmap);
            }

            @Override
            public void createFinish(Camera camera) {
            }
        });
        // With no JPEG data the first capture delivers no bitmap; the second, with data, must
        // still reach takePhoto, so exactly one photo is collected.
        ShadowJpegCamera.jpeg = null;   // the camera hands over no picture
        view.takePhoto();
        ShadowJpegCamera.jpeg = FlowATests.faceJpeg(W, H, new Rect(100, 100, 300, 400));
        view.takePhoto();
        assertEquals(1, photos.size());
    }

    @Test
    public void cameraOrientationCountsTheDisplayRotationInDegrees() {
        // Display rotation 90 with a back sensor at 0 degrees gives (0 - 90 + 360) % 360 = 270.
        shadowOf(skin.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Camera device = ((CameraView) skin.findViewById(R.id.surfaceView)).getCamera();
        // the back sensor is mounted at 0 degrees here
        assertEquals(270, CameraUtils.setCameraOrientation(device, 0, skin));
    }
}
