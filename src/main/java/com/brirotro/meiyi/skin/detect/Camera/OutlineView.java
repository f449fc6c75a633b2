/*
 * Image view that shows a face-outline drawable aligned top-left by FIT_START; fit() switches it
 * to a second outline drawable and notFit() switches it back. On each size change it rebuilds four
 * small right-triangle paths, one at each corner of a rectangle inset from the view's edges, and
 * records the view's bounds. All sizes come from dp values converted to pixels in the constructor.
 */
package com.brirotro.meiyi.skin.detect.Camera;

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

public class OutlineView extends AppCompatImageView {

    private Paint tipPaint;
    private Path tipLeftTop = new Path();
    private Path tipRightTop = new Path();
    private Path tipRightBottom = new Path();
    private Path tipLeftBottom = new Path();
    private int tipHeight;
    private int tipWidth;
    private int offset_x;
    private int offset_y_top;
    private int offset_y_bottom;

    /**
     * status is static, so all instances share one value: 1 after fit() and 0 after notFit().
     */
    private static int STATUS_FIT = 1;
    /**
     * The view's bounds in its parent's coordinates, refreshed on each size change.
     */
    private Rect mRectFOutline=new Rect();
    private static int status;

    public OutlineView(Context context) {
        this(context, null);
    }

    public OutlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.mipmap.skin_detect_face_outline);
        setScaleType(ImageView.ScaleType.FIT_START);
        // Example at density 3.0: the tips are 60x90 px, inset 48 px from the sides, 72 px from
        // the top and 96 px from the bottom.
        tipHeight = dip2px(context, 30);
        tipWidth = dip2px(context, 20);
        offset_x = dip2px(context, 16);
        offset_y_top = dip2px(context, 24);
        offset_y_bottom = dip2px(context, 32);
        tipPaint = new Paint();
        tipPaint.setColor(Color.RED);
        tipPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Truncates toward zero: 30 dp at density 2.625 is 78.75, which becomes 78 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset rectangle; for a 1080x1440 view at density 3.0 it runs from (48, 72) to (1032,
        // 1344).
        float left = offset_x;
        float top = offset_y_top;
        float right = getWidth() - offset_x;
        float bottom = getHeight() - offset_y_bottom;

        tipLeftTop.reset();
        // Each tip is a right triangle with its right angle at a corner of the inset rectangle, a
        // vertical leg of tipHeight and a horizontal leg of tipWidth; in the example above the
        // top-left one is (48, 162), (48, 72), (108, 72).
        tipLeftTop.moveTo(left, top + tipHeight);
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

        // getTop() and the other getters give the position within the parent, not local
        // coordinates.
        mRectFOutline.top=getTop();
        mRectFOutline.bottom=getBottom();
        mRectFOutline.left=getLeft();
        mRectFOutline.right=getRight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void fit() {
        setImageResource(R.mipmap.skin_detect_face_outline_fit);
        status = STATUS_FIT;
        // Also recolors tipPaint; invalidate() requests a redraw with the new drawable.
        tipPaint.setColor(Color.parseColor("#00D1DA"));
        invalidate();
    }

    public void notFit() {
        setImageResource(R.mipmap.skin_detect_face_outline);
        status = 0;
        invalidate();
    }
}
