// Small working replacement of the com.basecore base library (not served by any registry):
// the application base with the preference store and the list of open activities.
package com.basecore.application;

import android.app.Application;

import com.basecore.util.config.PreferenceConfig;
import com.basecore.util.core.AppManager;

public class BaseApplication extends Application {
    public static BaseApplication application;
    private final AppManager appManager = new AppManager();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(appManager);
    }

    public PreferenceConfig getPreferenceConfig() {
        return PreferenceConfig.getPreferenceConfig(this);
    }

    public AppManager getAppManager() {
        return appManager;
    }
}
