/*
 * A Robolectric run that starts the app's launcher activity and follows every activity it starts.
 * It stops at the home screen, at a login screen when no user is given, or when a screen starts
 * nothing. Given a user, it fills in and submits the login screen once. Each opened screen has its
 * visible texts printed, and the last one is drawn into a PNG under screenshots.
 */
package com.dortatia.ren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher would, against the backend replacement:
 * mvn test -Dtest=AppStart [-Duser=wang -Dpassword=123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Starts the backend replacement and points the server settings at it; this must happen
        // before any screen sends a request.
        AppTestSupport.serve();
        String user = System.getProperty("user");
        String password = System.getProperty("password");
        // The intent for the activity the manifest declares as the launcher entry.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(intent);
        // Continues while the screen is neither home nor a login screen without a user; for
        // example, a start screen, then login with a user, then home.
        while (!(screen instanceof HomePageActivity) && (!(screen instanceof LoginActivity) || user != null)) {
            if (screen instanceof LoginActivity) {
                AppTestSupport.type(screen, R.id.login_user_name, user);
                AppTestSupport.type(screen, R.id.login_password, password == null ? "" : password);
                System.out.println("logging in as " + user);
                AppTestSupport.click(screen, R.id.login_button);
                // Clearing the user means a second login screen, such as after a failed login,
                // ends the loop instead of retrying.
                user = null;
            }
            intent = waitForNext(screen, 15000);
            if (intent == null) {
                // Appends the latest toast text when there is one, such as a login error.
                System.out.println("stays on " + screen.getClass().getSimpleName() + (ShadowToast.getTextOfLatestToast() == null ? "" : ", toast: " + ShadowToast.getTextOfLatestToast()));
                break;
            }
            screen = open(intent);
        }
        if (screen instanceof HomePageActivity) {
            // Gives the home screen 3 more seconds to load its data before the screenshot; the
            // returned intent is ignored.
            waitForNext(screen, 3000);
        }
        save(screen);
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent's component must be explicit, since its class name picks the activity to
        // build.
        Activity screen = AppTestSupport.open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        print(screen);
        return screen;
    }

    /** Lets time pass while the network threads work, until the screen starts the next one (null after a toast or the given time). */
    private static Intent waitForNext(Activity screen, long millis) throws InterruptedException {
        // Toasts shown before the wait are counted, so only a new toast ends it.
        int toasts = ShadowToast.shownToastCount();
        // Each turn advances the main looper by 50 ms of simulated time and sleeps 10 ms of real
        // time, so background network threads can progress; the limit is measured in real time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Returns null when a toast, and not a started screen, ended the wait.
            if (next != null || ShadowToast.shownToastCount() > toasts) {
                return next;
            }
        }
        return null;
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen " + screen.getClass().getName() + ": " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // Only TextViews that are shown and actually on screen count; EditTexts and Buttons are
        // TextViews too.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            TextView text = (TextView) view;
            // An empty field shows its hint in parentheses.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.trim().isEmpty()) {
                texts.add(shown.trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(Activity screen) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels, sized to the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Named after the activity's simple name, relative to the working directory, so a later
        // run overwrites it.
        File file = new File("screenshots", screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
