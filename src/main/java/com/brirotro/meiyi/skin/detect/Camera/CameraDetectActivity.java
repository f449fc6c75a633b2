/*
 * Runs live MediaPipe face detection on the camera preview and coaches the user by text, voice and
 * arrow animations to take three photos: a frontal one, then one with the head turned each way,
 * before it opens ImagePreview with their paths. Each resume builds a FaceDetection, a CameraInput
 * that feeds it frames and a SolutionGlSurfaceView that draws its results, and each pause closes
 * them. Results are analysed at most once every 200 ms. faceDetect measures the first face against
 * the outline overlay's geometry and posts a message code to mHandler. getFaceType turns those
 * codes into prompts and a delayed MSG_TAKE_PHOTO, and the capture callback advances picIndex and
 * asks for the next turn. The fields isTaking, noOperate, picIndex and isMoving (set from the
 * gyroscope) gate that flow.
 */
package com.brirotro.meiyi.skin.detect.Camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.fragment.app.FragmentManager;

import com.google.mediapipe.formats.proto.DetectionProto;
import com.google.mediapipe.formats.proto.LocationDataProto;
import com.google.mediapipe.solutioncore.SolutionGlSurfaceView;
import com.google.mediapipe.solutions.facedetection.FaceDetection;
import com.google.mediapipe.solutions.facedetection.FaceDetectionOptions;
import com.google.mediapipe.solutions.facedetection.FaceDetectionResult;
import com.brirotro.meiyi.skin.detect.Detect.ActivityStackManager;
import com.brirotro.meiyi.skin.detect.Detect.AudioPlayer;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.Util.EquipmentUtil;
import com.brirotro.meiyi.skin.detect.Util.FileUtils;
import com.brirotro.meiyi.skin.detect.Util.mediapipe.CameraConfig;
import com.brirotro.meiyi.skin.detect.Util.mediapipe.CameraInput;
import com.brirotro.meiyi.skin.detect.Util.mediapipe.FaceDetectionResultGlRenderer;
import com.brirotro.meiyi.skin.detect.utils.BitmapUtils;

import java.io.IOException;

/**
 * Implements SensorEventListener so that gyroscope readings can set isMoving, which blocks a
 * scheduled capture while the phone is shaking.
 */
public class CameraDetectActivity extends AppCompatActivity implements SensorEventListener {
    private BitmapUtils bitmapUtils = new BitmapUtils();
    private static final String TAG = "MainActivity";
    private static String TAG_PERMISSION = "permission";
    private int cameraFacing;
    /**
     * One saved path per shot, indexed by picIndex (0 is the frontal shot). onImageSaved fills a
     * slot, and skinToPreview hands the whole array to ImagePreview under "PATH".
     */
    private String[] pathBox = {"", "", ""};
    /**
     * Passed to the AudioPlayer constructor and not changed anywhere in this class.
     */
    private boolean isFirstCreate = true;
    /**
     * While true, the camera-flip toggle is ignored. It is set when a fit queues a shot and when
     * takePicture starts, and cleared by any message getFaceType handles and by the capture
     * callbacks.
     */
    private boolean noOperate = false;
    private RelativeLayout relativeLayout;
    private SolutionGlSurfaceView<FaceDetectionResult> glSurfaceView;
    private CameraInput cameraInput;
    private FaceDetection faceDetection;
    private FragmentManager fm;
    /**
     * Outline overlay drawn over the preview; fit() and notFit() switch its look as the face
     * matches or misses the outline.
     */
    private OutlineView ivOutline;
    private TextView tvTakePhotoTip;
    /**
     * Detection results that arrive within this many milliseconds of the last analysed one are
     * still rendered but are not checked for position.
     */
    private int minDetectTimeSpan = 200; // 毫秒
    private long lastDetectTime = 0L;
    /**
     * While true, getFaceType drops every message. It is set during a capture, while the
     * explanation panel is open, and on MSG_NAVI, and it is cleared on resume and when a capture
     * finishes.
     */
    private boolean isTaking = false;
    private boolean takePhotoEnable = false;
    /**
     * Overwritten in onCreate from the "cameraType" extra, flipped by tvTurn, and forwarded to
     * ImagePreview.
     */
    private Integer cameraType = 1;// 0前置 1 后置  默认后置
    /**
     * Passed to CameraInput.start. It also picks the capture delay (2300 ms when 0, 900 ms when 1)
     * and decides whether settingLight does anything.
     */
    private Integer flashModel = 0;// 0开启补光 1关闭补光 默认开启补光
    /**
     * Which of the three shots is being taken next (0, 1 or 2). It is reset to 0 on every resume,
     * so returning here restarts the sequence.
     */
    private Integer picIndex = 0;
    /**
     * Time the first or second shot was saved. takePicture drops any shot requested less than 2000
     * ms later.
     */
    private long saveImgTime = 0L;
    private SensorManager sensorManager;
    private Sensor sensor;
    private long lastSensorTime;
    /**
     * onSensorChanged handles at most one gyroscope reading per this many milliseconds.
     */
    private int minSensorTimeSpan = 500; // 毫秒
    /**
     * Horizontal positions of keypoints 1 and 0 recorded at the frontal fit. The side shots
     * compare against them as a baseline.
     */
    private Float leftPosition = 0.0f;
    private Float rightPosition = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static handle to the current screen. onDestroy clears it only if it still points to this
        // object.
        instance = this;
        ActivityStackManager.getInstance().addActivity(this);
        // Keeps the back-camera default of 1 when the launching intent has no "cameraType" extra.
        cameraType = getIntent().getIntExtra("cameraType", cameraType);
        setContentView(R.layout.activity_camera_detect);
        //初始化陀螺仪
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // May be null on a device without a gyroscope; isMoving then keeps its initial false.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Created before setClickEvent because the toggle listeners post their re-enable tasks to
        // it.
        controlsHandler = new Handler();
        setClickEvent();
        fm = getSupportFragmentManager();
        // Created here so that onResume can start it and onPause can stop it.
        mAudioPlayer = new AudioPlayer(this, isFirstCreate);
        //测试模式不设置声音
        if (!SkinDetectSDK.getConfig().isTest()) {
            // setVoice saves the current media volume before lowering it to half. onDestroy
            // restores the saved value under the same test-mode check.
            setVoice();
        }
        // Views are bound with or without the camera permission: CameraInput asks for it at
        // resume, and the camera starts at the resume that follows the grant.
        // 绑定事件
        setBindEvent();
    }

    /**
     * Screen brightness read on each resume; settingLight restores the window to it after the fill
     * light.
     */
    private int brightValue;

    // 获取亮度
    private int getScreenBrightness() {
        // Settings.System.getInt returns 125 when the brightness setting is absent.
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /**
     * Binds the toolbar views and their listeners. This must run before onResume, which disables
     * tvTurn and tvFlash right away.
     */
    private void setClickEvent() {
        // 返回关闭按钮
        this.ivBack = findViewById(R.id.ivBackCamera);
        ivClose = findViewById(R.id.ivClose);
        tvTurn = findViewById(R.id.tvTurn);
        tvFlash = findViewById(R.id.tvFlash);
        tvAudio = findViewById(R.id.tvAudio);
        tvAccurateTip = findViewById(R.id.tvAccurateTip);
        // 返回事件
        ivBack.setOnClickListener((View v) -> {
            finish();
        });
        // 切换前后摄像头
        tvTurn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                // During a pending or running capture the flip is ignored, although the box's
                // checked state still changes.
                if (noOperate) {
                    return;
                }
                Log.d(TAG, "setTurnClickEvent: " + isChecked);
                // Flips between 0 and 1 on each handled toggle without reading isChecked.
                cameraType = cameraType == 0 ? 1 : 0;
                // Both toggles stay disabled for 500 ms so that a second tap cannot restart the
                // camera while it is still switching.
                this.tvTurn.setEnabled(false);
                this.tvFlash.setEnabled(false);
                Runnable showControlsTask = new Runnable() {
                    @Override
                    public void run() {
                        tvFlash.setEnabled(true);
                        tvTurn.setEnabled(true);
                        controlsHandler.removeCallbacks(this);
                    }
                };
                controlsHandler.postDelayed(showControlsTask, 500);
                // 重新开启相机
                startCamera();
            } catch (Exception e) {
                Log.d(TAG, "onClick: 翻转Error" + e);
            }
        });
        tvAccurateTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutExplain.setVisibility(View.VISIBLE);
                // Setting isTaking makes getFaceType drop every detection message, so no prompt or
                // capture happens while the panel covers the preview.
                isTaking = true;
                layoutExplain.bringToFront();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isTaking lets detection messages through again.
                isTaking=false;
                layoutExplain.setVisibility(View.INVISIBLE);
            }
        });
        // 语音是否启用
       tvAudio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecked means muted.
            mAudioPlayer.setMute(!isChecked);
        });
        // 闪光灯是否启用
        tvFlash.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checked means flashModel 0 (fill light on). The restart below hands the new mode to
            // CameraInput, and the toggles lock for 500 ms as with the flip.
            this.flashModel = isChecked ? 0 : 1;
            try {
                Log.d(TAG, "setFlashClickEvent: " + isChecked);
                startCamera();
                this.tvTurn.setEnabled(false);
                this.tvFlash.setEnabled(false);
                Runnable showControlsTask = new Runnable() {
                    @Override
                    public void run() {
                        tvFlash.setEnabled(true);
                        tvTurn.setEnabled(true);
                        controlsHandler.removeCallbacks(this);
                    }
                };
                controlsHandler.postDelayed(showControlsTask, 500);
            } catch (Exception e) {
                Log.d(TAG, "onClick: 翻转Error" + e);
            }
        });
    }
    private RelativeLayout relative_inner, relative_inner_top;
    private LinearLayout layoutExplain,layoutWhiteColor;
    private TextView tvAccurateTip;
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView turnRight;
    private ImageView turnLeft;
    CheckBox tvFlash;
    CheckBox tvTurn;
    private CheckBox tvAudio;

    /**
     * 绑定视图
     */
    private void setBindEvent() {
        // 绑定视图
        this.relativeLayout = findViewById(R.id.preview_display_layout);
        this.relative_inner = findViewById(R.id.relative_inner);
        relative_inner_top = findViewById(R.id.relative_inner_top);
        layoutExplain=findViewById(R.id.layoutExplain);
        layoutWhiteColor=findViewById(R.id.layoutWhiteColor);
        turnRight=findViewById(R.id.turnRight);
        turnLeft=findViewById(R.id.turnLeft);
    }
    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        // Checked first so that a newer screen that has already replaced instance is not cleared.
        if (instance == this) {
            instance = null;
        }
        // 恢复原始媒体音量
        if (!SkinDetectSDK.getConfig().isTest()) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, originalVoice, 0);
        }
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new resume starts again from the frontal shot. pathBox keeps the earlier paths until
        // they are overwritten.
        picIndex = 0;
        try {
            this.brightValue = getScreenBrightness(); // 获取亮度
        } catch (Exception e) {
            Log.d(TAG, "onResume: brightValue Error " + e);
        }
        // Cleared because MSG_NAVI or the explanation panel may have left it set before the pause.
        isTaking =false;
        // 陀螺仪启动
        if (null != sensorManager) {
            // Registered here and unregistered in onPause, so isMoving is only updated while the
            // screen is visible.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        //预防快速按
        this.tvTurn.setEnabled(false);
        this.tvFlash.setEnabled(false);
        Runnable showControlsTask = new Runnable() {
            @Override
            public void run() {
                controlsHandler.removeCallbacks(this::run);
                tvTurn.setEnabled(true);
                tvFlash.setEnabled(true);
            }
        };
        controlsHandler.postDelayed(showControlsTask, 300);
        // 启动语音插件
        mAudioPlayer.start();
        //初始化相机
        setupStreamingModePipeline();
        // Recomputes the outline geometry (heightRate, topRate) that faceDetect uses, and adds the
        // outline and tip views.
        setDefaultView();
        BitmapUtils.deleDir(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        mAudioPlayer.stop();
        // Stops gyroscope updates; isMoving keeps its last value until the next resume.
        sensorManager.unregisterListener(this);
        // The detector, camera input and surface view made by this resume are closed; the next
        // resume makes new ones.
        stopCurrentPipeline();
        relativeLayout.removeView(glSurfaceView);
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    private boolean isMoving = false;
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Throttle: at most one reading per 500 ms is looked at, and the rest are dropped before
        // any other check.
        if (System.currentTimeMillis() - lastSensorTime < minSensorTimeSpan) {
            return;
        }
        if (event == null || event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            // we only want sensor values if it's a TYPE_GYROSCOPE
            return;
        }
        lastSensorTime = System.currentTimeMillis();
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Gyroscope values are angular speeds in rad/s. The phone counts as still only if all
        // three axes are below 0.1. For example, x 0.05, y 0.12, z 0 counts as moving.
        if (Math.abs(x) < 0.1 && Math.abs(y) < 0.1 && Math.abs(z) < 0.1) {
            isMoving = false;
        } else {
            isMoving = true;
        }
    }

    private Intent intent;

    /**
     * Sends the three paths, the facing and the flash mode to ImagePreview. The pipeline is
     * stopped after the start so the camera is released. Any exception shows a toast and closes
     * this screen.
     */
    private void skinToPreview() {
        try {
            intent = new Intent(this, ImagePreview.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("PATH", pathBox);
            intent.putExtras(bundle);
            intent.putExtra("cameraType", cameraType);
            intent.putExtra("flashModel", flashModel);
            startActivity(intent);
            stopCurrentPipeline();
        } catch (Exception e) {
            FileUtils.ToastUtils.show(this, "出错了");
            finish();
        }

    }


    private void setupStreamingModePipeline() {
        try {
            // Initializes a new MediaPipe Face Detection solution instance. This assumes that the context is from an Activity.
            Log.d(TAG, "探测初始化");
            // Stream mode (static image mode off) lets MediaPipe track faces across frames. Model
            // 0 is MediaPipe's short-range face model.
            FaceDetectionOptions faceDetectionOptions = FaceDetectionOptions.builder().setStaticImageMode(false).setModelSelection(0).build();
            Log.d(TAG, "探测初始化OK");
            faceDetection = new FaceDetection(this, faceDetectionOptions);
            faceDetection.setErrorListener((message, e) -> Log.e(TAG, "MediaPipe Face Detection error:" + message));
            // 相机数据展示
            Log.d(TAG, "相机初始化");
            cameraInput = new CameraInput(this);
            // Every camera frame goes to the detector; results come back through the result
            // listener set below.
            cameraInput.setNewFrameListener(textureFrame -> faceDetection.send(textureFrame));
            Log.d(TAG, "相机初始化OK");
            // Initializes a new Gl surface view with a user-defined FaceDetectionResultGlRenderer.
            glSurfaceView =
                    new SolutionGlSurfaceView<>(
                            this, faceDetection.getGlContext(), faceDetection.getGlMajorVersion());
            glSurfaceView.setSolutionResultRenderer(new FaceDetectionResultGlRenderer());
            glSurfaceView.setRenderInputImage(true);
            Log.d(TAG, "glSurfaceView初始化OK");
            faceDetection.setResultListener(
                    faceDetectionResult -> {
                        // Every result is rendered, even the ones the throttle below skips for
                        // analysis.
                        glSurfaceView.setRenderData(faceDetectionResult);
                        glSurfaceView.requestRender();
                        // Analysis throttle: with results every 33 ms, roughly one in six or seven
                        // reaches faceDetect.
                        if (System.currentTimeMillis() - lastDetectTime < minDetectTimeSpan) {
                            return;
                        }
                        lastDetectTime = System.currentTimeMillis();
                        if (faceDetectionResult.multiFaceDetections().size() != 0) {
                            // Only the first detected face is judged; any other faces are ignored.
                            DetectionProto.Detection detection = faceDetectionResult.multiFaceDetections().get(0);
                            LocationDataProto.LocationData locationData = detection.getLocationData();
                            faceDetect(locationData);
                        } else {
                            // Prompts go through mHandler, so getFaceType runs on the handler's
                            // thread rather than inside this listener.
                            mHandler.sendEmptyMessage(CameraConfig.MSG_NO_FACE);
                        }
                        glSurfaceView.setRenderData(faceDetectionResult);
                    });
            // Updates the preview layout.相机开始
            this.glSurfaceView.post(
                    ()->{
                        this.startCamera();
                    }
            );
            this.relativeLayout.addView(this.glSurfaceView);
            this.glSurfaceView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // A failure here is only logged; the screen then has no preview and gets no detection
            // results.
            Log.d(TAG, "setupStreamingModePipeline: " + e);
        }
    }

    /**
     * Outline geometry as fractions of screen height. faceDetect compares heightRate with
     * MediaPipe's relative box height, which is a fraction of the image height.
     */
    private Float topRate = 0f;
    private Float heightRate = 0f;

    /**
     * Places the outline with side margins of width × 0.1 / 1.5 and a top margin of height × 0.15
     * / 1.5. The bitmap is decoded only for its aspect ratio, which turns the outline width into a
     * height. For example, on a 1080 × 2340 screen: sideW 72, sideTop 234, face width 936. A 0.8
     * aspect gives height 1170, so heightRate is 0.5 and topRate 0.1.
     */
    private void setDefaultView() {
        this.ivOutline = new OutlineView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        Log.d(TAG, "setDefaultView: deviceW: " + EquipmentUtil.getDeviceWidth(this));
        Log.d(TAG, "setDefaultView: deviceH: " + EquipmentUtil.getDeviceHeight(this));
        int sideW = (int) (EquipmentUtil.getDeviceWidth(this) * 0.1 / 1.5);
        Log.d(TAG, "setDefaultView: left " + sideW);
        int sideTop = (int) (EquipmentUtil.getDeviceHeight(this) * 0.15 / 1.5);
        Log.d(TAG, "setDefaultView: top " + sideTop);
        layoutParams.setMargins(sideW, sideTop, sideW, 0);
        this.ivOutline.setLayoutParams(layoutParams);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.mipmap.skin_detect_face_outline);
        Float tempRate = (float) (bm.getWidth()) / (bm.getHeight());
        Float faceWidth = EquipmentUtil.getDeviceWidth(this) - 2.0f * sideW;
        Float faceHeight = faceWidth / tempRate;
        this.heightRate = faceHeight / EquipmentUtil.getDeviceHeight(this);
        this.topRate = (float) sideTop / EquipmentUtil.getDeviceHeight(this);
        Log.d(TAG, "setDefaultView:tempRate " + tempRate + "faceWidth " + faceWidth + "faceHeight " + faceHeight + "heightRate " + this.heightRate + "topRate " + this.topRate);
        this.relativeLayout.addView(this.ivOutline);
        setTipView();
        // The control rows are brought above the outline and tip that were just added, so they
        // stay tappable.
        relative_inner_top.bringToFront();
        relative_inner.bringToFront();
    }

    /**
     * Creates a new centered white tip label 15% of the screen height above the bottom.
     * getFaceType shows, hides and rewrites it.
     */
    private void setTipView() {
        tvTakePhotoTip = new TextView(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tvTakePhotoTip.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        }
        tvTakePhotoTip.setTextSize(15);
        tvTakePhotoTip.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = (int) (EquipmentUtil.getDeviceHeight(this) * 0.15);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvTakePhotoTip.setLayoutParams(layoutParams);
        relativeLayout.addView(tvTakePhotoTip);
        tvTakePhotoTip.bringToFront();
    }

    /**
     * cameraType 0 maps to FRONT and anything else to BACK. A start failure is only logged.
     * setupStreamingModePipeline and both toggles call this.
     */
    private void startCamera() {
        Log.d(TAG, "startCamera: " + cameraType + "---" + flashModel);
        try {
            this.cameraInput.start(this, faceDetection.getGlContext(), this.cameraType == 0 ? CameraInput.CameraFacing.FRONT : CameraInput.CameraFacing.BACK, this.glSurfaceView.getWidth(), this.glSurfaceView.getHeight(), this.flashModel);
        } catch (Exception e) {
            Log.d(TAG, "startCamera:Error " + cameraType + "--" + e);
        }
    }

    /**
     * Maps picIndex 0 to "origin", 1 to "left" and anything else to "right". It passes the raw
     * capture path and the name "path-<name>.jpg" to BitmapUtils.getRightPath, whose return value
     * becomes the stored path.
     */
    private String pushImg(String path, int picIndex) throws IOException {
        String imgName = "";
        if (picIndex == 0) {
            imgName = "origin";
        } else if (picIndex == 1) {
            imgName = "left";
        } else {
            imgName = "right";
        }
        String picName = "path-" + imgName + ".jpg";
        return bitmapUtils.getRightPath(path, picName, this);
    }

    private AudioPlayer mAudioPlayer;
    Handler controlsHandler;

    /**
     * 设置窗口亮度
     *
     * @param brightness 亮度值 0~255
     */
    private void setWindowBrightness(int brightness) {
        try {
            // 获取当前Activity的Window
            Window window = getWindow();
            // 获取布局参数
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // 设置亮度，范围为0.0到1.0
            layoutParams.screenBrightness = brightness / 255.0f;
            // 应用新的布局参数
            window.setAttributes(layoutParams);
        } catch (Exception e) {
            Log.d(TAG, "setWindowBrightness: Error" + e);
        }
    }

    private void takePicture() {
        // One file per shot index under the app's external files directory, so a retried shot
        // overwrites its own file.
        final String path = this.getBaseContext().getExternalFilesDir(null) + "/faceDetection/" + ("face-" + this.picIndex + ".jpg");
        //  控制闪光灯和屏幕亮度
        if (cameraType == 0) {
            controlLight.sendEmptyMessage(0);
        }
        noOperate = true;
        // With flashModel 1, suppose shot 0 is saved at t and a fit arrives at t+500. Its
        // MSG_TAKE_PHOTO runs at t+1400, which is under 2000 ms, so that shot is dropped.
        if (this.saveImgTime != 0 && System.currentTimeMillis() - this.saveImgTime < 2000) {
            // The shot is dropped: face messages are taken again, so a later fit schedules it anew,
            // and the fill light turned on above is turned off.
            isTaking = false;
            if (cameraType == 0) {
                controlLight.sendEmptyMessage(1);
            }
            return;
        }
        // CameraInput saves the image to path and reports back through this callback.
        cameraInput.takePicture(getBaseContext(), path, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                noOperate = false;
                if (cameraType == 0 && flashModel == 0) {
                    controlLight.sendEmptyMessage(1);
                }
                try {
                    // Stored before picIndex advances, so the slot matches the shot just taken.
                    pathBox[picIndex] = pushImg(path, picIndex);
                    Log.d(TAG, "onImageSaved: " + pathBox[picIndex]);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The shot is not kept: picIndex stays, so the next fit takes it again.
                    isTaking = false;
                    return;
                }
                // Picks the next turn prompt. MSG_TURN_LEFT and MSG_TURN_RIGHT only act for specific
                // camera and picIndex pairs. The front camera therefore asks for a right turn and then a left
                // turn, and the back camera asks for left and then right.
                switch (picIndex) {
                    case 0:
                        picIndex++;
                        Log.d(TAG, "onImageSaved: 第一张图片");
                        // Starts the 2000 ms guard that takePicture checks for the next shot.
                        saveImgTime = System.currentTimeMillis();
                        if (cameraType == 0) {
                            mHandler.sendEmptyMessage(CameraConfig.MSG_TURN_RIGHT);
                        } else {
                            mHandler.sendEmptyMessage(CameraConfig.MSG_TURN_LEFT);
                        }
                        break;
                    case 1:
                        picIndex++;
                        Log.d(TAG, "onImageSaved: 第二张图片");
                        saveImgTime = System.currentTimeMillis();
                        if (cameraType == 1) {
                            mHandler.sendEmptyMessage(CameraConfig.MSG_TURN_RIGHT);
                        } else {
                            mHandler.sendEmptyMessage(CameraConfig.MSG_TURN_LEFT);
                        }
                        break;
                    // picIndex stays at 2, and MSG_NAVI leads to the preview screen.
                    case 2:
                        Log.d(TAG, "onImageSaved: 第三张图片");
                        mHandler.sendEmptyMessage(CameraConfig.MSG_NAVI);
                }
                // Clearing isTaking lets the turn prompt just posted, and later detection
                // messages, be handled.
                isTaking = false;
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                Log.d(TAG, "onError:  " + exception + " " + picIndex);
                FileUtils.ToastUtils.show(CameraDetectActivity.this, "出错了");
                // As in onImageSaved: the light goes back and face messages are taken again, so a
                // later fit takes this shot anew.
                noOperate = false;
                if (cameraType == 0) {
                    controlLight.sendEmptyMessage(1);
                }
                isTaking = false;
            }
        });
    }

    /**
     * The box and keypoint coordinates are fractions of the image (0–1). In MediaPipe's keypoint
     * order, index 2 is the nose tip and 0 and 1 are the eyes, so A is the nose and B and C are
     * the eyes.
     */
    private void faceDetect(LocationDataProto.LocationData locationData) {
        LocationDataProto.LocationData.RelativeBoundingBox relativeBoundingBox = locationData.getRelativeBoundingBox();
        LocationDataProto.LocationData.RelativeKeypoint relativeKeypointA = locationData.getRelativeKeypoints(2);
        LocationDataProto.LocationData.RelativeKeypoint relativeKeypointB = locationData.getRelativeKeypoints(1);
        LocationDataProto.LocationData.RelativeKeypoint relativeKeypointC = locationData.getRelativeKeypoints(0);
        Float aX = relativeKeypointA.getX();
        Float aY = relativeKeypointA.getY();
        Float bX = relativeKeypointB.getX();
        Float cX = relativeKeypointC.getX();
        Float height = relativeBoundingBox.getHeight();
        Float topY = relativeBoundingBox.getYmin();
        Log.d(TAG, "faceDetect: yyyy " + aY);
        Log.w(TAG, "faceDetect: height " + height + "heightRate: " + this.heightRate + "minY " + topY + "topRate " + this.topRate);
        if (picIndex == 0) {
            // Size check: heightRate - height must lie in (-0.1, 0.2), so the box height must be
            // between heightRate - 0.2 and heightRate + 0.1. With heightRate 0.53, a box height of
            // 0.33–0.63 passes. Below -0.1 the face is too big and MSG_FACE_BIG asks to move farther;
            // otherwise MSG_FACE_SMALL asks to move closer.
            if (-0.1f < (this.heightRate - height) && (this.heightRate - height) < 0.2f) {
                // Frontal centering: the nose must lie between 0.45 and 0.55. For example, 0.6
                // sends MSG_FACE_LEFT on the front camera and MSG_FACE_RIGHT on the back, because
                // the front preview is mirrored.
                if (0.45 < aX && aX < 0.55) {
                    // The eye positions of this fitting frame become the baseline that the side
                    // shots are measured against.
                    leftPosition = relativeKeypointB.getX();
                    rightPosition = relativeKeypointC.getX();
                    mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_FIT);
                } else {
                    ivOutline.notFit();
                    if (aX >= 0.55) {
                        mHandler.sendEmptyMessage(cameraType == 0 ? CameraConfig.MSG_FACE_LEFT : CameraConfig.MSG_FACE_RIGHT);
                    } else if (aX <= 0.45) {
                        mHandler.sendEmptyMessage(cameraType == 1 ? CameraConfig.MSG_FACE_LEFT : CameraConfig.MSG_FACE_RIGHT);
                    } else {
                        mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_FIT_MID);
                    }
                }
            } else {
                if ((this.heightRate - height) < -0.1f) {
                    mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_BIG);
                } else {
                    mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_SMALL);
                }
            }
        } else {
            // 侧脸判定阈值，取正脸时两关键点的横向间距
            Float deviation = (leftPosition - rightPosition) / 1.15F;
            if (picIndex == 1) {
                if (-0.1f < (this.heightRate - height) && (this.heightRate - height) < 0.2f) {
                    if (bX - cX < deviation) {
                        // Second shot: the nose must be between 0.45 and 0.75, and eye B must have
                        // moved past its frontal position.
                        if (0.45 < aX && aX < 0.75 && bX > leftPosition) {
                            mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_FIT);
                        } else {
                            // With the front camera, MSG_FACE_LEFT and MSG_FACE_RIGHT only cancel
                            // a pending shot and hide the tip (see getFaceType).
                            if (cameraType == 0) {
                                if (aX <= 0.5) {
                                    mHandler.sendEmptyMessage(cameraType == 1 ? CameraConfig.MSG_FACE_LEFT : CameraConfig.MSG_FACE_RIGHT);
                                } else {
                                    mHandler.sendEmptyMessage(cameraType == 0 ? CameraConfig.MSG_FACE_LEFT : CameraConfig.MSG_FACE_RIGHT);
                                }
                            } else {
                                // On the back camera, a nose between 0.3 and 0.8 that fails the
                                // fit sends nothing, so a shot queued by an earlier fit is not
                                // cancelled here.
                                if (aX < 0.3) {
                                    mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_LEFT);
                                }
                                if (aX > 0.8) {
                                    mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_RIGHT);
                                }
                            }
                        }
                    } else {
                        // The head has not turned far enough, so the same turn prompt sent after
                        // the frontal shot is repeated: MSG_TURN_RIGHT for the front camera,
                        // MSG_TURN_LEFT for the back.
                        ivOutline.notFit();
                        if (cameraType == 0) {
                            mHandler.sendEmptyMessage(CameraConfig.MSG_TURN_RIGHT);
                        } else {
                            mHandler.sendEmptyMessage(CameraConfig.MSG_TURN_LEFT);
                        }
                    }
                } else {
                    ivOutline.notFit();
                    if ((this.heightRate - height) < -0.1f) {
                        mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_BIG);
                    } else {
                        mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_SMALL);
                    }
                }
            } else {
                if (-0.1f < (this.heightRate - height) && (this.heightRate - height) < 0.2f) {
                    if (bX - cX < deviation) {
                        // Third shot: the nose must be between 0.3 and 0.55, and eye C must have
                        // moved to the left of its frontal position.
                        if (aX > 0.3 && aX < 0.55 && cX < rightPosition) {
                            mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_FIT);
                        } else {
                            if (cameraType == 0) {
                                if (aX >= 0.55) {
                                    mHandler.sendEmptyMessage(cameraType == 0 ? CameraConfig.MSG_FACE_LEFT : CameraConfig.MSG_FACE_RIGHT);
                                } else {
                                    mHandler.sendEmptyMessage(cameraType == 1 ? CameraConfig.MSG_FACE_LEFT : CameraConfig.MSG_FACE_RIGHT);
                                }
                            } else {
                                if (aX < 0.3) {
                                    mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_LEFT);
                                }
                                if (aX > 0.8) {
                                    mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_RIGHT);
                                }
                            }
                        }
                    } else {
                        ivOutline.notFit();
                        // The head has not turned far enough: the third-shot turn prompt is
                        // repeated, MSG_TURN_LEFT for the front camera and MSG_TURN_RIGHT for the
                        // back, matching the pairs getFaceType acts on.
                        if (cameraType == 0) {
                            mHandler.sendEmptyMessage(CameraConfig.MSG_TURN_LEFT);
                        } else {
                            mHandler.sendEmptyMessage(CameraConfig.MSG_TURN_RIGHT);
                        }
                    }
                } else {
                    // Same size check as the other shots: a face that is too big asks to move
                    // farther, anything else asks to move closer.
                    ivOutline.notFit();
                    if ((this.heightRate - height) < -0.1f) {
                        mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_BIG);
                    } else {
                        mHandler.sendEmptyMessage(CameraConfig.MSG_FACE_SMALL);
                    }
                }
            }
        }
    }

    /**
     * Handles every code posted to mHandler. Codes that report a misfit cancel any queued
     * MSG_TAKE_PHOTO, so a shot is only taken if the face still fits when the delay ends.
     */
    private void getFaceType(int type) {
        if (isTaking) {
            return;
        }
        // Any handled message clears noOperate, so the camera toggles work again. MSG_FACE_FIT sets
        // it back while a capture is pending.
        noOperate = false;
        switch (type) {
            // 未检测到人脸
            case CameraConfig.MSG_NO_FACE:
                // Removing MSG_TAKE_PHOTO cancels a capture that was scheduled by an earlier fit,
                // because the face no longer fits.
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                // The tip is shown again because the left/right cases hide it on the front camera.
                this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                ivOutline.notFit();
                this.tvTakePhotoTip.setText(CameraConfig.getOutsideText());
                mAudioPlayer.playAsset("face_detect_tip/no_face.mp3");
                break;
            case CameraConfig.MSG_FACE_BIG:
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                ivOutline.notFit();
                this.tvTakePhotoTip.setText(CameraConfig.getFartherText());
                mAudioPlayer.playAsset("face_detect_tip/more_far.mp3");
                break;
            case CameraConfig.MSG_FACE_SMALL:
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                ivOutline.notFit();
                this.tvTakePhotoTip.setText(CameraConfig.getCloserText());
                mAudioPlayer.playAsset("face_detect_tip/more_near.mp3");
                break;
            case CameraConfig.MSG_FACE_OUTSIDE:
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                ivOutline.notFit();
                this.tvTakePhotoTip.setText(CameraConfig.getOutsideText());
                break;
            case CameraConfig.MSG_FACE_FIT:
                ivOutline.fit();
                // The flash-on text is set without making the tip visible; the flash-off branch
                // below shows it explicitly.
                this.tvTakePhotoTip.setText(flashModel == 0 ? CameraConfig.getCloserTextFlash() : CameraConfig.getBeAboutToPhotographText());
                noOperate = true;
                if (flashModel == 0) {
                    mAudioPlayer.playAsset("face_detect_tip/come_soon_take_photo_flash.mp3");
                } else {
                    this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                    this.tvTakePhotoTip.setText(CameraConfig.getBeAboutToPhotographText());
                    mAudioPlayer.playAsset("face_detect_tip/come_soon_take_photo.mp3");
                }
                // Every fitting result queues another MSG_TAKE_PHOTO while the face stays fitted. The
                // first one to run sets isTaking, and getFaceType then drops the rest. The wait is
                // 2300 ms with the fill light on and 900 ms with it off.
                mHandler.sendEmptyMessageDelayed(CameraConfig.MSG_TAKE_PHOTO, flashModel == 0 ? 2300 : 900);
                break;
            case CameraConfig.MSG_TAKE_PHOTO:
                if (isTaking) {
                    return;
                }
                Log.d(TAG, "takephoto1");
                // 手机晃动时不拍照
                if (isMoving) {
                    mHandler.sendEmptyMessage(CameraConfig.MSG_MOVE_TIP);
                    return;
                }
                Log.d(TAG, "takephoto2");
                // Set before takePicture so that messages queued meanwhile, including other
                // MSG_TAKE_PHOTO copies, are dropped until the capture callback clears it.
                isTaking = true;
                this.tvFlash.setEnabled(false);
                this.tvTurn.setEnabled(false);

                // Any turn arrow still animating from the previous prompt is stopped and hidden so
                // it is not in view during the shot.
                turnRight.clearAnimation();
                turnLeft.clearAnimation();
                turnRight.setVisibility(View.INVISIBLE);
                turnLeft.setVisibility(View.INVISIBLE);
                // 采照
                takePicture();
                break;
            // With the back camera this shows a text and voice prompt. With the front camera it
            // only hides the tip, so on that camera centering is guided by the outline alone.
            case CameraConfig.MSG_FACE_LEFT:
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                ivOutline.notFit();
                if (cameraType == 1) {
                    this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                    this.tvTakePhotoTip.setText(CameraConfig.getLeftText());
                    mAudioPlayer.playAsset("face_detect_tip/more_right.mp3");
                } else {
                    this.tvTakePhotoTip.setVisibility(View.INVISIBLE);
                }
                break;
            case CameraConfig.MSG_FACE_RIGHT:
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                ivOutline.notFit();
                if (cameraType == 1) {
                    this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                    this.tvTakePhotoTip.setText(CameraConfig.getRightText());
                    mAudioPlayer.playAsset("face_detect_tip/more_left.mp3");
                } else {
                    this.tvTakePhotoTip.setVisibility(View.INVISIBLE);
                }
                break;
            case CameraConfig.MSG_FACE_TOP:
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                ivOutline.notFit();
                if (cameraType == 1) {
                    this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                    this.tvTakePhotoTip.setText(CameraConfig.getTopText());
                    mAudioPlayer.playAsset("face_detect_tip/mid_face.mp3");
                } else {
                    this.tvTakePhotoTip.setVisibility(View.INVISIBLE);
                }

                break;
            case CameraConfig.MSG_FACE_BOTTOM:
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                ivOutline.notFit();
                if (cameraType == 1) {
                    this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                    this.tvTakePhotoTip.setText(CameraConfig.getBottomText());
                    mAudioPlayer.playAsset("face_detect_tip/mid_face.mp3");
                } else {
                    this.tvTakePhotoTip.setVisibility(View.INVISIBLE);
                }
                break;
            // Cancels the pending shot again; isMoving is not cleared here, so capture stays
            // blocked until a still reading arrives.
            case CameraConfig.MSG_MOVE_TIP:
                FileUtils.ToastUtils.show(this, "拍照时请勿动摇手机");
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                ivOutline.notFit();
                break;
            // Acts only for the third shot on the front camera or the second on the back, where it
            // shows an arrow: turnRight on the back camera and turnLeft on the front. Otherwise it
            // only cancels a pending shot.
            case CameraConfig.MSG_TURN_LEFT:
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                Log.d(TAG, "getFaceType:  left " + cameraType + " " + picIndex);
                if ((cameraType == 0 && picIndex == 2) || (cameraType == 1 && picIndex == 1)) {
                    if(cameraType==1){
                        turnRight.setVisibility(View.VISIBLE);
                        turnRight.bringToFront();
                        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.face_detect_turn_right);
                        turnRight.startAnimation(animationSet);
                    }else{
                        turnLeft.setVisibility(View.VISIBLE);
                        AnimationSet animationSet2 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.face_detect_turn_left);
                        turnLeft.startAnimation(animationSet2);
                        turnLeft.bringToFront();
                    }
                       this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                        this.tvTakePhotoTip.setText(CameraConfig.turnLeft);
                        mAudioPlayer.playAsset("face_detect_tip/turn_left.mp3");
                            ivOutline.notFit();
                }
                break;
            // The mirror of MSG_TURN_LEFT: it acts for the second shot on the front camera or the
            // third on the back.
            case CameraConfig.MSG_TURN_RIGHT:
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                Log.d(TAG, "getFaceType:  right " + cameraType + " " + picIndex);
                if ((cameraType == 0 && picIndex == 1) || (cameraType == 1 && picIndex == 2)) {
                    if(cameraType==0){
                        turnRight.setVisibility(View.VISIBLE);
                        turnRight.bringToFront();
                        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.face_detect_turn_right);
                        turnRight.startAnimation(animationSet);
                    }else{
                        turnLeft.setVisibility(View.VISIBLE);
                        AnimationSet animationSet2 = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.face_detect_turn_left);
                        turnLeft.startAnimation(animationSet2);
                        turnLeft.bringToFront();
                    }
                    ivOutline.notFit();
                    this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                    this.tvTakePhotoTip.setText(CameraConfig.turnRight);
                    mAudioPlayer.playAsset("face_detect_tip/turn_right.mp3");
                }

                break;
            case CameraConfig.MSG_NAVI:
                // isTaking stops prompts and captures before leaving; onResume clears it when the
                // user comes back.
                isTaking = true;
                this.skinToPreview();
                break;
            // Falls through to default, which only breaks.
            case CameraConfig.MSG_FACE_FIT_MID:
                this.tvTakePhotoTip.setVisibility(View.VISIBLE);
                mHandler.removeMessages(CameraConfig.MSG_TAKE_PHOTO);
                ivOutline.notFit();
                this.tvTakePhotoTip.setText(CameraConfig.midText);
                mAudioPlayer.playAsset("face_detect_tip/more_center.mp3");
            default:
                break;
        }
    }

    /**
     * 关闭当前处理流程
     */
    private void stopCurrentPipeline() {
        if (this.cameraInput != null) {
            this.cameraInput.setNewFrameListener(null);
            this.cameraInput.close();
        }
        if (this.glSurfaceView != null) {
            this.glSurfaceView.setVisibility(View.GONE);
        }
        if (this.faceDetection != null) {
            this.faceDetection.close();
        }
        if (this.tvTakePhotoTip != null) {
            this.tvTakePhotoTip.setVisibility(View.GONE);
        }
    }

    /**
     * The media volume saved by setVoice; it stays 0 if setVoice did not run.
     */
    private int originalVoice;

    /**
     * A Handler built without a Looper binds to the thread creating the activity, so getFaceType
     * and its view updates run on that thread. message.what carries a CameraConfig code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            getFaceType(message.what);
        }
    };
    /**
     * Carries only the codes 0 (fill light on) and 1 (fill light off), which go to settingLight.
     */
    private Handler controlLight = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.d(TAG, " controlLight handleMessage: " + msg.what);
            settingLight(msg.what);
        }
    };

    /**
     * Does nothing when the fill light is disabled. Code 0 shows the white layer at full window
     * brightness; code 1 hides it and goes back to brightValue.
     */
    private void settingLight(int type) {
        if (flashModel == 1) {
            return;
        }
        switch (type) {
            case 0: {
                layoutWhiteColor.setVisibility(View.VISIBLE);
                layoutWhiteColor.bringToFront();
                setWindowBrightness(255);
            }
            break;
            case 1:
                //恢复屏幕亮度
                layoutWhiteColor.setVisibility(View.INVISIBLE);
                setWindowBrightness(this.brightValue);
                break;
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy, giving static access to the live screen.
     */
    public static CameraDetectActivity instance;

    /**
     * Sets media volume to half of the maximum with integer division, so a maximum of 15 gives 7.
     * Flag 0 changes it without showing the system volume panel.
     */
    private void setVoice() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            // 保存原始媒体音量
            this.originalVoice = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
        }
    }

}
