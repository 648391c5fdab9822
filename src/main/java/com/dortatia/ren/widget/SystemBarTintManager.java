/*
 * Sets the activity's status bar colour, but only after tinting is enabled and on Lollipop or
 * later, where Window.setStatusBarColor exists; otherwise calls do nothing.
 */
package com.dortatia.ren.widget;

import android.app.Activity;
import android.os.Build;

/**
 * Colours the status bar of an activity.
 */
public class SystemBarTintManager {
    private final Activity activity;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be set to true before setStatusBarTintResource, the only place the flag is read.
     */
    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
    }

    public void setStatusBarTintResource(int colorRes) {
        if (statusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // colorRes is a colour resource id, resolved to a colour before it is applied.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}
