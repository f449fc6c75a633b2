package com.brirotro.face.detect.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brirotro.camera.face.detection.R;

/**
 * Image view clipped to a rounded rectangle, with an optional stroke border.
 */
public class RoundImageView extends AppCompatImageView {

    protected Path clipPath = new Path();
    protected RectF mRectF = new RectF();
    private int cornerRadius;
    /**
     * -1 means not set in XML, and that corner takes cornerRadius.
     */
    private int cornerTopLeftRadius = -1;
    private int cornerTopRightRadius = -1;
    private int cornerBottomLeftRadius = -1;
    private int cornerBottomRightRadius = -1;

    /**
     * Holds an x and y radius for each corner, in the order top-left, top-right, bottom-right,
     * bottom-left, as Path.addRoundRect expects.
     */
    private float[] srcRadii;

    private Paint borderPaint;
    private int borderWidth;
    private int borderColor;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index, so only those set in XML overwrite the field defaults.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FaceDetectRoundImageView, 0, 0);
        for (int i = 0; i < array.getIndexCount(); i++) {
            int index = array.getIndex(i);
            if (index == R.styleable.FaceDetectRoundImageView_corner_radius) {
                cornerRadius = array.getDimensionPixelSize(index, cornerRadius);
            } else if (index == R.styleable.FaceDetectRoundImageView_corner_top_left_radius) {
                cornerTopLeftRadius = array.getDimensionPixelSize(index, cornerTopLeftRadius);
            } else if (index == R.styleable.FaceDetectRoundImageView_corner_top_right_radius) {
                cornerTopRightRadius = array.getDimensionPixelSize(index, cornerTopRightRadius);
            } else if (index == R.styleable.FaceDetectRoundImageView_corner_bottom_left_radius) {
                cornerBottomLeftRadius = array.getDimensionPixelSize(index, cornerBottomLeftRadius);
            } else if (index == R.styleable.FaceDetectRoundImageView_corner_bottom_right_radius) {
                cornerBottomRightRadius = array.getDimensionPixelSize(index, cornerBottomRightRadius);
            } else if (index == R.styleable.FaceDetectRoundImageView_border_width) {
                borderWidth = array.getDimensionPixelSize(index, 0);
            } else if (index == R.styleable.FaceDetectRoundImageView_border_color) {
                borderColor = array.getColor(index, 0);
            }
        }
        array.recycle();
        // Radii must be built after the attributes are read, because they take their values from
        // the corner radii and cornerRadius.
        initRadii();
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRectF.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(mRectF, srcRadii, Path.Direction.CCW);
        // The clip must be set before super.onDraw so the image itself is cut to the rounded
        // shape. It is saved first and restored at the end, so it does not outlast this draw.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);

        // A width of 0 or colour 0 (transparent) means no border. The stroke is centred on the
        // view edge, so the clip hides its outer half.
        if (borderWidth != 0 && borderColor != 0) {
            // Follows the clip path, so each corner has its own radius.
            canvas.drawPath(clipPath, borderPaint);
        }
        canvas.restore();
    }

    private void initRadii() {
        srcRadii = new float[8];

        srcRadii[0] = cornerTopLeftRadius >= 0 ? cornerTopLeftRadius : cornerRadius;
        srcRadii[1] = srcRadii[0];

        srcRadii[2] = cornerTopRightRadius >= 0 ? cornerTopRightRadius : cornerRadius;
        srcRadii[3] = srcRadii[2];

        srcRadii[4] = cornerBottomRightRadius >= 0 ? cornerBottomRightRadius : cornerRadius;
        srcRadii[5] = srcRadii[4];

        srcRadii[6] = cornerBottomLeftRadius >= 0 ? cornerBottomLeftRadius : cornerRadius;
        srcRadii[7] = srcRadii[6];
    }

    /**
     * The new radius takes effect at the next draw, on every corner without a radius of its own,
     * because the radii array is rebuilt here.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        initRadii();
    }

    /**
     * The paint is updated directly, and the change shows at the next draw.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
    }
}
