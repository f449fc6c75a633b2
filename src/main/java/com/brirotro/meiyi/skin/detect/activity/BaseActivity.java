/*
 * Registers every subclass screen with ActivityStackManager after the framework's onCreate and
 * removes it after onDestroy. The list therefore holds exactly the subclass screens that have been
 * created and not yet destroyed.
 */
package com.brirotro.meiyi.skin.detect.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.brirotro.meiyi.skin.detect.Detect.ActivityStackManager;

/**
 * Base of the SDK's screens: each registers with ActivityStackManager while it exists, so
 * SkinDetectSDK.stopCapturing can close them and customAnalysisFinished can find UploadActivity.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeActivity(this);
    }
}
