/*
 * Exercises FaceDetectActivity end to end under Robolectric through the FaceScreen helper. It
 * covers the camera permission flow, the size and position prompts driven by synthetic NV21
 * frames, taking the photo, and returning it with its face outline. Two custom shadows replace the
 * camera and face detector: ShadowJpegCamera hands over the JPEG set in setUp, and
 * ShadowFaceDetectorFake reports the faces a test adds to FACES. Both keep static state, so setUp
 * resets it, and tearDown clears the FaceCameraManager singleton so customised texts stay within
 * one test. Further tests check RoundImageView corner drawing, camera switching with flash, frame
 * throttling on the detect thread and preview rotation.
 */
package com.brirotro.face.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brirotro.camera.face.detection.R;
import com.brirotro.face.detect.weight.RoundImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, ShadowFaceDetectorFake.class})
public class FaceDetectActivityTest {

    @Before
    public void setUp() {
        // The photo decoded after confirm is this 800x600 image turned upright, which is why the
        // confirm test expects 600 wide by 800 high.
        ShadowJpegCamera.jpeg = FaceScreen.jpeg(800, 600);
        ShadowFaceDetectorFake.FACES.clear();   // @Resetter runs only for Robolectric's own shadows
    }

    @After
    public void tearDown() {
        // Nulling the singleton's static instance means settings changed by one test, such as the
        // custom texts in faceCameraManagerSettingsReachTheScreen, do not carry into the next.
        ReflectionHelpers.setStaticField(FaceCameraManager.class, "faceCameraManager", null);
    }

    @Test
    public void permissionGrantedFromTheViewStartsTheCamera() {
        FaceScreen s = new FaceScreen(false, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Without the permission, the screen shows the request view (tvAuthTitle) and has no
        // camera preview in rootView.
        assertNotNull(s.view(R.id.tvAuthTitle));
        assertFalse(s.hasPreview());
        s.view(R.id.tvApplyPermission).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(s.activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission result is fed in by calling the activity's callback directly with request
        // code 1, because the shadow only records the request.
        s.activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A null tvAuthTitle together with a CameraGLSurfacePreview as rootView's first child
        // means the request view was swapped for the camera.
        assertTrue(s.view(R.id.tvAuthTitle) == null && s.hasPreview());
    }

    @Test
    public void permanentRefusalOpensSettingsAndTheCameraStartsOnReturn() {
        FaceScreen s = new FaceScreen(false, Camera.CameraInfo.CAMERA_FACING_FRONT);
        s.view(R.id.tvApplyPermission).performClick();
        // A denied result here makes the activity open the app's details page in system settings
        // instead of asking again.
        s.activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(s.activity).getNextStartedActivity().getAction());
        // Granting in the shadow and replaying the lifecycle of a return from settings shows that
        // the activity rechecks the permission on the way back and builds the preview.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        s.controller.pause().stop().restart().start().resume();
        assertTrue(s.view(R.id.tvAuthTitle) == null && s.hasPreview());
    }

    @Test
    public void closeOnThePermissionViewFinishes() {
        FaceScreen s = new FaceScreen(false, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The close button works on the request view too, before any camera exists.
        s.view(R.id.ivClose).performClick();
        assertTrue(s.activity.isFinishing());
    }

    @Test
    public void promptsFollowTheTrackedFaceAndAFitTakesThePhoto() {
        FaceScreen s = FaceScreen.camera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        RectF o = s.outline();
        FaceCameraManager m = FaceCameraManager.getInstance();
        TextView tip = s.view(R.id.tvTakePhotoTip);

        // With no face in the frame, the tip stays hidden, the note flipper cycles and the voice
        // guidance plays.
        s.frame(null);
        assertTrue(((ViewFlipper) s.view(R.id.flipper)).isFlipping());
        assertEquals(View.INVISIBLE, tip.getVisibility());
        assertTrue(((AudioPlayer) ReflectionHelpers.getField(s.activity, "mAudioPlayer")).isPlaying());
        // scaled keeps the outline's centre; at 0.5 the ellipse is half as wide and half as high,
        // too small, so the closer prompt appears.
        s.frame(FaceScreen.scaled(o, 0.5f));
        assertEquals(m.getCloserText(), tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        // At 1.3 the ellipse overflows the outline by 15% of its size on each side, which asks the
        // user to move back.
        s.frame(FaceScreen.scaled(o, 1.3f));
        assertEquals(m.getFartherText(), tip.getText().toString());
        RectF up = new RectF(o);
        up.offset(0, -(o.top + 20));   // same size, top edge beyond the 30dp tolerance
        // Offsetting by -(o.top + 20) puts the top edge at -20 whatever the outline's own top,
        // keeping the size while pushing the face off the top.
        s.frame(up);
        assertEquals(m.getOutsideText(), tip.getText().toString());
        // No photo has been taken yet, so the photo layout relPreview is still gone.
        assertEquals(View.GONE, s.view(R.id.relPreview).getVisibility());

        // An ellipse matching the outline exactly counts as a fit.
        s.frame(o);
        FaceScreen.idleMain(Duration.ofSeconds(1));   // the voice tip plays, then the photo is taken
        // After the shot, relPreview shows the photo and linOption is hidden.
        assertEquals(View.VISIBLE, s.view(R.id.relPreview).getVisibility());
        assertEquals(View.GONE, s.view(R.id.linOption).getVisibility());
    }

    @Test
    public void confirmReturnsThePhotoWithTheFaceOutline() {
        FaceScreen s = FaceScreen.camera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        RectF o = s.outline();
        s.frame(o);
        FaceScreen.idleMain(Duration.ofSeconds(1));
        // One face from the fake detector lets the photo check pass; its coordinates are not
        // compared with anything below.
        ShadowFaceDetectorFake.FACES.add(new float[]{300, 400, 80, 0.9f});
        s.confirm();

        assertEquals(Activity.RESULT_OK, shadowOf(s.activity).getResultCode());
        Intent data = shadowOf(s.activity).getResultIntent();
        Bitmap saved = BitmapFactory.decodeFile(data.getStringExtra("path"));
        assertEquals(600, saved.getWidth());   // the 800x600 JPEG turned upright
        assertEquals(800, saved.getHeight());
        // The outline is in screen pixels and the upright photo is 600 wide, so each edge is
        // scaled by 600 over the preview width; a 300px-wide preview would double every edge.
        float scale = 600f / s.preview().getWidth();
        assertEquals(new RectF(o.left * scale, o.top * scale, o.right * scale, o.bottom * scale),
                data.getParcelableExtra("faceOutline"));
        // picSource reports which camera took the picture.
        assertEquals("cameraFront", data.getStringExtra("picSource"));
    }

    @Test
    public void confirmFromTheBackCameraNamesTheBackCamera() {
        FaceScreen s = FaceScreen.camera(Camera.CameraInfo.CAMERA_FACING_BACK);
        s.frame(s.outline());
        FaceScreen.idleMain(Duration.ofSeconds(3));   // the back camera's longer voice tip, then the photo
        ShadowFaceDetectorFake.FACES.add(new float[]{300, 400, 80, 0.9f});
        s.confirm();

        assertEquals(Activity.RESULT_OK, shadowOf(s.activity).getResultCode());
        assertEquals("cameraBack", shadowOf(s.activity).getResultIntent().getStringExtra("picSource"));
    }

    @Test
    public void confirmWithoutAFaceToastsAndGoesBackToTheCamera() {
        FaceScreen s = FaceScreen.camera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        s.frame(s.outline());
        FaceScreen.idleMain(Duration.ofSeconds(1));
        s.confirm();   // Robolectric's FaceDetector finds no face

        // setUp left FACES empty and nothing was added, so the fake detector counts no face; the
        // screen toasts, stays open, hides the photo and restarts the camera preview.
        assertEquals(s.activity.getString(R.string.face_detect_no_face_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(s.activity.isFinishing());
        assertEquals(View.GONE, s.view(R.id.relPreview).getVisibility());
        assertTrue(shadowOf(s.preview().getCamera()).isPreviewing());
    }

    @Test
    public void tipDialogPausesDetectionUntilClosed() {
        FaceScreen s = FaceScreen.camera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        s.view(R.id.tvAccurateTip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A half-size face would otherwise show the closer tip, so the tip staying invisible shows
        // that frames are ignored while the dialog is up.
        s.frame(FaceScreen.scaled(s.outline(), 0.5f));
        assertEquals(View.INVISIBLE, s.view(R.id.tvTakePhotoTip).getVisibility());

        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
        // Once the dialog's close button dismisses it, the same frame produces the tip again.
        s.frame(FaceScreen.scaled(s.outline(), 0.5f));
        assertEquals(View.VISIBLE, s.view(R.id.tvTakePhotoTip).getVisibility());
    }

    // NATIVE graphics mode draws real pixels, so the canvas output can be read back.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundImageViewRoundsACornerGivenItsOwnRadius() {
        // Only the top-left radius is set, to 40px, on a view laid out 100x100.
        RoundImageView view = new RoundImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.corner_top_left_radius, "40px").build());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.layout(0, 0, 100, 100);
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        // (2,2) lies about 54px from the arc's centre at (40,40), beyond the 40px radius, so it is
        // clipped away.
        assertEquals(0, bmp.getPixel(2, 2));            // cut off by the top-left radius
        assertEquals(Color.RED, bmp.getPixel(97, 2));   // the other corners keep corner_radius (0)
        assertEquals(Color.RED, bmp.getPixel(50, 50));
    }

    @Test
    public void switchCameraAndFlash() {
        FaceScreen s = FaceScreen.camera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        CheckBox flash = s.view(R.id.tvFlash);
        // FaceScreen registers the front camera as id 1 and the back camera as id 0; the flash box
        // starts disabled with the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(flash.isEnabled());

        // Switching to the back camera, id 0, enables the flash box.
        s.view(R.id.tvTurn).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(flash.isEnabled());
        flash.setChecked(true);
        // Checking the box writes FLASH_MODE_ON into the open camera's parameters.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, s.preview().getCamera().getParameters().getFlashMode());
        // Detection still runs after the switch: a half-size face again shows the tip.
        s.frame(FaceScreen.scaled(s.outline(), 0.5f));
        assertEquals(View.VISIBLE, s.view(R.id.tvTakePhotoTip).getVisibility());
    }

    @Test
    public void previewFramesWaitOneAtATimeForTheDetectThread() {
        FaceScreen s = FaceScreen.camera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The detect thread's looper is paused so posted detection work waits instead of running.
        ShadowLooper detect = shadowOf(((HandlerThread) ReflectionHelpers.getField(s.activity, "detectThread")).getLooper());
        detect.pause();   // the detect thread is still busy when the next frames arrive
        Camera.Size size = s.preview().getPreviewSize();
        // A face-free frame at the camera's preview size; its content does not matter here.
        byte[] frame = FaceScreen.nv21(size.width, size.height, null, size.height / (float) s.preview().getWidth());
        for (int i = 0; i < 3; i++) {
            // Three frames arrive while detection is held.
            shadowOf(s.preview().getCamera()).invokePreviewCallback(frame);
        }
        detect.runOneTask();
        // After one task the looper is idle, so the three frames queued only one detection task;
        // frames arriving while one was pending were not queued.
        assertTrue(detect.isIdle());
        // Unpausing lets the detect looper run tasks again as the test ends.
        detect.unPause();
    }

    @Test
    public void previewTurnsWithTheDisplay() {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        // The display is rotated before the screen opens, so the preview computes its orientation
        // with that rotation.
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        FaceScreen s = FaceScreen.camera(Camera.CameraInfo.CAMERA_FACING_BACK);   // sensor at 90 degrees
        // The back sensor's 90 degrees minus the display's 90 leaves 0, both as the preview
        // reports it and as set on the camera.
        assertEquals(0, s.preview().getCameraDisplayOrientation());
        assertEquals(0, shadowOf(s.preview().getCamera()).getDisplayOrientation());
    }

    @Test
    public void faceCameraManagerSettingsReachTheScreen() {
        // Each setter returns the manager, so the calls chain; all of them are set before the
        // screen is built, which reads them while creating its views.
        FaceCameraManager.getInstance().setRequestAuthTitle("Camera please").setRequestAuthTitleColor("#00FF00")
                .setRequestAuthTitleFont(21).setTestExactText("Tips").setTestExactTextColor("#FF0000")
                .setTestExactTextFont(17).setFlashText("Flash").setVoiceText("Voice").setSwitchCameraText("Flip")
                .setPhotographNoteTextArray(new String[]{"one", "two"});
        FaceScreen s = new FaceScreen(false, Camera.CameraInfo.CAMERA_FACING_FRONT);

        TextView title = s.view(R.id.tvAuthTitle);
        assertEquals("Camera please", title.getText().toString());
        // "#00FF00" parses to opaque green, which equals Color.GREEN.
        assertEquals(Color.GREEN, title.getCurrentTextColor());
        // Text sizes are compared as float pixel sizes with a 0.01 tolerance.
        assertEquals(21f, title.getTextSize(), 0.01f);
        TextView tips = s.view(R.id.tvAccurateTip);
        assertEquals("Tips", tips.getText().toString());
        assertEquals(Color.RED, tips.getCurrentTextColor());
        assertEquals(17f, tips.getTextSize(), 0.01f);
        assertEquals("Flash", ((TextView) s.view(R.id.tvFlash)).getText().toString());
        assertEquals("Voice", ((TextView) s.view(R.id.tvAudio)).getText().toString());
        assertEquals("Flip", ((TextView) s.view(R.id.tvTurn)).getText().toString());
        ViewFlipper flipper = s.view(R.id.flipper);
        // The two-entry note array yields two flipper children, in order.
        assertEquals(2, flipper.getChildCount());
        assertEquals("two", ((TextView) flipper.getChildAt(1)).getText().toString());
    }
}
