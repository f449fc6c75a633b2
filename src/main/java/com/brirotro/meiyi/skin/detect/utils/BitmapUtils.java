/*
 * Handles photo files in the "images" folder under the app's external files directory: saving
 * bitmaps as JPEG, clearing the folder, copying a source file into it, reading EXIF rotation,
 * rotating, and recompressing a bitmap. saveBitmap and getRightPath write into that folder without
 * creating it. deleDir creates it when it is missing, so calling it first gives them a target.
 */
package com.brirotro.meiyi.skin.detect.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.brirotro.meiyi.skin.detect.Util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Returns the folder path plus name in every case, including when the folder is missing or the
     * write throws.
     */
    public static String saveBitmap(String name, Bitmap bmp, Context context) {
        Log.d("Save Bitmap", "Ready to save picture");
        String photoPath = context.getExternalFilesDir(null) + "/images/";
        //如果目标文件夹不存在，也不创建
        if(!FileUtils.fileIsExist(photoPath)){
            Log.d("Save Bitmap", "TargetPath isn't exist");
        }else {
            File file = new File(photoPath, name);
            //定义输出流
            FileOutputStream fos = null;
            try {
                //创建输出流
                fos = new FileOutputStream(file);
                //写入资源
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                //关闭输出流
                fos.close();

                //通知系统扫描文件
                Uri  uri =  Uri.fromFile(new File(file.getAbsolutePath()));
                // Broadcasting the file URI asks the media scanner to index the new image.
                Intent  scan  =  new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(scan);
                Log.d("Save Bitmap",file.getAbsolutePath() + " The picture is save to your phone!"+ bmp.getHeight() + "-" +bmp.getWidth());
            } catch (IOException e) {
                Log.d("TAG", "saveBitmap: "+" saveEroor");
                e.printStackTrace();
            }
        }
        return  photoPath + name;
    }

    /**
     * Deletes only plain files directly inside the folder and leaves subfolders. When the folder
     * is absent, is not a directory or is empty, it calls mkdir instead, which does nothing if the
     * folder already exists.
     */
    public static void deleDir(Context context) {

        File appDir = new File(context.getExternalFilesDir(null) + "/images");
        //创建File类并传入一个文件目录，遍历指定目录下的文件
        File  files[] = appDir.listFiles();
        if (fileExists(context.getExternalFilesDir(null) + "/images") && appDir.isDirectory() && files.length !=0) {
            for (int i=0; i<files.length; i++) {
                if (files[i].isFile()) {
                    //获取文件在sd卡存储路径
                    String photoPath = files[i].getPath();
                    //创建File类并传入指定路径  删除指定文件
                    File  delfile = new File(photoPath);
                    Log.d("photoPath -->> ",delfile.getPath());
                    delfile.delete();
                }
            }
            Log.d("TAG", "deleDir: 删除文件夹");
        }else {
            Log.d("TAG", "deleDir: 新增文件夹");
            appDir.mkdir();
        }
    }

    /**
     * Maps the EXIF rotate-90, rotate-180 and rotate-270 tags to 90, 180 and 270. Any other tag
     * value, including the flip values, and any read failure leave 0.
     */
    public static int  readPictureDegree(String path) {
       int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("TAG", "readPictureDegree:  " + degree);
        return degree;
    }
    /**
     * 旋转照片
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    public static Bitmap rotaingImageView( int angle , Bitmap bitmap) {
       //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Rotating by 90 or 270 swaps the dimensions, e.g. 4000x3000 becomes 3000x4000. The filter
        // flag smooths resampling.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Log.d("TAG", "rotaingImageView: " + bitmap.getWidth() + bitmap.getHeight());
        return rotatedBitmap;
    }

    /**
     * 判断文件是否存在
     * @param dirPath
     * @return
     */
    public static boolean fileExists(String dirPath) {
        File file = new File(dirPath);
        return file.exists();
    }
    
    /**
     * 获取到真正的绝对路径
     * @param originPhotoPath 源文件
     * @param photoName  复制新文件文件名字
     * @param context  Context
     */
    public String getRightPath(String originPhotoPath,String photoName , Context context) throws IOException {
        String photoPath = "";
        if (!BitmapUtils.fileExists(originPhotoPath)) {
            return photoPath;
        }else {
            photoPath =  context.getExternalFilesDir(null) + "/images/"  + photoName;
        }
        //复制文件
        try (FileInputStream inputStream = new FileInputStream(new File(originPhotoPath));
             FileOutputStream outputStream = new FileOutputStream(new File(photoPath))) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at the end of the file. Writing only len bytes keeps a short last
            // chunk from adding stale buffer bytes.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        }

        return photoPath;
    }

    /**
     * 初次压缩图片
     * bitmap
     * @return
     */
    public Bitmap compressImage(Bitmap image) {
            //过大的图片显示肯定不在此载，所以主要是压缩图片
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            int beyond = 1024;
            while (baos.toByteArray().length / 1024 > beyond && options > 0) {
                // reset drops the previous attempt so only the latest encoding is measured.
                baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

}
