/*
 * Robolectric tests for the account-switch screen. After two logins, each stored account should
 * get its own row, with the later login listed first, and tapping a row should open the login
 * screen with that name filled in. With only one stored account, the screen toasts and finishes
 * instead of listing anything.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.forgetStarted;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DuoYongHuQieHuanActivityTest {

    @Test
    public void storedAccountsAreListedAndATapOpensLoginWithThatAccount() throws Exception {
        login("li");
        forgetStarted();
        // The second login is the one expected at the top of the list, so the order of these two
        // calls fixes which name sits in row 0.
        login("wang");
        forgetStarted();
        DuoYongHuQieHuanActivity screen = open(DuoYongHuQieHuanActivity.class);
        LinearLayout rows = screen.findViewById(R.id.ll_all_view);
        // Two logins give exactly two rows.
        assertEquals(2, rows.getChildCount());
        assertEquals("wang", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("li", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_user_name)).getText().toString());

        // Clicking row 1 picks the earlier account. The intent it starts is then opened as a real
        // screen to check that the name reaches the login field.
        assertTrue(rows.getChildAt(1).performClick());
        Intent intent = next(screen);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity loginScreen = open(LoginActivity.class, intent);
        assertEquals("li", ((EditText) loginScreen.findViewById(R.id.login_user_name)).getText().toString());
    }

    @Test
    public void oneAccountOnlyToastsAndCloses() throws Exception {
        // A single login leaves one stored account, which is the case that should toast rather
        // than list.
        login("li");
        DuoYongHuQieHuanActivity screen = open(DuoYongHuQieHuanActivity.class);
        assertEquals("当前系统只有您一个用户", ShadowToast.getTextOfLatestToast());
        // The screen ends itself right after the toast, during its own opening.
        assertTrue(screen.isFinishing());
    }
}
