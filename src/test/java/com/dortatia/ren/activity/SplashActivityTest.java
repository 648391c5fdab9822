/*
 * Tests how the splash screen decides what to do at start: it uploads a stored crash report,
 * chooses login or home by the stored token, shows the optional or forced update dialog, and shows
 * the routing dialog that picks service addresses. The splash runs an animation, server calls and
 * a delay, so runOn steps the main looper 100 ms at a time inside await until a screen is started
 * or, where allowed, one of the splash's dialogs shows. Tests that change backend data clone the
 * seeded JSON first and put it back in finally. R here is the imported dialog library's, so
 * button1, button2, alertTitle and message are that library's ids.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.awaitAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.service.DownloadService;
import com.gitonway.lee.niftymodaldialogeffects.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** The splash's own dialog on show (an earlier splash's shunt dialog stays open: its buttons do not dismiss it), or null. */
    private static Dialog shownDialog(Activity splash) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs from earlier splash instances are still listed and still showing, so a
            // dialog is matched by its context's base context. That context is a wrapper around
            // the activity.
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == splash) {
                return dialog;
            }
        }
        return null;
    }

    /** Lets the splash run on (animation, server replies, the 1 s delay) until it starts a screen or, unless only a screen will do, shows a dialog. */
    private static void runOn(Activity splash, boolean screen) {
        AppTestSupport.await(() -> {
            // Advancing the clock 100 ms on each poll is what lets the delayed steps run. Without
            // idleFor, the posted work would never run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the intent queued, so next() can still take it afterwards.
            return shadowOf(splash).peekNextStartedActivity() != null || !screen && shownDialog(splash) != null;
        });
    }

    private static void runOn(Activity splash) {
        runOn(splash, false);
    }

    private static String nextScreen(Activity splash) {
        runOn(splash, true);
        // next() takes the started intent off the queue, so later checks see only newer starts.
        return AppTestSupport.next(splash).getComponent().getClassName();
    }

    private static void press(Dialog dialog, int button, String text) {
        TextView view = dialog.findViewById(button);
        // The label is checked before the click so that pressing the wrong button fails at once.
        // idle() then runs whatever the click posted.
        assertEquals(text, view.getText().toString());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUploadsCrashReportThenOpensLoginOrHome() throws Exception {
        // A crash record with a unique message is stored before the splash starts, so the splash
        // finds a report to upload.
        AppTestSupport.serve().setString("error_info", "{\"ErrMessage\":\"NPE " + System.nanoTime() + "\",\"TelModel\":\"robo\"}");
        Activity splash = AppTestSupport.open(SplashActivity.class);
        awaitAnswers();
        assertEquals(LoginActivity.class.getName(), nextScreen(splash));
        assertTrue(ShadowToast.showedToast("上次崩溃信息已上传，攻城狮正火速赶来~"));
        // After the upload the crash record is stored as empty, so the next start uploads nothing.
        assertEquals("", AppTestSupport.prefs().getString("error_info", ""));
        assertTrue(splash.isFinishing());

        // With an access token stored, the same start goes to the home screen instead of login.
        AppTestSupport.prefs().setString("access_token", "stored");
        assertEquals(HomePageActivity.class.getName(), nextScreen(AppTestSupport.open(SplashActivity.class)));
    }

    @Test
    public void newerVersionOffersDownloadOrGoesOnOrExitsWhenForced() throws Exception {
        AppTestSupport.serve();
        JSONObject version = Backend.data().getJSONObject("version");
        JSONObject seeded = (JSONObject) version.clone();
        try {
            version.put("Version", 3);
            version.put("VersionUrl", Backend.url() + "/app/ren.apk");
            version.put("VersionInfo", "新版说明");
            // With installs allowed, pressing OK starts the download service directly.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            Activity splash = AppTestSupport.open(SplashActivity.class);
            runOn(splash);
            Dialog dialog = shownDialog(splash);
            assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            assertEquals("新版说明", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            press(dialog, R.id.button1, "确定");
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
            assertEquals(Backend.url() + "/app/ren.apk", download.getStringExtra("url"));
            // The file name joins a fixed prefix with the served version: version 3 gives
            // "yhzx_3.apk".
            assertEquals("yhzx_3.apk", download.getStringExtra("fileName"));

            // back from the install settings without allowing installs: the start goes on
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
            splash = AppTestSupport.open(SplashActivity.class);
            runOn(splash);
            press(shownDialog(splash), R.id.button1, "确定");
            Intent allow = AppTestSupport.next(splash);
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
            shadowOf(splash).receiveResult(allow, Activity.RESULT_CANCELED, null);
            assertEquals(LoginActivity.class.getName(), nextScreen(splash));

            splash = AppTestSupport.open(SplashActivity.class);
            runOn(splash);
            // Cancelling the optional update also continues to login.
            press(shownDialog(splash), R.id.button2, "取消");
            assertEquals(LoginActivity.class.getName(), nextScreen(splash));

            // Setting MinVersion turns the dialog into its forced form. Cancelling that form
            // finishes the splash and starts nothing.
            version.put("MinVersion", 2);
            splash = AppTestSupport.open(SplashActivity.class);
            runOn(splash);
            assertEquals("版本强制更新", ((TextView) shownDialog(splash).findViewById(R.id.alertTitle)).getText().toString());
            press(shownDialog(splash), R.id.button2, "取消");
            assertTrue(splash.isFinishing());
            assertNull(AppTestSupport.next(splash));
        } finally {
            // The seeded version object goes back into the backend data, even on failure.
            Backend.data().put("version", seeded);
        }
    }

    @Test
    public void shuntChoiceStoresTheChosenAddresses() throws Exception {
        AppTestSupport.serve();
        JSONObject shunt = Backend.data().getJSONObject("shunt");
        JSONObject seeded = (JSONObject) shunt.clone();
        String weike = Backend.url() + "/weike" + System.nanoTime();
        try {
            // Status "1" makes the splash show the choice dialog, with the served apiUrl and
            // weikeUrl as the backup addresses.
            shunt.put("status", "1");
            shunt.put("apiUrl", Backend.url());
            shunt.put("weikeUrl", weike);
            Activity splash = AppTestSupport.open(SplashActivity.class);
            runOn(splash);
            assertEquals("温馨提示", ((TextView) shownDialog(splash).findViewById(R.id.alertTitle)).getText().toString());
            // The backup button stores apiUrl as the oauth address and weikeUrl as weike_address,
            // and then start-up goes on to login.
            press(shownDialog(splash), R.id.button2, "备用服务");
            assertEquals(Backend.url(), AppTestSupport.prefs().getString("server_oauth_address", ""));
            assertEquals(weike, AppTestSupport.prefs().getString("weike_address", ""));
            assertEquals(LoginActivity.class.getName(), nextScreen(splash));

            splash = AppTestSupport.open(SplashActivity.class);
            runOn(splash);
            // The other button stores a different oauth address instead, and start-up still
            // reaches login.
            press(shownDialog(splash), R.id.button1, "本站服务");
            assertEquals("http://auth.campus-sample.example", AppTestSupport.prefs().getString("server_oauth_address", ""));
            assertEquals(LoginActivity.class.getName(), nextScreen(splash));

            // a routing server that answers without JSON: the start goes on
            AppTestSupport.prefs().setString("server_shunt_address", Backend.url() + "/gone");
            assertEquals(LoginActivity.class.getName(), nextScreen(AppTestSupport.open(SplashActivity.class)));
        } finally {
            Backend.data().put("shunt", seeded);
        }
    }
}
