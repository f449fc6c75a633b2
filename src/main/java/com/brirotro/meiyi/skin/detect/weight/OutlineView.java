/*
 * Image view for the face outline on the detection screen. It switches between two outline images
 * and, in the fitting state, fills four right-triangle marks in the corners. onSizeChanged
 * rebuilds the marks from the new size. fit and notFit swap the image, set the status that onDraw
 * checks and redraw.
 */
package com.brirotro.meiyi.skin.detect.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.utils.DensityUtils;

/**
 * 检测界面的头像轮廓
 */
public class OutlineView extends AppCompatImageView {
    /**
     * Status values compared in onDraw; only STATUS_FIT draws the corner marks.
     */
    private static int STATUS_NOT_FIT = 0;
    private static int STATUS_FIT = 1;

    /**
     * Sizes in pixels, converted from dp in the constructor. Each mark is tipWidth wide and
     * tipHeight tall, and the offsets inset the marks from the view edges, with a larger inset at
     * the bottom than at the top.
     */
    private int tipWidth;
    private int tipHeight;
    private int offset_x;
    private int offset_y_top;
    private int offset_y_bottom;

    private Path tipLeftTop = new Path();
    private Path tipRightTop = new Path();
    private Path tipRightBottom = new Path();
    private Path tipLeftBottom = new Path();

    private int status = STATUS_NOT_FIT;
    private Rect mRectOutline = new Rect();
    private Paint tipPaint;

    public OutlineView(Context context) {
        this(context, null);
    }

    public OutlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        tipHeight = DensityUtils.dip2px(context, 30);
        tipWidth = DensityUtils.dip2px(context, 20);
        offset_x = DensityUtils.dip2px(context, 16);
        offset_y_top = DensityUtils.dip2px(context, 24);
        offset_y_bottom = DensityUtils.dip2px(context, 32);

        tipPaint = new Paint();
        tipPaint.setColor(Color.RED);
        tipPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Edges of the inset box the marks sit in. For example, a 300×400 view at 2x density has
        // offsets 32, 48 and 64, which give a box from 32 to 268 across and 48 to 336 down.
        final float left = offset_x, top = offset_y_top, right = getWidth() - offset_x, bottom = getHeight() - offset_y_bottom;
        tipLeftTop.reset();
        // Each triangle has its right angle at a corner of the box, with a leg of tipWidth along
        // the horizontal edge and a leg of tipHeight along the vertical edge.
        tipLeftTop.moveTo(left, tipHeight + top);
        tipLeftTop.lineTo(left, top);
        tipLeftTop.lineTo(left + tipWidth, top);
        tipLeftTop.close();
        tipRightTop.reset();
        tipRightTop.moveTo(right - tipWidth, top);
        tipRightTop.lineTo(right, top);
        tipRightTop.lineTo(right, top + tipHeight);
        tipRightTop.close();

        tipRightBottom.reset();
        tipRightBottom.moveTo(right, bottom - tipHeight);
        tipRightBottom.lineTo(right, bottom);
        tipRightBottom.lineTo(right - tipWidth, bottom);
        tipRightBottom.close();

        tipLeftBottom.reset();
        tipLeftBottom.moveTo(left + tipWidth, bottom);
        tipLeftBottom.lineTo(left, bottom);
        tipLeftBottom.lineTo(left, bottom - tipHeight);
        tipLeftBottom.close();

        // Records where the view sits in its parent's coordinates at the time of this size change.
        mRectOutline.top = getTop();
        mRectOutline.bottom = getBottom();
        mRectOutline.left = getLeft();
        mRectOutline.right = getRight();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (status == STATUS_FIT) {
            canvas.drawPath(tipLeftTop, tipPaint);
            canvas.drawPath(tipRightTop, tipPaint);
            canvas.drawPath(tipRightBottom, tipPaint);
            canvas.drawPath(tipLeftBottom, tipPaint);
        }
    }

    protected void fit() {
        setImageResource(R.mipmap.skin_detect_face_outline_fit);
        status = STATUS_FIT;
        // The colour is set before the redraw, so marks drawn in the fitting state use it rather
        // than the red set in the constructor.
        tipPaint.setColor(Color.parseColor("#00D1DA"));
        invalidate();
    }

    protected void notFit() {
        setImageResource(R.mipmap.skin_detect_face_outline);
        // The mark colour is left unchanged, which has no effect because marks are drawn only in
        // the fitting state.
        status = STATUS_NOT_FIT;
        invalidate();
    }
}
