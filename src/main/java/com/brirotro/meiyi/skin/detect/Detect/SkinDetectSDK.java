/*
 * Static entry point for a skin-detection flow whose steps share static state. init stores the
 * key, secret and Application and opens the init gate that capture checks; capture then starts the
 * camera permission screen. handleImageUploading sends the image through HttpUtils request 2 and
 * records the response code and landmark points. analyze sends signed parameters through request 3
 * and, on code 0, builds a signed report URL from the returned ticket. Both responses are handled
 * on the main thread, and callers learn the outcome by polling the getters rather than through a
 * callback.
 */
package com.brirotro.meiyi.skin.detect.Detect;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.RestrictTo;

import com.brirotro.meiyi.skin.detect.Camera.PermissionView;
import com.brirotro.meiyi.skin.detect.Util.HttpUtils;
import com.brirotro.meiyi.skin.detect.Util.JsonUtils;
import com.brirotro.meiyi.utils.LogUtils;
import com.brirotro.meiyi.skin.detect.Util.RequestListener;
import com.brirotro.meiyi.skin.detect.Util.SignUtils;
import com.brirotro.meiyi.skin.detect.activity.ShowOriginPhotoActivity;
import com.brirotro.meiyi.skin.detect.utils.AnimateActive;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SkinDetectSDK {
    /**
     * Sentinel -100 means no upload response yet; handleImageUploading resets it before each
     * request and replaces it with the server's code, so 0 means success.
     */
    public static Integer finishUploadValue=-100;
    public static Intent intent;
    private static SkinDetectDelegate delegate;
    private static String appKey;
    private static String appSecret;
    private static Application application;
    private static SkinDetectConfig config;
    private static String errorTemplate = "error code:%d\terror msg:%s";
    /**
     * Bound to the main looper, so every response handler below updates the static fields on the
     * UI thread rather than on the network callback's thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static String imageKey;
    private static String webUrl;
    public static String reportUrl;
    private static String msg;
    /**
     * Stays "empty" until an upload returns code 0, then holds data.points from that response.
     */
    private static String landmarks="empty";
    /**
     * 1 after init or capture, 0 after stopCapturing; read through getFlowStatus.
     */
    private static int flowStatus = 0;
    /**
     * Set true only by handleAnalysisFinished and false on a non-zero analyze code; it is not
     * cleared when a new analyze starts, so it keeps the previous outcome until the response
     * arrives.
     */
    private static Boolean analyzeResult=false;
    public  static void presentAnnotationViewer(Context context) {
        ShowOriginPhotoActivity.start(context);
    }
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void presentAnnotationViewer(Context context, String imageUrl) {
    }
    private static void copyModel(Context context) {
    }
    private SkinDetectSDK() {

    }

    public static void setDetectDelegate(SkinDetectDelegate delegate) {
        SkinDetectSDK.delegate = delegate;
    }


    /**
     * Config is stored before delegating because the three-argument init does not touch it, and
     * getConfig would otherwise build a default.
     */
    public static void init(Application application, String appKey, String appSecret, SkinDetectConfig config) {
        SkinDetectSDK.config = config;
        init(application, appKey, appSecret);
    }

    public static void init(Application application, String appKey, String appSecret) {
        SkinDetectSDK.appKey = appKey;
        SkinDetectSDK.appSecret = appSecret;
        SkinDetectSDK.application = application;
        Log.d("TAG", "init:  "+application);
        SignUtils.signParams(null);
        // capture runs only while this is 0; before init it only logs error INIT_ERROR.
        SkinDetectSDKStatus.INIT_STATUS = 0;
        flowStatus = 1;
        copyModel(application);

    }


    /**
     * Builds url + "?k1=v1&k2=v2" from the signed map in its iteration order; only img_url values
     * are URL-encoded, others are appended as given. E.g. {ticket=t1} plus any fields signParams
     * adds gives url?ticket=t1&… with those fields after it.
     */
    public static String sign(String url, Map<String, String> params) {
        Map<String, String> signed = SignUtils.signParams(params);
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            String value = entry.getValue();
            if (entry.getKey().equals("img_url")) {
                value = URLEncoder.encode(value);
            }
            sb.append(entry.getKey()).append("=").append(value).append("&");
        }

        // Drops the trailing "&"; with an empty map it drops the lone "?" instead, so the bare url
        // is returned.
        sb.deleteCharAt(sb.length() - 1);
        return (url + sb.toString());

    }

    public static void capture(int cameraType) {
        if (SkinDetectSDKStatus.INIT_STATUS != 0) {
            LogUtils.e(String.format(errorTemplate, SkinDetectErrorCode.INIT_ERROR, "SDK初始化未完成"));
            return;
        }
        flowStatus = 1;
        // The Application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // for this start.
        Intent intentCamera = new Intent(application, PermissionView.class);
        intentCamera.putExtra("fromRN", true);
        intentCamera.putExtra("cameraType", cameraType);
        intentCamera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intentCamera);
    }

    public static void analyze(String imageUrl, int camera, int flash) {
        // A null URL returns without a request and leaves analyzeResult and msg unchanged.
        if (imageUrl == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("image_url", imageUrl);
        params.put("camera", String.valueOf(camera));
        params.put("flash", String.valueOf(flash));
        Map<String, String> paramsSign = SignUtils.signParams(params);
        HttpUtils.request(3, paramsSign, null, new RequestListener() {
            @Override
            public void onResult(String result) {
                Log.d("TAG", "onResult: "+result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing or non-numeric code makes parseInt throw NumberFormatException
                        // on the main thread.
                        int code = Integer.parseInt(JsonUtils.getValue(result, "code"));
                        if (code != 0) {
                            analyzeResult = false;
                            Log.d("TAG", "run: "+result);
                            msg = JsonUtils.getValue(result, "msg");
                        } else {
                            handleAnalysisFinished(imageUrl, result);
                        }
                    }
                });
            }
        });
    }
    public static Boolean getAnalyzeResult(){
        return analyzeResult;
    }
    /**
     * Returns webUrl, the signed report link from the last successful analyze, not the reportUrl
     * base; null until one succeeds.
     */
    public static String getReportUrl(){
        return webUrl;
    }
    /**
     * Lazily creates a default config when init ran without one, so callers never get null.
     */
    public static SkinDetectConfig getConfig(){
        if (config == null){
            config = new SkinDetectConfig.Builder().build();
        }
        return config;
    }
     public static  Application getApplication(){
        Log.d("TAG", "getApplication: ----"+application);
        return application;
     }
     public static SkinDetectDelegate getDelegate(){
        return delegate;
     }
    /**
     * Reads data.ticket from the response and signs it onto the public reportUrl base, which
     * nothing in this class assigns; if it is null, string concatenation makes the result begin
     * with "null?".
     */
    private static void handleAnalysisFinished(String url, String result) {
        String data = JsonUtils.getValue(result, "data");
        String ticket = JsonUtils.getValue(data, "ticket");
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket", ticket);
        Log.d("TAG", "handleAnalysisFinished: "+ticket+reportUrl);
        String originalUrl = sign(reportUrl, params);
        analyzeResult =true;
        webUrl = originalUrl;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * Returns -100 while an upload is pending or none has started, otherwise the last upload's
     * response code.
     */
    public static int finishUpload() {
        Log.d("TAG", "finishUpload: "+finishUploadValue);
        return finishUploadValue;
    }

    public static String getAppSecret() {
        return appSecret;
    }
    /**
     * Resets landmarks and finishUploadValue before sending so pollers see the pending state;
     * imageUrl goes to HttpUtils request 2 alongside signed parameters built from no inputs.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void handleImageUploading(View.OnClickListener view, String imageUrl, int camera,int flash) {
        Map<String, String> paramsSign = SignUtils.signParams(null);
        landmarks = "empty";
        finishUploadValue = -100;
        Log.d("TAG", "handleImageUploading:---- ");
        HttpUtils.request(2, paramsSign, imageUrl, result -> {
            handler.post(() -> {
                int code = Integer.parseInt(JsonUtils.getValue(result, "code"));
                 // Stored before the branch, so pollers also see failure codes, and msg then
                 // carries the server's message.
                 finishUploadValue=code;
                if (code == 0) {
                    String data = JsonUtils.getValue(result, "data");
                    Log.d("TAG", "handleImageUploading: " + data);
                    landmarks = JsonUtils.getValue(data, "points");
                    try {
                        Log.d("TAG", "handleImageUploading: "+imageUrl);
                    }catch (Exception e){
                        Log.d("TAG", "handleImageUploading: 调用肤质分析接口"+e);
                    }
                    Log.d("TAG", "handleImageUploading: "+landmarks);
                } else {
                    msg = JsonUtils.getValue(result, "msg");
                    Log.d("TAG", "run: 上传失败"+msg);
                }
            });
        });
    }
    /**
     * Does nothing when no AnimateActive is on the activity stack; otherwise forwards the key and
     * result to its showSkip.
     */
    public static void customAnalysisFinished(String imageKey,String result){
        if (ActivityStackManager.getInstance().getActivity(AnimateActive.class) == null) return;
        ((AnimateActive) ActivityStackManager.getInstance().getActivity(AnimateActive.class)).showSkip(imageKey, result);
    }

    public static String getLandmarks() {
        Log.d("TAG", "getLandmarks: "+landmarks);
       return landmarks;
    }

    /**
     * Shared by analyze and upload failures, so it holds the message of whichever failed last.
     */
    public static String getErrorMsg() {
        return msg;
    }

    public static void stopCapturing() {
        // Finishes every activity tracked by ActivityStackManager, then marks the flow inactive.
        ActivityStackManager.getInstance().finishAllActivity();
        flowStatus = 0;
    }
    /**
     * Dereferences application, so calling it before init throws NullPointerException.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static String getPackageName() {
        String name = application.getPackageName();
        Log.d("getPackageName", "getPackageName: "+name);
        return application.getPackageName();
    }
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static int getFlowStatus() {
        return flowStatus;
    }

}
