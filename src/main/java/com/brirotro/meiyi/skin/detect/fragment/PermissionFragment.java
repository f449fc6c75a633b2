/*
 * Shows the camera permission request screen, styled from the SkinDetectSDK config, and tells the
 * hosting SkinActivity once the CAMERA permission is held. Tapping the apply button records
 * whether Android would show a rationale, then requests the permission. onRequestPermissionsResult
 * either reports the grant or, when the refusal came with no rationale state, opens the app's
 * system settings page. onResume checks again, which catches a grant made in settings. The close
 * button hands control to the activity's back handling.
 */
package com.brirotro.meiyi.skin.detect.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.SkinDetectConfig;
import com.brirotro.meiyi.skin.detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.activity.SkinActivity;

public class PermissionFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PermissionFragment";
    private View rootView;
    private TextView tvApplyPermission;
    private ImageView ivClose;

    // 申请权限
    private final int PERMISSION_CODE_CAMERA = 1;
    /**
     * Rationale flag sampled just before the request; after a refusal it is compared with the
     * current flag to tell a blocked request from an ordinary refusal.
     */
    private boolean lastCameraPermissionState = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.skin_detect_frag_permission, container, false);
        tvApplyPermission = rootView.findViewById(R.id.tvApplyPermission);
        ivClose = rootView.findViewById(R.id.ivClose);

        tvApplyPermission.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        // Must run after the views are found, since it writes to tvApplyPermission and reads from
        // rootView.
        setCustomUI();
        return rootView;
    }

    private void setCustomUI() {
        SkinDetectConfig config = SkinDetectSDK.getConfig();

        //授权按钮
        tvApplyPermission.setText(config.getRequestAuthButtonTitle());
        tvApplyPermission.setTextSize(config.getRequestAuthButtonFont());
        tvApplyPermission.setTextColor(config.getRequestAuthButtonColor());

        //授权文字说明
        TextView tvAuthTitle = rootView.findViewById(R.id.tvAuthTitle);
        tvAuthTitle.setText(config.getRequestAuthTitle());
        tvAuthTitle.setTextSize(config.getRequestAuthTitleFont());
        tvAuthTitle.setTextColor(config.getRequestAuthTitleColor());

        TextView tvAuthSubTitle = rootView.findViewById(R.id.tvAuthSubTitle);
        tvAuthSubTitle.setText(config.getRequestAuthSubtitle());
        tvAuthSubTitle.setTextSize(config.getRequestAuthSubtitleFont());
        tvAuthSubTitle.setTextColor(config.getRequestAuthSubtitleColor());


    }

    /**
     * Notifies the activity on every resume while the permission is held, including a first
     * showing when it was already granted and a return from the settings page.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 1.判断权限是否已经被授予
        boolean hasPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            // 查询是否已经更改了权限设置
            onPermissionGranted();
        }
    }

    /**
     * Only a SkinActivity host is told; under any other activity a grant has no effect here.
     */
    private void onPermissionGranted() {
        if (getActivity() instanceof SkinActivity) {
            ((SkinActivity) getActivity()).onPermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_CODE_CAMERA:
                // 查询是否已经授予权限，有可能再设置界面设置的
                boolean hasPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                // When the rationale flag was false both before and after the request, as it is
                // when the user has chosen not to be asked again, the user is sent to the app
                // details settings page instead of seeing nothing.
                if (hasPermission) {
                    // 已授权，通知Activity
                    onPermissionGranted();
                } else {
                    // 没有授权，判断是否需要跳到设置界面
                    if (!this.lastCameraPermissionState && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                        // 当用户已经明确不再授权时，显示为false
                        // 打开设置界面，进行权限设置
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI makes the settings screen open this app's own details
                        // page.
                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Identity checks against the two views wired in onCreateView; clicks from any other view
        // are ignored.
        if (v == tvApplyPermission) {
            // 记录当前申请状态
            this.lastCameraPermissionState = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
            // 申请权限
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE_CAMERA);
        } else if (v == ivClose) {

            // Leaves through the activity's back handling, so the activity decides what closing
            // this screen means.
            getActivity().onBackPressed();
        }
    }
}
