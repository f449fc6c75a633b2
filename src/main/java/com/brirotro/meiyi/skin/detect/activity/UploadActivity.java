/*
 * Shows the captured face photo while it is uploaded for skin analysis, then hands the result on
 * to a report screen. onCreate reads the photo path, camera side and face data from the intent,
 * draws the scaled photo with a face frame and a scan animation, and starts the upload through
 * SkinDetectSDK. The animation chain ends in a tip view whose steps switch which of four hexagon
 * crops of the photo is visible. The upload result arrives through showSkip, which either fires
 * the skip view's click handler to open ReportActivity or reports the error. An optional SDK
 * delegate can replace the loading view and veto both the upload and the move to the report.
 */
package com.brirotro.meiyi.skin.detect.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.Util.JsonUtils;
import com.brirotro.meiyi.skin.detect.weight.DetectTipView;
import com.brirotro.meiyi.skin.detect.weight.HexagonImageView;
import com.brirotro.meiyi.skin.detect.weight.NumGridView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.brirotro.meiyi.utils.DensityUtils;
import com.brirotro.meiyi.utils.ScreenUtils;
import com.brirotro.meiyi.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadActivity extends BaseActivity {
    private static final String TAG = "UploadActivity";


    private RelativeLayout rootView;


    private String filePath;
    private TextView tvSkip;
    private boolean isLoadingFinish = false;

    /**
     * The photo scaled to screen width, and mirrored for the front camera; every hexagon crop is
     * cut from this bitmap, so imgPoints are in its pixel space.
     */
    private Bitmap targetBitmap;

    private HexagonImageView[] hexagonImageViews;
    private ImageView ivPhoto;
    /**
     * Four crop centres, index-aligned with hexagonImageViews and filled in showLoading.
     */
    private Point[] imgPoints;

    private String imgUrl;
    /**
     * Raw JSON from the upload, set by showSkip only when its code is 0 and then read by the skip
     * click handler.
     */
    private String result;


    private int cameraFace;

    /**
     * Formats the error code and message separated by a tab, for the log in showSkip.
     */
    private static String errorTemplate = "error code:%d\terror msg:%s";
    /**
     * Half the side of each square hexagon crop, in pixels.
     */
    private int hexagonSide;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_detect_ac_upload);

        rootView = findViewById(R.id.rootView);
        tvSkip = findViewById(R.id.tvSkip);

        // Defaults to -1 when the extra is absent, which is not the front camera, so the photo is
        // then not mirrored.
        cameraFace = getIntent().getIntExtra("cameraFace", -1);


        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no delegate, or when the delegate accepts the result, the report URL is
                // built from the value under data in the result; if the delegate returns false,
                // the click does nothing.
                if (SkinDetectSDK.getDelegate() == null || SkinDetectSDK.getDelegate().analysisFinished(imgUrl, result)) {
                    String data = JsonUtils.getValue(result, "data");
                    String ticket = JsonUtils.getValue(data, "ticket");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("ticket", ticket);
                    final String url = SkinDetectSDK.sign(SkinDetectSDK.reportUrl, params);


                    Intent intent = new Intent(UploadActivity.this, ReportActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    finish();
                }
            }
        });


        // A delegate's own loading view replaces every child of the root view, centred.
        if (SkinDetectSDK.getDelegate() != null) {
            View loadingView = SkinDetectSDK.getDelegate().viewForAnalysing(this);
            if (loadingView != null) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                rootView.removeAllViews();
                rootView.addView(loadingView, layoutParams);
            }

        }

        filePath = getIntent().getStringExtra("imagePath");

        imgPoints = new Point[4];
        hexagonImageViews = new HexagonImageView[imgPoints.length];

        hexagonSide = DensityUtils.dip2px(this, 100 / 3f);

        // Must run after imgPoints, hexagonImageViews and hexagonSide are set, since showLoading
        // fills and uses all three.
        showLoading();
        upload();
    }

    private void upload() {
        // Defaults to 0 when the caller passed no flash flag.
        int openFlash = getIntent().getIntExtra("openFlash", 0);
        if (SkinDetectSDK.getDelegate() == null || SkinDetectSDK.getDelegate().uploadingImageWillBegin(filePath, cameraFace, openFlash)) {
            SkinDetectSDK.handleImageUploading(this, filePath, cameraFace, openFlash);
        }
    }

    private void showLoading() {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel, half of ARGB_8888, at the cost of alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        Matrix matrix = new Matrix();


        // Fits the photo to screen width: a 720 px wide photo on a 1080 px screen gives 1.5, and
        // height scales by the same factor.
        float scale = screenWidth * 1.0f / (bitmap.getWidth());

        // Front camera images are mirrored horizontally
        if (cameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.setScale(-scale, scale);
        } else {
            matrix.setScale(scale, scale);
        }


        // createBitmap can return the source itself when no transform is needed, so the original
        // is recycled only when a new bitmap was made.
        targetBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        if (bitmap != targetBitmap) {
            bitmap.recycle();//如果位图发生变化则回收原位图
        }

        Rect faceOutline = getIntent().getParcelableExtra("faceOutline");
        final ImageView scanFaceView = findViewById(R.id.scanFaceView);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scanFaceView.getLayoutParams();


        final ArrayList<Point> landmarks = getIntent().getParcelableArrayListExtra("landmarks");

        // The scan overlay is placed exactly over the face rectangle passed in the intent.
        params.width = faceOutline.width();
        params.height = faceOutline.height();
        params.topMargin = faceOutline.top;
        params.leftMargin = faceOutline.left;
        scanFaceView.setLayoutParams(params);

        //眼睛
        imgPoints[0] = new Point((landmarks.get(37).x + landmarks.get(38).x + landmarks.get(40).x + landmarks.get(41).x) / 4, (landmarks.get(37).y + landmarks.get(38).y + landmarks.get(40).y + landmarks.get(41).y) / 4 + hexagonSide);
        imgPoints[1] = new Point((landmarks.get(43).x + landmarks.get(44).x + landmarks.get(46).x + landmarks.get(47).x) / 4, (landmarks.get(43).y + landmarks.get(44).y + landmarks.get(46).y + landmarks.get(47).y) / 4 + hexagonSide);

        // Midpoint of two landmarks, lifted by a third of hexagonSide.
        imgPoints[3] = new Point((landmarks.get(8).x + landmarks.get(57).x) / 2, (landmarks.get(8).y + landmarks.get(57).y) / 2 - hexagonSide/3);

        // This is the Point object held in the landmarks list, so the clamping below changes that
        // list entry too.
        imgPoints[2] = landmarks.get(30);


        // Clamps each centre into [hexagonSide, size - hexagonSide] so the 2 * hexagonSide square
        // cut in changeRegionImage always lies inside targetBitmap.
        for (Point point : imgPoints) {
            point.x = Math.max(hexagonSide, Math.min(point.x, targetBitmap.getWidth() - hexagonSide));
            point.y = Math.max(hexagonSide, Math.min(point.y, targetBitmap.getHeight() - hexagonSide));
        }


        hexagonImageViews[0] = findViewById(R.id.hexagonViewFirst);
        hexagonImageViews[1] = findViewById(R.id.hexagonViewSecond);
        hexagonImageViews[2] = findViewById(R.id.hexagonViewThird);
        hexagonImageViews[3] = findViewById(R.id.hexagonViewForth);

        ivPhoto = findViewById(R.id.ivPhoto);
        ivPhoto.setImageBitmap(targetBitmap);


        final ImageView ivFaceRect = findViewById(R.id.ivFaceRect);
        final ShimmerFrameLayout shimmerLayout = findViewById(R.id.shimmerLayout);

        RelativeLayout.LayoutParams faceRectParams = (RelativeLayout.LayoutParams) ivFaceRect.getLayoutParams();
        int baseSide = DensityUtils.dip2px(this, 10);

        // Uses the narrower side gap minus baseSide, floored at 0: on a 1080 px screen with a face
        // from 200 to 900 and baseSide 30, min(200, 180) - 30 gives 150 on both sides.
        int margin = Math.max(0, Math.min(faceOutline.left, screenWidth - faceOutline.right) - baseSide);

        faceRectParams.leftMargin = margin;
        faceRectParams.rightMargin = margin;

        // Keeps the face's aspect ratio at the new width, e.g. an 800 by 700 face over 780 px
        // gives 800 * 780 / 700 = 891; the second bound leaves 180 dp below the frame.
        int showFaceHeight = faceOutline.height() * (screenWidth - margin * 2) / faceOutline.width();
        int maxFaceHeight = ScreenUtils.getScreenHeight(this) - (faceOutline.top - baseSide) - DensityUtils.dip2px(this, 180);
        faceRectParams.height = Math.min(showFaceHeight, maxFaceHeight);
        faceRectParams.topMargin = faceOutline.top - baseSide;
        ivFaceRect.setLayoutParams(faceRectParams);


        final Animation rectAnim = AnimationUtils.loadAnimation(this, R.anim.face_detect_scale_0_100_300);


        rectAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shimmerLayout.startShimmer();
                shimmerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // By now the frame has been laid out, so its getBottom is valid for
                        // placing the tip view under it.
                        final NumGridView numGridView = findViewById(R.id.numGridView);
                        final DetectTipView detectTipView = findViewById(R.id.vfDetectTip);


                        detectTipView.setChangeListener(new DetectTipView.ChangeListener() {
                            @Override
                            public void onChange(int index) {
                                // Reaching step 4 marks loading done and, if the skip view is
                                // visible, opens the report at once; index % 4 then shows the
                                // first crop again.
                                if (index == 4) {
                                    isLoadingFinish = true;
                                    if (tvSkip.getVisibility() == View.VISIBLE) {
                                        tvSkip.performClick();
                                    }
                                }
                                changeRegionImage(index % 4);
                            }
                        });

                        RelativeLayout.LayoutParams detectTipViewLayoutParams = (RelativeLayout.LayoutParams) detectTipView.getLayoutParams();
                        detectTipViewLayoutParams.topMargin = ivFaceRect.getBottom();
                        detectTipView.setLayoutParams(detectTipViewLayoutParams);

                        ivFaceRect.setVisibility(View.INVISIBLE);
                        scanFaceView.setVisibility(View.GONE);
                        detectTipView.setVisibility(View.VISIBLE);
                        numGridView.startAnim();
                        detectTipView.startAnim();
                    }
                }, 820L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Posting defers the animation until the frame's new layout params have been applied.
        ivFaceRect.post(new Runnable() {
            @Override
            public void run() {
                ivFaceRect.startAnimation(rectAnim);
            }
        });


    }

    /**
     * Shows only the hexagon at index and hides the rest; each crop is cut once, on first display,
     * and kept in its view afterwards.
     */
    private void changeRegionImage(int index) {

        for (int i = 0; i < hexagonImageViews.length; i++) {

            if (i == index) {
                hexagonImageViews[i].setVisibility(View.VISIBLE);
                if (hexagonImageViews[i].getDrawable() == null) {
                    Point point = imgPoints[index];
                    Bitmap bitmap = Bitmap.createBitmap(targetBitmap, point.x - hexagonSide, point.y - hexagonSide, hexagonSide * 2, hexagonSide * 2);
                    hexagonImageViews[index].setImageBitmap(bitmap);
                }
            } else {
                hexagonImageViews[i].setVisibility(View.GONE);
            }
        }

    }

    /**
     * Called with the upload outcome; an empty or missing code counts as 0, which is success.
     */
    public void showSkip(final String imgUrl, final String result) {
        String value = JsonUtils.getValue(result, "code");

        int code = !TextUtils.isEmpty(value) ? Integer.parseInt(value) : 0;

        if (code == 0) {
            this.imgUrl = imgUrl;
            this.result = result;
            // runOnUiThread lets this be called from any thread while the click handler still
            // touches views on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvSkip.performClick();
                }
            });
        } else {
            String msg = JsonUtils.getValue(result, "msg");
            // If a delegate exists and its analysisFinished returns false, the error is only
            // logged and the screen stays open. Otherwise the message is toasted, capture restarts
            // with the back camera and the activity closes.
            if (SkinDetectSDK.getDelegate() != null && !SkinDetectSDK.getDelegate().analysisFinished(imgUrl, result)) {
                Log.e(TAG, String.format(errorTemplate, code, msg));
            } else {
                ToastUtils.show(getApplication(), msg);
                SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
                finish();
            }
        }
    }


}
