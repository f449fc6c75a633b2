/*
 * Draws a detected face over a picture shown at fit-inside scale in this view. setFace converts
 * the face's mid point and eye distance from image pixels into view pixels, adding the gap left on
 * the side that does not fill the view, then asks for a redraw. onDraw paints a green point at the
 * mid point and a square around it.
 */
package com.brirotro.face.detect.picture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.view.View;

public class PictureFaceDetectTestView extends View {

    private static final String TAG = "FaceDetectView";
    private Paint paint = new Paint();
    private Point point;

    private float ratio;
    private float mEyesDist;

    public PictureFaceDetectTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        point = new Point();
    }

    /**
     * Call after layout: before it getWidth and getHeight are 0, so ratio is 0 and the square
     * collapses to the origin.
     */
    public void setFace(FaceDetector.Face face, int imgWidth, int imgHeight) {
        PointF midPoint = new PointF();
        face.getMidPoint(midPoint);//获取中心点
        // View 1080x1920 and image 2000x3000 give min(0.54, 0.64) = 0.54, so the image fills the
        // width.
        ratio = Math.min((1.0f * getWidth() / imgWidth), (1.0f * getHeight() / imgHeight));
        mEyesDist = face.eyesDistance() * ratio;//获取人脸两只眼睛的距离
        //得到人脸中心点和眼间距，中心点用来画点，眼间距用来确定正方形边长
        point.x = (int) (midPoint.x * ratio);
        point.y = (int) (midPoint.y * ratio);
        if (imgHeight * ratio < getHeight()) {//如果图片高缩放后小于容器高，说明图片是宽缩放至容器宽
            point.y += (getHeight() - imgHeight * ratio) / 2;//所以得到point.y要加上上下留的空隙，point.x同理
        }
        if (imgWidth * ratio < getWidth()) {
            // With the numbers above, width 2000*0.54 = 1080 leaves no gap, while height 3000*0.54
            // = 1620 leaves 300, so 150 is added to y.
            point.x += (getWidth() - imgWidth * ratio) / 2;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPoint(point.x, point.y, paint);
        // mEyesDist is half the side, so the square is twice the eye distance wide.
        canvas.drawRect(point.x - mEyesDist, point.y - mEyesDist,
                point.x + mEyesDist, point.y + mEyesDist, paint);//两眼距离作为边长
    }
}
