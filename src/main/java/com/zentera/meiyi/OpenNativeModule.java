/*
 * Connects JS to native skin detection, the face camera, WebView cookies and Kepler pages.
 * openFaceCamera stores a promise and starts FaceDetectActivity. The activity listener set up in
 * the constructor resolves that promise through setFaceInfo or rejects it, and then clears it.
 * openFaceDetect and presentAnnotationViewer make this module the SDK's delegate: its callbacks
 * either emit events to JS or return the image URL, report and size stored earlier. Kepler status
 * codes arrive off the UI thread and are posted to mHandler, which shows the toasts on the main
 * thread.
 */
package com.zentera.meiyi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jd.kepler.res.ApkResources;
import com.brirotro.face.detect.Constant;
import com.brirotro.face.detect.FaceDetectActivity;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.brirotro.meiyi.skin.detect.Detect.Size;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectDelegate;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.activity.ShowOriginPhotoActivity;

public class OpenNativeModule extends ReactContextBaseJavaModule implements SkinDetectDelegate {
    
    /**
     * Used for toasts, the SDK's annotation viewer, Kepler calls and emitting events to JS.
     */
    private ReactContext mReactContext;
    private static final String TAG = "OpenNativeModule";

    /**
     * Holds the task from the last openKeplerPageWithURL; onStatus sets it to null for every code
     * except 1.
     */
    KelperTask mKelperTask;//京东的
    private KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();
    public OpenNativeModule(ReactApplicationContext context) {
        super(context);
        mReactContext = context;
        // onStatus posts through this handler so its work (the toasts) runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        // The face camera's result comes back through the host activity's onActivityResult.
        context.addActivityEventListener(new BaseActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // Results for other request codes are ignored, and so is any face result that
                // arrives with no promise pending.
                if (requestCode != FaceDetectActivity.REQUEST_CODE_FACE_DETECT || faceDetectPromise == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String path = data.getStringExtra(Constant.PATH);
                    // The captured path is used as both the image path and the portrait image
                    // path, and the face outline is passed on as a RectF.
                    setFaceInfo(path, data.getStringExtra(Constant.PIC_SOURCE), path, data.getParcelableExtra(Constant.FACE_OUTLINE));
                } else {
                    faceDetectPromise.reject("CANCELLED", "face capture cancelled");
                }
                // Cleared after either branch, so a later result cannot try to settle a promise
                // that is already settled.
                faceDetectPromise = null;
            }
        });
    }
    //专门用在人脸的
    private Promise faceDetectPromise;
    private String imgUrl;
    private String reportJson;
    private Size imgSize;

    @NonNull
    @Override
    public String getName() {
        return "OpenNativeModule";
    }


    @ReactMethod  //打开相机拍摄
    public void openFaceDetect(int cameraPosition) {
        SkinDetectSDK.capture(cameraPosition);
        // Makes this module the delegate, so the SDK's capture callbacks such as analysisFinished
        // and uploadingImageWillBegin reach this instance.
        SkinDetectSDK.setDetectDelegate(this);
    }

    @ReactMethod  //打开人脸相机，结果由setFaceInfo交给promise
    public void openFaceCamera(int cameraFace, Promise promise) {
        // The promise stays pending until the camera activity returns to onActivityResult.
        faceDetectPromise = promise;
        FaceDetectActivity.start(getCurrentActivity(), cameraFace);
    }

    @ReactMethod
    public void popSkinTestVCS() {
        SkinDetectSDK.stopCapturing();
    }

    //展示结果
    @ReactMethod
    public void presentAnnotationViewer(String imgUrl, int width, int height, String reportJson) {
        // A zero in either dimension stores no size: (0, 800) gives null, while (600, 800) gives
        // Size(600, 800); loadOriginalPhotoData later passes this value on.
        if (width == 0 || height == 0) {
            this.imgSize = null;
        } else {
            this.imgSize = new Size(width, height);
        }
        this.imgUrl = imgUrl;
        this.reportJson = reportJson;
        // The fields are set and the delegate registered before the viewer opens, so its
        // loadOriginalPhotoData call finds this data.
        SkinDetectSDK.setDetectDelegate(this);
        SkinDetectSDK.presentAnnotationViewer(mReactContext);
    }

    @ReactMethod
    public void skinAnalyzeFinished(String analysisResult, String password) {

        // Passes both strings to the SDK unchanged.
        SkinDetectSDK.customAnalysisFinished(analysisResult, password);

    }

    @ReactMethod
    public void setCookies(String url, String cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookie acceptance is switched on before setting, so the cookie is stored for WebViews.
        // url and cookies are passed through unchanged.
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url,cookies);
    }

    //京东的跳转
    @ReactMethod
    public void openKeplerPageWithURL(String url) { 
        // Status updates for this page come back through mOpenAppAction.onStatus.
        mKelperTask = KeplerApiManager.getWebViewService()
                .openAppWebViewPage(mReactContext, url, mKeplerAttachParameter, mOpenAppAction);
    }


    /**
     * 京东页面打开状态监听
     */
    OpenAppAction mOpenAppAction = new OpenAppAction() {
        @Override
        public void onStatus(final int code, final String url) {
            //此方法在非UI线程，请注意
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Code 1 keeps the task; every other code drops it.
                    if (code != 1) {
                        mKelperTask = null;
                    }
                    switch (code) {
                        // Code 0 ends the task with no message, and codes not listed here show
                        // nothing.
                        case 0:
                            break;
                        case 3:
                            Toast.makeText(mReactContext, "您未安装京东app，你可以手动打开以下链接地址：" + url +" ,code="+code, Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            Toast.makeText(mReactContext, "url不在白名单，你可以手动打开以下链接地址：" + url+" ,code="+code, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(mReactContext, "呼起协议异常 ,code="+code, Toast.LENGTH_SHORT).show();
                            break;
                        // NetWorkError is the constant -1100; its message text comes from Kepler's
                        // resource strings, with the code and url added.
                        case NetWorkError:
                            Toast.makeText(mReactContext, ApkResources.getSingleton().getString("kepler_check_net")+" ,code="+code +" ,url="+url, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    
                }
                
            });
        }};
    
    /**
     * Assigned in the constructor, which runs after the mOpenAppAction field initializer; the
     * handler is read only when onStatus fires, and by then it is set.
     */
    Handler mHandler;
    private static  final int   NetWorkError = -1100;
    
    /**
     * Packs the face image paths, the picture source and the face rectangle into a map for JS.
     * Rect edges are sent as doubles.
     */
    public void setFaceInfo(String path, String picSource, String portraitImagePath, RectF faceRect) {
        WritableMap result = Arguments.createMap();
	    Log.e(TAG, "setFaceInfo: "+path);
        result.putString("path", path);
        result.putString("portraitImage", portraitImagePath);
        result.putString("picSource", picSource);
        // The RectF's float edges are widened to doubles for the JS map.
        result.putDouble("rectLeft", faceRect.left);
        result.putDouble("rectTop", faceRect.top);
        result.putDouble("rectRight", faceRect.right);
        result.putDouble("rectBottom", faceRect.bottom);
        // Requires a pending promise; the activity listener checks this before calling and sets
        // the promise to null afterwards.
        faceDetectPromise.resolve(result);
    }

    @Override
    public boolean analysisFinished(String reportJson, String uploadPath) {
        // Ends capture once analysis is done, then returns false.
        SkinDetectSDK.stopCapturing();
        return false;
    }

    public boolean uploadingImageWillBegin(String[] paths) {
        return false;
    }
  
    @Override
    public boolean imageCaptured(String imagePath) {
        return true;
    }
    
    @Override
    public WebView webViewForAnalysisResult(Context context) {
        return null;
    }
    
    @Override
    public View viewForAnalysing(Context context) {
        return null;
    }

    /**
     * The annotation viewer asks for what presentAnnotationViewer stored.
     */
    @Override
    public void loadOriginalPhotoData(ShowOriginPhotoActivity activity) {
        // If presentAnnotationViewer was never called, all three values are null.
        activity.setData(imgUrl, reportJson, imgSize);
    }
    

    /**
     * Forwards captured image paths to JS as the "uploadImageWillBegin" event. Example:
     * {imagePath:["a.jpg"], cameraPosition:cameraPosition, flash:flash}.
     */
    @Override
    public boolean uploadingImageWillBegin(String[] imagePaths, int cameraPosition, int flash) {
        WritableMap map= Arguments.createMap();
        //WritableMap是key+value的集合
        WritableArray arr = Arguments.createArray();
        // Paths keep their order; an empty array gives an empty imagePath list.
        for (int i = 0; i < imagePaths.length; i++) {
            arr.pushString(imagePaths[i]);
        }
        map.putArray("imagePath", arr);
        map.putInt("cameraPosition", cameraPosition);
        map.putInt("flash", flash);
        // JS receives this through the device event emitter under the name "uploadImageWillBegin";
        // the method returns false after emitting.
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
	                    .emit("uploadImageWillBegin", map);
        return false;
    }
}
