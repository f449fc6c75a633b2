/*
 * Covers the whole view with a solid color except an oval window at its centre, and strokes the
 * oval's edge. The oval size and cover color come from XML attributes, the edge color from the
 * FaceCameraManager instance. onSizeChanged rebuilds the oval path for the new size, and onDraw
 * clips that oval out before filling and stroking. getOutline hands out the same rectangle that is
 * drawn.
 */
package com.brirotro.face.detect.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.brirotro.camera.face.detection.R;
import com.brirotro.face.detect.FaceCameraManager;
import com.brirotro.meiyi.utils.DensityUtils;

/**
 * 将区域外的地方遮住，只显示指定大小和样式的区域
 */
public class FaceDetectCoverView extends View {

    private RectF mRectFOutline = new RectF();
    private Path mPath = new Path();
    private Paint mOvalPaint = new Paint();
    private Paint mOutlinePaint = new Paint();

    private float mOvalWidth, mOvalHeight;

    private int lineWidth;

    public FaceDetectCoverView(Context context) {
        this(context, null);
    }

    public FaceDetectCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceDetectCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FaceDetectCoverView, defStyleAttr, 0);
        mOvalWidth = array.getDimension(R.styleable.FaceDetectCoverView_face_detect_ovalWidth, 0);
        mOvalHeight = array.getDimension(R.styleable.FaceDetectCoverView_face_detect_ovalHeight, 0);
        // Without the attribute the color is 0, fully transparent, so the cover does not show.
        int color = array.getColor(R.styleable.FaceDetectCoverView_face_detect_outline_color, 0);
        array.recycle();

        // The 4 dp stroke is also added to the oval size in onSizeChanged.
        lineWidth = DensityUtils.dip2px(context, 4f);
        mOutlinePaint.setColor(color);
        mOvalPaint.setColor(FaceCameraManager.getInstance().getOvalOutlineColor());
        mOvalPaint.setStrokeWidth(lineWidth);
        mOvalPaint.setAntiAlias(true);
        mOvalPaint.setDither(true);
        mOvalPaint.setStyle(Paint.Style.STROKE);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPath.reset();
        // For w = 1080, mOvalWidth = 600 and lineWidth = 12, left = (1080 - 612) / 2 = 234 and
        // right = 846, a window 612 wide centred in the view.
        mRectFOutline.left = (w - mOvalWidth - lineWidth) / 2;
        mRectFOutline.right = (w + mOvalWidth + lineWidth) / 2;
        mRectFOutline.top = (h - mOvalHeight - lineWidth) / 2;
        mRectFOutline.bottom = (h + mOvalHeight + lineWidth) / 2;
        //add Oval
        mPath.addOval(mRectFOutline, Path.Direction.CCW);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to cover while the view has no width.
        if (getWidth() == 0) {
            return;
        }
        // 去除插入 Path 后的多边形的内部
        canvas.clipPath(mPath, Region.Op.DIFFERENCE);
        // 绘制矩形
        canvas.drawRect(0, 0, getWidth(), getHeight(), mOutlinePaint);
        // 绘制椭圆边框
        canvas.drawOval(mRectFOutline, mOvalPaint);
    }

    /**
     * Returns the drawn rectangle itself, which onSizeChanged updates in place; a caller that
     * changes it changes the drawn oval.
     */
    public RectF getOutline() {
        return mRectFOutline;
    }
}
