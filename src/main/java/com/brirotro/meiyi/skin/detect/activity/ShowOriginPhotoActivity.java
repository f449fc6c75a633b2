/*
 * Shows a photo with analysis annotations drawn over it and hides the progress bar once the image
 * has loaded or failed to load. With a "ticket" extra, it fetches the marked image URL and
 * attributes itself and draws them on the UI thread. Without one, it calls loadOriginalPhotoData
 * on this SDK's delegate or, failing that, on the Detect package's delegate. The setData overloads
 * are how SkinDetectSDK.setAnnotationViewerData hands data in, and both draw only when the
 * response code is "0".
 */
package com.brirotro.meiyi.skin.detect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.Util.HttpUtils;
import com.brirotro.meiyi.skin.detect.Util.JsonUtils;
import com.brirotro.meiyi.skin.detect.Util.RequestListener;
import com.brirotro.meiyi.skin.detect.net.SignUtils;
import com.brirotro.meiyi.skin.detect.weight.origin.ShowOriginPhotoDrawBean;
import com.brirotro.meiyi.skin.detect.weight.origin.ShowOriginPhotoView;
import com.brirotro.meiyi.skin.detect.Detect.Size;

import java.util.HashMap;

public class ShowOriginPhotoActivity extends BaseActivity {

    private ShowOriginPhotoView lookOriginImgView;
    private ProgressBar progressBar;
    private ShowOriginPhotoView.DownloadListener downloadListener;

    /**
     * A non-Activity context such as the Application needs FLAG_ACTIVITY_NEW_TASK. The ticket
     * extra makes onCreate fetch the annotation data itself.
     */
    public static void start(Context context, String ticket) {
        Intent intent = new Intent(context, ShowOriginPhotoActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("ticket", ticket);
        context.startActivity(intent);
    }

    /**
     * No ticket extra is set, so onCreate falls back to a delegate for the data.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ShowOriginPhotoActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skin_detect_ac_look_origin_img);

        lookOriginImgView = findViewById(R.id.ivLookOriginImg);
        progressBar = findViewById(R.id.progressbar);

        // Shared by the ticket fetch and setData(String, ...), so the bar hides on both download
        // success and failure.
        downloadListener = new ShowOriginPhotoView.DownloadListener() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
            }
        };

        if (getIntent().hasExtra("ticket")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("ticket", getIntent().getStringExtra("ticket"));
            // Parsing happens inside the callback, and only setBitmap is moved onto the UI thread.
            // A code other than "0" leaves the view empty and the progress bar visible.
            HttpUtils.request(4, SignUtils.signParams(params), null, new RequestListener() {
                @Override
                public void onResult(final String response) {
                    String code = JsonUtils.getValue(response, "code");
                    if ("0".equals(code)) {
                        final String data = JsonUtils.getValue(response, "data");
                        // The image URL comes from data.picInfo.picUrl, and the overlay comes from
                        // data.attributes.
                        final String markedImgUrl = JsonUtils.getValue(JsonUtils.getValue(data, "picInfo"), "picUrl");
                        final ShowOriginPhotoDrawBean drawBean = ShowOriginPhotoDrawBean.convertFromAttributes(JsonUtils.getValue(data, "attributes"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // No adjustSize is passed on this path, unlike the setData calls.
                                lookOriginImgView.setBitmap(markedImgUrl, drawBean, null, downloadListener);
                            }
                        });
                    }
                }
            });
        } else {
            // This SDK's delegate wins when both are set; if neither is set, nothing is loaded.
            if (null != SkinDetectSDK.getDelegate()) {
                SkinDetectSDK.getDelegate().loadOriginalPhotoData(this);
            } else if (null != com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK.getDelegate()) {
                // Opened by the Detect facade (the app's): its delegate holds the data.
                com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK.getDelegate().loadOriginalPhotoData(this);
            }
        }

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button behaves exactly like the system Back key.
                onBackPressed();
            }
        });

    }

    /**
     * The URL image still has to download, so downloadListener is passed to hide the bar when the
     * download ends. A response code other than "0" is ignored.
     */
    public void setData(String url, String response, Size adjustSize) {
        String code = JsonUtils.getValue(response, "code");
        if ("0".equals(code)) {
            String data = JsonUtils.getValue(response, "data");
            ShowOriginPhotoDrawBean drawBean = ShowOriginPhotoDrawBean.convertFromAttributes(JsonUtils.getValue(data, "attributes"));
            lookOriginImgView.setBitmap(url, drawBean, adjustSize, downloadListener);
        }
    }

    /**
     * The bitmap needs no download, so the progress bar is hidden here.
     */
    public void setData(Bitmap bitmap, String response, Size adjustSize) {
        String code = JsonUtils.getValue(response, "code");
        if ("0".equals(code)) {
            String data = JsonUtils.getValue(response, "data");
            ShowOriginPhotoDrawBean drawBean = ShowOriginPhotoDrawBean.convertFromAttributes(JsonUtils.getValue(data, "attributes"));
            lookOriginImgView.setBitmap(bitmap, drawBean, adjustSize);
            progressBar.setVisibility(View.GONE);
        }
    }
}
