/*
 * Inflates a full-size permission prompt layout and fills its title, subtitle and button with the
 * text, text size and colour held by the FaceCameraManager singleton. All three constructors lead
 * into the three-argument one, which stores the context and runs init once. The styling is read
 * only at construction, so later changes to the manager's settings do not reach a view that
 * already exists.
 */
package com.brirotro.face.detect.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirotro.camera.face.detection.R;
import com.brirotro.face.detect.FaceCameraManager;

public class ApplyPermissionView extends RelativeLayout {

    private Context context;

    public ApplyPermissionView(Context context) {
        this(context, null);
    }

    public ApplyPermissionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApplyPermissionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        View.inflate(context, R.layout.face_detect_permission_apply_view , this);
        FaceCameraManager faceCameraManager = FaceCameraManager.getInstance();
        // The colour string is ARGB, so its leading byte is alpha and the black backdrop is
        // translucent rather than solid.
        setBackgroundColor(Color.parseColor("#E6000000"));
        // These lookups only find the children after the inflate above has attached the layout to
        // this view.
        TextView tvAuthTitle = findViewById(R.id.tvAuthTitle);
        TextView tvAuthSubTitle = findViewById(R.id.tvAuthSubTitle);
        TextView tvApplyPermission = findViewById(R.id.tvApplyPermission);

        tvAuthTitle.setText(faceCameraManager.getRequestAuthTitle());
        tvAuthTitle.setTextSize(faceCameraManager.getRequestAuthTitleFont());
        tvAuthTitle.setTextColor(faceCameraManager.getRequestAuthTitleColor());

        tvAuthSubTitle.setText(faceCameraManager.getRequestAuthSubtitle());
        tvAuthSubTitle.setTextSize(faceCameraManager.getRequestAuthSubtitleFont());
        tvAuthSubTitle.setTextColor(faceCameraManager.getRequestAuthSubtitleColor());

        tvApplyPermission.setText(faceCameraManager.getRequestAuthButtonTitle());
        tvApplyPermission.setTextColor(faceCameraManager.getRequestAuthButtonColor());
        tvApplyPermission.setTextSize(faceCameraManager.getRequestAuthButtonFont());

    }


}
