/*
 * Small file helpers: an existence check that treats null as absent, a recursive delete, and
 * toasts that may be requested from any thread.
 */
package com.brirotro.meiyi.skin.detect.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

public class FileUtils {

    /**
     * True for an existing file or folder.
     */
    public static boolean fileIsExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the folder with everything in it; a plain file is deleted too.
     */
    public static void deleteAllFile(String dirPath) {
        delete(new File(dirPath));
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a folder it cannot list, so such a path is just
        // deleted below.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Runs after the children, because a folder that still has entries is not deleted.
        file.delete();
    }

    public static class ToastUtils {
        private static final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Callable from any thread (camera callbacks run on the camera's executor): the toast is
         * shown on the main thread.
         */
        public static void show(Context context, String msg) {
            // The application context is used so the posted toast does not keep the caller's
            // activity alive.
            Context app = context.getApplicationContext();
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            } else {
                handler.post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
            }
        }
    }
}
