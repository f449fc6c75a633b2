/*
 * Loading dialog showing an inflated layout; touches outside it do nothing, but the back key still
 * cancels it.
 */
package com.brirotro.face.detect.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.brirotro.camera.face.detection.R;

public class Loading extends Dialog {

    public Loading(@NonNull Context context) {
        super(context, R.style.FaceDetectLoading);

        View rootView = View.inflate(context, R.layout.face_detect_loading, null);
        this.addContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        this.setContentView(rootView);
    }
}
