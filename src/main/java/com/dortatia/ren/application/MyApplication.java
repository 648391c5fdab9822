/*
 * Sets up process-wide services at start: the inherited application reference, the shared
 * ImageLoader with default settings, JPush, and a crash hook. On any uncaught exception the hook
 * writes the stack trace and device model as one JSON string into preferences. It then passes the
 * crash to the handler that was installed before it.
 */
package com.dortatia.ren.application;

import android.os.Build;

import com.basecore.application.BaseApplication;
import cn.jpush.android.api.JPushInterface;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import microsoft.aspnet.signalr.client.hubs.HubConnection;

public class MyApplication extends BaseApplication {
    public HubConnection connection;
    private int iconNum;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // This must run before any displayImage call, such as the cover loads in the list
        // adapters.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        // A crash is kept as error_info {ErrMessage, TelModel}; SplashActivity uploads it at the
        // next start. The default handler then ends the process as usual.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            // The same key is used each time, so a newer crash overwrites an older record that has
            // not been uploaded yet.
            Map<String, String> info = new HashMap<>();
            info.put("ErrMessage", trace.toString());
            info.put("TelModel", Build.MODEL);
            getPreferenceConfig().setString("error_info", new Gson().toJson(info));
            if (defaultHandler != null) defaultHandler.uncaughtException(thread, e);
        });
    }

    public int getIconNum() {
        return iconNum;
    }

    public void setIconNum(int iconNum) {
        this.iconNum = iconNum;
    }
}
