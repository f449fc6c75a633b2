/*
 * Draws an overlay for one face reported by the legacy Camera face detector: a green outline
 * around the face and filled dots for the left eye, right eye and mouth. setFace builds the
 * detector-to-view transform with CameraUtils.faceMatrix, maps the face rectangle and landmark
 * points into view pixels, stores them in reused fields and calls invalidate. onDraw paints only
 * from those stored values and draws nothing until a first face has been set.
 */
package com.brirotro.face.detect.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

public class CameraFaceDetectView extends View {

    private static final String TAG = "CameraFaceDetectView";
    private Camera.Face mFace;
    private Matrix matrix;
    private RectF mRectF;
    private float[] leftEye = new float[2];
    private float[] rightEye = new float[2];
    private float[] mouth = new float[2];
    private Paint paint;
    private Paint paintOrgan;

    public CameraFaceDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        matrix = new Matrix();
        mRectF = new RectF();
        paintOrgan = new Paint();
        paintOrgan.setColor(Color.GREEN);
        paintOrgan.setStrokeWidth(10);
        paintOrgan.setStyle(Paint.Style.FILL);
    }

    /**
     * cameraDisplayWidth and cameraDisplayHeight are the pixel size that detector coordinates are
     * scaled into. face must be non-null, because its rect is read without a check.
     */
    public void setFace(Camera.Face face, int cameraFace, int orientation, int cameraDisplayWidth , int cameraDisplayHeight) {
        CameraUtils.faceMatrix(matrix, cameraFace, orientation, cameraDisplayWidth, cameraDisplayHeight);
        this.mFace = face;
        mRectF.set(mFace.rect);
        matrix.mapRect(mRectF);
        // A missing landmark is stored as (0, 0), and onDraw treats x == 0 as "absent", so a real
        // point that maps exactly onto the left edge is also left undrawn.
        if (mFace.leftEye == null) {
            leftEye[0] = 0;
            leftEye[1] = 0;
        } else {
            matrix.mapPoints(leftEye, new float[]{mFace.leftEye.x, mFace.leftEye.y});
        }
        if (mFace.rightEye == null) {
            rightEye[0] = 0;
            rightEye[1] = 0;
        } else {
            matrix.mapPoints(rightEye, new float[]{mFace.rightEye.x, mFace.rightEye.y});
        }
        if (mFace.mouth == null) {
            mouth[0] = 0;
            mouth[1] = 0;
        } else {
            matrix.mapPoints(mouth, new float[]{mFace.mouth.x, mFace.mouth.y});
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFace == null)
            return;
        canvas.drawRect(mRectF, paint);
        if (leftEye[0] != 0)
            canvas.drawPoint(leftEye[0], leftEye[1], paintOrgan);
        if (rightEye[0] != 0)
            canvas.drawPoint(rightEye[0], rightEye[1], paintOrgan);
        if (mouth[0] != 0)
            canvas.drawPoint(mouth[0], mouth[1], paintOrgan);

    }
}
