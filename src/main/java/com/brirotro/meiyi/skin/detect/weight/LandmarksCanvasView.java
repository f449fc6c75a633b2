/*
 * Debug overlay that draws a face rectangle in red and landmark points in green. Either setter
 * replaces the rectangle and one source of points, then requests a redraw through postInvalidate,
 * which may be called off the UI thread. onDraw paints whatever is currently set.
 */
package com.brirotro.meiyi.skin.detect.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 用于对landmark进行测试
 *
 */

public class LandmarksCanvasView extends View {
    private Paint paint;
    private Rect faceRect;
    /**
     * Flat coordinates stored as x, y pairs, so the length must be even. For example, {10, 20, 30,
     * 40} draws the points (10,20) and (30,40).
     */
    private int landmarks[];
    private List<Point> landmarkPoints;

    public LandmarksCanvasView(Context context) {
        this(context, null);
    }

    public LandmarksCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setRectLandmarks(Rect rect, int landmarks[]) {
        this.faceRect = rect;
        this.landmarks = landmarks;
        postInvalidate();
    }

    /**
     * Leaves any int array set earlier in place, so if both have been set, both point sets are
     * drawn.
     */
    public void setRectLandmarks(Rect rect, List<Point> points) {
        this.faceRect = rect;
        this.landmarkPoints = points;
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (faceRect != null) {
            paint.setColor(Color.RED);
            canvas.drawRect(faceRect, paint);
        }

        if (landmarks != null) {
            paint.setColor(Color.GREEN);
            for (int i = 0; i < landmarks.length; i += 2) {
                canvas.drawPoint(landmarks[i], landmarks[i + 1], paint);
            }
        }
        if (landmarkPoints != null) {
            paint.setColor(Color.GREEN);
            for (Point p : landmarkPoints) {
                canvas.drawPoint(p.x, p.y, paint);
            }
        }
    }
}
