/*
 * Drives CameraDetectActivity with the back camera (cameraType 1) through its full guidance: size
 * and position prompts, three shots (frontal, turned left, turned right) and the start of
 * ImagePreview. FlowBDevice supplies the camera frames from whatever bitmap is in its scene field;
 * show() swaps that bitmap and waits until tvTakePhotoTip reads the expected prompt. Other tests
 * check four things: pausing releases the gyroscope listener and the face detector, and resuming
 * restores them with a single preview surface; a failed capture keeps the guidance going; a
 * missing permission is requested and later honoured; and CameraInput restarts after close.
 */
package com.brirotro.meiyi.skin.detect.Camera;

import static com.brirotro.meiyi.skin.detect.Detect.FlowBDevice.face;
import static com.brirotro.meiyi.skin.detect.Detect.FlowBDevice.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brirotro.meiyi.skin.detect.Detect.FlowBDevice;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.Util.mediapipe.CameraConfig;
import com.brirotro.meiyi.skin.detect.Util.mediapipe.CameraInput;
import com.google.mediapipe.components.CameraHelper;
import com.google.mediapipe.framework.TextureFrame;
import com.google.mediapipe.solutioncore.SolutionGlSurfaceView;
import com.google.mediapipe.solutions.facedetection.FaceDetection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Guidance of the back camera, fill light off, against stand-in camera frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraDetectActivityTest {
    private Application app;
    private SensorManager sensors;
    private ActivityController<CameraDetectActivity> controller;
    private CameraDetectActivity camera;
    private File images;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The SDK is initialised before FlowBDevice and the screen are set up.
        SkinDetectSDK.init(app, "key-b", "secret-b");
        FlowBDevice.setUp(app);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A gyroscope is added so the screen has one to listen to; the pause test checks that
        // listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        // Shots land here under fixed names such as path-origin.jpg and path-left.jpg.
        images = new File(app.getExternalFilesDir(null), "images");
        // cameraType 1 opens the back camera, as the first test asserts, and it is passed on to
        // the preview screen.
        controller = Robolectric.buildActivity(CameraDetectActivity.class,
                new Intent(app, CameraDetectActivity.class).putExtra("cameraType", 1)).setup();
        camera = controller.get();
        ((CheckBox) camera.findViewById(R.id.tvFlash)).setChecked(false);
    }

    private void show(Bitmap scene, String tip) {
        FlowBDevice.scene = scene;
        TextView tv = ReflectionHelpers.getField(camera, "tvTakePhotoTip");
        // Polls until the tip shows the given text, with 3000 as runUntil's limit.
        runUntil(() -> tip.equals(tv.getText().toString()), 3000);
    }

    @Test
    public void sizePositionAndTurnsGuideThreeShots() {
        // An empty frame has no face, so the outside prompt shows first.
        show(Bitmap.createBitmap(FlowBDevice.W, FlowBDevice.H, Bitmap.Config.ARGB_8888), CameraConfig.getOutsideText());
        assertEquals(CameraHelper.CameraFacing.BACK, FlowBDevice.openedFacing);
        show(face(0.3f, 0.3f, 0.7f, 0.7f, 0.43f, 0.57f, 0.5f), CameraConfig.getCloserText());
        show(face(0.05f, 0.02f, 0.95f, 0.98f, 0.38f, 0.62f, 0.5f), CameraConfig.getFartherText());
        show(face(0.35f, 0.15f, 0.95f, 0.85f, 0.53f, 0.77f, 0.65f), CameraConfig.getRightText());
        show(face(0.05f, 0.15f, 0.65f, 0.85f, 0.23f, 0.47f, 0.35f), CameraConfig.getLeftText());

        Bitmap frontal = face(0.2f, 0.15f, 0.8f, 0.85f, 0.38f, 0.62f, 0.5f);
        // The frontal face fits, so the about-to-photograph prompt shows and the first shot,
        // path-origin.jpg, follows.
        show(frontal, CameraConfig.getBeAboutToPhotographText());
        runUntil(() -> new File(images, "path-origin.jpg").exists(), 4000);
        show(frontal, CameraConfig.turnLeft);   // not turned: the prompt stays
        assertEquals(View.VISIBLE, camera.findViewById(R.id.turnRight).getVisibility());
        // Changing the scene to a turned face satisfies the left-turn prompt, and the second shot
        // is saved.
        FlowBDevice.scene = face(0.35f, 0.15f, 0.95f, 0.85f, 0.52f, 0.68f, 0.65f);
        runUntil(() -> new File(images, "path-left.jpg").exists(), 6000);
        show(frontal, CameraConfig.turnRight);
        // The right turn works the same way; after the third shot, the screen starts its next
        // activity.
        FlowBDevice.scene = face(0.05f, 0.15f, 0.65f, 0.85f, 0.32f, 0.48f, 0.35f);
        runUntil(() -> shadowOf(camera).peekNextStartedActivity() != null, 6000);

        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImagePreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("cameraType", -1));
        // flashModel reads 1 here, with the flash box unchecked in setUp.
        assertEquals(1, preview.getIntExtra("flashModel", -1));
        // Every path handed to the preview must exist on disk.
        for (String path : preview.getStringArrayExtra("PATH")) {
            assertTrue(path, new File(path).exists());
        }
    }

    @Test
    public void pauseReleasesCameraDetectorViewAndGyroscopeAndResumeStartsThemAgain() {
        Bitmap blank = Bitmap.createBitmap(FlowBDevice.W, FlowBDevice.H, Bitmap.Config.ARGB_8888);
        show(blank, CameraConfig.getOutsideText());
        FaceDetection detector = ReflectionHelpers.getField(camera, "faceDetection");
        // The running screen listens to the gyroscope.
        assertTrue(shadowOf(sensors).hasListener(camera));

        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(camera));
        // The detector's private closed flag shows that pause closed it.
        assertTrue("detector closed", ReflectionHelpers.<Boolean>getField(detector, "closed"));

        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(camera));
        ViewGroup preview = camera.findViewById(R.id.preview_display_layout);
        int surfaces = 0;
        // Exactly one SolutionGlSurfaceView after resume means the old surface was replaced rather
        // than left beside a new one.
        for (int i = 0; i < preview.getChildCount(); i++) {
            surfaces += preview.getChildAt(i) instanceof SolutionGlSurfaceView ? 1 : 0;
        }
        assertEquals(1, surfaces);
        // Guidance works again after the resume.
        show(face(0.3f, 0.3f, 0.7f, 0.7f, 0.43f, 0.57f, 0.5f), CameraConfig.getCloserText());
    }

    @Test
    public void failedCaptureLeavesTheGuidanceRunning() {
        show(Bitmap.createBitmap(FlowBDevice.W, FlowBDevice.H, Bitmap.Config.ARGB_8888), CameraConfig.getOutsideText());
        Bitmap frontal = face(0.2f, 0.15f, 0.8f, 0.85f, 0.38f, 0.62f, 0.5f);
        show(frontal, CameraConfig.getBeAboutToPhotographText());
        // the capture comes due while the camera, started again, has no picture yet
        FlowBDevice.scene = null;
        controller.pause().resume();
        // The failed capture shows as the error toast, and the screen keeps guiding rather than
        // closing.
        runUntil(() -> "出错了".equals(ShadowToast.getTextOfLatestToast()), 3000);
        FlowBDevice.scene = frontal;   // the shot is taken anew
        runUntil(() -> new File(images, "path-origin.jpg").exists(), 4000);
    }

    @Test
    public void withoutCameraPermissionTheScreenOpensAndItsCameraStartsOnceGranted() {
        // The screen from setUp is torn down so that a new one can start without the permission.
        controller.pause().stop().destroy();
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        controller = Robolectric.buildActivity(CameraDetectActivity.class,
                new Intent(app, CameraDetectActivity.class).putExtra("cameraType", 1)).setup();
        camera = controller.get();
        // Opening without the permission records a request for it.
        assertNotNull(shadowOf(camera).getLastRequestedPermission());

        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // After granting, replaying pause and resume lets the screen start its camera.
        controller.pause().resume();
        show(face(0.3f, 0.3f, 0.7f, 0.7f, 0.43f, 0.57f, 0.5f), CameraConfig.getCloserText());
    }

    @Test
    public void cameraInputStartsAgainAfterClose() {
        // A thread-safe list, since frames may be added from another thread while the test polls
        // it.
        List<TextureFrame> frames = new CopyOnWriteArrayList<>();
        CameraInput input = new CameraInput(camera);
        input.setNewFrameListener(frames::add);
        FlowBDevice.scene = Bitmap.createBitmap(FlowBDevice.W, FlowBDevice.H, Bitmap.Config.ARGB_8888);
        input.start(camera, null, CameraInput.CameraFacing.BACK, 0, 0, 1);
        runUntil(() -> !frames.isEmpty(), 1000);

        // After close, a second start on the same CameraInput delivers frames again.
        input.close();
        frames.clear();
        input.start(camera, null, CameraInput.CameraFacing.BACK, 0, 0, 1);
        runUntil(() -> !frames.isEmpty(), 1000);
    }
}
