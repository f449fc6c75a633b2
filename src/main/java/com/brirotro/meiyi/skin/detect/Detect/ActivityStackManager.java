/*
 * Keeps the SDK's live screens in one list, in the order they registered, behind a process-wide
 * singleton. All of its methods lock the same instance, so any thread may call them.
 */
package com.brirotro.meiyi.skin.detect.Detect;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens of the skin SDK (both facades). Each screen adds itself when it is created and
 * removes itself when it is destroyed; the host app's own activities are never tracked.
 */
public class ActivityStackManager {
    private static final ActivityStackManager instance = new ActivityStackManager();
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently added open screen of that class, or null.
     */
    public synchronized Activity getActivity(Class<? extends Activity> cls) {
        // Scans from the end so the newest match wins, and skips screens that are already
        // finishing. The class must match exactly; a subclass does not count.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public synchronized void finishAllActivity() {
        // Works on a copy so the loop is not disturbed if the list changes. The later
        // removeActivity from each onDestroy then finds nothing left.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
