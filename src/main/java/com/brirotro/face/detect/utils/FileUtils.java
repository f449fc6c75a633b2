/*
 * Copies an asset file or a whole asset directory tree to a file path, recursing once for each
 * entry.
 */
package com.brirotro.face.detect.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {

    /** 将 assets 中的文件或目录递归拷贝到指定路径 */
    public static void copyFromAsset(Context context, String assetsPath, String toPath) {
        try {
            String[] fileNames = context.getAssets().list(assetsPath);
            if (fileNames == null) {
                return;
            }
            // A non-empty list means a directory; an empty directory cannot be told from a file
            // and goes to the file branch.
            if (fileNames.length > 0) {
                File toFile = new File(toPath);
                // mkdir also returns false when the folder already exists, so this only logs and
                // copying goes on.
                if (!toFile.mkdir()) {
                    Log.d("mkdir", "can't make folder");
                }
                for (String fileName : fileNames) {
                    copyFromAsset(context, assetsPath + "/" + fileName, toPath + "/" + fileName);
                }
            } else {
                // try-with-resources closes both streams even when a read or write fails.
                try (InputStream is = context.getAssets().open(assetsPath);
                     FileOutputStream fos = new FileOutputStream(new File(toPath))) {
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            // Each recursive call catches its own failure, so one bad entry does not stop its
            // siblings.
            e.printStackTrace();
        }
    }
}
