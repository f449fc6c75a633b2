/*
 * Hosts the capture flow as fragments in frameContent. A permission fragment appears while CAMERA
 * is denied, then the camera fragment, then a preview fragment shown over the hidden camera. The
 * fragments share the photo bitmap, face outline, EXIF data, facing, flash, tip offset and sound
 * flag through this activity's setters and getters. Only the first camera facing travels as a
 * fragment argument.
 */
package com.brirotro.meiyi.skin.detect.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.fragment.CameraFragment;
import com.brirotro.meiyi.skin.detect.fragment.PermissionFragment;
import com.brirotro.meiyi.skin.detect.fragment.PreviewFragment;
import androidx.exifinterface.media.ExifInterface;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SkinActivity extends BaseActivity {
    /**
     * These tags are how onPermissionGranted and toPreview find fragments that were added earlier.
     */
    private static String TAG_PERMISSION = "permission";
    private static String TAG_PREVIEW = "preview";
    private static String TAG_CAMERA = "camera";
    private FragmentManager fm;
    private Bitmap bmp;
    private Rect outline;
    private int cameraFacing = 0;
    private int openFlash = 0;
    private boolean needPlay = false;
    private int tipTop;

    private ExifInterface exif;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No saved state is restored: the photo and its details live only in this activity's
        // fields, so fragments restored after recreation would add a second camera or show a
        // preview without its photo. The flow starts again at the permission or camera screen.
        super.onCreate(null);
        setContentView(R.layout.skin_detect_ac_skin);
        // Set by SkinDetectSDK.capture; defaults to 0 when the extra is missing.
        cameraFacing = getIntent().getIntExtra("cameraFacing", 0);
        fm = getSupportFragmentManager();
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without the permission, the permission fragment is shown instead of the camera.
        if (cameraPermission == PackageManager.PERMISSION_DENIED) {
            fm.beginTransaction().replace(R.id.frameContent, Fragment.instantiate(this, PermissionFragment.class.getName()), TAG_PERMISSION).commit();
        } else {
            onPermissionGranted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The navigation and status bar colour setters need API 21, and the full-screen flags are
        // reapplied on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            ActionBar supportActionBar = getSupportActionBar();
            if (null != supportActionBar) {
                supportActionBar.hide();
            }
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public int getOpenFlash() {
        return openFlash;
    }

    public void setOpenFlash(int openFlash) {
        this.openFlash = openFlash;
    }

    /**
     * The activity recycles this bitmap in onDestroy, so nobody should use it after the activity
     * is destroyed.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bmp = bitmap;
    }

    public Bitmap getBitmap() {
        return bmp;
    }

    public Rect getOutline() {
        return outline;
    }

    public void setOutline(Rect outline) {
        this.outline = outline;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips a bitmap that was already recycled, since recycle must not be called on
        // it again.
        if (null != bmp && !bmp.isRecycled()) {
            this.bmp.recycle();
        }
    }

    public void setExif(ExifInterface exif) {
        this.exif = exif;
    }

    public void setPlayMusic(boolean need) {
        this.needPlay = need;
    }

    public boolean isNeedPlay() {
        return needPlay;
    }

    public int getTipTop() {
        return tipTop;
    }

    public void setTipTop(int tipTop) {
        this.tipTop = tipTop;
    }

    public ExifInterface getExif() {
        return exif;
    }

    /**
     * Removes the permission fragment by its tag if it is present, then adds the camera fragment.
     * commitAllowingStateLoss lets this run even after the activity state has been saved.
     */
    public void onPermissionGranted() {
        Fragment permission = fm.findFragmentByTag(TAG_PERMISSION);
        Bundle bundle=new Bundle();
        bundle.putInt("cameraFacing",cameraFacing);
        if (null != permission) {
            fm.beginTransaction().remove(permission).commitAllowingStateLoss();
        }
        // The facing reaches CameraFragment through its argument bundle under "cameraFacing".
        Fragment camera = Fragment.instantiate(this, CameraFragment.class.getName(),bundle);
        fm.beginTransaction().add(R.id.frameContent, camera, TAG_CAMERA).commitAllowingStateLoss();
    }

    /**
     * Expects the camera fragment added by onPermissionGranted. The preview is created once and
     * reused, and the hide/show goes onto the back stack, so Back brings the camera back.
     */
    public void toPreview() {
        Fragment preview = fm.findFragmentByTag(TAG_PREVIEW);
        if (null == preview) {
            preview = Fragment.instantiate(this, PreviewFragment.class.getName());
            fm.beginTransaction().add(R.id.frameContent, preview, TAG_PREVIEW).commit();
        }
        fm.beginTransaction().hide(fm.findFragmentByTag(TAG_CAMERA)).show(preview).addToBackStack(null).commit();
    }
}
