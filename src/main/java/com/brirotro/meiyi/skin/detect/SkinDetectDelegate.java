/*
 * Callbacks a host supplies to the skin-detection flow: views to show during analysis and for the
 * result, loading of the original photo into ShowOriginPhotoActivity, and boolean hooks at image
 * capture, before upload and when analysis finishes.
 */
package com.brirotro.meiyi.skin.detect;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.brirotro.meiyi.skin.detect.activity.ShowOriginPhotoActivity;

public interface SkinDetectDelegate {
    View viewForAnalysing(Context context);

    WebView webViewForAnalysisResult(Context context);

    void loadOriginalPhotoData(ShowOriginPhotoActivity activity);

    boolean imageCaptured(String filePath);

    boolean uploadingImageWillBegin(String path,int cameraFacing,int openFlash);

    boolean analysisFinished(String imgUrl,String result);
}
