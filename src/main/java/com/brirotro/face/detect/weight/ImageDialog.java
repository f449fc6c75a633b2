/*
 * Builds a full-width tip dialog from a layout with a close icon. The constructor is private, so
 * dialogs come only from Builder.create. The builder keeps optional show and dismiss listeners.
 * create inflates the layout, stretches the window to full width, puts 40 dp margins on both sides
 * of the content frame, wires the close icon to dismiss and attaches any listeners that were set.
 */
package com.brirotro.face.detect.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.brirotro.camera.face.detection.R;
import com.brirotro.meiyi.utils.DensityUtils;

public class ImageDialog extends Dialog {

    private ImageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;

        private DialogInterface.OnShowListener showListener;

        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener showListener) {
            this.showListener = showListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public ImageDialog create() {
            ImageDialog dialog = new ImageDialog(context, R.style.FaceDetectDialog);
            View contentView = View.inflate(context, R.layout.face_detect_tip_dialog, null);
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // getWindow can return null, hence the check before sizing.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            // android.R.id.content is the frame that holds contentView, so its margins inset the
            // whole layout from the window edges.
            FrameLayout frameLayout = dialog.findViewById(android.R.id.content);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            // The params object is changed in place; the dialog has not been shown yet, so its
            // first layout uses these margins.
            layoutParams.leftMargin = DensityUtils.dip2px(context, 40);
            layoutParams.rightMargin = DensityUtils.dip2px(context, 40);
            ImageView ivClose = contentView.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the dismiss listener, if set, still runs.
                    dialog.dismiss();
                }
            });
            // An unset listener is skipped, so the dialog's own listener stays untouched.
            if (showListener != null) {
                dialog.setOnShowListener(showListener);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            return dialog;
        }
    }

}
