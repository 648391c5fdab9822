// Plain stand-in for the JPush push service's cn.jpush.android.api.JPluginPlatformInterface (not served by
// any registry). It hooks a vendor push platform into an activity's life cycle; no such platform is here,
// so the hooks have nothing to forward.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class JPluginPlatformInterface {

    public JPluginPlatformInterface(Context context) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
