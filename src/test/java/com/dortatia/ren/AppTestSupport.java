package com.dortatia.ren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.basecore.application.BaseApplication;
import com.basecore.util.config.PreferenceConfig;
import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend replacement, points the app at it, and drives screens as a person would. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the backend (once a JVM) and stores its address as every server setting. */
    public static PreferenceConfig serve() throws Exception {
        Backend.start();
        PreferenceConfig config = prefs();
        for (String key : new String[]{"server_message_address", "server_file_address", "server_oauth_address", "server_shunt_address"}) {
            config.setString(key, Backend.url());
        }
        return config;
    }

    public static PreferenceConfig prefs() {
        return PreferenceConfig.getPreferenceConfig(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper while the network threads work, until the condition holds (20 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The next screen the activity started, or null. */
    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view not clickable: " + activity.getResources().getResourceEntryName(id), view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen (seeded users all have the password 123456) and waits for the home screen. */
    public static void login(String userName) throws Exception {
        serve();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_user_name, userName);
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_button);
        await(() -> {
            Intent intent = shadowOf(login).peekNextStartedActivity();
            return intent != null && HomePageActivity.class.getName().equals(intent.getComponent().getClassName());
        });
        assertTrue(BaseApplication.application != null);
    }
}
