/*
 * Shows the photo that SkinActivity just captured, lets the user confirm or retake it, and turns a
 * confirmed photo into the input for UploadActivity. When the view is set up or shown again,
 * showPreviewImage loads the bitmap, may play a spoken tip, and sets the low-light tip from the
 * EXIF ISO value. Confirming starts a worker thread that saves a JPEG (mirrored for the front
 * camera), shrinks the bitmap to 240 pixels wide and runs landmark detection. It then posts to the
 * UI thread, which toasts and retakes, or asks the SDK delegate and opens UploadActivity.
 */
package com.brirotro.meiyi.skin.detect.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirotro.meiyi.skin.detect.meiyi.DLibDetect;
import com.brirotro.meiyi.skin.detect.meiyi.DLibDetectBean;
import com.brirotro.meiyi.skin.detect.Detect.AudioPlayer;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.SkinDetectConfig;
import com.brirotro.meiyi.skin.detect.SkinDetectDelegate;
import com.brirotro.meiyi.skin.detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.activity.SkinActivity;
import com.brirotro.meiyi.skin.detect.activity.UploadActivity;
import com.brirotro.meiyi.utils.FileUtils;
import com.brirotro.meiyi.utils.ScreenUtils;
import com.brirotro.meiyi.utils.ToastUtils;

public class PreviewFragment extends Fragment implements View.OnClickListener {

    private ImageView ivSure;
    private ImageView ivCancel;
    private ImageView ivPreview;
    private TextView tvTakePhotoTip;
    /**
     * Created in onActivityCreated, stopped whenever the fragment is hidden, and released in
     * onDestroy.
     */
    private AudioPlayer mPlayer;
    /**
     * The context from onAttach, cast to SkinActivity by the confirm path and by showPreviewImage.
     */
    private Context mContext;
    /**
     * Set by a confirm tap and held until that tap's UI-thread step ends, whatever the step
     * decides.
     */
    private boolean isHandling = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A non-zero previewLayoutId from the config replaces the default layout; that layout must
        // still contain ivSure, ivCancel, ivPreview and tvTakePhotoTip, since they are used
        // without null checks.
        View view = inflater.inflate(SkinDetectSDK.getConfig().getPreviewLayoutId() == 0 ? R.layout.skin_detect_frag_preview : SkinDetectSDK.getConfig().getPreviewLayoutId(), container, false);
        ivSure = view.findViewById(R.id.ivSure);
        ivCancel = view.findViewById(R.id.ivCancel);
        ivPreview = view.findViewById(R.id.ivPreview);
        tvTakePhotoTip = view.findViewById(R.id.tvTakePhotoTip);

        ivSure.setOnClickListener(this);
        ivCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPlayer = new AudioPlayer(getContext(), false);
        if (getActivity() instanceof SkinActivity) {

            SkinActivity fragmentActivity = (SkinActivity) getActivity();

            tvTakePhotoTip.setText("");

            SkinDetectConfig config = SkinDetectSDK.getConfig();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTakePhotoTip.getLayoutParams();
            layoutParams.topMargin = fragmentActivity.getTipTop();
            tvTakePhotoTip.setLayoutParams(layoutParams);

            tvTakePhotoTip.setTextColor(config.getAdjustFacePositionTextColor());
            tvTakePhotoTip.setTextSize(config.getAdjustFacePositionTextFont());
            // This sets only the text; showPreviewImage decides whether the tip is visible.
            tvTakePhotoTip.setText(config.getLittleLightText());
        }

        showPreviewImage();


        //底部按钮避开导航栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            int navigationBarHeight = ScreenUtils.getNavigationBarHeight(getContext());
            if (navigationBarHeight != 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivSure.getLayoutParams();
                layoutParams.bottomMargin = layoutParams.bottomMargin + navigationBarHeight;
                ivSure.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Reloads the activity's current bitmap and tips when shown, and stops tip audio when hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            showPreviewImage();
        }

        if (hidden) {
            if (mPlayer != null) {
                mPlayer.stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivSure) {

            if (getActivity() instanceof SkinActivity) {
                // A second tap while the worker runs returns here, because the flag is cleared
                // only in the posted UI step.
                if (isHandling) {
                    return;
                }
                isHandling = true;


                // mContext is the activity this fragment was attached to, so this cast matches the
                // getActivity check above.
                final SkinActivity activity = (SkinActivity) mContext;

                final LoadingFragment loadingFragment = new LoadingFragment();
                loadingFragment.show(getFragmentManager(), "loading");

                //屏幕尺寸，用于将特征点坐标由缩小后图片的比例缩放到以屏幕坐标为基准的坐标
                final int screenWidth = ScreenUtils.getScreenWidth(mContext);
                new Thread() {
                    @Override
                    public void run() {

                        Bitmap bitmap = activity.getBitmap();
                        // Files go under filesDir/faceDetection and are named by the current time
                        // in milliseconds.
                        String captureImagePath = activity.getFilesDir().toString() + "/faceDetection/" + System.currentTimeMillis() + ".jpg";

                        Matrix matrix = new Matrix();
                        if (activity.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            //前置相机左右翻转
                            matrix.setScale(-1, 1);
                        }
                        // A scale of (-1, 1) mirrors the front-camera photo horizontally, while
                        // the identity matrix simply copies a back-camera photo; only the saved
                        // file is mirrored, and detection below uses the original bitmap.
                        FileUtils.saveBitmap2File(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), captureImagePath, activity.getExif());

                        //人脸检测前先将图片缩小
                        float ratio = 240.0f / bitmap.getWidth();
                        // factor reduces to 240 / screenWidth: on a 1080 px screen it is about
                        // 0.222, so scale(1 / factor) = 4.5 maps landmarks from the 240-wide image
                        // to screen width.
                        final float factor = 1.0f * bitmap.getWidth() * ratio / screenWidth; //等效比例

                        Matrix shrink = new Matrix();
                        shrink.setScale(ratio, ratio);
                        // ratio depends only on the width but applies to both axes, so a 3000x4000
                        // bitmap becomes 240x320.
                        Bitmap smallBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), shrink, true);

                        // A null result means no face was found; the small bitmap is recycled
                        // right after, because nothing below reads it.
                        final DLibDetectBean detectBean = DLibDetect.getBestFaceRegionLandmarks(smallBitmap);
                        smallBitmap.recycle();

                        // The activity, not getActivity(), which is null once the fragment has
                        // been detached while this thread ran.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The result is acted on only when the flow status is 1 and the
                                // fragment is still attached. Otherwise the loading dialog is left
                                // and only the tap guard is cleared.
                                if (SkinDetectSDK.getFlowStatus() == 1 && isAdded()) {
                                    // Also dismissed when the app is in the background, where its
                                    // state may have been saved, so it is gone when the user returns.
                                    if (loadingFragment.isAdded()) {
                                        loadingFragment.dismissAllowingStateLoss();
                                    }

                                    // With no face, the user sees a toast and goes back to the
                                    // camera through the cancel button's path.
                                    if (detectBean == null) {
                                        ToastUtils.show(getContext(), R.string.skin_detect_no_face_tip);
                                        ivCancel.performClick();
                                    } else {

                                        SkinDetectDelegate delegate = SkinDetectSDK.getDelegate();
                                        // With no delegate the flow always continues; with a
                                        // delegate, the return value of imageCaptured decides, and
                                        // false leaves the user on this screen.
                                        boolean jumpNextStep = delegate == null || delegate.imageCaptured(captureImagePath);
                                        if (jumpNextStep && mContext instanceof SkinActivity) {
                                            //跳转到UploadActivity
                                            detectBean.scale(1 / factor);

                                            // Navigation happens only while the fragment is
                                            // resumed; otherwise the result is dropped, and with
                                            // isHandling cleared the user can confirm again.
                                            if (PreviewFragment.this.isResumed()) {

                                                SkinActivity activity = (SkinActivity) mContext;

                                                // UploadActivity receives the saved image path, the
                                                // activity's outline, the landmark bounds, the
                                                // camera facing, the flash state and the scaled
                                                // landmarks.
                                                Intent intent = new Intent(activity, UploadActivity.class);
                                                intent.putExtra("imagePath", captureImagePath);
                                                intent.putExtra("outline", activity.getOutline());
                                                intent.putExtra("faceOutline", detectBean.getLandmarkRect());
                                                intent.putExtra("cameraFace", activity.getCameraFacing());
                                                intent.putExtra("openFlash", activity.getOpenFlash());
                                                intent.putParcelableArrayListExtra("landmarks", detectBean.getFaceLandmarks());
                                                startActivity(intent);
                                                // No transition animation is shown, and finishing
                                                // SkinActivity means that going back from
                                                // UploadActivity does not return here.
                                                getActivity().overridePendingTransition(0, 0);
                                                getActivity().finish();
                                            }
                                        }
                                    }
                                }
                                // Cleared on every path of this step, including when the status
                                // check above failed.
                                isHandling = false;
                            }
                        });
                    }
                }.start();
            }

        } else if (v == ivCancel) {
            // 点击取消，返回上一步，重新进入相机
            getActivity().onBackPressed();
        }
    }

    /**
     * Does nothing unless the host is a SkinActivity; otherwise it reads that activity's bitmap,
     * its need-play flag and its EXIF.
     */
    private void showPreviewImage() {

        if (getActivity() instanceof SkinActivity) {
            SkinActivity fragmentActivity = (SkinActivity) mContext;
            ivPreview.setImageBitmap(fragmentActivity.getBitmap());

            if (fragmentActivity.isNeedPlay()) {
                mPlayer.start();
                mPlayer.playAsset("face_detect_tip/check_picture.m4a");
            }

            String iso = fragmentActivity.getExif().getAttribute("ISOSpeedRatings");
            // Above ISO 800 the low-light tip is shown; it is hidden again for each new photo.
            tvTakePhotoTip.setVisibility(View.INVISIBLE);
            // An EXIF without ISOSpeedRatings leaves the tip hidden.
            if (!TextUtils.isEmpty(iso)) {
                int isoValue = Integer.parseInt(iso);
                if (isoValue > 800) {
                    tvTakePhotoTip.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
