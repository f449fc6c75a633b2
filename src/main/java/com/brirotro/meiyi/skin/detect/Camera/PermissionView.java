/*
 * Checks camera, phone-state and internet permissions and requests any that are missing, then
 * leaves the screen once all are held. onCreate runs a first check. On Android 6.0 and above, the
 * apply button runs it again in a mode that always requests missing permissions. The result
 * callback counts the grants. Both the check pass and the result callback end in hasPermission.
 * That method opens CameraDetectActivity when the launching intent carries a true fromRN extra,
 * then finishes. The screen is registered with the shared ActivityStackManager for its lifetime.
 */
package com.brirotro.meiyi.skin.detect.Camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brirotro.meiyi.skin.detect.Detect.ActivityStackManager;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.Util.FileUtils;

/**
 * 权限申请
 */
public class PermissionView<T> extends Activity {
    private static final String TAG = "PermissionFragment";
    public Intent intent;


    private ImageView ivClose;
    private TextView tvApplyPermission, tvAuthTitle, tvAuthSubTitle;
    private View rootView;
    /**
     * Checked in this order and always requested together as one array; the check pass counts as
     * complete only when every entry is granted.
     */
    private static String[] permissions = {"android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
            "android.permission.INTERNET"};

    /**
     * 权限申请
     */
    private final int PERMISSION_CODE_CAMERA = 1;

    /**
     * Request code passed to each requestPermissions call; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private final int MY_REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added to the shared activity stack here and removed in onDestroy, so the stack holds
        // this screen only while it exists.
        ActivityStackManager.getInstance().addActivity(this);
        setContentView(R.layout.skin_detect_frag_permission);
        tvApplyPermission = findViewById(R.id.tvApplyPermission);
        ivClose = findViewById(R.id.ivClose);
        tvAuthTitle = findViewById(R.id.tvAuthTitle);
        tvAuthSubTitle = findViewById(R.id.tvAuthSubTitle);

        // On opening, a missing permission is requested only when the system says a rationale
        // should be shown; if all are already held, the screen moves on at once.
        getRightOfRd(0);
        tvApplyPermission.setOnClickListener((v) -> {
            // The button only re-checks on API 23 and above, where runtime permission requests
            // exist.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                getRightOfRd(1);
            }
        });
        // Closing goes through normal back handling, leaving without a permission decision.
        ivClose.setOnClickListener(v -> onBackPressed());
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * fromButton 1 means the apply button was pressed. granted counts granted permissions; every
     * request covers the whole array with MY_REQUEST_CODE, which the result callback matches.
     */
    private void getRightOfRd(int fromButton) {
        PackageManager pm = getPackageManager();
        PermissionInfo pi = null;
        Integer granted = 0;
        for (int i = 0; i < permissions.length; i++) {
            Log.d(TAG, "getRightOfRd:  " + permissions[i]);
            ///////////////// 获取权限昵称 ---start --
            try {
                pi = pm.getPermissionInfo(permissions[i], 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The label is used only in log messages.
            CharSequence permissionLabel = pi.loadLabel(pm);
            ///////////////// 获取权限昵称 ---end --

            int hasPermission = ContextCompat.checkSelfPermission(this, permissions[i]);


            if (hasPermission != PackageManager.PERMISSION_GRANTED) { // 未获取权限
                Log.i(TAG, "您未获得【" + permissionLabel + "】的权限 ===>");
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) { // 之前拒绝过该权限
                    Log.i(TAG, "您勾选了不再提示【" + permissionLabel + "】权限的申请");
                    Log.d(TAG, "getRightOfRd: 发出申请" + permissionLabel);
                    // Both branches ask for the full array rather than permissions[i]; the
                    // callback then judges all of them together.
                    ActivityCompat.requestPermissions(this, permissions, MY_REQUEST_CODE);
                } else if (fromButton == 1) { // 勾选继续按钮,且未获取权限,发出申请 并且不再弹出本页面
                    Log.d(TAG, "getRightOfRd: 发出申请" + permissionLabel);
                    ActivityCompat.requestPermissions(this, permissions, MY_REQUEST_CODE);
                }
            } else {

                granted++;
                Log.i(TAG, "您已获得了【" + permissionLabel + "】的权限" + granted + "-- " + permissions.length);
            }
            Log.d(TAG, "getRightOfRd:---- " + granted + "-" + i + "+++" + (i == permissions.length - 1 && granted == permissions.length));
            // All are held only when the last index is reached with granted equal to the array
            // length, e.g. i == 2 and granted == 3 for three permissions.
            if (i == permissions.length - 1 && granted == permissions.length) { // 最后一个&& 权限数==数组长度 已经全部获取了
                Log.d(TAG, "getRightOfRd: 已经全部获取了");
                hasPermission(0); //走下一步
            }

        }

    }

    /**
     * 判断权限 如果权限通过了 则走下一步
     */
    public void hasPermission(int i) {
        // The argument is only logged: 0 comes from the check pass, 1 from the result callback.
        Log.d(TAG, "hasPermission: " + i);
        // Without a true fromRN extra the screen just finishes; with it, the camera screen is
        // started first.
        Boolean fromRN = getIntent().getBooleanExtra("fromRN", false);
        Log.d(TAG, "hasPermission: " + fromRN);
        if (fromRN) {
            //拿到rn的意图
            intent = new Intent(this, CameraDetectActivity.class);
            // cameraType is passed through unchanged and defaults to 1 when the launching intent
            // lacks it.
            intent.putExtra("cameraType", getIntent().getIntExtra("cameraType", 1));
            startActivity(intent);
        }
        finish();
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_REQUEST_CODE) {
            int num = 0;
            for (int i = 0; i < permissions.length; i++) {
                // Counts grants: asking for three and getting GRANTED, DENIED, GRANTED gives num
                // 2, so the toast below is shown and the screen stays open.
                num += grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                Log.i("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i] + num);
            }
            Log.d(TAG, "onRequestPermissionsResult: " + num + permissions.length);
            // An empty result array, such as from an interrupted request, neither proceeds nor
            // shows the toast.
            if (permissions.length != 0) {
                if (num == permissions.length) {// 申请的权限数==通过的权限数
                    hasPermission(1);// 运行到此处，表示申请的权限都通过了
                } else {
                    FileUtils.ToastUtils.show(this, "您取消了授权,请重新授权");
                }
            }


        }
    }

}
