// Plain stand-in for the JPush push service's cn.jpush.android.api.JPushInterface (not served by any
// registry): no push server is reached; it keeps the registration id, alias, tags, push time and the
// stopped state in SharedPreferences of its own and reports success (code 0) to the callbacks.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        if (getRegistrationID(context).length() == 0)
            prefs(context).edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    // A null alias or null tags leave the stored ones unchanged; "" or an empty set clears them.
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null)
            editor.putString("alias", alias);
        if (tags != null)
            editor.putString("tags", TextUtils.join(",", tags));
        editor.apply();
        if (callback != null)
            callback.gotResult(0, alias, tags);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        prefs(context).edit().putString("push_days", weekDays == null ? "" : TextUtils.join(",", weekDays))
                .putInt("push_start_hour", startHour).putInt("push_end_hour", endHour).apply();
    }
}
