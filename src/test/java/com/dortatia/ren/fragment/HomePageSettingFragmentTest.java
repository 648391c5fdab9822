/*
 * Drives the home screen's settings tab under Robolectric against the seeded backend. Each test
 * logs in, opens a HomePageActivity with the settings tab clicked, then taps rows and checks
 * labels, toasts, stored preferences and the intents the activity starts. The helpers share the
 * opening step, read a TextView's text and choose a popup menu entry by its title. Tests that
 * change Constants' static fields or the backend's seeded version data put them back in finally
 * blocks, because those values outlive a single test. The shared hub connection is closed after
 * every test.
 */
package com.dortatia.ren.fragment;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.AboutActivity;
import com.dortatia.ren.activity.DuoYongHuQieHuanActivity;
import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.activity.LoginActivity;
import com.dortatia.ren.activity.UpdatePwdActivity;
import com.dortatia.ren.activity.UserInfoActivity;
import com.dortatia.ren.connection.HubConnectionFactory;
import com.dortatia.ren.service.DownloadService;
import com.dortatia.ren.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class HomePageSettingFragmentTest {

    @After
    public void disconnect() {
        // Closes the singleton's connection after each test, so that frames from this test's
        // connection cannot reach the next one.
        HubConnectionFactory.getInstance().disconnect();
    }

    /**
     * Each call builds a new activity, so tests can use it to check what a reopened screen reads
     * back from stored settings; callers look rows up through the activity, not the fragment.
     */
    private static HomePageActivity settings() {
        HomePageActivity home = open(HomePageActivity.class);
        click(home, R.id.setting);
        return home;
    }

    /**
     * The cast means the id must name a TextView; any other view type throws ClassCastException.
     */
    private static String text(HomePageActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Calls the latest popup's listener directly for each item whose title equals item; if no
     * title matches, nothing is chosen and no error is raised. Idling the main looper afterwards
     * runs the work the listener posted, such as toasts, before the caller asserts.
     */
    private static void pick(HomePageActivity home, int row, String item) {
        click(home, row);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem choice = menu.getMenu().getItem(i);
            if (item.equals(choice.getTitle().toString())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(choice);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The push service's time window, "start-end". */
    private static String pushHours() {
        // A key that is absent reads as -1, so "-1--1" means no window is stored; a start of 8 and
        // an end of 23 give "8-23".
        android.content.SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", 0);
        return push.getInt("push_start_hour", -1) + "-" + push.getInt("push_end_hour", -1);
    }

    @Test
    public void versionLabelAndManualUpdateCheck() throws Exception {
        Constants.UPDATEURL = ""; // the splash's check of an earlier test may have left a newer version
        login("li");
        HomePageActivity home = settings();
        // With no newer version known, the row shows the version name.
        assertEquals("v1.0", text(home, R.id.update_version));
        click(home, R.id.update_layout);
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // The splash's check found a newer version with a download address.
        int version = Constants.VERSION;
        // A non-empty download address together with a VERSION above the installed one makes a
        // freshly opened tab show the new-version label instead of the version name.
        Constants.UPDATEURL = "http://example.invalid/yhzx.apk";
        Constants.VERSION = 2;
        try {
            assertEquals("发现新版本", text(settings(), R.id.update_version));
        } finally {
            Constants.UPDATEURL = "";
            Constants.VERSION = version;
        }
    }

    @Test
    public void manualCheckOfferingNewerVersionStartsDownloadOnConfirmOnceInstallsAreAllowed() throws Exception {
        login("li");
        JSONObject version = Backend.data().getJSONObject("version");
        // A clone of the seeded version entry is kept so that the finally block can put the
        // original back; the Constants fields are saved for the same reason.
        JSONObject seeded = (JSONObject) version.clone();
        String url = Constants.UPDATEURL, content = Constants.UPDATECONTENT;
        int latest = Constants.VERSION, min = Constants.MINVERSION;
        try {
            // The backend now advertises version 4; the file name expected later, yhzx_4.apk, is
            // built from this number.
            version.put("Version", 4);
            version.put("VersionUrl", Backend.url() + "/app/ren4.apk");
            // Installs start disallowed, so confirming the dialog must first lead to the system's
            // unknown-sources screen.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
            HomePageActivity home = settings();
            // The user comes back from the system screen first without allowing installs (it opens no
            // second time), then, asked again, allows installs from this app.
            for (boolean allowed : new boolean[]{false, true}) {
                click(home, R.id.update_layout);
                // The check answers asynchronously, so the test waits until the showing dialog
                // carries the update message.
                await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing() && "版本更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                assertFalse(dialog.isShowing());
                Intent allow = next(home);
                assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
                // Both passes report RESULT_CANCELED, so whether the download starts depends on
                // the package manager flag set just before the result arrives.
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(allowed);
                shadowOf(home).receiveResult(allow, android.app.Activity.RESULT_CANCELED, null);
                shadowOf(Looper.getMainLooper()).idle();
                // Drains every activity started since then; none may be the unknown-sources screen
                // again, which shows that it opens only once for each confirmation.
                for (Intent again = next(home); again != null; again = next(home)) {
                    assertNotEquals(allow.getAction(), again.getAction());
                }
            }
            // The download service starts only after the second pass and receives the advertised
            // address and a file name built from the version number.
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
            assertEquals(Backend.url() + "/app/ren4.apk", download.getStringExtra("url"));
            assertEquals("yhzx_4.apk", download.getStringExtra("fileName"));
        } finally {
            Backend.data().put("version", seeded);
            Constants.UPDATEURL = url;
            Constants.UPDATECONTENT = content;
            Constants.VERSION = latest;
            Constants.MINVERSION = min;
        }
    }

    @Test
    public void pushModeAndNightModeMenusKeepTheirLabels() throws Exception {
        login("li");
        HomePageActivity home = settings();
        // These are the labels for a freshly logged-in user with nothing stored.
        assertEquals("正常推送模式", text(home, R.id.push_info));
        assertEquals("关闭", text(home, R.id.unpush_info));

        // Turning push off stops the push SDK and hides the night-mode row, both here and on a
        // newly opened screen, which shows that the hidden state is read from stored settings.
        pick(home, R.id.push_layout, "关闭推送");
        assertEquals("关闭推送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(JPushInterface.isPushStopped(home));
        assertEquals(View.GONE, home.findViewById(R.id.unpush_layout).getVisibility());
        assertEquals(View.GONE, settings().findViewById(R.id.unpush_layout).getVisibility());

        // Normal mode resumes push and shows the night-mode row again.
        pick(home, R.id.push_layout, "正常推送模式");
        assertEquals("正常推送模式设置成功", ShadowToast.getTextOfLatestToast());
        assertFalse(JPushInterface.isPushStopped(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.unpush_layout).getVisibility());

        pick(home, R.id.push_layout, "夜间防打扰模式");
        assertEquals("夜间防打扰模式设置成功", ShadowToast.getTextOfLatestToast());
        pick(home, R.id.unpush_layout, "开启");
        assertEquals("夜间防打扰模式开启", ShadowToast.getTextOfLatestToast());
        // The chosen mode is stored by its label under push_setting, and a new activity reads it
        // back.
        assertEquals("夜间防打扰模式", prefs().getString("push_setting", ""));

        HomePageActivity again = settings();
        assertEquals("夜间防打扰模式", text(again, R.id.push_info));
        assertEquals("开启", text(again, R.id.unpush_info));
        pick(again, R.id.unpush_layout, "关闭");
        assertEquals("夜间防打扰模式关闭", ShadowToast.getTextOfLatestToast());
        assertEquals("关闭", prefs().getString("unpush_setting", ""));
        assertEquals("8-23", pushHours()); // the push mode's night window stays
        pick(again, R.id.push_layout, "正常推送模式");
        // Returning to normal mode widens the window to the whole day.
        assertEquals("0-23", pushHours());
    }

    @Test
    public void rowsOpenProfileSwitchUserPasswordAndAbout() throws Exception {
        login("li");
        HomePageActivity home = settings();
        // These are parallel arrays: row i must start screens[i]. The last intent, for the About
        // screen, is kept and launched below.
        int[] rows = {R.id.introduce, R.id.rl_duoyonghuqiehuan, R.id.update_pwd, R.id.about};
        Class<?>[] screens = {UserInfoActivity.class, DuoYongHuQieHuanActivity.class, UpdatePwdActivity.class, AboutActivity.class};
        Intent intent = null;
        for (int i = 0; i < rows.length; i++) {
            click(home, rows[i]);
            intent = next(home);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        AboutActivity about = open(AboutActivity.class, intent);
        assertEquals("关于", ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void logoutAfterConfirmClearsTokensAndOpensLogin() throws Exception {
        login("li");
        HomePageActivity home = settings();
        click(home, R.id.logout);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling only dismisses the dialog; the token must still be stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs().getString("access_token", "").isEmpty());

        click(home, R.id.logout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default "x" shows that an empty string was written, not just that the key is
        // missing.
        assertEquals("", prefs().getString("access_token", "x"));
        assertEquals("", prefs().getString("refresh_token", "x"));
        assertTrue(home.isFinishing());
        Intent login = next(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TOP while the home activity
        // finishes.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
