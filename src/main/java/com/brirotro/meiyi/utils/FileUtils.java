/*
 * Writes files for the app: copyFromAsset mirrors an asset file or folder tree onto a path, and
 * saveBitmap2File stores a Bitmap as a JPEG and then restores EXIF data from an earlier image
 * through ExifUtils.saveExif. Errors are printed and swallowed, so callers get no failure signal.
 */
package com.brirotro.meiyi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description: File 工具类
 */
public class FileUtils {

    public static void copyFromAsset(Context context, String sourceFileName, String destFileName) {
        try {

            String[] fileNames = context.getAssets().list(sourceFileName);
            if (fileNames == null) {
                return;
            }
            // A non-empty listing means a folder, so the folder is created and each child is
            // copied by recursion. An empty listing is handled as a single file.
            if (fileNames.length > 0) {
                if (!new File(destFileName).mkdir()) {
                    Log.d("mkdir", "can't make folder");
                }
                for (String childName : fileNames) {
                    copyFromAsset(context, sourceFileName + "/" + childName, destFileName + "/" + childName);
                }
            } else {
                File outFile = new File(destFileName);
                InputStream in = context.getAssets().open(sourceFileName);
                // Copying is skipped when the target already exists with a length equal to the
                // asset's available byte count.
                if (outFile.exists() && in.available() == outFile.length()) {
                    in.close();
                    return;
                }
                FileOutputStream out = new FileOutputStream(outFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                in.close();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmap2File(Bitmap bitmap, String filePath, ExifInterface oldExif) {
        File file = new File(filePath);
        // Any old file is deleted first, and missing parent folders are created so the stream can
        // open.
        if (file.exists()) {
            file.delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
            }
            fos.close();
            // EXIF is written only after the stream is closed, because saveExif reopens the
            // finished JPEG by its path.
            if (oldExif != null) {
                ExifUtils.saveExif(filePath, oldExif);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
