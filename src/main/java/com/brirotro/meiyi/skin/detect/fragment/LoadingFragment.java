/*
 * A DialogFragment with a fixed spinner layout and no logic of its own; whoever shows it must
 * dismiss it.
 */
package com.brirotro.meiyi.skin.detect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brirotro.meiyi.skin.detect.R;

/**
 * Modal spinner shown while the photo is saved and its landmarks are found. It cannot be
 * cancelled: the caller dismisses it when the work is done.
 */
public class LoadingFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so back presses and outside touches never close the dialog.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here: the fragment manager places the returned view itself.
        return inflater.inflate(R.layout.skin_detect_frag_loading, container, false);
    }
}
