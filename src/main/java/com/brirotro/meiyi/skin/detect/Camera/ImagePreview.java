/*
 * Shows three photos (a center image from path[0] and side images from path[1] and path[2]) that
 * the user swipes between, then uploads them for analysis when the confirm button is tapped.
 * onCreate reads the PATH array and the camera settings from the launching intent. onResume builds
 * the bitmaps once through setImageData; with exactly three paths it rotates them, crops them to
 * the screen's aspect ratio and, for cameraType 0, mirrors the displayed copies before saving
 * files. Horizontal flings move between the three image views, and imageType tracks which one is
 * in front and which dot is highlighted. The confirm tap sets hasBeenClick, which also blocks the
 * back button, and then polls SkinDetectSDK every two seconds until the landmarks are ready or an
 * error code arrives.
 */
package com.brirotro.meiyi.skin.detect.Camera;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brirotro.meiyi.skin.detect.Detect.ActivityStackManager;
import com.brirotro.meiyi.skin.detect.Detect.LoadingDialog;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.Util.EquipmentUtil;
import com.brirotro.meiyi.skin.detect.Util.FileUtils;
import com.brirotro.meiyi.skin.detect.utils.AnimateActive;
import com.brirotro.meiyi.skin.detect.utils.BitmapUtils;

public class ImagePreview extends Activity implements GestureDetector.OnGestureListener {
    private static final String TAG = "ImagePreview";
    private ImageView imageView;
    private ImageView imageViewLeft;
    private ImageView imageViewRight;
    private ImageView ivSure;
    private ImageView ivBack;
    private ImageView point1, point2, point3;
    /**
     * Which view is in front: 0 is the center imageView, -1 is imageViewLeft (reached by a left
     * swipe) and 1 is imageViewRight (reached by a right swipe); the checks in onFling keep it
     * within -1..1.
     */
    private Integer imageType = 0;
    /**
     * Bitmaps shown by imageView, imageViewLeft and imageViewRight, assigned in setImageData; for
     * cameraType 0 these are the mirrored copies, not the ones saved for analysis.
     */
    private Bitmap adjustOrigin;
    private Bitmap adjustLeft;
    private Bitmap adjustRight;
    /**
     * Both default in onCreate (flash 1, camera 0) and are passed unchanged to the upload call and
     * to the delegate.
     */
    private Integer flashModel;
    private Integer cameraType;

    /**
     * Runs the first status poll, posted from the confirm listener; on success its pending
     * callbacks are removed before finish().
     */
    Handler handler = new Handler();
    private Intent intent;
    /**
     * Set by the first confirm tap so that repeat taps and the back button do nothing while an
     * upload is pending; it is reset only when the SDK returns an error code.
     */
    private Boolean hasBeenClick = false;
    private String[] path;
    private GestureDetector mGestureDetector;
    /**
     * Set at the start of setImageData, before any decoding, so images are built and saved at most
     * once per activity instance, even when that first attempt throws.
     */
    private Boolean imageDataLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the stack manager holds this activity only
        // while it exists.
        ActivityStackManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_preview);
        imageView = findViewById(R.id.facePreView);
        imageViewLeft = findViewById(R.id.facePreViewLeft);
        imageViewRight = findViewById(R.id.facePreViewRight);
        ivBack  = findViewById(R.id.ivBack);
        detector = new GestureDetector(this, this);
        intent = getIntent();
        // The array needs at least three entries; exactly three means raw captures to process,
        // while any other length takes the prepared-files branch, which also reads path[3].
        path = getIntent().getExtras().getStringArray("PATH");
        flashModel = intent.getIntExtra("flashModel", 1);
        cameraType = intent.getIntExtra("cameraType", 0);

        point1 = findViewById(R.id.ponit1);
        point2 = findViewById(R.id.ponit2);
        point3 = findViewById(R.id.ponit3);
        // Ignored once confirm has been tapped, so the activity is not closed during a pending
        // upload.
        ivBack.setOnClickListener((view)->{
            if(hasBeenClick){
                return;
            }
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but setImageData returns at once after its first call; any
        // exception from it is only logged, so the activity stays open.
        setPointColor();
        Log.d(TAG, "onResume: Imagepreview"+ imageDataLoaded);
        try {
            setImageData();
        } catch (Exception e) {
            Log.d(TAG, "onResume: " + e);
        }
        // Keeps the back button drawn above the image views.
        ivBack.bringToFront();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private void setPointColor() {
        // Dot mapping: center (0) lights point2, left view (-1) lights point3, and right view (1)
        // lights point1.
        if (imageType == 0) {
            point1.setImageResource(R.drawable.unchoosed);
            point2.setImageResource(R.drawable.choosed);
            point3.setImageResource(R.drawable.unchoosed);
        } else if (imageType == -1) {
            point1.setImageResource(R.drawable.unchoosed);
            point3.setImageResource(R.drawable.choosed);
            point2.setImageResource(R.drawable.unchoosed);
        } else {
            point2.setImageResource(R.drawable.unchoosed);
            point1.setImageResource(R.drawable.choosed);
            point3.setImageResource(R.drawable.unchoosed);
        }
    }


    /**
     * Requests subsampling by inSampleSize when decoding; the System.gc call asks for a collection
     * before another large image is decoded.
     */
    static BitmapFactory.Options getBitmapOption(int inSampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Returns a new horizontally flipped bitmap and leaves source as it is, so callers keep both.
     */
    private Bitmap toHorizontalMirror(Bitmap source) {
        Matrix m = new Matrix();
        m.postScale(-1, 1);   //镜像水平翻转
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    /**
     * Both side views start hidden and are shown only by setImageAnimate. All three views take the
     * screen width and a height that keeps the center image's aspect ratio.
     */
    private void setImageSource() {
        imageView.setImageBitmap(adjustOrigin);
        imageViewLeft.setImageBitmap(adjustLeft);
        imageViewRight.setImageBitmap(adjustRight);
        imageViewLeft.setVisibility(View.INVISIBLE);
        imageViewRight.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(imageView.getLayoutParams());
        Float imageWidth = (float) adjustOrigin.getWidth();
        Float imageHeight = (float) adjustOrigin.getHeight();
        params.width = EquipmentUtil.getScreenWidth();
        // Height = screenWidth / (w / h); for a 1080x1440 image on a 1080-pixel-wide screen this
        // is 1080 / 0.75 = 1440.
        params.height = (int) (EquipmentUtil.getScreenWidth() / (imageWidth / imageHeight));
        leftParams.width = EquipmentUtil.getScreenWidth();
        leftParams.height = (int) (EquipmentUtil.getScreenWidth() / (imageWidth / imageHeight));
        rightParams.width = EquipmentUtil.getScreenWidth();
        rightParams.height = (int) (EquipmentUtil.getScreenWidth() / (imageWidth / imageHeight));
        imageView.setLayoutParams(params);
        imageViewLeft.setLayoutParams(leftParams);
        imageViewRight.setLayoutParams(rightParams);
    }

    /**
     * Decodes the images, prepares and saves them, shows them, and attaches the confirm listener
     * that starts the upload and the status polling.
     */
    public void setImageData() {
        if(imageDataLoaded){
            return ;
        }
        Bitmap originBitmap, leftBitmap, rightBitmap, originCopy, newSmallBitmap;
        BitmapUtils bitmapUtils = new BitmapUtils();
        // Set before decoding, so a failure below is not retried on the next resume.
        imageDataLoaded = true;
        // Reads path[0] to path[2], so a shorter array throws here; onResume catches it.
        Log.d(TAG, "setImageData: " + path[0] + "  " + path[1] + "  " + path[2] + path.length);
        String[] realPath = {};
        String smallImagePath = "";
        if (path.length == 3) {
            originBitmap = bitmapUtils.compressImage(BitmapFactory.decodeFile(path[0])); // 图片文件路径
            leftBitmap = bitmapUtils.compressImage(BitmapFactory.decodeFile(path[1]));
            rightBitmap = bitmapUtils.compressImage(BitmapFactory.decodeFile(path[2]));
            // Second, subsampled decode of the center photo used for the small upload image; the
            // crops below divide their coordinates by 6 to match.
            Bitmap smallBitmap = bitmapUtils.compressImage(BitmapFactory.decodeFile(path[0], getBitmapOption(6)));
            Integer screenWidth = EquipmentUtil.getScreenWidth();
            Integer screenHeight = EquipmentUtil.getScreenHeight();
            // Only the center file's orientation is read, and the same rotation is applied to all
            // four bitmaps.
            int degree = BitmapUtils.readPictureDegree(path[0]);
            if (degree != 0) {
                Bitmap rotated = BitmapUtils.rotaingImageView(degree, originBitmap);    //展示图
                // originCopy gets its own rotation call rather than sharing the rotated reference,
                // and it is cropped and saved separately from adjustOrigin.
                originCopy = BitmapUtils.rotaingImageView(degree, originBitmap);
                smallBitmap = BitmapUtils.rotaingImageView(degree, smallBitmap);
                leftBitmap = BitmapUtils.rotaingImageView(degree, leftBitmap);
                rightBitmap = BitmapUtils.rotaingImageView(degree, rightBitmap);
                originBitmap = rotated;
            } else {
                originCopy = originBitmap;
            }
            int bitWidth = originBitmap.getWidth();
            int bitHeight = originBitmap.getHeight();

            // Compares the aspect ratios by cross-multiplying integers. true means the image is
            // taller than the screen, so height is cut; the else-if means it is wider, so width is
            // cut.
            if (screenWidth * bitHeight > screenHeight * bitWidth) {
                int cropTop = originBitmap.getHeight();  //要裁剪的高度起点
                // Example: screen 1080x1920 and image 1080x2400 give croppedHeight 1080*1920/1080
                // = 1920 and cropTop 2400 - 1920 = 480, so rows 480..2399 are kept.
                int croppedHeight = bitWidth * screenHeight / screenWidth;  //要裁剪的高度
                cropTop -= croppedHeight;   //要裁剪的起点
                // Equals croppedHeight, so the crop keeps the bottom part of the image and drops
                // the top.
                int scaleHeight = bitHeight - cropTop;

                adjustOrigin = Bitmap.createBitmap(originBitmap, 0, cropTop, bitWidth, scaleHeight);   //显示大图

                originCopy = Bitmap.createBitmap(originCopy, 0, cropTop, bitWidth, scaleHeight);
                leftBitmap = Bitmap.createBitmap(leftBitmap, 0, cropTop, bitWidth, scaleHeight);
                rightBitmap = Bitmap.createBitmap(rightBitmap, 0, cropTop, bitWidth, scaleHeight);
                // The same crop in the small bitmap's coordinates, each value divided by 6.
                newSmallBitmap = Bitmap.createBitmap(smallBitmap, 0, cropTop / 6, bitWidth / 6, scaleHeight / 6);  //显示小图
                // Only the cropped copies are used from here on.
                smallBitmap.recycle();
                originBitmap.recycle();
            } else if (screenWidth * bitHeight < screenHeight * bitWidth) {
                // Example: image 1920x1080 on screen 1080x1920 gives cropWidth 1080*1080/1920 =
                // 607 and start (1920 - 607)/2 = 656, a centered band.
                int cropWidth = bitHeight * screenWidth / screenHeight;
                int start = (bitWidth - cropWidth) / 2;
                Log.d(TAG, "setImageData:  " + start + "  " + cropWidth);
                adjustOrigin = Bitmap.createBitmap(originBitmap, start, 0, cropWidth, bitHeight);
                originCopy = Bitmap.createBitmap(originCopy, start, 0, cropWidth, bitHeight);
                leftBitmap = Bitmap.createBitmap(leftBitmap, start, 0, cropWidth, bitHeight);
                rightBitmap = Bitmap.createBitmap(rightBitmap, start, 0, cropWidth, bitHeight);
                newSmallBitmap = Bitmap.createBitmap(smallBitmap, start / 6, 0, cropWidth / 6, bitHeight / 6);
                smallBitmap.recycle();
                originBitmap.recycle();
            } else {
                // Aspect ratios already match, so no crop is made; these bitmaps are recycled
                // after saving, below.
                adjustOrigin = originBitmap;
                newSmallBitmap = smallBitmap;
            }

            // Only the displayed bitmaps are mirrored; leftBitmap, rightBitmap and originCopy are
            // saved unmirrored below.
            if (cameraType == 0) {
                adjustOrigin = toHorizontalMirror(adjustOrigin);
                newSmallBitmap = toHorizontalMirror(newSmallBitmap);
                adjustLeft = toHorizontalMirror(leftBitmap);
                adjustRight = toHorizontalMirror(rightBitmap);
            } else {
                adjustLeft = leftBitmap;
                adjustRight = rightBitmap;
            }
            // path-show.jpg holds the displayed center image and goes to AnimateActive;
            // path_easy.jpg is the small image uploaded on confirm.
            String shownPath = BitmapUtils.saveBitmap("path-show.jpg", adjustOrigin, ImagePreview.this);
            smallImagePath = BitmapUtils.saveBitmap("path_easy.jpg", newSmallBitmap, ImagePreview.this);

            // Same condition as the no-crop branch: smallBitmap is recycled only after its save,
            // since newSmallBitmap may be that same object.
            if (screenWidth * bitHeight == screenHeight * bitWidth) {
                smallBitmap.recycle();
                // originBitmap is still shown as adjustOrigin (unless mirrored) and saved below as
                // originCopy (unless rotated).
                if (originBitmap != adjustOrigin && originBitmap != originCopy) {
                    originBitmap.recycle();
                }
            }
            ivSure = findViewById(R.id.ivSure);
            // Replaces the launch intent; it is started only after a successful upload.
            intent = new Intent(ImagePreview.this, AnimateActive.class);
            intent.putExtra("path", shownPath);
            // The center file is always in the middle of realPath; the side files are ordered
            // left-first for cameraType 0 and right-first otherwise.
            if (cameraType == 0) {
                String leftpath = BitmapUtils.saveBitmap("path-left.jpg", leftBitmap, ImagePreview.this);
                String originPath = BitmapUtils.saveBitmap("path-origin.jpg", originCopy, ImagePreview.this);
                String rightpath = BitmapUtils.saveBitmap("path-right.jpg", rightBitmap, ImagePreview.this);
                realPath = new String[]{leftpath, originPath, rightpath};
            } else {
                String rightpath = BitmapUtils.saveBitmap("path-right.jpg", rightBitmap, ImagePreview.this);
                String originPath = BitmapUtils.saveBitmap("path-origin.jpg", originCopy, ImagePreview.this);
                String leftpath = BitmapUtils.saveBitmap("path-left.jpg", leftBitmap, ImagePreview.this);
                realPath = new String[]{rightpath, originPath, leftpath};
            }

        } else {
            // In this branch realPath stays empty, so the delegate receives an empty array. The
            // prepared center image path[0] is the one the analysis screen shows.
            smallImagePath = path[3];
            ivSure = findViewById(R.id.ivSure);
            intent = new Intent(ImagePreview.this, AnimateActive.class);
            intent.putExtra("path", path[0]);
            Log.d(TAG, "setImageData: " + path[0] + " " + path[1] + " " + path[2]);
            Log.d(TAG, "setImageData: ---------------------" + FileUtils.fileIsExist(path[0]));
            try {
                adjustOrigin = BitmapFactory.decodeFile(path[0]);
                adjustLeft = BitmapFactory.decodeFile(path[1]);
                adjustRight = BitmapFactory.decodeFile(path[2]);
            } catch (Exception e) {
                Log.d(TAG, "setImageData: Eror" + e);
            }
        }

        Log.d(TAG, "setImageData: " + adjustOrigin.getWidth());
        // Must run after adjustOrigin is set, since the view heights derive from its size.
        setImageSource();

        // Effectively final copies for use inside the anonymous listener and runnable.
        String finalSmallImagePath = smallImagePath;
        String[] finalRealPath = realPath;
        ivSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Log.d(TAG, "onClick: false" + hasBeenClick.toString());
                    // Ignores repeat taps while an upload is pending.
                    if (hasBeenClick) {
                        return;
                    }
                    hasBeenClick = true;

                    // The dialog stays up until the upload succeeds or returns an error code.
                    LoadingDialog.getInstance(ImagePreview.this).show();
                    // Starts the upload of the small image; its outcome is read by polling
                    // finishUpload in the runnable below.
                    SkinDetectSDK.handleImageUploading(this, finalSmallImagePath, cameraType, flashModel);
                    Handler handlerPicChange = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            int code =SkinDetectSDK.finishUpload();

                            Log.d(TAG, "run: code" +code);


                            try {
                            // -100 means the upload is still in progress, so the check runs again
                            // in 2000 ms.
                            if (code==-100) {
                                handlerPicChange.postDelayed(this, 2000);

                            }else if(code==0){
                                    // The delegate is called on every pass that sees code 0,
                                    // including repeat passes while the landmarks are still
                                    // "empty".
                                    SkinDetectSDK.getDelegate().uploadingImageWillBegin(finalRealPath, cameraType, flashModel);
                                    Log.d(TAG, "run: "+code +SkinDetectSDK.getLandmarks());

                                    // "empty" means the landmarks are not ready yet, so polling
                                    // continues every two seconds.
                                    if (!SkinDetectSDK.getLandmarks().equals("empty")) {

                                        LoadingDialog.getInstance(getApplicationContext()).dismiss();// 加载完成后，隐藏对话框
                                        LoadingDialog.loadingFinish();
                                        startActivity(intent);
                                        // Also closes the camera screen, when one is open, so that
                                        // back does not return to it.
                                        if (CameraDetectActivity.instance != null) {
                                            CameraDetectActivity.instance.finish();
                                        }
                                        // Drops pending polls on both handlers so that none runs
                                        // after finish().
                                        handler.removeCallbacks(this);
                                        handlerPicChange.removeCallbacks(this);
                                        finish();
                                    }else { //如果分析结果有误的情况下
                                        handlerPicChange.postDelayed(this, 2000);

                                    }

                            } else{
                                // Any other code shows the SDK's message, closes the dialog and
                                // clears hasBeenClick, so the user can retry or go back.
                                FileUtils.ToastUtils.show(ImagePreview.this, SkinDetectSDK.getErrorMsg());
                                LoadingDialog.getInstance(getApplicationContext()).dismiss();// 加载完成后，隐藏对话框
                                LoadingDialog.loadingFinish();
                                hasBeenClick =false;
                            }
                            } catch (Exception e){
                                Log.d(TAG, "error");
                            }

                        }
                    };
                    // The first check runs on the main thread right after this tap; later checks
                    // are posted on handlerPicChange.
                    handler.post(runnable);
                }catch (Exception e){
                    Log.d(TAG, "onClick: "+e);
                }
            }
        });

    }


    GestureDetector detector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity goes through the detector; of the callbacks below, only
        // onFling does more than log.
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d(TAG, "onDown: ");
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.d(TAG, "onShowPress: ");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "onSingleTapUp: ");
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.d(TAG, "onScroll: " + distanceX + " " + distanceY);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "onLongPress: ");
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        float startx = e1.getX();
        float endx = e2.getX();

        float starty = e1.getY();
        float endy = e2.getY();

        // A left swipe of more than 120 px (e.g. x 600 to 400 is 200) moves one step toward the
        // left view; nothing happens if that view is already in front.
        if (startx - endx > 120 && Math.abs(velocityX) > 0) {
            if (imageType != -1) {
                setImageAnimate(0);
                setPointColor();
            }
        } else if (endx - startx > 120 && Math.abs(velocityX) > 0) {
            if (imageType != 1) {
                setImageAnimate(1);
                setPointColor();
            }
        }
        return false;
    }


    /**
     * i is 0 for a left swipe and 1 for a right swipe. Each move runs two 500 ms translationX
     * animations at once from fixed start values, then steps imageType. Example: from 0 with i =
     * 0, imageViewLeft slides in from the right edge while imageView leaves to the left, and
     * imageType becomes -1.
     */
    private void setImageAnimate(int i) {
        Log.d(TAG, "setImageAnimate:  ImageType " + imageType + " " + i + " " + EquipmentUtil.getDeviceWidth(ImagePreview.this));
        switch (imageType) {
            case 0:
                if (i == 0) {
                    imageViewLeft.setVisibility(View.VISIBLE);
                    imageViewRight.setVisibility(View.INVISIBLE);
                    ObjectAnimator moveAway = ObjectAnimator.ofFloat(imageViewLeft, "translationX", EquipmentUtil.getDeviceWidth(ImagePreview.this), 0f);
                    moveAway.setDuration(500);
                    moveAway.start();

                    ObjectAnimator comeBack = ObjectAnimator.ofFloat(imageView, "translationX", 0, -EquipmentUtil.getDeviceWidth(ImagePreview.this));
                    comeBack.setDuration(500);
                    comeBack.start();
                } else {
                    // From the center with a right swipe, imageView moves out to the right while
                    // imageViewRight enters from the left; imageType becomes 1.
                    Log.d(TAG, "setImageAnimate: \u5411\u5de6\u8d70\u5566========, \u5173\u95ed\u53f3\u8fb9\u7684\u8138");
                    imageViewLeft.setVisibility(View.INVISIBLE);
                    imageViewRight.setVisibility(View.VISIBLE);
                    ObjectAnimator moveAway = ObjectAnimator.ofFloat(imageView, "translationX", 0, EquipmentUtil.getDeviceWidth(ImagePreview.this));
                    moveAway.setDuration(500);
                    moveAway.start();

                    ObjectAnimator comeBack = ObjectAnimator.ofFloat(imageViewRight, "translationX", -EquipmentUtil.getDeviceWidth(ImagePreview.this), 0);
                    comeBack.setDuration(500);
                    comeBack.start();
                }

                break;
            case -1:
                // Back to the center from the left view: imageViewLeft exits to the right and
                // imageView returns from the left.
                if (i == 1) {
                    Log.d(TAG, "setImageAnimate: \u6709\u8fdb\u5230\u8fd9\u91cc\u5417\uff1f");
                    imageViewRight.setVisibility(View.INVISIBLE);
                    imageViewLeft.setVisibility(View.VISIBLE);
                    ObjectAnimator moveAway = ObjectAnimator.ofFloat(imageViewLeft, "translationX", 0f, EquipmentUtil.getDeviceWidth(ImagePreview.this));
                    moveAway.setDuration(500);
                    moveAway.start();

                    ObjectAnimator comeBack = ObjectAnimator.ofFloat(imageView, "translationX", -EquipmentUtil.getDeviceWidth(ImagePreview.this), 0f);
                    comeBack.setDuration(500);
                    comeBack.start();
                }
                break;
            case 1:
                // Back to the center from the right view: imageView returns from the right and
                // imageViewRight exits to the left.
                if (i == 0) {
                    imageViewLeft.setVisibility(View.INVISIBLE);
                    imageViewRight.setVisibility(View.VISIBLE);
                    ObjectAnimator moveAway = ObjectAnimator.ofFloat(imageView, "translationX", EquipmentUtil.getDeviceWidth(ImagePreview.this), 0f);
                    moveAway.setDuration(500);
                    moveAway.start();

                    ObjectAnimator comeBack = ObjectAnimator.ofFloat(imageViewRight, "translationX", 0f, -EquipmentUtil.getDeviceWidth(ImagePreview.this));
                    comeBack.setDuration(500);
                    comeBack.start();

                }
                break;
        }
        // Changes unconditionally; the guards in onFling keep it within -1..1.
        if (i == 0) {
            imageType--;
        } else {
            imageType++;
        }
    }
}
