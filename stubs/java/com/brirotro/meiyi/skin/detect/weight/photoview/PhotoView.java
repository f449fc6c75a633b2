// Stand-in for the zoomable image view OriginImageView extends (see the class comment).
package com.brirotro.meiyi.skin.detect.weight.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import io.getstream.photoview.PhotoViewAttacher;

/**
 * Stand-in for the zoomable image view that weight.origin.OriginImageView extends (pinch and
 * double-tap zoom, drag to pan). The served fork io.getstream:photoview holds these members, but
 * its PhotoView is final, so this view hands the work to that library's PhotoViewAttacher and
 * offers only the members the project calls.
 */
public class PhotoView extends AppCompatImageView {
    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
        // the attacher draws through the image matrix
        super.setScaleType(ScaleType.MATRIX);
    }

    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    /**
     * Copies the matrix the image is drawn with (fit to the view, then zoom and pan) into matrix.
     */
    public void getDisplayMatrix(Matrix matrix) {
        attacher.getDisplayMatrix(matrix);
    }

    /**
     * Makes matrix the zoom and pan applied on top of the fit, kept within the view's bounds.
     */
    public boolean setDisplayMatrix(Matrix matrix) {
        return attacher.setDisplayMatrix(matrix);
    }

    public float getScale() {
        return attacher.getScale();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // null while the super constructor sets an android:src
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed && attacher != null) {
            attacher.update();
        }
        return changed;
    }
}
