/*
 * Zoomable image view that shows a face photo, fitted to the view's width or height, with
 * skin-problem marks drawn on top. setBitmap scales the photo and, in place, the rects of the
 * given ShowOriginPhotoDrawBean by one factor, then runs face-landmark detection on the scaled
 * photo. The detection success callback renders the first composite. generateTargetBitmap copies
 * the scaled photo into a view-wide bitmap, strokes or fills each mark kind whose DrawType bit is
 * set in drawType, and adds eye-bag art placed from the landmarks. setDrawType re-renders with a
 * new mask.
 */
package com.brirotro.meiyi.skin.detect.weight.origin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.brirotro.meiyi.skin.detect.meiyi.DLibDetectBean;
import com.brirotro.meiyi.skin.detect.meiyi.DLibDetectTask;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.weight.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Random;

public class OriginImageView extends PhotoView {
	/**
	 * Once setBitmap has run, its rects are in scaled-photo pixels, because scaleCoord rewrites
	 * them.
	 */
	private ShowOriginPhotoDrawBean drawBean;

	/**
	 * 画笔,向原图画问题点
	 */
	private Paint problemPaint;

	private Bitmap bmpTarget;
	/**
	 * Photo scaled to fit the view; null until setBitmap, and generateTargetBitmap does nothing
	 * while it is null.
	 */
	private Bitmap bmpSourceScale;

	private Random random;

	private Path leftEyeBagPath = new Path();
	private Path rightEyeBagPath = new Path();

	/**
	 * Mask of DrawType flags; it defaults to every kind.
	 */
	@DrawType.Type
	private int drawType = DrawType.ALL;

	private PorterDuffXfermode porterDuffXfermode;
	private Paint modePaint;

	/**
	 * Landmarks from detection run on bmpSourceScale, so their coordinates match the scaled rects;
	 * while this is null, eye bags are skipped.
	 */
	private DLibDetectBean detectBean;

	/**
	 * Needs a laid-out view, because the fit scale comes from getWidth and getHeight. Nothing is
	 * drawn here; the first composite comes from the detection success callback. Passing the same
	 * bean twice scales its rects twice.
	 */
	public void setBitmap(Bitmap bitmap, ShowOriginPhotoDrawBean drawBean) {
		this.drawBean = drawBean;
		scaleBitmap(bitmap);

		new DLibDetectTask(new DLibDetectTask.DetectListener() {
			@Override
			public void onDetectSuccess(DLibDetectBean bean) {
				detectBean = bean;

				getFaceRect();
			}
		}).execute(bmpSourceScale);

	}

	/**
	 * Re-renders at once if a photo is set; before setBitmap the new mask is only stored.
	 */
	public void setDrawType(@DrawType.Type int drawType) {
		this.drawType = drawType;

		generateTargetBitmap();
	}

	/**
	 * Runs after detection succeeds, so the render it ends with is the first that has landmarks
	 * for eye bags.
	 */
	private void getFaceRect() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bmpSourceScale, 0, 0, null);
		generateTargetBitmap();
	}

	public OriginImageView(Context context) {
		this(context, null);
	}

	public OriginImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayerType(LAYER_TYPE_SOFTWARE, null);

		problemPaint = new Paint();
		problemPaint.setDither(true);
		problemPaint.setAntiAlias(true);

		setWillNotDraw(false);
		random = new Random();

		setZoomable(true);

		porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST);
		modePaint = new Paint();
		modePaint.setXfermode(porterDuffXfermode);
	}

	/**
	 * 等比缩放图片,使其完整显示在控件内
	 */
	private void scaleBitmap(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		float scale;

		//源图和目标图的w/h 比谁更大
		if (getWidth() * height > getHeight() * width) {
			// The view is relatively wider than the photo, so the height limits the fit.
			scale = getHeight() * 1f / height;

		} else {
			// Width limits: a 1080x1920 view and a 3000x4000 photo give 1080*4000 < 1920*3000, so
			// scale is 1080/3000 = 0.36 and the result is 1080x1440.
			scale = getWidth() * 1f / width;

		}

		// Rects are scaled by the same factor as the bitmap so the marks stay aligned; the int
		// fields truncate, e.g. 27 * 0.36 = 9.72 becomes 9.
		scaleCoord(scale);
		bmpSourceScale = Bitmap.createScaledBitmap(source, (int) (width * scale), (int) (height * scale), true);
	}

	/**
	 * 缩放标注
	 */
	private void scaleCoord(float scale) {
		for (Rect rect : drawBean.acne) {
			rect.left *= scale;
			rect.top *= scale;
			rect.right *= scale;
			rect.bottom *= scale;
		}
		for (Rect rect : drawBean.acneMarks) {
			rect.left *= scale;
			rect.top *= scale;
			rect.right *= scale;
			rect.bottom *= scale;
		}
		for (Rect rect : drawBean.blackheads) {
			rect.left *= scale;
			rect.top *= scale;
			rect.right *= scale;
			rect.bottom *= scale;
		}
		for (Rect rect : drawBean.moles) {
			rect.left *= scale;
			rect.top *= scale;
			rect.right *= scale;
			rect.bottom *= scale;
		}
		for (Rect rect : drawBean.spots) {
			rect.left *= scale;
			rect.top *= scale;
			rect.right *= scale;
			rect.bottom *= scale;
		}
		for (Rect rect : drawBean.acnePit) {
			rect.left *= scale;
			rect.top *= scale;
			rect.right *= scale;
			rect.bottom *= scale;
		}
	}

	/**
	 * Outline hugging the rect, with a tab rising height/3 above its left part and a foot hanging
	 * height/3 below it; for rect (0,0,12,12) the vertices run (0,12), (0,-4), (8,-4), (10,0),
	 * (12,0), (12,12), (9,12), (9,16), (4,16), (4,12).
	 */
	private Path getAcnePitPath(Rect rect) {
		int width = rect.width();
		int height = rect.height();

		Path path = new Path();
		path.moveTo(rect.left, rect.bottom);
		path.lineTo(rect.left, rect.top - height / 3);
		path.lineTo(rect.right - width / 3, rect.top - height / 3);
		path.lineTo(rect.right - width / 6, rect.top);
		path.lineTo(rect.right, rect.top);
		path.lineTo(rect.right, rect.bottom);
		path.lineTo(rect.right - width / 4, rect.bottom);
		path.lineTo(rect.right - width / 4, rect.bottom + height / 3);
		path.lineTo(rect.left + width / 3, rect.bottom + height / 3);
		path.lineTo(rect.left + width / 3, rect.bottom);
		path.close();

		return path;
	}

	/**
	 * Jittered outline where each side gets a random point up to 4 px outside the rect, so the
	 * shape changes on every rebuild. The bounds are width + 1 and height + 1, so a rect that
	 * scaled down to zero width or height still gives Random.nextInt a positive bound.
	 */
	private Path getSpotPath(Rect rect) {
		Path path = new Path();
		path.moveTo(rect.left, rect.top);
		path.lineTo(rect.left + random.nextInt(rect.width() + 1), rect.top - random.nextInt(5));
		path.lineTo(rect.right, rect.top);
		path.lineTo(rect.right + random.nextInt(5), rect.top + random.nextInt(rect.height() + 1));
		path.lineTo(rect.right, rect.bottom);
		path.lineTo(rect.right - random.nextInt(rect.width() + 1), rect.bottom + random.nextInt(5));
		path.lineTo(rect.left, rect.bottom);
		path.lineTo(rect.left - random.nextInt(5), rect.top + random.nextInt(rect.height() + 1));
		path.close();

		return path;
	}

	private void generateTargetBitmap() {
		if (bmpSourceScale == null) {
			return;
		}
		// The target is as wide as the view but only as tall as the scaled photo; vertical
		// placement is done later through the display matrix.
		bmpTarget = Bitmap.createBitmap(getWidth(), bmpSourceScale.getHeight(), Bitmap.Config.ARGB_8888);
		// In the translate below, subtraction binds before >>, so the origin moves right by half
		// the spare width, e.g. (1080 - 810) >> 1 = 135, and all marks can be drawn in photo
		// coordinates.
		Canvas canvas = new Canvas(bmpTarget);
		//移动画布原点到有图片处,方便使用时按图片算坐标
		canvas.translate(bmpTarget.getWidth() - bmpSourceScale.getWidth() >> 1, 0);
		canvas.save();

		//原图
		canvas.drawBitmap(bmpSourceScale, 0, 0, null);

		// Reset on every render because the blackhead section leaves the shared paint on FILL.
		problemPaint.setStyle(Paint.Style.STROKE);

		// Stroke width is not set here, so acne circles use whatever width the shared paint holds:
		// 0 (hairline) on the first render, and 2 after any render that reached the mark or spot
		// sections.
		if ((drawType & DrawType.ACNE) == DrawType.ACNE) {
			//红色痤疮
			problemPaint.setColor(Color.parseColor("#F31B1B"));
			for (Rect rect : drawBean.acne) {
				// The circle spans the rect's longer side: a 13x9 rect gives radius 13/2 = 6 by
				// integer division.
				int radius = Math.max(rect.width(), rect.height()) / 2;
				canvas.drawCircle((rect.left + rect.right) / 2f, (rect.top + rect.bottom) / 2f, radius, problemPaint);
			}
		}

		if ((drawType & DrawType.ACNE_MARK) == DrawType.ACNE_MARK) {
			//紫色痘印
			problemPaint.setColor(Color.parseColor("#D61AB8"));
			problemPaint.setStrokeWidth(2);
			for (Rect rect : drawBean.acneMarks) {
				int radius = Math.max(rect.width(), rect.height()) / 2;
				canvas.drawCircle((rect.left + rect.right) / 2f, (rect.top + rect.bottom) / 2f, radius, problemPaint);
			}
		}

		if ((drawType & DrawType.ACNE_PIT) == DrawType.ACNE_PIT) {
			//青色痘坑
			problemPaint.setColor(Color.parseColor("#00D1DA"));
			for (Rect rect : drawBean.acnePit) {
				canvas.drawPath(getAcnePitPath(rect), problemPaint);
			}
		}

		if ((drawType & DrawType.MOLE) == DrawType.MOLE) {
			//蓝色痣
			problemPaint.setColor(Color.parseColor("#2D1BFF"));
			for (Rect rect : drawBean.moles) {
				int radius = Math.max(rect.width(), rect.height()) / 2;
				canvas.drawCircle((rect.left + rect.right) / 2f, (rect.top + rect.bottom) / 2f, radius, problemPaint);
			}
		}

		if ((drawType & DrawType.SPOT) == DrawType.SPOT) {
			//棕色斑点
			problemPaint.setColor(Color.parseColor("#8C4B16"));
			problemPaint.setStrokeWidth(2);
			for (Rect rect : drawBean.spots) {
				canvas.drawPath(getSpotPath(rect), problemPaint);
			}
			problemPaint.setPathEffect(null);

		}

		if ((drawType & DrawType.BLACK_HEAD) == DrawType.BLACK_HEAD) {
			//黑色黑头
			problemPaint.setColor(Color.parseColor("#333333"));
			// FILL stays set for the rest of this render, including the eye-bag section, and is
			// undone by the STROKE reset at the start of the next render.
			problemPaint.setStyle(Paint.Style.FILL);
			for (Rect rect : drawBean.blackheads) {
				// Dots are capped at radius 5: a 20x12 rect gives min(5, 10) = 5, and a 6x4 rect
				// gives 3.
				int radius = Math.min(5, Math.max(rect.width(), rect.height()) / 2);
				canvas.drawCircle((rect.left + rect.right) / 2f, (rect.top + rect.bottom) / 2f, radius, problemPaint);
			}
		}

		if ((drawType & DrawType.EYR_BAG) == DrawType.EYR_BAG) {
			//眼袋
			drawEyeBag(canvas);
		}

		canvas.restore();

		//调整图片居中显示
		Matrix matrix = new Matrix();
		// Subtraction binds first, giving half the spare vertical space, e.g. (1920 - 1440) >> 1 =
		// 240; the display matrix is then moved up by that amount times the current zoom.
		float dy = getHeight() - bmpTarget.getHeight() >> 1;
		getDisplayMatrix(matrix);
		matrix.postTranslate(0, -dy * getScale());
		setImageBitmap(bmpTarget);
		setDisplayMatrix(matrix);
	}

	/**
	 * Places the eye-bag bitmap under each eye using four landmarks in scaled-photo coordinates,
	 * which match the translated canvas. The resource is decoded again on every render.
	 */
	private void drawEyeBag(Canvas canvas) {
		if (detectBean == null) {
			return;
		}

		//眼袋程度不超过0.5时不画
		if (drawBean.eyeBags <= 0.5f) {
			return;
		}

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.skin_detect_eye_bag);
		ArrayList<Point> faceLandmarks = detectBean.getFaceLandmarks();

		//眼宽
		int w;
		float scale;

		//中心偏移量
		int dx;
		int dy;

		//左眼
		w = faceLandmarks.get(39).x - faceLandmarks.get(36).x;
		// For an eye 60 px wide between the two landmarks, dx = 15 and dy = 40, so the art's
		// center sits 15 px left of and 40 px below the landmarks' midpoint, and its width is
		// scaled to 60.
		dx = w / 4;
		dy = w * 2 / 3;
		int centerX = (faceLandmarks.get(36).x + faceLandmarks.get(39).x) / 2 - dx;
		int centerY = (faceLandmarks.get(36).y + faceLandmarks.get(39).y) / 2 + dy;
		scale = w * 1f / bitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate(centerX - bitmap.getWidth() * scale / 2, centerY - bitmap.getHeight() * scale / 2);
		canvas.drawBitmap(bitmap, matrix, null);

		//右眼,水平镜像
		w = faceLandmarks.get(45).x - faceLandmarks.get(42).x;
		dx = w / 4;
		dy = w * 2 / 3;
		// Shifted right by dx, mirroring the left eye's leftward shift.
		centerX = (faceLandmarks.get(45).x + faceLandmarks.get(42).x) / 2 + dx;
		centerY = (faceLandmarks.get(45).y + faceLandmarks.get(42).y) / 2 + dy;
		scale = w * 1f / bitmap.getWidth();
		matrix = new Matrix();
		// The negative x scale mirrors the art across x = 0, so it spans from minus its scaled
		// width to 0; adding half that width to centerX in the translate centers it, whereas the
		// left eye subtracts.
		matrix.postScale(-scale, scale);
		matrix.postTranslate(centerX + bitmap.getWidth() * scale / 2, centerY - bitmap.getHeight() * scale / 2);
		canvas.drawBitmap(bitmap, matrix, null);
	}
}
