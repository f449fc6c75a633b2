/*
 * Stand-in for Tencent's statistics SDK (com.tencent.stat), which no registry serves: the page
 * tracking it starts is kept to counting the activities that resume, logged locally.
 */
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Each registration adds its own counter; pages are logged only once
 * StatConfig.setDebugEnable(true) has run, and unlike Tencent's SDK nothing leaves the device.
 */
public class StatService {
    private static final String TAG = "TencentStat";

    public static void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int pageViews;

            @Override
            public void onActivityResumed(Activity activity) {
                pageViews++;
                if (StatConfig.isDebugEnable()) {
                    Log.d(TAG, "page " + activity.getClass().getName() + " #" + pageViews
                            + " channel " + StatConfig.getInstallChannel());
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        Log.i(TAG, "activity lifecycle callbacks registered");
    }
}
