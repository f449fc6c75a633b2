/*
 * Stand-in for the JD Kepler SDK (not served by any registry). The real SDK authorizes the app key
 * with its maker's server, which cannot be reached: this stand-in always refuses (onFailure).
 * A page call answers from what the device has: no network gives -1100, a url that is not http(s)
 * gives 4, no JD app gives 3, otherwise the JD app is asked to open the url (1, then 0 or 2).
 * Statuses arrive on a worker thread, as the SDK's do.
 */
package com.kepler.jd.login;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {
    static final String JD_PACKAGE = "com.jingdong.app.mall";
    private static final WebViewService WEB_VIEW_SERVICE = new WebViewService();

    public static void asyncInitSdk(Application application, String appKey, String appSecret,
                                    final AsyncInitListener listener) {
        // no authorization server here: the key is refused, asynchronously like the real call
        new Handler(Looper.getMainLooper()).post(listener::onFailure);
    }

    public static WebViewService getWebViewService() {
        return WEB_VIEW_SERVICE;
    }

    public static class WebViewService {
        public KelperTask openAppWebViewPage(final Context context, final String url,
                                             KeplerAttachParameter parameter, final OpenAppAction action) {
            final KelperTask task = new KelperTask(url);
            new Thread(() -> action.onStatus(open(context, url, action), url)).start();
            return task;
        }

        private static int open(Context context, String url, OpenAppAction action) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                return -1100;
            }
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                return 4;
            }
            try {
                context.getPackageManager().getPackageInfo(JD_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return 3;
            }
            action.onStatus(1, url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(JD_PACKAGE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return 0;
            } catch (ActivityNotFoundException e) {
                return 2;
            }
        }
    }
}
