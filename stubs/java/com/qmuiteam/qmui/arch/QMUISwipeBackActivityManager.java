// Stand-in for the UI library's arch-module QMUISwipeBackActivityManager (not the library itself):
// tracks the stack of live activities through the application's lifecycle callbacks.
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class QMUISwipeBackActivityManager implements Application.ActivityLifecycleCallbacks {
    private static QMUISwipeBackActivityManager sInstance;
    /**
     * The list is only filled and emptied here, whereas QMUI's manager also uses its stack to
     * answer which activity lies beneath the current one for swipe-back.
     */
    private final List<Activity> activityStack = new ArrayList<>();

    private QMUISwipeBackActivityManager() { }

    public static synchronized void init(Application application) {
        if (sInstance == null) {
            sInstance = new QMUISwipeBackActivityManager();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { activityStack.add(activity); }

    @Override
    public void onActivityDestroyed(Activity activity) { activityStack.remove(activity); }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
