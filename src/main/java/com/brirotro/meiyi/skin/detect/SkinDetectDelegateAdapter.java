/*
 * Default implementation of SkinDetectDelegate, so a host overrides only the callbacks it needs.
 * The view factories return null, photo loading does nothing, and each boolean hook returns true.
 */
package com.brirotro.meiyi.skin.detect;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.brirotro.meiyi.skin.detect.activity.ShowOriginPhotoActivity;

/**
 * Declared abstract even though it implements every method, so it must be subclassed, for example
 * anonymously, before it can be instantiated.
 */
public abstract class SkinDetectDelegateAdapter implements SkinDetectDelegate {

    @Override
    public View viewForAnalysing(Context context) {
        return null;
    }

    @Override
    public WebView webViewForAnalysisResult(Context context) {
        return null;
    }

    @Override
    public void loadOriginalPhotoData(ShowOriginPhotoActivity activity) {

    }

    @Override
    public boolean imageCaptured(String filePath) {
        return true;
    }

    @Override
    public boolean uploadingImageWillBegin(String path,int cameraFacing,int openFlash) {
        return true;
    }

    @Override
    public boolean analysisFinished(String imgUrl,String result) {
        return true;
    }
}
