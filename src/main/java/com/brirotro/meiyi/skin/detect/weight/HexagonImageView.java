/*
 * Image view that shows its drawable cropped to a pointy-top hexagon with a white rounded stroke
 * around it, and animates changes to visibility. onMeasure sizes the view to the hexagon, √3·side
 * wide and 2·side tall. Each onDraw turns the drawable into a bitmap and wraps it in a clamped
 * shader that is scaled to cover the hexagon and centred, then fills and strokes the same path.
 * The bitmap paint and shader matrix are static, so all instances share them, and each draw
 * reconfigures them before use.
 */
package com.brirotro.meiyi.skin.detect.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.utils.DensityUtils;

public class HexagonImageView extends AppCompatImageView {

    private static final String TAG = "HexagonImageView";

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private static final int COLORDRAWABLE_DIMENSION = 1;

    /**
     * Shared by every instance. The shader and matrix are set again on every draw before the path
     * is filled, so one view's settings never carry into another's draw.
     */
    private static final Paint mBitmapPaint = new Paint();
    private static final Matrix mShaderMatrix = new Matrix();

    private Bitmap mBitmap;
    private BitmapShader mBitmapShader;
    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * mWidth is the hexagon width and side its edge length, both fixed in onMeasure. Drawing reads
     * them, so they are zero until the view has been measured.
     */
    private int mWidth = 0, side;
    private Path mPath = null;



    private float sqrt3 = (float) Math.sqrt(3);

    private int borderWidth = 5; // 边框宽度
    private Paint pathPaint;
    /**
     * Radius 10 rounds the hexagon corners. It is applied to both the stroke and the bitmap fill
     * so their outlines match.
     */
    private CornerPathEffect pathEffect = new CornerPathEffect(10);
    private Animation enterAnim;
    private Animation exitAnim;


    public HexagonImageView(Context context) {
        this(context, null);
    }

    public HexagonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Replaces the field's default with 3dp converted to pixels.
        borderWidth = DensityUtils.dip2px(context, 3);
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(false);
        pathPaint.setStrokeWidth(borderWidth);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setPathEffect(pathEffect);

        enterAnim = AnimationUtils.loadAnimation(context, R.anim.face_detect_scale_0_100_250);
        exitAnim = AnimationUtils.loadAnimation(context, R.anim.face_detect_fade_100_0_200);
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is committed only when the animation ends, so getVisibility returns
                // the old value while it plays.
                HexagonImageView.super.setVisibility(VISIBLE);
            }
        });

        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                HexagonImageView.super.setVisibility(GONE);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // With no area there is nothing to draw into, so drawing waits until the view is laid out.
        if (getWidth() * getHeight() == 0) {
            return;
        }

        // Rebuilt on every draw. For a drawable that is not a BitmapDrawable, this renders it into
        // a new bitmap each time.
        mBitmap = getBitmapFromDrawable(drawable);
        if (mBitmap == null) {
            return;
        }

        setup();
        mBitmapPaint.setPathEffect(pathEffect);
        canvas.drawPath(getHexagonPath(), mBitmapPaint);
        canvas.drawPath(getHexagonPath(), pathPaint);
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            // Used as is; no new bitmap is allocated on this path.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A colour looks the same at any size, so one pixel is enough, and the clamped
                // shader spreads it across the hexagon.
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // A drawable with no size of its own (a shape, for one) is drawn at the view's size.
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // A failed allocation yields null, and onDraw then skips the frame.
            return null;
        }
    }


    /**
     * Builds a shader around the current bitmap with CLAMP edges, so areas outside the bitmap
     * repeat its edge pixels. The shared paint is pointed at the shader only after its matrix is
     * set.
     */
    private void setup() {
        if (mBitmap != null) {
            mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            mBitmapPaint.setAntiAlias(true);

            mBitmapHeight = mBitmap.getHeight();
            mBitmapWidth = mBitmap.getWidth();

            updateShaderMatrix();
            mBitmapPaint.setShader(mBitmapShader);
        }
    }


    /**
     * Vertices run top, upper right, lower right, bottom, lower left, upper left. The top and
     * bottom points move in by half the border and the sides by the full border, so the stroke
     * stays inside the view. For example, side 150 and border 9 give x from 9 to 250.8 and y from
     * 4 to 296. The same Path object is reset and returned on every call.
     */
    public Path getHexagonPath() {
        if (mPath == null) {
            mPath = new Path();
        }

        int s = borderWidth >> 1;
        float a = side * sqrt3 / 2, b = sqrt3 * side - borderWidth, c = side >> 1, d = (side >> 1) + side, t = borderWidth;
        mPath.reset();
        mPath.moveTo(a, s);
        mPath.lineTo(b, c);
        mPath.lineTo(b, d);
        mPath.lineTo(a, side * 2 - s);
        mPath.lineTo(t, d);
        mPath.lineTo(t, c);
        mPath.close();
        return mPath;
    }

    private void updateShaderMatrix() {
        float scale;
        float dx;
        float dy;

        mShaderMatrix.set(null);

        // 按较大的缩放比例铺满六边形区域并居中
        scale = Math.max(mWidth / (float) mBitmapWidth, side * 2 / (float) mBitmapHeight);
        mShaderMatrix.setScale(scale, scale);

        // Negative offsets centre the overflow. A 259×300 view and a 100×200 bitmap give scale
        // max(2.59, 1.5) = 2.59 and scaled height 518, so dx is 0 and dy is −109.
        dx = (mWidth - mBitmapWidth * scale);
        dy = (side * 2 - mBitmapHeight * scale);

        dx = (float) (dx / 2.0);
        dy = (float) (dy / 2.0);

        mShaderMatrix.postTranslate(dx, dy);
        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width 300 gives side 173, capped to 150 by width/2, so mWidth is 259 and the view
        // measures 259×300. The height the parent requested plays no part.
        side = (int) (getMeasuredWidth() / sqrt3);
        side = Math.min(side, getMeasuredWidth() / 2);
        mWidth = (int) (side * sqrt3);
        setMeasuredDimension(mWidth, side * 2);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only VISIBLE and GONE are animated; INVISIBLE is applied at once. Setting the current
        // value again does nothing.
        if (getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                startAnimation(enterAnim);
            } else if (visibility == View.GONE) {
                startAnimation(exitAnim);
            } else {
                super.setVisibility(visibility);
            }
        }
    }
}
