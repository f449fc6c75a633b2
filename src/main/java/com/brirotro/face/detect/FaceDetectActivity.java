/*
 * Runs a camera screen that guides the user to fit one face inside an on-screen outline,
 * photographs it, and returns the saved photo to the caller. Preview frames go one at a time to a
 * background HandlerThread, where a landmark tracker finds the first face, maps its bounding box
 * into view pixels and compares it with the cover view's outline. The verdict is posted as a
 * message to FaceDetectHandler on the main thread, which updates tips, plays voice prompts and,
 * once the face fits, schedules the capture. A captured photo is shown for review; confirming it
 * saves a JPEG with the capture's EXIF data, checks it again with the platform FaceDetector, and
 * returns the path, the outline in photo pixels and the camera side. The flags mIsDetecting,
 * isTaking and takePhotoEnable are shared by the frame callback, the detect thread, the sensor
 * listener and the handler, and decide which of them may act.
 */
package com.brirotro.face.detect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.exifinterface.media.ExifInterface;

import com.brirotro.camera.face.detection.R;
import com.brirotro.face.detect.camera.ApplyPermissionView;
import com.brirotro.face.detect.camera.CameraGLSurfacePreview;
import com.brirotro.face.detect.camera.CameraInitCompleteCallBack;
import com.brirotro.face.detect.camera.TakePhotoCallBack;
import com.brirotro.meiyi.utils.DensityUtils;
import com.brirotro.face.detect.utils.FileUtils;
import com.brirotro.meiyi.utils.ScreenUtils;
import com.brirotro.meiyi.utils.ToastUtils;
import com.brirotro.face.detect.weight.FaceDetectCoverView;
import com.brirotro.face.detect.weight.ImageDialog;
import com.brirotro.face.detect.weight.Loading;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zeusees.tracking.Face;
import zeusees.tracking.FaceTracking;

public class FaceDetectActivity extends AppCompatActivity
        implements SensorEventListener, View.OnClickListener {

    private static final String TAG = "FaceDetectActivity";

    /**
     * Message codes: the first five are sent by faceDetect from the detect thread and each maps to
     * one tip method in FaceDetectHandler; MSG_TAKE_PHOTO is posted with a delay by faceFit, and
     * MSG_PLAYER_PAUSE by cameraStopPreview.
     */
    public static final int MSG_NO_FACE = 0x01; //未检测到人脸
    public static final int MSG_FACE_BIG = 0x02;  //人脸大于裁剪框
    public static final int MSG_FACE_SMALL = 0x03; //人脸小于裁剪框
    public static final int MSG_FACE_OUTSIDE = 0x04; //人脸超出裁剪框
    public static final int MSG_FACE_FIT = 0x05; //人脸适合
    public static final int MSG_TAKE_PHOTO = 0x06;//拍照
    public static final int MSG_PLAYER_PAUSE = 0x07;//暂停语音
    /**
     * While this dialog is showing, preview frames are skipped and detection is stopped;
     * dismissing it restarts detection only when no captured photo is under review.
     */
    private Dialog tipDialog;

    private ViewFlipper flipper;

    /**
     * Intent extra key for the camera facing; startCamera reads it and falls back to the front
     * camera.
     */
    public static String CAMERA_FACE = "cameraFace";

    /**
     * Request code for the camera permission request, matched again in onRequestPermissionsResult.
     */
    private int permissionCamera = 0x01;

    private CameraGLSurfacePreview cameraPreviewView;

    private Activity mContext;
    private View ivBack;
    private TextView tvTurn;
    private ImageView ivSure;
    private CheckBox tvFlash;
    private View linOption;
    private ViewGroup rootView;
    private CheckBox tvAudio;
    private View relPreview;
    private ImageView ivPreview;
    private TextView tvAccurateTip;
    private TextView tvTakePhotoTip;

    /**
     * Whether a rationale could be shown just before the request; onRequestPermissionsResult
     * compares it with the value after a denial to decide whether to open the app's settings page.
     */
    private boolean rationaleBeforeRequest = false;

    private FaceDetectCoverView skinDetectCoverView;

    /**
     * Outline of the crop frame in view pixels, refreshed from the cover view each time a face is
     * found.
     */
    private RectF mOutlineRectF = new RectF();
    /**
     * Tolerance in pixels (30dp, set in initView) by which the face box may pass any edge of the
     * outline before it counts as outside.
     */
    private int offset = 0;
    /**
     * Set when the face fits and cleared when a capture starts or the phone shakes; takePhoto does
     * nothing while it is false.
     */
    private boolean takePhotoEnable = false;
    private AudioPlayer mAudioPlayer;
    /**
     * True from the moment a frame is posted to the detect thread until faceDetect finishes, so
     * frames arriving meanwhile are dropped.
     */
    private boolean mIsDetecting = false;
    /**
     * True from faceFit until the photo arrives or a shake cancels it; while set, frames are not
     * analysed and the back and switch buttons do nothing.
     */
    private boolean isTaking = false;
    /**
     * Milliseconds after startFaceDetectTime during which frames are ignored, giving the user time
     * to adjust.
     */
    private int offsetFaceDetect = 1000;

    /**
     * Created while the activity is constructed on the main thread, so its messages run there even
     * when sent from the detect thread.
     */
    private FaceDetectHandler handler = new FaceDetectHandler(this);
    private long lastSensorTime = 0;


    /**
     * Started once in startCamera; detectHandler posts faceDetect calls onto its looper, and
     * onDestroy quits it.
     */
    private HandlerThread detectThread;
    private Handler detectHandler;

    /**
     * Created once after the first camera init, from a model file copied out of the assets.
     */
    private FaceTracking mMultiTrack106;
    /**
     * Reset whenever detection (re)starts; frames are ignored for offsetFaceDetect milliseconds
     * after it.
     */
    private long startFaceDetectTime;
    /**
     * Music stream volume saved by setVoice and written back by resetVoice.
     */
    private int originalVoice;
    private Loading loading;
    /**
     * Photo under review, or null when there is none; the confirm button only acts while it is
     * non-null.
     */
    private Bitmap photoBmp;
    private ExifInterface photoExif;

    public static final int REQUEST_CODE_FACE_DETECT = 0x1F01;

    /**
     * Last preview size read on the detect thread; its height is the upright frame's width.
     */
    private Camera.Size previewSize;
    /**
     * True until the first frame initializes the tracker; later frames only update it.
     */
    private boolean mInitTrack106 = true;

    private View permissionView;
    /**
     * Singleton that supplies every configurable text, colour and font size used here.
     */
    private FaceCameraManager faceCameraManager=FaceCameraManager.getInstance();

    /**
     * Launches the screen for a result with REQUEST_CODE_FACE_DETECT; cameraFace is one of the
     * Camera.CameraInfo facing constants, and a confirmed photo comes back as a RESULT_OK intent
     * with path, outline and source.
     */
    public static void start(Activity activity, int cameraFace) {
        Intent intent = new Intent(activity, FaceDetectActivity.class);
        intent.putExtra(CAMERA_FACE, cameraFace);
        activity.startActivityForResult(intent, REQUEST_CODE_FACE_DETECT);
    }

    /**
     * Linear-acceleration sensor, registered only while a voiced photo countdown is pending, to
     * cancel the photo if the phone moves.
     */
    private SensorManager sensorManager;
    private Sensor accelerateSensor;

    /**
     * initView runs before any view is used, and the detect thread is only created here because
     * startCamera is what starts it; the permission overlay must be added before initCustom, which
     * colours its button.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.face_detect_ac);

        mContext = this;

        initView();
        detectThread = new HandlerThread("face_detect");

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerateSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        // Without the permission an overlay covers the screen: its close button ends the activity
        // and its apply button asks for the permission.
        if (checkPermission(Manifest.permission.CAMERA)) {
            startCamera();
        } else {
            permissionView = new ApplyPermissionView(this);
            permissionView.setOnClickListener(this);
            rootView.addView(permissionView);

            permissionView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            permissionView.findViewById(R.id.tvApplyPermission).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rationaleBeforeRequest = ActivityCompat.shouldShowRequestPermissionRationale(FaceDetectActivity.this, Manifest.permission.CAMERA);
                    ActivityCompat.requestPermissions(FaceDetectActivity.this,
                            new String[]{Manifest.permission.CAMERA}, permissionCamera);
                }
            });
        }

        initCustom();

        mAudioPlayer = new AudioPlayer(mContext);

        ivBack.setOnClickListener(this);
        tvTurn.setOnClickListener(this);
        ivSure.setOnClickListener(this);
        tvFlash.setOnClickListener(this);
        tvAccurateTip.setOnClickListener(this);

        // Each configured tip becomes one page of the flipper, which noFace cycles through.
        String[] tips = faceCameraManager.getPhotographNoteTextArray();

        for (String tip : tips) {
            TextView textView=new TextView(FaceDetectActivity.this);
            textView.setText(tip);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(faceCameraManager.getAdjustFacePositionTextColor());
            textView.setTextSize(faceCameraManager.getAdjustFacePositionTextFont());
            flipper.addView(textView);
        }

        // Unchecking mutes the player; the tip methods also check tvAudio before playing a prompt.
        tvAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mAudioPlayer.setMute(!isChecked);
            }
        });
        // The flash setting is written straight to the open camera; tvFlash is only enabled by
        // cameraInitComplete when the back camera supports FLASH_MODE_ON.
        tvFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    Camera.Parameters parameters = cameraPreviewView.getCamera().getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    cameraPreviewView.getCamera().setParameters(parameters);
                } else {
                    Camera.Parameters parameters = cameraPreviewView.getCamera().getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    cameraPreviewView.getCamera().setParameters(parameters);
                }
            }
        });

        loading = new Loading(this);

        tipDialog = new ImageDialog.Builder(this)
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    // Showing the tip dialog stops detection and pauses any prompt.
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        if (cameraPreviewView != null) {
                            cameraPreviewView.stopFaceDetection();
                        }
                        mAudioPlayer.pause();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Detection resumes only on the live camera view, not while a captured
                        // photo is under review.
                        if (cameraPreviewView != null && relPreview.getVisibility() == View.GONE) {
                            cameraPreviewView.startFaceDetection();
                        }
                    }
                }).create();

        // Halves the music volume for the prompts; onDestroy restores it.
        setVoice();
    }

    /**
     * A status color of Color.WHITE (-1, the getter's default) leaves the status bar as it is. The
     * theme file is only read when the permission view is on screen, because it only colours that
     * view's button.
     */
    private void initCustom() {
        // setStatusBarColor needs API 21; the translucent flag is cleared and the system-bar flag
        // added so the colour is actually drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (faceCameraManager.getStatusColor() != Color.WHITE) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(faceCameraManager.getStatusColor());
            }
        }

        tvAccurateTip.setText(faceCameraManager.getTestExactText());
        tvAccurateTip.setTextColor(faceCameraManager.getTestExactTextColor());
        tvAccurateTip.setTextSize(faceCameraManager.getTestExactTextFont());

        tvFlash.setText(faceCameraManager.getFlashText());
        tvFlash.setTextColor(faceCameraManager.getFlashTextColor());
        tvFlash.setTextSize(faceCameraManager.getFlashTextFont());

        tvAudio.setText(faceCameraManager.getVoiceText());
        tvAudio.setTextColor(faceCameraManager.getVoiceTextColor());
        tvAudio.setTextSize(faceCameraManager.getVoiceTextFont());

        tvTurn.setText(faceCameraManager.getSwitchCameraText());
        tvTurn.setTextColor(faceCameraManager.getSwitchCameraTextColor());
        tvTurn.setTextSize(faceCameraManager.getSwitchCameraTextFont());

        tvTakePhotoTip.setTextColor(faceCameraManager.getAdjustFacePositionTextColor());
        tvTakePhotoTip.setTextSize(faceCameraManager.getAdjustFacePositionTextFont());

        // Only this icon stream is closed in finally; the theme stream is closed right after it is
        // read.
        InputStream is = null;
        try {
            is = FaceDetectActivity.this.getAssets().open("face_detect/icon_sure.png");

            Bitmap bitmap = BitmapFactory.decodeStream(is);
            ivSure.setImageBitmap(bitmap);

            if (permissionView!=null){
                InputStream themeIs = FaceDetectActivity.this.getAssets().open("face_detect/theme.json");
                // The buffer is sized by available() and filled by one read; the JSON must hold a
                // "color_permission" string that Color.parseColor accepts, such as "#RRGGBB".
                byte[] buffer = new byte[themeIs.available()];
                themeIs.read(buffer);
                themeIs.close();
                JSONObject jsonObject = new JSONObject(new String(buffer));
                int color=Color.parseColor(jsonObject.getString("color_permission"));
                Log.e(TAG, "initCustom: "+color );

                ((TextView)permissionView.findViewById(R.id.tvApplyPermission)).setTextColor(color);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "theme is error");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A grant removes the overlay and opens the camera; a denial opens settings only when the
     * rationale was unavailable both before and after, which on Android means the system will no
     * longer show the request dialog (a first plain denial turns it from false to true and so
     * stays here).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionCamera) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                rootView.removeView(permissionView);
                startCamera();
            } else {
                if (!rationaleBeforeRequest && !ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Covers coming back from the settings page after granting: the camera does not exist yet but
     * the permission is now held, so the overlay goes and the camera starts unless a photo is
     * under review.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraPreviewView == null && checkPermission(Manifest.permission.CAMERA)) {
            rootView.removeView(permissionView);
            if (relPreview.getVisibility() != View.VISIBLE) {
                startCamera();
            }
            mAudioPlayer.start();
        }
    }

    /**
     * Leaves review, stops the preview and the shake listener before the activity pauses.
     */
    @Override
    public void onPause() {
        cameraStopPreview();
        super.onPause();
    }

    /**
     * During review, back returns to the live camera like the back button instead of closing.
     */
    @Override
    public void onBackPressed() {
        if (relPreview.getVisibility() == View.VISIBLE) {
            ivBack.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Restores the volume, releases the player, ends the detect thread, frees the photo and
     * releases the camera, in that order.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        resetVoice();

        mAudioPlayer.release();
        detectThread.quit();
        if (photoBmp != null) {
            photoBmp.recycle();
            photoBmp = null;
        }

        if (cameraPreviewView != null) {
            cameraPreviewView.stopPreview();
            if (cameraPreviewView.getCamera() != null) {
                cameraPreviewView.getCamera().release();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // In review, the back button discards the photo reference, restores the camera controls
        // and restarts preview and detection, with the start delay counted again; otherwise it
        // closes the screen unless a photo is being taken.
        if (view == ivBack) {
            if (relPreview.getVisibility() == View.VISIBLE) {
                relPreview.setVisibility(View.GONE);
                linOption.setVisibility(View.VISIBLE);
                skinDetectCoverView.setVisibility(View.VISIBLE);
                photoBmp = null;
                startFaceDetectTime = System.currentTimeMillis();

                cameraPreviewView.startPreview();
                cameraPreviewView.startFaceDetection();

            } else {
                if (isTaking) {
                    return;
                }
                finish(); //退出该界面
            }
        } else if (view == tvTurn) {
            // Switching cameras is refused while a capture is pending.
            if (isTaking) {
                return;
            }
            cameraPreviewView.changeCamera(); //切换摄像头
        } else if (view == tvAccurateTip) {
            tipDialog.show();
        } else if (view == ivSure && photoBmp != null) {
            ivSure.setEnabled(false);
            loading.show();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Each photo gets a new millisecond-timestamp name under the app's private
                    // faceDetection folder.
                    final String path = getFilesDir().toString() + "/faceDetection/" + System.currentTimeMillis() + ".jpg";

                    saveBitmap2File(photoBmp, path);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // android.media.FaceDetector only accepts RGB_565 bitmaps, hence this config.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = Math.max(1, options.outWidth / 720);

                    Bitmap bitmap = BitmapFactory.decodeFile(path, options);

                    // The detector is asked for at most one face; faces[0] stays null when none is
                    // found.
                    final FaceDetector.Face[] faces = new FaceDetector.Face[1];
                    // A photo that could not be saved decodes to null and counts as no face.
                    if (bitmap != null) {
                        FaceDetector detector = new FaceDetector(bitmap.getWidth(),
                                bitmap.getHeight(), 1);
                        detector.findFaces(bitmap, faces);
                    }

                    FaceDetectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bitmapDetectFinish(faces, path);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * 图片人脸检测结束
     */
    private void bitmapDetectFinish(final FaceDetector.Face[] faces, String path) {
        // The loading view and the button are restored before either outcome.
        loading.dismiss();
        ivSure.setEnabled(true);
        // No face in the saved photo: a tip is shown and the back button's review branch returns
        // to the camera.
        if (faces[0] == null) {
            ToastUtils.show(mContext, R.string.face_detect_no_face_tip); //没检测出人脸 弹出提示
            ivBack.performClick();
        } else {
            // The result is sent only if the user is still reviewing the photo.
            if (relPreview.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent();
                intent.putExtra(Constant.PATH, path);

                // The outline is in view pixels, so it is scaled by photo width over view width
                // and clamped to the photo; for a 1080-wide photo in a 720-wide view, scale is 1.5
                // and an outline left of 100 becomes 150, with the same factor used vertically.
                float scale = photoBmp.getWidth() * 1.0f / cameraPreviewView.getWidth();

                RectF outline = skinDetectCoverView.getOutline();

                RectF faceOutline = new RectF(
                        Math.max(0, outline.left * scale),
                        Math.max(0, outline.top * scale),
                        Math.min(photoBmp.getWidth(), outline.right * scale),
                        Math.min(photoBmp.getHeight(), outline.bottom * scale)
                );
                intent.putExtra(Constant.FACE_OUTLINE, faceOutline);

                // Tells the caller which camera took the photo.
                intent.putExtra(Constant.PIC_SOURCE, cameraPreviewView.getCameraFace() == Camera.CameraInfo.CAMERA_FACING_FRONT
                        ? Constant.CAMERA_FRONT : Constant.CAMERA_BACK);

                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Any reading of 1 m/s² or more on one axis counts as shaking, e.g. x 0.3, y 1.2, z 0; it
     * clears isTaking and takePhotoEnable, so the pending MSG_TAKE_PHOTO hits takePhoto's restart
     * branch, and stops listening.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent == null) {
            return;
        }
        float sensitivity = 1.0f;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSensorTime > 100) {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            // Readings below the threshold on all three axes are ignored.
            if (Math.abs(x) < sensitivity && Math.abs(y) < sensitivity && Math.abs(z) < sensitivity) {
                return;
            }
            isTaking = false;
            takePhotoEnable = false;
            ToastUtils.show(mContext, R.string.face_detect_do_not_shake_phone);
            sensorManager.unregisterListener(this);
        }
    }

    private void initView() {
        // 30dp tolerance used by faceDetect for the outside-the-outline check.
        offset = DensityUtils.dip2px(mContext, 30);

        ivBack = findViewById(R.id.ivBack);
        tvTurn = findViewById(R.id.tvTurn);
        ivSure = findViewById(R.id.ivSure);
        tvFlash = findViewById(R.id.tvFlash);
        linOption = findViewById(R.id.linOption);

        flipper = findViewById(R.id.flipper);
        rootView = findViewById(R.id.rootView);
        tvAudio = findViewById(R.id.tvAudio);
        relPreview = findViewById(R.id.relPreview);
        ivPreview = findViewById(R.id.ivPreview);
        tvAccurateTip = findViewById(R.id.tvAccurateTip);
        tvTakePhotoTip = findViewById(R.id.tvTakePhotoTip);
        skinDetectCoverView = findViewById(R.id.skinDetectCoverView);
    }

    /**
     * Below API 23 permissions are granted at install; apps targeting below 23 use
     * PermissionChecker, which also consults app-ops, the rest ContextCompat.
     */
    private boolean checkPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //android 6.0以下默认有权限
            return true;
        }

        boolean hasPermission = true;

        int targetSdkVersion = getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion < Build.VERSION_CODES.M) {
            hasPermission =
                    PermissionChecker.checkSelfPermission(this, permission) ==
                            PermissionChecker.PERMISSION_GRANTED;
        } else {
            hasPermission = ContextCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return hasPermission;
    }

    /**
     * Must run at most once per activity, since a HandlerThread can only be started once; onResume
     * only calls it while cameraPreviewView is still null.
     */
    private void startCamera() {

        detectThread.start();
        detectHandler = new Handler(detectThread.getLooper());

        skinDetectCoverView.setVisibility(View.VISIBLE);

        cameraPreviewView = new CameraGLSurfacePreview(mContext);
        cameraPreviewView.setCameraInitCompleteCallBack(new CameraInitCompleteCallBack() {
            @Override
            public void cameraInitComplete() {
                //初始化闪光灯按钮
                if (cameraPreviewView.getCameraFace() == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    //后置
                    List<String> supportedFlashModes = cameraPreviewView.getCamera().getParameters().getSupportedFlashModes();
                    if (supportedFlashModes != null && !supportedFlashModes.isEmpty() && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        tvFlash.setEnabled(true);
                        Camera.Parameters parameters = cameraPreviewView.getCamera().getParameters();
                        if (tvFlash.isChecked()) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        } else {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                        parameters.setPreviewFormat(ImageFormat.NV21);
                        cameraPreviewView.getCamera().setParameters(parameters);
                    } else {
                        tvFlash.setEnabled(false);
                    }
                    cameraPreviewView.getCamera().enableShutterSound(true);
                } else {
                    //前置没有闪光灯
                    tvFlash.setEnabled(false);
                }

                // The tracking model is copied from the assets into the files directory and loaded
                // once, on the first camera init.
                if (mMultiTrack106 == null) {
                    String modelPath = getFilesDir() + Constant.FACE_MODEL;
                    FileUtils.copyFromAsset(mContext, "FaceTrackModel", modelPath);
                    mMultiTrack106 = new FaceTracking(modelPath);
                }
            }
        });

        // A screen at least 16:9 tall gets a 16:9 preview at full width, one at least 4:3 tall a
        // 4:3 preview, anything wider fills the screen; for 1080x2340, 2340*9 = 21060 ≥ 1080*16 =
        // 17280, so the preview is 1080x1920.
        if (ScreenUtils.getScreenHeight(mContext) * 9 >= ScreenUtils.getScreenWidth(mContext) * 16) {
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext),
                    ScreenUtils.getScreenWidth(mContext) * 16 / 9);
            cameraPreviewView.setLayoutParams(layoutParams);
            resetLayout();
        } else if (ScreenUtils.getScreenHeight(mContext) * 3 >= ScreenUtils.getScreenWidth(mContext) * 4) {
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext),
                    ScreenUtils.getScreenWidth(mContext) * 4 / 3);
            cameraPreviewView.setLayoutParams(layoutParams);
            resetLayout();
        } else {
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            cameraPreviewView.setLayoutParams(layoutParams);
        }

        //先调用setCameraFace 再addView
        int cameraFace = getIntent().getIntExtra(CAMERA_FACE, Camera.CameraInfo.CAMERA_FACING_FRONT);
        cameraPreviewView.setCameraFace(cameraFace);
        rootView.addView(cameraPreviewView, 0);

        // Frames are skipped while the tip dialog shows, a capture is pending, a photo is under
        // review, within the start delay, or while the previous frame is still being analysed.
        cameraPreviewView.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                //提示弹框显示时不需要识别人脸
                if (tipDialog.isShowing()) {
                    return;
                }
                //正在拍照不需要识别
                if (isTaking) {
                    return;
                }
                //预览照片时不需要识别
                if (relPreview.getVisibility() == View.VISIBLE) {
                    return;
                }
                //开始检测后1秒钟才开始检测人脸 用户调整人脸位置
                if (System.currentTimeMillis() - startFaceDetectTime < offsetFaceDetect) {
                    return;
                }
                //当前正在检测人脸
                if (mIsDetecting) {
                    return;
                }

                // Set before posting so later frames are dropped until faceDetect clears it.
                mIsDetecting = true;
                detectHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        faceDetect(data);
                    }
                });
            }
        });

        // Starts the delay before the first frame is analysed.
        startFaceDetectTime = System.currentTimeMillis();
    }

    /**
     * 重新设置布局
     */
    private void resetLayout() {
        RelativeLayout.LayoutParams optionParams = (RelativeLayout.LayoutParams) linOption.getLayoutParams();
        // The option bar takes the height left under the preview, at least 80dp; e.g. 2340 - 80
        // status - 1920 preview = 340 pixels.
        optionParams.height = Math.max(ScreenUtils.getScreenHeight(mContext) - ScreenUtils.getStatusHeight(mContext) - cameraPreviewView.getLayoutParams().height,
                DensityUtils.dip2px(mContext, 80));
        linOption.setLayoutParams(optionParams);

        FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) skinDetectCoverView.getLayoutParams();
        // The cover's bottom margin equals the bar height, so the outline sits over the preview
        // only.
        coverParams.bottomMargin = optionParams.height;
        skinDetectCoverView.setLayoutParams(coverParams);

        mOutlineRectF = skinDetectCoverView.getOutline();
        skinDetectCoverView.measure(skinDetectCoverView.getMeasuredWidthAndState(), View.MeasureSpec.makeMeasureSpec(coverParams.height, View.MeasureSpec.EXACTLY));
        // Posted so it runs after layout, when the outline is final: the tips are placed 15dp
        // below its bottom edge.
        skinDetectCoverView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) flipper.getLayoutParams();
                layoutParams.topMargin= (int) (skinDetectCoverView.getOutline().bottom+DensityUtils.dip2px(mContext,15));
                flipper.setLayoutParams(layoutParams);


                RelativeLayout.LayoutParams tipParams= (RelativeLayout.LayoutParams) tvTakePhotoTip.getLayoutParams();
                tipParams.topMargin=layoutParams.topMargin;
                tvTakePhotoTip.setLayoutParams(tipParams);
            }
        });
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // If a shake cleared isTaking, the pending capture becomes a restart of preview and
        // detection.
        if (!isTaking) {
            cameraPreviewView.startPreview();
            cameraPreviewView.startFaceDetection();
            return;
        }
        if (!takePhotoEnable) {
            return;
        }
        // Cleared before the capture so a second call cannot start another one.
        takePhotoEnable = false;

        sensorManager.unregisterListener(FaceDetectActivity.this);
        cameraPreviewView.takePhoto(new TakePhotoCallBack() {
            @Override
            public void getPhotoSuccess(Bitmap photoBitmap, ExifInterface exif) {
                // The preview stays stopped during review; the back button restarts it.
                cameraPreviewView.stopPreview();

                relPreview.setVisibility(View.VISIBLE);
                linOption.setVisibility(View.GONE);
                skinDetectCoverView.setVisibility(View.GONE);

                photoBmp = photoBitmap;
                photoExif = exif;
                ivPreview.setImageBitmap(photoBitmap);
                tvTakePhotoTip.setText("");

                String isoSpeedRatings = photoExif
                        .getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
                if (!TextUtils.isEmpty(isoSpeedRatings)) {
                    // ISO 大于 800 视为低光照
                    if (Integer.parseInt(isoSpeedRatings) > 800) { // 低光照
                        tvTakePhotoTip.setVisibility(View.VISIBLE);
                        tvTakePhotoTip.setText(faceCameraManager.getLittleLightText());
                    }
                }

                if (tvAudio.isChecked()) {
                    mAudioPlayer
                            .playAsset("face_detect_tip/check_picture.m4a");
                }

                // Clearing it here lets the back and switch buttons work again.
                isTaking = false;
            }
        });
    }

    /**
     * 设置声音为一半
     */
    private void setVoice() {
        // Integer halving: a maximum of 15 gives volume 7.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            originalVoice = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVoice = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVoice / 2, 0);
        }
    }

    /**
     * 还原声音
     */
    private void resetVoice() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVoice, 0);
        }
    }

    /**
     * 停止预览相机
     */
    private void cameraStopPreview() {
        // Leaving review first restarts the preview via the back button, which is then stopped
        // below.
        if (relPreview.getVisibility() == View.VISIBLE) {
            ivBack.performClick();
        }

        if (cameraPreviewView != null) {
            cameraPreviewView.stopPreview();
        }
        sensorManager.unregisterListener(this);
        // The player is paused 200 ms later through the main handler.
        handler.sendEmptyMessageDelayed(MSG_PLAYER_PAUSE, 200);
    }

    /**
     * 保存图片在本地
     */
    private void saveBitmap2File(Bitmap bitmap, String path) {
        // An existing file with that name is replaced and missing folders are created.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fout;
        try {
            fout = new FileOutputStream(file);
            // JPEG at quality 100, then the capture's EXIF is written into the closed file.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
                fout.flush();
            }
            fout.close();
            ExifUtils.saveExif(path, photoExif);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the detect thread for one posted frame, turns the tracker's first face into a
     * bounding box in view pixels and sends exactly one verdict message to the main handler, or
     * none when no preview size is known.
     */
    void faceDetect(final byte[] data) {
        // The preview callback sets this flag when it posts a frame and skips frames while it is
        // set, so at most one frame waits on the detect thread. The flag is cleared at the end even
        // when no preview size is available yet.
        if (cameraPreviewView.getPreviewSize() != null) {
            previewSize = cameraPreviewView.getPreviewSize();
            if (mInitTrack106) {
                mMultiTrack106.FaceTrackingInit(data, previewSize.height, previewSize.width);
                mInitTrack106 = !mInitTrack106;
            } else {
                mMultiTrack106.Update(data, previewSize.height, previewSize.width);
            }
            // An empty tracking list sends MSG_NO_FACE.
            List<Face> faces = mMultiTrack106.getTrackingInfo();
            if (faces.size() == 0) {
                handler.sendEmptyMessage(MSG_NO_FACE);
            } else {
                //获取裁剪框位置. 此处都可在子线程中执行
                mOutlineRectF = skinDetectCoverView.getOutline();
                //获取第一个人脸的关键点坐标

                Face face = faces.get(0);
                // Landmarks alternate x and y; the box starts at the first point and widens over
                // every pair to the min and max of each axis.
                int x1 = face.landmarks[0], x2 = face.landmarks[0], y1 = face.landmarks[1], y2 = face.landmarks[1];

                for (int i = 0; i < face.landmarks.length; i += 2) {
                    //计算人脸框bounding
                    if (x1 > face.landmarks[i]) {
                        x1 = face.landmarks[i];
                    }
                    if (x2 < face.landmarks[i]) {
                        x2 = face.landmarks[i];
                    }
                    if (y1 > face.landmarks[i + 1]) {
                        y1 = face.landmarks[i + 1];
                    }
                    if (y2 < face.landmarks[i + 1]) {
                        y2 = face.landmarks[i + 1];
                    }
                }
                // The landmarks are in pixels of the upright preview frame (previewSize.height
                // wide), the outline in pixels of the view that shows that frame.
                float scaleX = cameraPreviewView.getWidth() * 1.0f / previewSize.height;
                // For a 1280x720 preview shown in a 1080x1920 view, scaleX = 1080/720 = 1.5 and
                // scaleY = 1920/1280 = 1.5; a landmark x of 200 becomes 300, the compound
                // assignment truncating back to int.
                float scaleY = cameraPreviewView.getHeight() * 1.0f / previewSize.width;
                x1 *= scaleX;
                x2 *= scaleX;
                y1 *= scaleY;
                y2 *= scaleY;
                //人脸框宽度
                int width = x2 - x1;
                //小于0.8 提示靠近
                if (width < mOutlineRectF.width() * 0.8) {
                    handler.sendEmptyMessage(MSG_FACE_SMALL);
                } else if (width > mOutlineRectF.width() * 1.1) {
                    handler.sendEmptyMessage(MSG_FACE_BIG);
                } else if (x1 < mOutlineRectF.left - offset || x2 > mOutlineRectF.right + offset ||
                        y1 < mOutlineRectF.top - offset || y2 > mOutlineRectF.bottom + offset) {
                    //位置偏移超过30认为超出裁剪框
                    handler.sendEmptyMessage(MSG_FACE_OUTSIDE);
                } else {
                    //适合
                    handler.sendEmptyMessage(MSG_FACE_FIT);
                }
            }
        }
        // Clearing the flag lets the next frame be posted.
        mIsDetecting = false;
    }


    /**
     * 未检测到人脸
     */
    public void noFace() {
        // The flipper cycles through the configured tips while no face is seen.
        tvTakePhotoTip.setVisibility(View.INVISIBLE);
        flipper.setVisibility(View.VISIBLE);
        flipper.startFlipping();
        if (tvAudio.isChecked()) {
            mAudioPlayer.playAsset("face_detect_tip/align_face.m4a");
        }
    }

    /**
     * 人脸太大
     */
    public void faceBig() {
        // Each verdict replaces the flipper with one specific tip and, with voice on, its prompt.
        flipper.setVisibility(View.INVISIBLE);
        tvTakePhotoTip.setVisibility(View.VISIBLE);
        tvTakePhotoTip.setText(faceCameraManager.getFartherText());
        if (tvAudio.isChecked()) {
            mAudioPlayer
                    .playAsset("face_detect_tip/more_far.m4a");
        }
    }

    /**
     * 人脸太小
     */
    public void faceSmall() {
        flipper.setVisibility(View.INVISIBLE);
        tvTakePhotoTip.setVisibility(View.VISIBLE);
        tvTakePhotoTip.setText(faceCameraManager.getCloserText());
        if (tvAudio.isChecked()) {
            mAudioPlayer
                    .playAsset("face_detect_tip/more_near.m4a");
        }
    }

    /**
     * 人脸超出裁剪框
     */
    public void faceOutside() {
        flipper.setVisibility(View.INVISIBLE);
        tvTakePhotoTip.setVisibility(View.VISIBLE);
        tvTakePhotoTip.setText(faceCameraManager.getOutsideText());
        if (tvAudio.isChecked()) {
            mAudioPlayer
                    .playAsset("face_detect_tip/align_face.m4a");
        }
    }

    /**
     * 人脸位置合适
     */
    public void faceFit() {
        // Blocks further frame analysis and stops detection while the capture is pending.
        isTaking = true;

        cameraPreviewView.stopFaceDetection();

        tvTakePhotoTip.setText(faceCameraManager.getBeAboutToPhotographText());

        takePhotoEnable = true;
        // With voice on, the photo waits for the prompt: 1000 ms on the front camera, 2800 ms on
        // the back, with shake checking active meanwhile; with voice off it is taken at once, both
        // flags being already set.
        if (tvAudio.isChecked()) {
            sensorManager.registerListener(this, accelerateSensor, SensorManager.SENSOR_DELAY_NORMAL);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraPreviewView.getCameraFace()) {
                mAudioPlayer
                        .playAsset("face_detect_tip/come_soon_take_photo.m4a");
                handler.sendEmptyMessageDelayed(MSG_TAKE_PHOTO, 1000);
            } else {
                mAudioPlayer
                        .playAsset("face_detect_tip/come_soon_take_photo_close_eye.m4a");
                handler.sendEmptyMessageDelayed(MSG_TAKE_PHOTO, 2800);
            }
        } else {
            takePhoto();
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Dispatches each message code to one activity method on the main thread, holding the activity
     * weakly so pending delayed messages do not keep it alive.
     */
    private static class FaceDetectHandler extends Handler {
        private WeakReference<FaceDetectActivity> activity;

        public FaceDetectHandler(FaceDetectActivity activity) {
            this.activity = new WeakReference<FaceDetectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NO_FACE:
                    activity.get().noFace();
                    break;
                case MSG_FACE_BIG:
                    activity.get().faceBig();
                    break;
                case MSG_FACE_SMALL:
                    activity.get().faceSmall();
                    break;
                case MSG_FACE_OUTSIDE:
                    activity.get().faceOutside();
                    break;
                case MSG_FACE_FIT:
                    activity.get().faceFit();
                    break;
                case MSG_TAKE_PHOTO:
                    activity.get().takePhoto();
                    break;
                case MSG_PLAYER_PAUSE:
                    activity.get().mAudioPlayer.pause();
                    break;
            }
        }
    }
}
