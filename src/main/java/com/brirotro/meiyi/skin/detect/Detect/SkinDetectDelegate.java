package com.brirotro.meiyi.skin.detect.Detect;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.brirotro.meiyi.skin.detect.activity.ShowOriginPhotoActivity;

/**
 * These are callbacks for the detection flow. Extend SkinDetectDelegateAdapter to override only
 * some of them, since it gives every method a default.
 */
public interface SkinDetectDelegate {
    /**
     * 提供网页用于显示分析结果
     *
     * @param context 上下文
     *
     * @return 显示分析的网页
     *
     */
    WebView webViewForAnalysisResult(Context context);

    /**
     * 提供加载分析中的 View
     *
     * @param context 上下文
     *
     * @return 用于显示加载分析中的 View
     *
     */
    View viewForAnalysing(Context context);

    /**
     * 即将开始上传照片到云端
     *
     * @param capturedImages 拍摄好的头像的本地路径
     * @param capturingCount 拍摄的第几部分
     * @param totalCount     拍摄的总共部分的数
     *
     * @return 是否需要上传照片
     *
     */
    boolean uploadingImageWillBegin(String[] capturedImages, int capturingCount, int totalCount);

    /**
     * 云端信息分析完成
     *
     * @param uploadedImages 已上传的图片路径
     * @param result         返回的分析信息
     */
    boolean analysisFinished(String uploadedImages, String result);

    /**
     * 摄像头捕获到相片
     *
     * @param imageFilePath 照片路径
     */
    boolean imageCaptured(String imageFilePath);

    /**
     * 标注图查看页打开后请求数据，通过 activity.setData 传入
     *
     * @param activity 标注图查看页
     */
    void loadOriginalPhotoData(ShowOriginPhotoActivity activity);
}
