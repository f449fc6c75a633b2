package com.brirotro.meiyi.skin.detect.Camera;

import static com.brirotro.meiyi.skin.detect.Detect.FlowBDevice.face;
import static com.brirotro.meiyi.skin.detect.Detect.FlowBDevice.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brirotro.meiyi.skin.detect.Detect.FlowBDevice;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.Util.mediapipe.CameraConfig;
import com.google.mediapipe.components.CameraHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Guidance of the back camera, fill light off, against stand-in camera frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraDetectActivityTest {
    private CameraDetectActivity camera;
    private File images;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SkinDetectSDK.init(app, "key-b", "secret-b");
        FlowBDevice.setUp(app);
        images = new File(app.getExternalFilesDir(null), "images");
        camera = Robolectric.buildActivity(CameraDetectActivity.class,
                new Intent(app, CameraDetectActivity.class).putExtra("cameraType", 1)).setup().get();
        ((CheckBox) camera.findViewById(R.id.tvFlash)).setChecked(false);
    }

    private void show(Bitmap scene, String tip) {
        FlowBDevice.scene = scene;
        TextView tv = ReflectionHelpers.getField(camera, "tvTakePhotoTip");
        runUntil(() -> tip.equals(tv.getText().toString()), 3000);
    }

    @Test
    public void sizePositionAndTurnsGuideThreeShots() {
        show(Bitmap.createBitmap(FlowBDevice.W, FlowBDevice.H, Bitmap.Config.ARGB_8888), CameraConfig.getOutsideText());
        assertEquals(CameraHelper.CameraFacing.BACK, FlowBDevice.openedFacing);
        show(face(0.3f, 0.3f, 0.7f, 0.7f, 0.43f, 0.57f, 0.5f), CameraConfig.getCloserText());
        show(face(0.05f, 0.02f, 0.95f, 0.98f, 0.38f, 0.62f, 0.5f), CameraConfig.getFartherText());
        show(face(0.35f, 0.15f, 0.95f, 0.85f, 0.53f, 0.77f, 0.65f), CameraConfig.getRightText());
        show(face(0.05f, 0.15f, 0.65f, 0.85f, 0.23f, 0.47f, 0.35f), CameraConfig.getLeftText());

        Bitmap frontal = face(0.2f, 0.15f, 0.8f, 0.85f, 0.38f, 0.62f, 0.5f);
        show(frontal, CameraConfig.getBeAboutToPhotographText());
        runUntil(() -> new File(images, "path-origin.jpg").exists(), 4000);
        show(frontal, CameraConfig.turnLeft);   // not turned: the prompt stays
        assertEquals(View.VISIBLE, camera.findViewById(R.id.turnRight).getVisibility());
        FlowBDevice.scene = face(0.35f, 0.15f, 0.95f, 0.85f, 0.52f, 0.68f, 0.65f);
        runUntil(() -> new File(images, "path-left.jpg").exists(), 6000);
        show(frontal, CameraConfig.turnRight);
        FlowBDevice.scene = face(0.05f, 0.15f, 0.65f, 0.85f, 0.32f, 0.48f, 0.35f);
        runUntil(() -> shadowOf(camera).peekNextStartedActivity() != null, 6000);

        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImagePreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("cameraType", -1));
        assertEquals(1, preview.getIntExtra("flashModel", -1));
        for (String path : preview.getStringArrayExtra("PATH")) {
            assertTrue(path, new File(path).exists());
        }
    }
}
