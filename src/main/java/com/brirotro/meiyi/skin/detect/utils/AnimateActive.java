/*
 * Screen that registers itself with ActivityStackManager by hand, since it extends Activity rather
 * than BaseActivity. onCreate decodes the photo and sizes the photo and both mesh views to the
 * same box. It then has CalculationUtil fill the static coordinate arrays and passes pairs of
 * those arrays to PathView. showSkip may be called from any thread: it moves to the UI thread and
 * either replaces the whole layout with the report page, or toasts the error, restarts capture and
 * closes.
 */
package com.brirotro.meiyi.skin.detect.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brirotro.meiyi.skin.detect.Detect.ActivityStackManager;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectDelegate;
import com.brirotro.meiyi.skin.detect.Detect.SkinDetectSDK;
import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.skin.detect.Util.EquipmentUtil;
import com.brirotro.meiyi.skin.detect.Util.FileUtils;
import com.brirotro.meiyi.skin.detect.Util.JsonUtils;

import java.util.HashMap;

/**
 * Shown after the upload while the analysis runs: the photo ("path") with the face mesh from
 * SkinDetectSDK.getLandmarks() drawn over it. customAnalysisFinished hands it the result through
 * showSkip.
 */
public class AnimateActive extends Activity {
    // Mesh coordinates, written by CalculationUtil.faceMeshCalculation
    public static float[][] rightEye1 = new float[5][2];
    /**
     * These arrays are static and shared by every instance, so they hold the values of the last
     * calculation.
     */
    public static float[][] rightEye2 = new float[5][2];
    public static float[][] leftEye1 = new float[5][2];
    public static float[][] leftEye2 = new float[5][2];
    public static float[][] rightNose = new float[5][2];
    public static float[][] leftNose = new float[5][2];
    public static float[][] leftFace = new float[7][2];
    public static float[][] rightFace = new float[7][2];

    private static final int MESH_COLOR = Color.parseColor("#00D1DA");
    private static final long MESH_TIME = 2000;

    private ImageView ivPhoto;
    private PathView pathView;
    private PathView pointView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(this);
        setContentView(R.layout.skin_detect_ac_animate);
        ivPhoto = findViewById(R.id.ivAnimatePhoto);
        pathView = findViewById(R.id.pathView);
        pointView = findViewById(R.id.pointView);

        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        if (bitmap == null) {
            // Without a decodable photo the screen stays on its bare layout with no mesh.
            return;
        }
        ivPhoto.setImageBitmap(bitmap);
        // The photo fills the screen width; the mesh view covers exactly the photo.
        int width = EquipmentUtil.getDeviceWidth(this);
        // The height keeps the photo's aspect: a 1080-pixel-wide screen and a 720x960 photo give
        // 1080 * 960 / 720 = 1440. Multiplying first avoids losing the fraction.
        int height = width * bitmap.getHeight() / bitmap.getWidth();
        ivPhoto.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        pathView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        pointView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        // Must run before the init calls below, which read the static arrays it fills.
        CalculationUtil.faceMeshCalculation(bitmap.getWidth(), 0, 0, 0, width);
        // Each init gets one combined outline built from a pair of the static arrays.
        pathView.init(MESH_COLOR, 3, MESH_TIME, CalculationUtil.arrayConcat(rightEye1, rightEye2), 0);
        pathView.init(MESH_COLOR, 3, MESH_TIME, CalculationUtil.arrayConcat(leftEye1, leftEye2), 0);
        pathView.init(MESH_COLOR, 3, MESH_TIME, CalculationUtil.arrayConcat(rightNose, leftNose), 0);
        pathView.init(MESH_COLOR, 3, MESH_TIME, CalculationUtil.arrayConcat(rightFace, leftFace), 0);
        pointView.init(MESH_COLOR, 6, MESH_TIME, CalculationUtil.arrayConcat(rightFace, leftFace), 1);
    }

    @Override
    protected void onDestroy() {
        // Removal happens before super.onDestroy here, the reverse of BaseActivity's order.
        ActivityStackManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * The analysis result: the delegate's analysisFinished decides first; with no delegate, or
     * one that returns true, code 0 shows the signed report page and any other code shows the
     * message and starts a new capture.
     */
    public void showSkip(final String imageKey, final String result) {
        // runOnUiThread runs the block at once when already on the UI thread, and posts it
        // otherwise.
        runOnUiThread(() -> {
            SkinDetectDelegate delegate = SkinDetectSDK.getDelegate();
            // A delegate that returns false takes over completely: nothing below runs and this
            // screen is left as it is.
            if (delegate != null && !delegate.analysisFinished(imageKey, result)) {
                return;
            }
            String value = JsonUtils.getValue(result, "code");
            // A missing or null code counts as success, so both {"code":0,"data":{"ticket":"abc"}}
            // and a reply without "code" go to the report branch.
            int code = !TextUtils.isEmpty(value) ? Integer.parseInt(value) : 0;
            if (code == 0) {
                HashMap<String, String> params = new HashMap<>();
                // A missing ticket becomes an empty string and is signed like any other value.
                params.put("ticket", JsonUtils.getValue(JsonUtils.getValue(result, "data"), "ticket"));
                String url = SkinDetectSDK.sign(SkinDetectSDK.reportUrl, params);
                WebView webView = delegate == null ? null : delegate.webViewForAnalysisResult(this);
                if (webView == null) {
                    webView = new WebView(this);
                }
                // The WebView replaces the whole photo and mesh layout.
                setContentView(webView);
                webView.loadUrl(url);
            } else {
                FileUtils.ToastUtils.show(this, JsonUtils.getValue(result, "msg"));
                // Capture is started before finish, so the new camera screen opens as this one
                // closes.
                SkinDetectSDK.capture(0);
                finish();
            }
        });
    }
}
