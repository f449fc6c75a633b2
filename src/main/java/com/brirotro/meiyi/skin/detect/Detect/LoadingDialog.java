/*
 * Holds at most one loading dialog in a static field. The dialog is built on the first caller's
 * context and keeps that context until loadingFinish clears the field.
 */
package com.brirotro.meiyi.skin.detect.Detect;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.brirotro.meiyi.skin.detect.R;

/**
 * Modal "uploading" dialog, one at a time: the first getInstance builds it on the screen that
 * shows it, later calls (with any context) return the same dialog until loadingFinish drops it.
 */
public class LoadingDialog extends Dialog {
    private static LoadingDialog instance;

    private LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.skin_detect_dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public static synchronized LoadingDialog getInstance(Context context) {
        if (instance == null) {
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    /**
     * Only the reference is dropped: the dialog is not dismissed here, so callers dismiss it
     * first.
     */
    public static synchronized void loadingFinish() {
        instance = null;
    }
}
