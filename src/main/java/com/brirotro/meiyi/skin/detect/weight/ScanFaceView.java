/*
 * Plays a face-scan sweep over the image: a strip cut from a scan bitmap slides left to right
 * across the view, then back, and a listener hears when the return pass ends. onLayout builds a
 * fade-mask bitmap half the view wide; each onDraw draws the current strip into an offscreen
 * layer, multiplies it by that mask, advances offsetX and schedules the next frame 20 ms later.
 * Drawing relies on onLayout having run first, since the mask is created there.
 */
package com.brirotro.meiyi.skin.detect.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.brirotro.meiyi.skin.detect.R;

/**
 * 人脸扫描ImageView
 */
public class ScanFaceView extends AppCompatImageView {
    /**
     * Left edge of the strip in scan-bitmap pixels, not view pixels; onDraw converts with
     * getWidth() divided by the bitmap width.
     */
    private int offsetX = 0;
    /**
     * Used only in the integer step bmpWidth*1000/duration/50. For a 600px bitmap the step is
     * 600*1000/400/50 = 30px, so a pass takes 20 frames, about 400 ms at the 20 ms frame delay.
     */
    private int duration = 400;
    private Paint paint;
    private Bitmap bmp;
    private Rect mBmpRect = new Rect();
    private RectF mRectF = new RectF();
    private int direction = 1;//默认从左往右 1:从左往右，0：从右往左
    private EndAnimListener endAnimListener;
    private RectF mTranRectF = new RectF();
    private PorterDuffXfermode duffXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);//渐变paint,图像融合（只显示上下层图像交集部分,并且颜色是上下层相乘）
    private LinearGradient gradient;//渐变线
    private int tranWidth;//渐变线宽度
    private Bitmap bmpGradient;//渐变bitmap
    private int[] colors = {Color.parseColor("#00FFFFFF"), Color.WHITE, Color.WHITE, Color.parseColor("#00FFFFFF")};
    private float[] positions = {0, 0.4f, 0.6f, 1};//position取值范围为[0,1]

    public ScanFaceView(Context context) {
        this(context, null);
    }

    public ScanFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.skin_detect_face_scan);
        mRectF.left = 0;
        mRectF.top = 0;
        mBmpRect.left = 0;
        mBmpRect.top = 0;
        mBmpRect.right = bmp.getWidth();
        mBmpRect.bottom = bmp.getHeight();
        paint = new Paint();
        // gradient is still null here, so this sets no shader; updateGradient installs the real
        // one after layout.
        paint.setShader(gradient);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // bmpGradient, which every drawn strip reads, is first created here once the view has a
        // size.
        if(getWidth() > 0 && getHeight() > 0 && mRectF.width() != getWidth()) {
            updateGradient(getWidth());
            mRectF.right=getWidth() >> 1;
            mRectF.bottom=getHeight();
            mTranRectF.top=0;
            mTranRectF.bottom=getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(direction == 1) {
            if(offsetX <= bmp.getWidth()) {
                paint.setXfermode(null);
                mBmpRect.left = offsetX;
                mBmpRect.top = 0;
                mBmpRect.bottom=bmp.getHeight();
                // Within the outer 20% at either end, the strip narrows linearly to zero. The
                // half-width bmpWidth/2 is an integer division. For a 600px bitmap at offsetX 60,
                // progress is 0.1, so right = 60 + 300*0.5 = 210. The result is capped at the bitmap
                // width.
                float progress = offsetX * 1.0f / bmp.getWidth();
                // 两端20%范围内扫描区域逐渐变窄
                if(progress < 0.2) {
                    mBmpRect.right = Math.min((int) (offsetX + bmp.getWidth() / 2 * progress / 0.2), bmp.getWidth());
                } else if(progress > 0.8) {
                    mBmpRect.right = Math.min((int) (offsetX + bmp.getWidth() / 2 * (1 - progress) / 0.2), bmp.getWidth());
                } else {
                    // Over the middle 60% the strip is half the bitmap wide, cut off at the
                    // bitmap's right edge.
                    mBmpRect.right = Math.min(offsetX + bmp.getWidth() / 2, bmp.getWidth());
                }
                float scale = getWidth() * 1.f / bmp.getWidth();//缩放比例
                mRectF.left = mBmpRect.left * scale;
                mRectF.right = mBmpRect.right * scale;
                // The offscreen layer limits the MULTIPLY step to the strip, so the image already
                // drawn by super.onDraw is not darkened or cleared.
                canvas.saveLayer(mRectF,paint);
                canvas.drawBitmap(bmp,mBmpRect,mRectF,paint);
                paint.setShader(gradient);
                paint.setXfermode(duffXfermode);
                // The mask is stretched onto the strip whatever its current width; MULTIPLY takes
                // the product of both alphas, so the mask's transparent ends fade the strip out at
                // its sides.
                canvas.drawBitmap(bmpGradient,new Rect(0,0,bmpGradient.getWidth(),bmpGradient.getHeight()),mRectF,paint);
                canvas.restore();
                offsetX += bmp.getWidth() * 1000 / duration / 50;
                postInvalidateDelayed(20);
            } else {
                // The overshoot is clamped so the return pass starts at the right edge. With a
                // 600px bitmap and 30px steps, offsetX runs 0 to 600, then the 630 frame draws no
                // strip and resets it to 600.
                offsetX = bmp.getWidth();
                direction = 0;
                postInvalidateDelayed(20);
            }
        } else {
            // This pass stops drawing and stops posting frames once offsetX drops below 0, and
            // the listener hears of the end once, from the frame that takes offsetX below 0.
            if(offsetX >= 0) {
                paint.setXfermode(null);
                mBmpRect.left = offsetX;
                mBmpRect.top = 0;
                mBmpRect.bottom=bmp.getHeight();
                float progress = offsetX * 1.0f / bmp.getWidth();
                // 两端20%范围内扫描区域逐渐变窄
                if(progress < 0.2) {
                    mBmpRect.right = Math.min((int) (offsetX + bmp.getWidth() / 2 * progress / 0.2), bmp.getWidth());
                } else if(progress > 0.8) {
                    mBmpRect.right = Math.min((int) (offsetX + bmp.getWidth() / 2 * (1 - progress) / 0.2), bmp.getWidth());
                } else {
                    mBmpRect.right = Math.min(offsetX + bmp.getWidth() / 2, bmp.getWidth());
                }
                float scale = getWidth() * 1.f / bmp.getWidth();//缩放比例
                mRectF.left = mBmpRect.left * scale;
                mRectF.right = mBmpRect.right * scale;
                canvas.saveLayer(mRectF,paint);
                canvas.drawBitmap(bmp,mBmpRect,mRectF,paint);
                paint.setShader(gradient);
                paint.setXfermode(duffXfermode);
                canvas.drawBitmap(bmpGradient,new Rect(0,0,bmpGradient.getWidth(),bmpGradient.getHeight()),mRectF,paint);
                canvas.restore();
                offsetX -= bmp.getWidth() * 1000 / duration / 50;
                postInvalidateDelayed(20);
                // Continuing the 600px example, the return frames draw at 600, 570, down to 0;
                // that last frame leaves offsetX at -30 and fires the listener.
                if(offsetX < 0 && endAnimListener != null) {
                    endAnimListener.onAnimationEnd();
                }
            }
        }
    }

    public void setEndAnimListener(EndAnimListener endAnimListener) {
        this.endAnimListener = endAnimListener;
    }

    public interface EndAnimListener {
        void onAnimationEnd();
    }

    /**
     * Called from onLayout with the view width. The gradient runs from transparent to white over
     * the first 40% of half the width, stays white to 60%, then fades back; the previous bitmap is
     * recycled before a new one replaces it.
     */
    private void updateGradient(int width) {
        tranWidth = width >> 1;
        gradient = new LinearGradient(0,0,tranWidth,0,colors , positions, Shader.TileMode.MIRROR);
        if(bmpGradient != null) {
            bmpGradient.recycle();
        }
        bmpGradient = Bitmap.createBitmap(tranWidth, getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpGradient);
        paint.setShader(gradient);
        canvas.drawRect(0, 0, tranWidth, bmpGradient.getHeight(), paint);
    }
}
