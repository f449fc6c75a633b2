package com.brirotro.face.detect.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 在AppCompatImageView基础上进行面部检测
 */
public class PictureFaceDetectView extends AppCompatImageView {

    /**
     * Downscale factor used when decoding. Detection coordinates are multiplied by it to get back
     * to pixels of the stored file.
     */
    private int sampleSize = 1;
    private Bitmap bmp;
    private String storePath;

    private FaceDetector faceDetector;
    /**
     * One slot matches the detector's maximum of one face, so only index 0 is ever read.
     */
    private FaceDetector.Face[] faces = new FaceDetector.Face[1];

    private PictureDetectFaceCallBack callBack;

    public PictureFaceDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureFaceDetectView(Context context) {
        super(context);
    }

    /**
     * Loads the picture and turns it upright according to its EXIF orientation. It then shows a
     * downscaled copy and builds a detector sized to that copy. Call this before startDetectFace.
     */
    public void setImagePath(String storePath) {
        int degree = readPictureDegree(storePath);
        if (degree != 0) {//图片被选择的顺时针方向旋转的度数不为0，则说明图片是竖着放的
            Bitmap bitmap = BitmapFactory.decodeFile(storePath);//先得到读取后的图片Bitmap对象
            bitmap = rotateBitmap(bitmap, degree);//然后将图片顺时针旋转degree度
            // The rotated copy goes to a new timestamp-named file in app storage. The callback
            // later receives this copy's path, not the caller's path.
            this.storePath = getContext().getFilesDir() + "/" + System.currentTimeMillis() + ".jpg";
            saveBitmap(bitmap, this.storePath);//并将旋转后的图片保存
            bitmap.recycle();
        } else {//如果是0度，说明图片不是竖放的，直接用原图
            this.storePath = storePath;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;//设置解码的颜色质量
        options.inJustDecodeBounds = false;//是否只解析图片尺寸
        BitmapFactory.decodeFile(this.storePath, options);
        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        sampleOptions.inJustDecodeBounds = false;
        // Integer division by 720 means images under 1440 px wide decode at full size. For
        // example, a 3000 px wide image gives 4 and decodes at about 750 px. The decoder may round
        // other values down to a power of 2, so the factor is rounded down here as well, and
        // sampleSize is the factor the decoder really uses: 2200 px gives 3, which becomes 2.
        sampleOptions.inSampleSize = Integer.highestOneBit(Math.max(1, options.outWidth / 720));//设置位图缩放比例进行优化
        this.sampleSize = sampleOptions.inSampleSize;
        bmp = BitmapFactory.decodeFile(this.storePath, sampleOptions);//得到真正读取后的图片Bitmap对象
        // The detector needs an even width, so an odd one loses its last column.
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() & ~1, bmp.getHeight());
        // A FaceDetector is tied to the exact bitmap dimensions, so a new one is built for every
        // image.
        faceDetector = new FaceDetector(bmp.getWidth(), bmp.getHeight(), 1);//实例化FaceDetector，参数是图像的宽高和面部的最大数量
        this.setImageBitmap(this.bmp);
    }

    public void setPictureDetectFaceCallBack(PictureDetectFaceCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Runs detection synchronously on the current bitmap and reports only through the callback, if
     * one is set.
     */
    public void startDetectFace() {
        // findFaces fills only the slots of the faces it finds, so a face of the previous picture
        // would stay in slot 0.
        faces[0] = null;
        faceDetector.findFaces(bmp, faces);//识别人脸
        // 无人脸或未识别出时，faces数组中的第一个元素为null
        if (callBack != null) {
            if (this.faces[0] == null) {
                callBack.noFace();
            } else {
                FaceDetector.Face face = this.faces[0];
                PointF midPoint = new PointF();
                face.getMidPoint(midPoint);
                float eyesDistance = this.faces[0].eyesDistance();
                // Scales the box back by sampleSize into stored-file pixels. For example, midpoint
                // (100,120), eye distance 30 and sampleSize 4 give (280,360)-(520,600).
                RectF rectF = new RectF((midPoint.x - eyesDistance) * sampleSize,
                        (midPoint.y - eyesDistance) * sampleSize,
                        (midPoint.x + eyesDistance) * sampleSize,
                        (midPoint.y + eyesDistance) * sampleSize);
                callBack.hasFace(this.faces[0], rectF, this.storePath);
            }
        }
    }

    /**
     * 读取照片旋转角度
     *
     * @param path 照片路径
     * @return 角度 只会返回0、90、180、270，不会处理其他数值
     */
    private int readPictureDegree(String path) {
        int degree = 0;
        try {
            //ExifInterface这个类，得到照片的信息，其中包括照片需要旋转的角度，
            //值为 ExifInterface.ORIENTATION_ROTATE_90 时代表顺时针旋转90度，
            //ExifInterface.ORIENTATION_ROTATE_180 为顺时针旋转180度，
            //ExifInterface.ORIENTATION_ROTATE_270 为顺时针旋转270度，
            //而ExifInterface.ORIENTATION_NORMAL 为不需要做旋转处理

            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Mirrored and undefined orientations fall through to the default and count as 0
            // degrees.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }

        } catch (IOException e) {
            // An unreadable file yields 0, so the original path is used unchanged.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转变换
     *
     * @param origin 原图
     * @param degree 旋转角度，可正可负
     * @return 旋转后的图片
     */
    private Bitmap rotateBitmap(Bitmap origin, int degree) {
        // Null input or zero rotation returns the input as is, and it is not recycled.
        if (origin == null || degree == 0) {
            return origin;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degree, origin.getWidth() / 2, origin.getHeight() / 2);//根据旋转角度和图片原宽高得到矩阵
        //参数依次为Bitmap、矩阵matrix、宽高、过滤
        //利用原图生成新Bitmap，且新Bitmap进过矩阵matrix变换（比如缩放、旋转操作），最后一个参数标识是否设置过滤
        Bitmap rotated = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        // The source bitmap is recycled here, so callers must only use the returned bitmap.
        origin.recycle();
        return rotated;
    }

    @SuppressLint("WrongThread")
    private void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;//存为JPEG格式
        if (!file.getParentFile().exists()) {//判断父路径文件夹是否存在，若是不存在则创建该文件夹
            file.getParentFile().mkdir();//执行 mkdir 创建文件夹 而 mkdirs 是创建文件夹，且如果所要创建的文件夹对应的父级别文件夹不存在，则新建该父级别文件夹并创建所需文件夹
        }
        try {
            if (!file.exists()) {
                file.createNewFile();//判断文件是否存在，若不存在则创建一个新的文件
            }
            // try-with-resources closes the stream even if compress throws. Any failure is only
            // logged.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                bitmap.compress(compressFormat, 100, fileOutputStream);//执行原图转码再存储
            }
        } catch (Exception e) {
            Log.e("saveBitmap", e.getMessage());
        }
    }
}
