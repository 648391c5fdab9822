/*
 * Tests the change-password screen. Bad input is refused with a toast before anything is sent. A
 * wrong old password is refused by the server, and the token is kept. A successful change clears
 * the token and opens the login screen. The last test changes the password and then changes it
 * back, so the account keeps 123456 for the other tests. forgetStarted runs between login and
 * opening the screen, and the null checks on next() depend on that order.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.forgetStarted;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.prefs;
import static com.dortatia.ren.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {

    /**
     * All three fields are typed on every call, so each case fully replaces the previous case's
     * input.
     */
    private static void submit(UpdatePwdActivity screen, String old, String pwd, String sure) {
        type(screen, R.id.source_pwd, old);
        type(screen, R.id.pwd, pwd);
        type(screen, R.id.sure_pwd, sure);
        click(screen, R.id.go);
    }

    @Test
    public void inputIsRefusedBeforeAnythingIsSent() throws Exception {
        login("li");
        forgetStarted();
        UpdatePwdActivity screen = open(UpdatePwdActivity.class);
        // Each row holds the old password, the new one, the confirmation and the expected toast.
        // The rows cover a blank old password (one space), an empty new one, 5 characters (the
        // minimum is 6), 17 characters (the maximum is 16), an empty confirmation, and a mismatch.
        String[][] cases = {{" ", "abcdef", "abcdef", "请输入原密码"}, {"123456", "", "", "请输入新密码"},
                {"123456", "abcde", "abcde", "密码长度最低6位"}, {"123456", "abcdefghijklmnopq", "abcdefghijklmnopq", "密码长度最长16位"},
                {"123456", "abcdef", "", "请输入确认密码"}, {"123456", "abcdef", "abcdeg", "两次新密码输入不一致"}};
        for (String[] c : cases) {
            submit(screen, c[0], c[1], c[2]);
            // These toasts appear at once, so they are read without await.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs started another screen.
        assertNull(next(screen));
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheServer() throws Exception {
        login("li");
        forgetStarted();
        UpdatePwdActivity screen = open(UpdatePwdActivity.class);
        submit(screen, "wrong-password", "abcdef", "abcdef");
        // This toast comes from the server's reply, so it is awaited.
        await(() -> "修改失败，输入原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getString("access_token", "").isEmpty());
        assertNull(next(screen));
    }

    private static Intent changeAndLogOut(String old, String pwd) {
        UpdatePwdActivity screen = open(UpdatePwdActivity.class);
        submit(screen, old, pwd, pwd);
        await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The toast is reset so that the next call's await cannot match this success toast.
        ShadowToast.reset();
        // The default "x" tells a token stored as empty apart from a key that is absent. Only an
        // explicit empty value passes.
        assertEquals("", prefs().getString("access_token", "x"));
        Intent login = next(screen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    /** Changes the password, logs in with the new one, and changes it back. */
    @Test
    public void changedPasswordLogsOutToLogin() throws Exception {
        login("chenma");
        forgetStarted();
        LoginActivity again = open(LoginActivity.class, changeAndLogOut("123456", "newpass1"));
        type(again, R.id.login_user_name, "chenma");
        type(again, R.id.login_password, "newpass1");
        click(again, R.id.login_button);
        // the login screen opens the home screen once the user's details are in as well
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertFalse(prefs().getString("access_token", "").isEmpty());
        forgetStarted();
        // Changing the password back keeps the account usable by other tests.
        changeAndLogOut("newpass1", "123456");
    }
}
