// Small working replacement of the com.basecore base library (not served by any registry):
// keeps the app's open activities so they can be counted and closed together.
package com.basecore.util.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppManager implements Application.ActivityLifecycleCallbacks {
    private final List<Activity> activities = new ArrayList<>();

    public int getActivities() {
        return activities.size();
    }

    /**
     * Finishes every open activity; without isBackground the process ends too.
     */
    public void AppExit(Context context, boolean isBackground) {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        if (!isBackground) System.exit(0);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
