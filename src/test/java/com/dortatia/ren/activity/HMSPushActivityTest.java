/*
 * Checks that a push arriving while the app's own process reports cached importance counts toward
 * the launcher badge. The count should land both in the application's icon counter and in the
 * number field of the first posted notification, on the channel id the test names.
 */
package com.dortatia.ren.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HMSPushActivityTest {
    @Test
    public void pushInBackgroundSetsLauncherBadge() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // Reporting the app's own process at cached importance is how the test puts the app in the
        // background before the push screen opens.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        // The push screen is opened with a push data uri, as a delivered message would open it.
        AppTestSupport.open(HMSPushActivity.class, new Intent(app, HMSPushActivity.class).setData(Uri.parse("push://message")));
        // One push is expected to give a count of 1 in both places.
        assertEquals(1, app.getIconNum());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).number);
        assertEquals("yhzx", shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).getChannelId());
    }
}
