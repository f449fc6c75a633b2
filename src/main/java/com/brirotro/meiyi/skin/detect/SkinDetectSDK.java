/*
 * Runs a skin-detection flow from static calls. init stores the app, key and secret, copies a face
 * model on a background thread, and checks the key over the network, which sets
 * SkinDetectSDKStatus.INIT_STATUS. capture opens the camera activity only once that status is 0. A
 * photo is either uploaded through handleImageUploading or given to analyze as a URL, and the
 * result is sent to an UploadActivity, a delegate, or a report page whose signed URL sign builds
 * from the returned ticket. Each HTTP callback here is posted to a main-looper Handler, and all
 * fields are static, so init must run before any other call.
 */
package com.brirotro.meiyi.skin.detect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RestrictTo;

import com.brirotro.meiyi.skin.detect.meiyi.DLibDetect;
import com.brirotro.meiyi.skin.detect.Detect.ActivityStackManager;
import com.brirotro.meiyi.skin.detect.activity.ReportActivity;
import com.brirotro.meiyi.skin.detect.activity.ShowOriginPhotoActivity;
import com.brirotro.meiyi.skin.detect.activity.SkinActivity;
import com.brirotro.meiyi.skin.detect.activity.UploadActivity;
import com.brirotro.meiyi.skin.detect.net.Apis;
import com.brirotro.meiyi.skin.detect.Util.HttpUtils;
import com.brirotro.meiyi.skin.detect.Util.JsonUtils;
import com.brirotro.meiyi.skin.detect.Util.RequestListener;
import com.brirotro.meiyi.skin.detect.net.SignUtils;
import com.brirotro.meiyi.skin.detect.Detect.Size;
import com.brirotro.meiyi.utils.FileUtils;
import com.brirotro.meiyi.utils.LogUtils;
import com.brirotro.meiyi.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SkinDetectSDK {
    /**
     * Set only from data.reportUrl in a successful init response and used as the base of the
     * report page URL. The package/key shortcut in init does not assign it.
     */
    public static String reportUrl;
    private static String appKey;
    private static String appSecret;
    /**
     * Takes an int code and a message; for example, code 5 with message "x" gives "error
     * code:5\terror msg:x".
     */
    private static String errorTemplate = "error code:%d\terror msg:%s";

    private static Application application;
    private static SkinDetectDelegate delegate;

    private static SkinDetectConfig config;
    /**
     * Becomes 1 after init or capture and 0 after stopCapturing; it is read through getFlowStatus.
     */
    private static int flowStatus = 0;
    /**
     * Response handling starts activities, shows toasts and finishes activities, so every callback
     * is posted here to run on the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private SkinDetectSDK() {

    }

    /**
     * 在Application项目启动时使用这个方法，进行初始化
     *
     * @param application Application实例
     * @param appKey      检测的Key
     * @param appSecret   检测的Secret
     * @param config      配置信息
     */
    public static void init(Application application, String appKey, String appSecret, SkinDetectConfig config) {
        // The three-argument init never touches config, so a later call to it keeps the config
        // stored here.
        SkinDetectSDK.config = config;
        init(application, appKey, appSecret);
    }

    /**
     * 在Application项目启动时使用这个方法，进行初始化
     *
     * @param application Application实例
     * @param appKey      检测的Key
     * @param appSecret   检测的Secret
     */
    public static void init(Application application, String appKey, String appSecret) {
        SkinDetectSDK.appKey = appKey;
        SkinDetectSDK.appSecret = appSecret;
        // application must be set before the getPackageName check below, because getPackageName
        // dereferences it.
        SkinDetectSDK.application = application;

        final Map<String, String> params = SignUtils.signParams(null);
        // Status 2 is set before the model copy and the key check, so capture refuses to start
        // until a response moves it to 0 or 1.
        SkinDetectSDKStatus.INIT_STATUS = 2;

        flowStatus = 1;
        // Starts a new copy thread on every init call, whatever the outcome of the key check.
        copyModel(application); // 拷贝模型文件

        // 指定包名与Key的组合无需联网校验
        if ("com.example.app".equals(getPackageName()) && "YOUR_APP_KEY".equals(appKey)) {
            SkinDetectSDKStatus.INIT_STATUS = 0;
        } else {
            HttpUtils.request(1, params, null, new RequestListener() {
                @Override
                public void onResult(final String result) {
                    // 切回主线程处理结果
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // parseInt throws NumberFormatException on the main thread if the code
                            // field is not an integer string.
                            int code = Integer.parseInt(JsonUtils.getValue(result, "code"));
                            if (0 == code) {
                                SkinDetectSDKStatus.INIT_STATUS = 0;
                                reportUrl = JsonUtils.getValue(JsonUtils.getValue(result, "data"), "reportUrl");
                            } else {
                                // 异常
                                SkinDetectSDKStatus.INIT_STATUS = 1;
                                String msg = JsonUtils.getValue(result, "msg");
                                LogUtils.e(String.format(errorTemplate, code, msg));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 打开摄像头，开始检测流程
     */
    public static void capture(int cameraFacing) {
        // 检查状态 如果SKIN SDK 没初始化完毕，不让进入
        if (SkinDetectSDKStatus.INIT_STATUS != 0) {
            // skin sdk 还未初始化完成
            LogUtils.e(String.format(errorTemplate, SkinDetectErrorCode.INIT_ERROR, "SDK初始化未完成"));
            return;
        }

        // 标记要启动启动流程
        flowStatus = 1;
        // application is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // SkinActivity from it.
        Intent intent = new Intent(application, SkinActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // SkinActivity reads this extra and uses 0 when it is missing.
        intent.putExtra("cameraFacing", cameraFacing);
        application.startActivity(intent);
    }

    public static void analyze(String imgUrl) {
        // With a null activity, a failure is only logged. A success makes handleAnalysisFinished
        // return at once, and the delegate is never called.
        analyze(null, imgUrl, -1, 0);
    }

    /**
     * 根据外部的图像Url，进行检测处理
     *
     * @param activity 上下文
     * @param imgUrl    外部图像的Url
     */
    public static void analyze(Activity activity, String imgUrl) {
        analyze(activity, imgUrl, -1, 0);
    }

    /**
     * 根据外部的图像Url，进行检测处理
     *
     * @param activity 上下文
     * @param imgUrl    外部图像的Url
     */
    public static void analyze(final Activity activity, final String imgUrl, int cameraFacing, int openFlash) {
        // A null URL returns without a request or any callback.
        if (null == imgUrl) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("image_url", imgUrl);
        int camera = 0;
        // With the Camera.CameraInfo values, back (0) is sent as "2" and front (1) as "1". Both -1
        // and any other value leave camera at "0".
        switch (cameraFacing) {
            case -1:
                break;
            case 1:
                camera = 1;
                break;
            case 0:
                camera = 2;
                break;
        }
        params.put("camera", String.valueOf(camera));
        // Sent as given; the two shorter overloads send "0".
        params.put("flash", String.valueOf(openFlash));
        
        HttpUtils.request(3, SignUtils.signParams(params), null, new RequestListener() {
            @Override
            public void onResult(final String result) {
                // 切回主线程处理结果
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An UploadActivity gets the raw result whatever its code, and the
                        // delegate is not consulted.
                        if (activity instanceof UploadActivity) {
                            ((UploadActivity) activity).showSkip(imgUrl, result);
                        } else {
                            int code = Integer.parseInt(JsonUtils.getValue(result, "code"));
                            if (0 == code) {
                                handleAnalysisFinished(activity, imgUrl, result);
                            } else {
                                // 异常
                                String msg = JsonUtils.getValue(result, "msg");
                                // 有Activity且没有设置代理或代理要求默认处理时，提示后重新拍摄
                                if (null != activity && (null == SkinDetectSDK.getDelegate() || SkinDetectSDK.getDelegate().analysisFinished(imgUrl, result))) {
                                    // Default error handling shows the message and restarts
                                    // capture with the back camera, whatever facing was used before.
                                    // capture still requires INIT_STATUS 0.
                                    ToastUtils.show(SkinDetectSDK.getApplication(), msg);
                                    SkinDetectSDK.capture(Camera.CameraInfo.CAMERA_FACING_BACK);
                                } else {
                                    LogUtils.e(String.format(errorTemplate, code, msg));
                                }
                            }
                        }
                    }
                });
            }
        });
        
    }

    private static void handleAnalysisFinished(final Activity activity, String imgUrl, String result) {
        // The default report page opens only if an activity is present and either no delegate is
        // set or its analysisFinished returns true. A false return leaves the result to the
        // delegate.
        if (null != activity && (null == SkinDetectSDK.getDelegate() || SkinDetectSDK.getDelegate().analysisFinished(imgUrl, result))) {
            // 成功返回报告SDK
            String data = JsonUtils.getValue(result, "data");
            String ticket = JsonUtils.getValue(data, "ticket");
            HashMap<String, String> map = new HashMap<>();
            map.put("ticket", ticket);
            // For ticket T, the URL is reportUrl + "?ticket=T" followed by whatever entries
            // signParams adds.
            String url = sign(reportUrl, map);
            Intent intent = new Intent(activity, ReportActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds "?k1=v1&k2=v2" from the map that signParams returns, in that map's iteration order.
     * Only the img_url value is URL-encoded; all other values are appended raw.
     */
    public static String sign(String url, Map<String, String> arg) {
        Map<String, String> map = SignUtils.signParams(arg);
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            if (entry.getKey().equals("img_url")) {
                // The one-argument URLEncoder.encode uses the platform default charset.
                value = URLEncoder.encode(value);
            }
            builder.append(entry.getKey()).append("=").append(value).append("&");
        }
        // Drops the trailing "&". If the signed map is empty, it drops the "?" itself, so url
        // comes back unchanged.
        builder.deleteCharAt(builder.length() - 1);
        return url + builder.toString();
    }
    
    public static void setDetectDelegate(SkinDetectDelegate delegate) {
        SkinDetectSDK.delegate = delegate;
    }

    public static SkinDetectDelegate getDelegate() {
        return delegate;
    }

    public static SkinDetectConfig getConfig() {
        // Builds a default config on first use when init was called without one. The four-argument
        // init replaces it later.
        if (null == config) {
            config = new SkinDetectConfig.Builder().build();
        }

        return config;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    /**
     * Uploads the local image, then analyses the returned img URL with the same facing and flash.
     * On failure it shows the message and finishes activity, so activity must not be null.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static void handleImageUploading(final Activity activity, String imagePath, final int cameraFacing, final int openFlash) {
        // This is the only request in this class that passes a path as the third argument. On
        // success, the data.img URL goes to analyze with the same activity, so an UploadActivity
        // caller ends in showSkip.
        HttpUtils.request(2, SignUtils.signParams(null), imagePath, new RequestListener() {
            @Override
            public void onResult(final String result) {
                // 切回主线程处理结果
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = Integer.parseInt(JsonUtils.getValue(result, "code"));
                        if (0 == code) {
                            // 成功
                            String data = JsonUtils.getValue(result, "data");
                            String imgUrl = JsonUtils.getValue(data, "img");
                            analyze(activity, imgUrl, cameraFacing, openFlash);
                        } else {
                            String msg = JsonUtils.getValue(result, "msg");
                            LogUtils.e(String.format(errorTemplate, code, msg));
                            ToastUtils.show(activity, msg);
                            activity.finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取标注图片H5的页面地址
     */
    public static String getAnnotationH5URL(String ticket, String maskColor, float maskAlpha, String imgUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ticket", ticket);
        params.put("mask_color", maskColor);
        // String.valueOf(0.5f) gives "0.5".
        params.put("mask_alpha", String.valueOf(maskAlpha));
        // img_url is the one key that sign URL-encodes.
        params.put("img_url", imgUrl);

        return sign(Apis.ANNOTATION_BASE_URL, params);
    }

    /**
     * 停止Skin检测流程
     */
    public static void stopCapturing() {
        // 销毁检测流程的Activity
        ActivityStackManager.getInstance().finishAllActivity();
        // Resets the flag so getFlowStatus reports no active flow until init or capture sets it to
        // 1 again.
        flowStatus = 0;
    }

    /**
     * 请求手动打开标注图片
     */
    public static void presentAnnotationViewer(Context context) {
        // Without a ticket, the viewer asks a delegate for its data in onCreate.
        ShowOriginPhotoActivity.start(context);
    }

    /**
     * 获取App包名
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static String getPackageName() {
        // application is null before init, so this throws NullPointerException if called first.
        return application.getPackageName();
    }

    /**
     * 自定义分析完成的结果，在上传页展示
     *
     * @param imgUrl 图片地址
     * @param result 结果
     */
    public static void customAnalysisFinished(String imgUrl, String result) {
        Activity activity = ActivityStackManager.getInstance().getActivity(UploadActivity.class);
        if (null == activity) {
            // 无可展示的位置
            return;
        }
        ((UploadActivity) activity).showSkip(imgUrl, result);
    }

    /**
     * 请求手动打开标注图片，并传入ticket
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void presentAnnotationViewer(Context context, String ticket) {
        ShowOriginPhotoActivity.start(context, ticket);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static int getFlowStatus() {
        return flowStatus;
    }

    public static void setAnnotationViewerData(String imgUrl, String result, Size adjustSize) {
        // The data is passed on only if a ShowOriginPhotoActivity is currently tracked; otherwise
        // the call has no effect.
        ShowOriginPhotoActivity activity = (ShowOriginPhotoActivity) ActivityStackManager.getInstance().getActivity(ShowOriginPhotoActivity.class);
        if (null != activity) {
            activity.setData(imgUrl, result, adjustSize);
        }
    }

    public static void setAnnotationViewerData(Bitmap bitmap, String result, Size adjustSize) {
        ShowOriginPhotoActivity activity = (ShowOriginPhotoActivity) ActivityStackManager.getInstance().getActivity(ShowOriginPhotoActivity.class);
        if (null != activity) {
            activity.setData(bitmap, result, adjustSize);
        }
    }

    /**
     * 在后台线程拷贝模型文件并初始化DLib
     */
    private static void copyModel(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // DLibDetect.init runs on the same thread after the copy returns, so it gets the
                // model path only once the file has been written into the app's files directory.
                String path = context.getFilesDir() + "/simple_81.dat";
                FileUtils.copyFromAsset(context, "model/simple_81.dat", path);
                DLibDetect.init(path);
            }
        }).start();
    }
}
