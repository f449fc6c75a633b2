/*
 * Runs a camera screen that watches preview frames for a face, compares the face box with an
 * on-screen outline, and guides the user with text and audio tips until it captures a photo. Each
 * preview frame must pass the movement, capture, busy and 400 ms gates before it is posted to a
 * background HandlerThread, where dlib looks for a face. The result goes back as a message code to
 * a Handler built with the fragment, which updates the tips and, on a fit, triggers or schedules
 * the capture. A gyroscope listener withdraws the fit whenever the phone rotates. The captured
 * bitmap is cropped to the preview's aspect and handed to SkinActivity together with flash state,
 * outline and settings, and the activity then moves on to its preview.
 */
package com.brirotro.meiyi.skin.detect.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirotro.meiyi.skin.detect.meiyi.DLibDetect;
import com.brirotro.meiyi.skin.detect.meiyi.DLibDetectBean;
import com.brirotro.meiyi.skin.detect.Detect.AudioPlayer;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.SkinDetectConfig;
import com.brirotro.meiyi.skin.detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.activity.SkinActivity;
import com.brirotro.meiyi.skin.detect.camera.CameraConfig;
import com.brirotro.meiyi.skin.detect.camera.CameraView;
import com.brirotro.meiyi.skin.detect.weight.SkinDetectCoverView;
import com.brirotro.meiyi.utils.CoordUtils;
import com.brirotro.meiyi.utils.DensityUtils;
import androidx.exifinterface.media.ExifInterface;
import com.brirotro.meiyi.utils.LogUtils;
import com.brirotro.meiyi.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class CameraFragment extends Fragment implements View.OnClickListener {

  /**
   * Codes 1 to 5 are sent by faceDetect from the detection thread, MSG_TAKE_PHOTO is sent with a
   * delay by faceFit, and MSG_SET_FLASH is sent by the camera's createFinish callback;
   * FaceDetectHandler maps each code to one fragment method.
   */
  public static final int MSG_NO_FACE = 1;
  public static final int MSG_FACE_BIG = 2;
  public static final int MSG_FACE_SMALL = 3;
  public static final int MSG_FACE_OUTSIDE = 4;
  public static final int MSG_FACE_FIT = 5;
  public static final int MSG_TAKE_PHOTO = 6;
  public static final int MSG_SET_FLASH = 7;
  /**
   * Built with the no-argument Handler constructor, so it runs its messages on the looper of the
   * thread that constructs the fragment.
   */
  private FaceDetectHandler handler = new FaceDetectHandler(this);
  private View rootView;
  private ImageView ivBack;
  private TextView tvTurn;
  private CheckBox tvFlash;
  private ViewFlipper flipper;
  private TextView tvAccurateTip;
  private TextView tvTakePhotoTip;
  private SkinDetectCoverView skinDetectCoverView;
  private Camera mCamera;
  /**
   * Set to true only by faceFit. It is cleared by every other detection outcome and by movement,
   * and takePhoto consumes it.
   */
  private boolean takePhotoEnable = false;
  /**
   * Set by takePhoto and cleared once the result has been handed to SkinActivity. While it is set,
   * the preview callback and all the face* handlers return early.
   */
  private boolean isTaking = false;
  private AudioPlayer mAudioPlayer;
  private boolean mIsDetecting = false;
  /**
   * Pixel slack added around the outline in the outside test of faceDetect; it is set to 30 dp in
   * onActivityCreated.
   */
  private int offset = 0;
  private CheckBox tvAudio;
  /**
   * Minimum gap in milliseconds between two frames sent to detection.
   */
  private int minDetectTimeSpan = 400;
  private long lastDetectTime = 0;
  private boolean isFirstCreate = true;
  private CameraView cameraView;
  private TipFragment tipDialog;
  private SkinDetectConfig uiConfig = SkinDetectSDK.getConfig();
  private Matrix matrixPreview = new Matrix();
  private Bitmap bmpPreview;
  /**
   * Set in createFinish; dlibDetect uses its width and height to read the NV21 frame.
   */
  private Camera.Size previewSize;
  private Handler detectHandler;
  private HandlerThread detectThread;
  /**
   * Refreshed from the cover view at the start of each faceDetect run.
   */
  private Rect mOutlineRect;
  private int originalVoice = -1; // 原始音量, -1 while none is saved
  // 陀螺仪相关，判断手机是否移动
  private SensorManager sensorManager;
  private Sensor gyroscopeSensor;
  private SensorEventListener sensorEventListener;
  private long lastSensorTime;
  /**
   * Minimum gap in milliseconds between two gyroscope readings that are acted on.
   */
  private int minSensorTimeSpan = 400;
  /**
   * Starts true, so no frame is detected until the gyroscope has reported a still reading.
   */
  private boolean isMoving = true;
  /**
   * Built once in initView. It is shown for each moving reading and cancelled on pause or hide.
   */
  private Toast toast;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.skin_detect_frag_camera, container, false);
      // Once per root view: a cached root view already has its listeners and note texts.
      initView();
    }

    // Runs on every view creation, so the texts, colours and sizes from the config are reapplied
    // even to a cached root view.
    setCustomUI();

    return rootView;
  }


  /**
   * 设置自定义配置
   */
  private void setCustomUI() {
    tvAccurateTip.setText(uiConfig.getTestExactText());
    tvAccurateTip.setTextColor(uiConfig.getTestExactTextColor());
    tvAccurateTip.setTextSize(uiConfig.getTestExactTextFont());

    tvFlash.setText(uiConfig.getFlashText());
    tvFlash.setTextColor(uiConfig.getFlashTextColor());
    tvFlash.setTextSize(uiConfig.getFlashTextFont());

    tvAudio.setText(uiConfig.getVoiceText());
    tvAudio.setTextColor(uiConfig.getVoiceTextColor());
    tvAudio.setTextSize(uiConfig.getVoiceTextFont());

    tvTurn.setText(uiConfig.getSwitchCameraText());
    tvTurn.setTextColor(uiConfig.getSwitchCameraTextColor());
    tvTurn.setTextSize(uiConfig.getSwitchCameraTextFont());

    tvTakePhotoTip.setTextColor(uiConfig.getAdjustFacePositionTextColor());
    tvTakePhotoTip.setTextSize(uiConfig.getAdjustFacePositionTextFont());
  }


  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The bitmap left by an earlier capture is recycled, so a retake starts without a held photo.
    if (getActivity() instanceof SkinActivity) {
      // 重置照片
      SkinActivity activity = (SkinActivity) getActivity();
      if (activity.getBitmap() != null) {
        activity.getBitmap().recycle();
      }
    }

    // A second call on the same instance quits the thread of the first.
    if (detectThread != null) {
      detectThread.quit();
    }
    detectThread = new HandlerThread("skin_detect");
    detectThread.start();
    // faceDetect runs on this thread; the preview callback posts to it through detectHandler.
    detectHandler = new Handler(detectThread.getLooper());

    // 像素偏差
    offset = DensityUtils.dip2px(getContext(), 30);
    // Must follow initView, which creates the views it positions.
    measureSurface();


    // A missing key yields 0, which is Camera.CameraInfo.CAMERA_FACING_BACK.
    int cameraFacing = getArguments().getInt("cameraFacing");

    // 自定义参数
    CameraConfig config = new CameraConfig();
    config.cameraFace = cameraFacing;
    config.displayWidth = ScreenUtils.getScreenWidth(getContext());
    config.displayHeight = ScreenUtils.getScreenHeight(getContext());
    cameraView.initCamera(config);

    // Only the first creation passes true to AudioPlayer. Later creations of the same instance
    // pass false, and release the player they replace.
    if (mAudioPlayer != null) {
      mAudioPlayer.release();
    }
    mAudioPlayer = new AudioPlayer(getContext(), isFirstCreate);
    setVoice();
    if (isFirstCreate) {
      isFirstCreate = false;
    }


    // The listener below is only registered in onResume or onHiddenChanged, and only when a
    // gyroscope exists.
    sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

    if (sensorManager != null) {
      gyroscopeSensor = sensorManager
          .getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    // 实例化陀螺仪事件监听器
    sensorEventListener = new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent event) {
        // A reading that comes, say, 250 ms after the last one acted on is dropped; one at 420 ms
        // is checked and becomes the new reference time.
        if (System.currentTimeMillis() - lastSensorTime < minSensorTimeSpan) {
          return;
        }

        if (event == null || event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
          return;
        }

        lastSensorTime = System.currentTimeMillis();
        // 各轴的角速度（旋转速率）Xyz单位是 rad/s
        final float x = event.values[0];
        final float y = event.values[1];
        final float z = event.values[2];

        // Still means under 0.1 rad/s on all three axes: x=0.05, y=0.02, z=0.08 counts as still,
        // while x=0.12 counts as moving.
        if (Math.abs(x) < 0.1 && Math.abs(y) < 0.1 && Math.abs(z) < 0.1) {
          isMoving = false;
        } else {
          // Clearing takePhotoEnable makes any pending MSG_TAKE_PHOTO a no-op, because takePhoto
          // returns early. Capture waits for a new fit.
          isMoving = true;
          takePhotoEnable = false;
          toast.show();
        }
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {

      }
    };
  }

  @Override
  public void onResume() {
    super.onResume();
    // Camera and audio restart only when the fragment is visible, because onHiddenChanged(false)
    // restarts them otherwise; the gyroscope is registered in both cases.
    if (!isHidden()) {
      cameraView.onResume();
      mAudioPlayer.start();
      mAudioPlayer.playAsset("face_detect_tip/align_face.m4a");
    }

    if (gyroscopeSensor != null) {
      sensorManager.registerListener(sensorEventListener, gyroscopeSensor,
          SensorManager.SENSOR_DELAY_GAME);
    }

  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Hiding does the same work as onPause, and also resets the outline.
    if (hidden) {
      mAudioPlayer.stop();
      cameraView.onPause();
      skinDetectCoverView.notFit();
      // Drops queued face results and any pending capture. Runnables already waiting on the
      // detection thread are dropped on the next line.
      handler.removeCallbacksAndMessages(null);
      detectHandler.removeCallbacksAndMessages(null);
      if (gyroscopeSensor != null) {
        sensorManager.unregisterListener(sensorEventListener, gyroscopeSensor);
      }
      toast.cancel();
    } else {
      cameraView.onResume();
      mAudioPlayer.start();
      mAudioPlayer.playAsset("face_detect_tip/align_face.m4a");

      if (gyroscopeSensor != null) {
        sensorManager.registerListener(sensorEventListener, gyroscopeSensor,
            SensorManager.SENSOR_DELAY_GAME);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    mAudioPlayer.stop();
    cameraView.onPause();
    // Both queues are cleared; a faceDetect call that is already running still posts its result
    // afterwards.
    handler.removeCallbacksAndMessages(null);
    detectHandler.removeCallbacksAndMessages(null);

    if (gyroscopeSensor != null) {
      sensorManager.unregisterListener(sensorEventListener, gyroscopeSensor);
    }
    toast.cancel();
  }


  /**
   * 适应不同的屏幕尺寸
   */
  private void measureSurface() {
    skinDetectCoverView.post(new Runnable() {
      @Override
      public void run() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flipper
            .getLayoutParams();
        layoutParams.topMargin = skinDetectCoverView.getOutline().bottom + DensityUtils.dip2px(getContext(), 20);
        flipper.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams lpTip = (RelativeLayout.LayoutParams) tvTakePhotoTip
            .getLayoutParams();
        lpTip.topMargin = layoutParams.topMargin;
        tvTakePhotoTip.setLayoutParams(lpTip);

        // From API 21 on, a non-zero navigation bar height lifts the bottom option bar by that
        // height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          int navigationBarHeight = ScreenUtils.getNavigationBarHeight(getContext());
          if (navigationBarHeight != 0) {
            View linOption = rootView.findViewById(R.id.linOption);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) linOption
                .getLayoutParams();
            rlp.bottomMargin = navigationBarHeight;
            linOption.setLayoutParams(rlp);
          }
        }
      }
    });

  }

  @Override
  public void onDetach() {
    super.onDetach();
    mAudioPlayer.release();
    detectHandler.removeCallbacksAndMessages(null);
    handler.removeCallbacksAndMessages(null);
    detectThread.quit();

    resetVoice();
  }

  @Override
  public void onClick(View v) {
    if (v == tvTurn) {
      // 切换相机
      mAudioPlayer.stop();
      detectHandler.removeCallbacksAndMessages(null);
      cameraView.switchCamera();
      mAudioPlayer.start();
    } else if (v == ivBack) {
      getActivity().onBackPressed();
    } else if (v == tvAccurateTip) {
      // The dialog is built once. Its dismiss listener reinstalls the preview callback and
      // restarts audio, undoing the steps that follow show.
      if (tipDialog == null) {
        tipDialog = new TipFragment();
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            setPreviewCallback();
            mAudioPlayer.start();
          }
        });
      }
      // A dialog that is still attached is removed first, so show does not add it a second time.
      if (tipDialog.isAdded()) {
        getChildFragmentManager().beginTransaction().remove(tipDialog).commit();
      }
      tipDialog.show(getChildFragmentManager(), "tip");
      mAudioPlayer.stop();
      // Without a preview callback no frames reach detection while the tips are shown.
      mCamera.setPreviewCallback(null);
      handler.removeCallbacksAndMessages(null);
      detectHandler.removeCallbacksAndMessages(null);
    }
  }


  /**
   * 拍照
   */
  private void takePhoto() {
    // isTaking blocks re-entry until the takePhoto callback finishes. takePhotoEnable is consumed
    // here, so each fit allows only one capture.
    if (isTaking) {
      return;
    }
    if (!takePhotoEnable) {
      return;
    }
    isTaking = true;
    takePhotoEnable = false;
    cameraView.takePhoto();
  }


  /**
   * 初始化View
   */
  @SuppressLint("ShowToast")
  private void initView() {
    ivBack = rootView.findViewById(R.id.ivBack);
    tvTurn = rootView.findViewById(R.id.tvTurn);
    tvFlash = rootView.findViewById(R.id.tvFlash);
    tvAudio = rootView.findViewById(R.id.tvAudio);
    flipper = rootView.findViewById(R.id.flipper);
    cameraView = rootView.findViewById(R.id.surfaceView);
    tvAccurateTip = rootView.findViewById(R.id.tvAccurateTip);
    tvTakePhotoTip = rootView.findViewById(R.id.tvTakePhotoTip);
    skinDetectCoverView = rootView.findViewById(R.id.skinDetectCoverView);

    ivBack.setOnClickListener(this);
    tvTurn.setOnClickListener(this);
    tvAccurateTip.setOnClickListener(this);

    tvAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A checked audio box means sound is on, so mute is its inverse.
        mAudioPlayer.setMute(!isChecked);
      }
    });

    tvFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes the flash mode straight to the open camera; setFlash decides whether this box is
        // enabled.
        Camera.Parameters parameters = mCamera.getParameters();
        if (isChecked) {
          parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        } else {
          parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        mCamera.setParameters(parameters);
      }
    });


    // 设置不同的ui内容
    String[] stringArray = uiConfig.getPhotographNoteTextArray();
    // Each configured note becomes one centred TextView, and the flipper cycles through them while
    // no face is found.
    for (String msg : stringArray) {
      TextView textView = new TextView(getContext());
      textView.setText(msg);
      textView.setTextSize(15);
      textView.setGravity(Gravity.CENTER);
      textView.setTextColor(uiConfig.getAdjustFacePositionTextColor());
      textView.setTextSize(uiConfig.getAdjustFacePositionTextFont());
      textView
          .setShadowLayer(1, 0, DensityUtils.dip2px(getContext(), 1), Color.parseColor("#66000000"));
      flipper.addView(textView);
    }


    toast = Toast.makeText(getContext(), R.string.skin_detect_do_not_shake_phone, Toast.LENGTH_SHORT);

    // 初始化轮廓
    skinDetectCoverView
        .updateOutline(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
    skinDetectCoverView.requestLayout();

    // 相机回调
    cameraView.setCallBack(new CameraView.CameraCallBack() {
      @Override
      public void createFinish(Camera camera) {

        mCamera = camera;
        setPreviewCallback();


        previewSize = mCamera.getParameters().getPreviewSize();
        bmpPreview = Bitmap
            .createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888);
        handler.sendEmptyMessage(MSG_SET_FLASH);
      }

      @Override
      public void takePhoto(Bitmap bitmap, ExifInterface exif) {
        // A null bitmap ends the callback without changing isTaking.
        if (bitmap == null) {
          return;
        } else {
          if (getActivity() instanceof SkinActivity) {
            if (tipDialog != null) {
              // A tip dialog still attached is removed before moving to the preview.
              getChildFragmentManager().beginTransaction().remove(tipDialog).commit();
            }
            SkinActivity activity = (SkinActivity) getActivity();

            // 把bitmap裁剪和预览一致
            if (cameraView.getWidth() * bitmap.getHeight() > cameraView.getHeight() * bitmap
                .getWidth()) {
              int cropTop = bitmap.getHeight() - bitmap.getWidth() * cameraView.getHeight() / cameraView
                  .getWidth();
              Bitmap cropped = Bitmap.createBitmap(bitmap, 0, cropTop, bitmap.getWidth(), bitmap
                  .getHeight() - cropTop);
              bitmap.recycle();
              bitmap = cropped;
            } else if (cameraView.getWidth() * bitmap.getHeight() < cameraView.getHeight() * bitmap
                .getWidth()) {
              // For a 1080x2160 view and a 3000x4000 bitmap, the bitmap is wider in aspect, so
              // cropWidth = 4000*1080/2160 = 2000 and the left 2000 columns stay. Multiplying
              // before dividing keeps the integer result exact here.
              int cropWidth = bitmap.getHeight() * cameraView.getWidth() / cameraView.getHeight();
              Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, cropWidth, bitmap.getHeight());
              bitmap.recycle();
              bitmap = cropped;
            }

            // The activity now owns this bitmap; the next onActivityCreated of this fragment
            // recycles it.
            activity.setBitmap(bitmap);
            activity.setExif(exif);
            activity.setCameraFacing(cameraView.getCameraFace());

            // 闪光灯状态：0 其他模式，1 关闭或不支持，2 打开
            if (mCamera.getParameters().getSupportedFlashModes() == null) {
              activity.setOpenFlash(1);
            } else {
              String mode = mCamera.getParameters().getFlashMode();
              if (mode == null) {
                activity.setOpenFlash(1);
              } else {
                switch (mode) {
                  case Camera.Parameters.FLASH_MODE_OFF:
                    activity.setOpenFlash(1);
                    break;
                  case Camera.Parameters.FLASH_MODE_ON:
                    activity.setOpenFlash(2);
                    break;
                  default:
                    activity.setOpenFlash(0);
                    break;
                }
              }
            }

            // The outline, the audio choice and the tip's top position go with the photo, so the
            // preview can use the same layout.
            activity.setOutline(skinDetectCoverView.getOutline());
            activity.setPlayMusic(tvAudio.isChecked());
            activity.setTipTop(tvTakePhotoTip.getTop());
            activity.toPreview();
            // Only after the hand-off may detection and capture resume.
            isTaking = false;
          }
        }
      }
    });
  }

  /**
   * Replaces any earlier callback. Frames are skipped while the phone moves, while a capture runs,
   * while a detection is running, or within 400 ms of the last frame sent; the frame array is
   * captured by the posted runnable.
   */
  private void setPreviewCallback() {
    if (mCamera != null) {
      mCamera.setPreviewCallback(new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
          if (isMoving) {
            // 手机移动中
            return;
          }
          if (isTaking) {
            return;
          }
          if (mIsDetecting) {
            return;
          }
          // With lastDetectTime at 1000 ms, a frame at 1350 ms is skipped, and one at 1420 ms is
          // sent and becomes the new reference.
          if (System.currentTimeMillis() - lastDetectTime < minDetectTimeSpan) {
            return;
          }
          lastDetectTime = System.currentTimeMillis();

          detectHandler.post(new Runnable() {
            @Override
            public void run() {
              faceDetect(data);
            }
          });
        }
      });
    }
  }


  /**
   * 设置提示音量
   */
  private void setVoice() {
    // Saves the music volume if none is held, then sets it to half its maximum with integer
    // division, for example 15 gives 7.
    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      // Saved only while none is held, so a second call before resetVoice keeps the user's
      // volume, not the half volume set below.
      if (originalVoice < 0) {
        originalVoice = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      }
      int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
    }
  }


  /**
   * 恢复原来音量
   */
  private void resetVoice() {
    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      // After restoring, -1 marks that no volume is held, so the next setVoice saves a fresh one.
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVoice, 0);
      originalVoice = -1;
    }
  }

  /**
   * 未检测到人脸
   */
  public void noFace() {
    if (isTaking) {
      return;
    }
    handler.removeMessages(MSG_TAKE_PHOTO);
    takePhotoEnable = false;
    tvTakePhotoTip.setVisibility(View.INVISIBLE);
    flipper.setVisibility(View.VISIBLE);
    skinDetectCoverView.notFit();
    flipper.startFlipping();

    if (tvAudio.isChecked()) {
      mAudioPlayer.playAsset("face_detect_tip/align_face.m4a");
    }
  }

  /**
   * 人脸偏大
   */
  public void faceBig() {
    if (isTaking) {
      return;
    }
    takePhotoEnable = false;
    handler.removeMessages(MSG_TAKE_PHOTO);
    flipper.setVisibility(View.INVISIBLE);
    tvTakePhotoTip.setVisibility(View.VISIBLE);
    skinDetectCoverView.notFit();
    tvTakePhotoTip.setText(uiConfig.getFartherText());

    if (tvAudio.isChecked()) {
      mAudioPlayer.playAsset("face_detect_tip/more_far.m4a");
    }
  }


  /**
   * 人脸偏小
   */
  public void faceSmall() {
    if (isTaking) {
      return;
    }
    takePhotoEnable = false;
    handler.removeMessages(MSG_TAKE_PHOTO);
    flipper.setVisibility(View.INVISIBLE);
    tvTakePhotoTip.setVisibility(View.VISIBLE);

    skinDetectCoverView.notFit();
    tvTakePhotoTip.setText(uiConfig.getCloserText());
    if (tvAudio.isChecked()) {
      mAudioPlayer.playAsset("face_detect_tip/more_near.m4a");
    }

  }

  /**
   * 人脸与轮廓偏移过大
   */
  public void faceOutside() {
    if (isTaking) {
      return;
    }
    takePhotoEnable = false;
    handler.removeMessages(MSG_TAKE_PHOTO);
    flipper.setVisibility(View.INVISIBLE);
    tvTakePhotoTip.setVisibility(View.VISIBLE);

    skinDetectCoverView.notFit();
    tvTakePhotoTip.setText(uiConfig.getOutsideText());
    if (tvAudio.isChecked()) {
      mAudioPlayer.playAsset("face_detect_tip/align_face.m4a");
    }
  }


  /**
   * 人脸与轮廓重合
   */
  public void faceFit() {
    if (isTaking) {
      return;
    }
    skinDetectCoverView.fit();
    tvTakePhotoTip.setText(uiConfig.getBeAboutToPhotographText());
    takePhotoEnable = true;

    if (tvAudio.isChecked()) {
      if (Camera.CameraInfo.CAMERA_FACING_FRONT
          != cameraView.getCameraFace() && tvFlash.isChecked()) {
        mAudioPlayer.playAsset("face_detect_tip/come_soon_take_photo_close_eye.m4a");
        handler.sendEmptyMessageDelayed(MSG_TAKE_PHOTO, 2800);
      } else {
        mAudioPlayer.playAsset("face_detect_tip/come_soon_take_photo.m4a");
        handler.sendEmptyMessageDelayed(MSG_TAKE_PHOTO, 1000);
      }
    } else {
      takePhoto();
    }

  }

  /**
   * 判断是否支持闪光灯，并同步闪光灯模式
   */
  public void setFlash() {
    if (cameraView.getCameraFace() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      tvFlash.setEnabled(false);
    } else {
      List<String> supportedFlashModes = mCamera.getParameters().getSupportedFlashModes();
      if (supportedFlashModes != null && supportedFlashModes
          .contains(Camera.Parameters.FLASH_MODE_ON)) {
        tvFlash.setEnabled(true);

        Camera.Parameters parameters = mCamera.getParameters();
        if (tvFlash.isChecked()) {
          parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        } else {
          parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        mCamera.setParameters(parameters);
      }
    }
  }


  /**
   * 人脸检测，根据人脸与轮廓的位置关系发送对应消息
   */
  void faceDetect(byte[] data) {
    // Read by the preview callback, so frames arriving during this run are skipped.
    mIsDetecting = true;

    mOutlineRect = skinDetectCoverView.getOutline();

    long startTime = System.currentTimeMillis();

    Rect rect = dlibDetect(data);

    long endTime = System.currentTimeMillis();
    long detectTime = endTime - startTime;
    LogUtils.e("detectTime:" + detectTime);


    // A null rectangle means dlib found no face in the frame.
    if (rect == null) {
      handler.sendEmptyMessage(MSG_NO_FACE);
    } else {
      if (rect.width() < mOutlineRect.width() * 0.7) {
        handler.sendEmptyMessage(MSG_FACE_SMALL);
      } else if (rect.width() > mOutlineRect.width() * 1.4) {
        handler.sendEmptyMessage(MSG_FACE_BIG);
      } else if (rect.left < mOutlineRect.left * 1.1 - offset
          || rect.right > mOutlineRect.right * 1.1 + offset
          || rect.top < mOutlineRect.top * 1.1 - offset
          || rect.bottom > mOutlineRect.bottom * 1.1 + offset
          ) {
        handler.sendEmptyMessage(MSG_FACE_OUTSIDE);
      } else {
        handler.sendEmptyMessage(MSG_FACE_FIT);
      }
    }
    mIsDetecting = false;
  }


  /**
   * 使用dlib人脸检测
   */
  private Rect dlibDetect(byte[] data) {
    // 摄像头对应角度
    int rotation = cameraView.getCameraFace() == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
    DLibDetectBean[] detectBeans = DLibDetect
        .getFaceRectFromNV21(data, previewSize.width, previewSize.height, rotation);
    if (detectBeans != null && detectBeans.length > 0) {
      DLibDetectBean bean = detectBeans[0];
      Rect rect = new Rect(bean.getLeft(), bean.getTop(), bean.getRight(), bean.getBottom());
      return CoordUtils.faceRectTransFullScreen(cameraView.getTryCamera(), cameraView.getWidth(),
          cameraView.getHeight(), rect);
    } else {
      return null;
    }
  }


  /**
   * Holds the fragment weakly, so queued or delayed messages do not keep it reachable, and
   * forwards each known code to one fragment method.
   */
  private static class FaceDetectHandler extends Handler {
    private WeakReference<CameraFragment> fragment;

    public FaceDetectHandler(CameraFragment fragment) {
      this.fragment = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_NO_FACE:
          // 未检测到人脸
          fragment.get().noFace();
          break;
        case MSG_FACE_BIG:
          // 太近
          fragment.get().faceBig();
          break;
        case MSG_FACE_SMALL:
          // 太远
          fragment.get().faceSmall();
          break;
        case MSG_FACE_OUTSIDE:
          fragment.get().faceOutside();
          break;
        case MSG_FACE_FIT:
          fragment.get().faceFit();
          break;
        case MSG_TAKE_PHOTO:
          fragment.get().takePhoto();
          break;
        case MSG_SET_FLASH:
          fragment.get().setFlash();
          break;
      }
    }
  }


}
