/*
 * Runs best-face detection on the first Bitmap passed, off the main thread, and hands the result,
 * which may be null, to the listener on the main thread.
 */
package com.brirotro.meiyi.skin.detect.meiyi;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class DLibDetectTask extends AsyncTask<Bitmap, Void, DLibDetectBean> {

    private DetectListener detectListener;


    public DLibDetectTask(DetectListener listener) {
        this.detectListener = listener;
    }

    @Override
    protected DLibDetectBean doInBackground(Bitmap... targets) {

        // With no bitmap passed, null reaches onDetectSuccess instead of a bean.
        if (targets.length == 0) {
            return null;
        }

        //从多人脸中找到最佳的脸框及其特征点
        return DLibDetect.getBestFaceRegionLandmarks(targets[0]);
    }

    @Override
    protected void onPostExecute(DLibDetectBean detectBean) {
        super.onPostExecute(detectBean);
        // The listener from the constructor must be non-null or this throws.
        detectListener.onDetectSuccess(detectBean);
    }

    public interface DetectListener {
        void onDetectSuccess(DLibDetectBean detectBean);
    }
}
