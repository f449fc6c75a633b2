/*
 * Draws a polyline or a set of small dots through given coordinates and animates the stroke so it
 * appears to draw itself over a set time. init builds the path, measures its length and starts an
 * ObjectAnimator that drives setPhase from 1 to 0. Each setPhase call installs a new dash effect
 * and redraws. Calling init again appends to the existing paths.
 */
package com.brirotro.meiyi.skin.detect.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

public class PathView extends View{
    Path path = new Path();
    Path dotPath = new Path();
    Paint paint = new Paint();
    Paint dotPaint = new Paint();
    float length;
    public PathView(Context context) {
        super(context);
    }
    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * simulationPath 0 joins the points with straight lines. Any other value adds a radius-1
     * circle per point to both paths. Coordinates are truncated to int. A null coord leaves the
     * paths empty and the length 0.
     */
    public void init(int color,int strokeWidth, long time,float[][]coord,int simulationPath) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        dotPaint.setColor(color);
        // Integer division, so a stroke width of 5 gives 2 for the dots.
        dotPaint.setStrokeWidth(strokeWidth/2);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        if (coord != null) {
            if (simulationPath == 0) {
                for (int i = 0; i <coord.length ;i++){
                    if (i == 0) {//起始点，调用moveTo()
                        path.moveTo((int) coord[i][0], (int) coord[i][1]);
                    }else {//后续移动点，调用lineTo()
                        path.lineTo((int) coord[i][0], (int) coord[i][1]);
                    }
                }
            }else {
                for (int i = 0; i <coord.length ;i++){
                    path.addCircle((int) coord[i][0], (int) coord[i][1],1, Path.Direction.CCW);
                    dotPath.addCircle((int) coord[i][0], (int) coord[i][1],1, Path.Direction.CCW);
                }
            }
        }

        PathMeasure pathMeasure = new PathMeasure(path, false);
        length = pathMeasure.getLength();
        // 路径的总长度
        float[] intervals = new float[]{ length, length };
        //设置动画，利用ObjectAnimator动态改变phase属性
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "phase", 1.0f, 0.0f);
        objectAnimator.setDuration(time);
        objectAnimator.start();
    }

    public void setPhase(float phase) {
        // The dash and the gap both equal the path length, and the phase shifts them by
        // phase*length. At phase 1 the gap covers the whole path and nothing shows. At 0.5 half
        // the path shows, and at 0 all of it does.
        paint.setPathEffect(createPathEffect(length, phase, 0.0f));
        invalidate();
    }

    /**
     * Math.max with an offset of 0 keeps the dash phase from going negative.
     */
    private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
        //通过计算得出的虚线和缝长度
        //第二个参数的作用是指定虚线开始的位置（偏移量），会随着ObjectAnimator的不断变化而改变。
        return new DashPathEffect(new float[] { pathLength, pathLength },Math.max(phase * pathLength, offset));
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画出路径
        canvas.drawPath(path, paint);
        // dotPath has no dash effect, so its dots show at once while path is being animated.
        canvas.drawPath(dotPath, dotPaint);
    }


}
