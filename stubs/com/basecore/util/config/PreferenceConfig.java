// Small working replacement of the com.basecore base library (not served by any registry):
// the app's settings, kept in one SharedPreferences file.
package com.basecore.util.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConfig {
    private final SharedPreferences preferences;

    private PreferenceConfig(Context context) {
        preferences = context.getSharedPreferences("preference_config", Context.MODE_PRIVATE);
    }

    // The platform keeps one SharedPreferences object per file, so every instance sees the same values.
    public static PreferenceConfig getPreferenceConfig(Context context) {
        return new PreferenceConfig(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    // commit, not apply: the crash handler writes just before the process ends.
    public void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
