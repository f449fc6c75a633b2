/*
 * Draws the image clipped to a rounded rectangle, with an optional stroke border along the same
 * outline. The constructor reads the shared and per-corner radii plus border width and color from
 * XML attributes, folds the radii into an eight-value array through initRadii, and sets up the
 * stroke paint. onDraw rebuilds the clip path from the current view size on every frame and reads
 * that array and paint, so the setters change what the next draw shows.
 */
package com.brirotro.meiyi.skin.detect.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.brirotro.meiyi.skin.detect.R;

/**
 * 圆角ImageView，可带边框
 */
public class RoundImageView extends AppCompatImageView {
    /**
     * Reset and refilled in every onDraw; kept as a field so each frame reuses the same Path.
     */
    protected Path clipPath = new Path();
    protected RectF mRectF;
    private int cornerRadius;//四个角的圆角半径
    private int cornerTopLeftRadius;//左上角圆角半径
    private int cornerTopRightRadius;//右上角圆角半径
    private int cornerBottomLeftRadius;//左下角圆角半径
    private int cornerBottomRightRadius;//右下角圆角半径
    private int borderWidth;//边框宽度，目前四周都是同一宽度
    private int borderColor;//边框颜色
    private Paint borderPaint;//边框画笔
    /**
     * Passed straight to Path.addRoundRect, which reads it as x,y radius pairs and needs eight
     * values.
     */
    private float[] srcRadii;//四个角圆角半径数组

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRectF = new RectF();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaceDetectRoundImageView, 0, 0);

        int count = typedArray.getIndexCount();
        // Only attributes present in the XML are visited, so every unset one keeps its field's
        // default of 0.
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            if(attr == R.styleable.FaceDetectRoundImageView_corner_radius) {
                cornerRadius = typedArray.getDimensionPixelSize(attr, cornerRadius);
            } else if(attr == R.styleable.FaceDetectRoundImageView_corner_top_left_radius) {
                cornerTopLeftRadius = typedArray.getDimensionPixelSize(attr, cornerTopLeftRadius);
            } else if(attr == R.styleable.FaceDetectRoundImageView_corner_top_right_radius) {
                cornerTopRightRadius = typedArray.getDimensionPixelSize(attr, cornerTopRightRadius);
            } else if(attr == R.styleable.FaceDetectRoundImageView_corner_bottom_left_radius) {
                cornerBottomLeftRadius = typedArray.getDimensionPixelSize(attr, cornerBottomLeftRadius);
            } else if(attr == R.styleable.FaceDetectRoundImageView_corner_bottom_right_radius) {
                cornerBottomRightRadius = typedArray.getDimensionPixelSize(attr, cornerBottomRightRadius);
            } else if(attr == R.styleable.FaceDetectRoundImageView_border_width) {
                borderWidth = typedArray.getDimensionPixelSize(attr, 0);
            } else if(attr == R.styleable.FaceDetectRoundImageView_border_color) {
                borderColor = typedArray.getColor(attr, 0);
            }
        }
        // Returns the TypedArray to the system for reuse; no reads may follow this call.
        typedArray.recycle();
        // A corner's own radius, where set, takes the place of cornerRadius.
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
        // Uses the full view bounds, not the padded content area, so the rounded edge and border
        // sit on the view's outer edge.
        mRectF.set(0, 0, this.getWidth(), this.getHeight());
        clipPath.reset();
        clipPath.addRoundRect(mRectF, srcRadii, Path.Direction.CCW);

        // Clipping before super.onDraw keeps the image inside the rounded shape. The border below
        // is clipped too, so only the inner half of the centred stroke shows; the restore ends the
        // clip before the foreground and scrollbars are drawn.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if(borderWidth != 0 && borderColor != 0) {
            // The border follows the clip path, so each corner keeps its own radius.
            canvas.drawPath(clipPath, borderPaint);
        }
        canvas.restore();
    }

    /**
     * 每个角由两个值表示（x方向半径、y方向半径），未单独设置的角使用cornerRadius
     * [0],[1]左上角
     * [2],[3]右上角
     * [4],[5]右下角
     * [6],[7]左下角
     */
    private void initRadii() {
        srcRadii = new float[8];
        // A per-corner value of 0 counts as unset, so one corner cannot be squared while
        // cornerRadius is non-zero. Example: cornerRadius 16 and cornerTopLeftRadius 24 give
        // [0],[1] = 24 and all other slots 16.
        srcRadii[0] = cornerTopLeftRadius != 0 ? cornerTopLeftRadius : cornerRadius;
        srcRadii[1] = srcRadii[0];
        srcRadii[2] = cornerTopRightRadius != 0 ? cornerTopRightRadius : cornerRadius;
        srcRadii[3] = srcRadii[2];
        srcRadii[4] = cornerBottomRightRadius != 0 ? cornerBottomRightRadius : cornerRadius;
        srcRadii[5] = srcRadii[4];
        srcRadii[6] = cornerBottomLeftRadius != 0 ? cornerBottomLeftRadius : cornerRadius;
        srcRadii[7] = srcRadii[6];
    }

    /**
     * Per-corner radii from XML still take precedence where non-zero; the recomputed array is used
     * by the next onDraw.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        initRadii();
    }

    /**
     * The field and paint are updated together because onDraw tests the field but strokes with the
     * paint; a width of 0 hides the border.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
    }

    /**
     * A color of 0, fully transparent, also hides the border, whatever the width.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
    }
}
