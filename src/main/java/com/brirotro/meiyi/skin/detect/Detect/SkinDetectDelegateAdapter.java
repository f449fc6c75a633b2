/*
 * Implements SkinDetectDelegate with default answers, so a subclass overrides only the callbacks
 * it needs.
 */
package com.brirotro.meiyi.skin.detect.Detect;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.brirotro.meiyi.skin.detect.activity.ShowOriginPhotoActivity;

public abstract class SkinDetectDelegateAdapter implements SkinDetectDelegate {
    /**
     * Returning null supplies no result WebView or loading view of its own.
     */
    @Override
    public WebView webViewForAnalysisResult(Context context) {
        return null;
    }

    @Override
    public View viewForAnalysing(Context context) {
        return null;
    }

    /**
     * Returns true, so upload, analysis and capture callbacks answer yes by default.
     */
    @Override
    public boolean uploadingImageWillBegin(String[] capturedImages, int capturingCount, int totalCount) {
        return true;
    }

    @Override
    public boolean analysisFinished(String uploadedImages, String result) {
        return true;
    }

    @Override
    public boolean imageCaptured(String imageFilePath) {
        return true;
    }

    @Override
    public void loadOriginalPhotoData(ShowOriginPhotoActivity activity) {

    }

}
