/*
 * Exercises CommonActivity token handling through a ServerSettingActivity screen, in steps that
 * share that screen and the preference store. A 401 refresh replaces both tokens, a file token is
 * fetched and stored, and the registration id is taken only from a local broadcast. Last, a 400
 * refresh sends the user to login.
 */
package com.dortatia.ren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.basecore.util.config.PreferenceConfig;
import com.dortatia.ren.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
    @Test
    public void expiredTokenIsRefreshedAndInvalidRefreshSendsToLogin() throws Exception {
        AppTestSupport.login("li");
        PreferenceConfig prefs = AppTestSupport.prefs();
        // Both tokens are captured before the refresh so the await can tell when new values have
        // been stored.
        String access = prefs.getString("access_token", "");
        String refresh = prefs.getString("refresh_token", "");
        CommonActivity screen = AppTestSupport.open(ServerSettingActivity.class);
        screen.refreshToken(401);
        AppTestSupport.await(() -> !access.equals(prefs.getString("access_token", "")));
        assertNotEquals(refresh, prefs.getString("refresh_token", ""));

        // the file token the server hands out is stored
        screen.getFileToken("RTFiles");
        // The length check only shows that some token text was saved.
        AppTestSupport.await(() -> prefs.getString("file_token", "").length() > 2);

        // the registration id is taken from the app's own broadcast, not from one any app can send
        screen.sendBroadcast(new Intent("send_registration_id").putExtra("regId", "system"));
        // Idling the main looper delivers the pending broadcast before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getString("registrationid", ""));
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("send_registration_id").putExtra("regId", "app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app", prefs.getString("registrationid", ""));

        // A 400 is treated as an invalid refresh token: the next started intent is LoginActivity
        // with refreshTokenInvalid set.
        screen.refreshToken(400);
        Intent intent = AppTestSupport.next(screen);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("refreshTokenInvalid", false));
    }
}
