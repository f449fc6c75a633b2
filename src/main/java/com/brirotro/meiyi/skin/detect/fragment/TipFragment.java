/*
 * Wraps the tip layout in a DialogFragment whose only button dismisses it. Every dismissal, by the
 * button or otherwise, is forwarded to one optional listener.
 */
package com.brirotro.meiyi.skin.detect.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brirotro.meiyi.skin.detect.R;

/**
 * "如何测更准" dialog opened from the camera screen. The dismiss listener lets the camera resume
 * its preview callback and audio.
 */
public class TipFragment extends DialogFragment {
    /**
     * A plain field: it must be set before the dialog closes, and a fragment recreated by the
     * system starts without it.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skin_detect_frag_tip, container, false);
        view.findViewById(R.id.tvKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The framework's dismissal runs before the listener, so the dialog is gone when the
        // camera resumes.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
