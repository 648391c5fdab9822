package com.dortatia.ren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.basecore.application.BaseApplication;
import com.alibaba.fastjson.JSON;
import com.basecore.util.config.PreferenceConfig;
import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.activity.LoginActivity;
import com.dortatia.ren.connection.HubConnectionFactory;
import com.dortatia.ren.entity.MessageSend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import microsoft.aspnet.signalr.client.hubs.HubConnection;

/** Starts the backend replacement, points the app at it, and drives screens as a person would. */
public final class AppTestSupport {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private AppTestSupport() {
    }

    /** Starts the backend (once a JVM), stores its address as every server setting and forgets FileProvider's folders. */
    public static PreferenceConfig serve() throws Exception {
        // serve() runs again inside login(), after a test may already have called it, so every
        // step below must be safe to repeat.
        Backend.start();
        // async-http 1.4.8 shares one HttpContext between its request threads, so a request can pick up
        // another's released connection ("Connection has been shut down") and fail without a retry;
        // the screens fire several requests at once, so the tests let the library retry those.
        com.loopj.android.http.AsyncHttpClient.allowRetryExceptionClass(java.io.InterruptedIOException.class);
        // MyHttpClient keeps its AsyncHttpClient in a static field named "client". Giving it this
        // pool lets awaitAnswers count the app's requests.
        java.lang.reflect.Field client = com.dortatia.ren.http.MyHttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        ((com.loopj.android.http.AsyncHttpClient) client.get(null)).setThreadPool(requests);
        // FileProvider keeps the files folder it first saw in a static cache; every test has its own folder.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // LocalBroadcastManager keeps its receivers in a static instance; every test starts with none.
        java.lang.reflect.Field local = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        local.setAccessible(true);
        // Setting the instance to null, rather than clearing it, makes the next getInstance build
        // a new manager for this test's application.
        local.set(null, null);
        PreferenceConfig config = prefs();
        // All four server addresses point at the one backend. failedPullUp later moves only the
        // message address.
        for (String key : new String[]{"server_message_address", "server_file_address", "server_oauth_address", "server_shunt_address"}) {
            config.setString(key, Backend.url());
        }
        return config;
    }

    /**
     * Robolectric builds a new application for each test, so these preferences start empty in
     * every test.
     */
    public static PreferenceConfig prefs() {
        return PreferenceConfig.getPreferenceConfig(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper while the network threads work, until the condition holds (20 s at most). */
    public static void await(BooleanSupplier condition) {
        // The condition is checked right after each idle, so one that already holds returns
        // without sleeping. The 20 s limit is checked only after the condition fails once more.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not reached in time", System.currentTimeMillis() < end);
            try {
                // The main looper runs only when idle() is called here. The sleep gives the HTTP
                // and hub threads time to deliver.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Requests of MyHttpClient sent and not yet done: its client runs them on this pool (set by serve()). */
    private static final java.util.concurrent.atomic.AtomicInteger sent = new java.util.concurrent.atomic.AtomicInteger();
    /**
     * Core size 0, no maximum and a SynchronousQueue mean every request gets a thread at once and
     * never waits in a queue. Idle threads end after 60 s.
     */
    private static final java.util.concurrent.ExecutorService requests = new java.util.concurrent.ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60, java.util.concurrent.TimeUnit.SECONDS, new java.util.concurrent.SynchronousQueue<>()) {
        @Override
        public void execute(Runnable request) {
            // The count goes up before the hand-off, so a submitted request is never uncounted.
            // submit() also ends in execute(), so both routes are counted.
            sent.incrementAndGet();
            super.execute(request);
        }

        @Override
        protected void afterExecute(Runnable request, Throwable failure) {
            // afterExecute runs on the worker after the request ends, whether it returned or
            // threw.
            sent.decrementAndGet();
        }
    };

    /**
     * Waits until every request the app has sent through MyHttpClient is answered and its answer handled.
     * A JsonHttpResponseHandler parses its answer on a thread of its own before it posts the result to the
     * main looper, so that thread counts as an answer on its way, and all must stay quiet for a few turns.
     */
    public static void awaitAnswers() {
        int[] quiet = {0};
        // Quiet passes must be three in a row, and any busy pass resets the count to 0. A posted
        // answer can start a new request, so one quiet look is not enough.
        await(() -> (sent.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle() && !parsing() ? ++quiet[0] : (quiet[0] = 0)) >= 3);
    }

    private static boolean parsing() {
        // Every thread's stack is checked on each pass. A frame in any inner class of
        // JsonHttpResponseHandler means an answer is still being parsed.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.loopj.android.http.JsonHttpResponseHandler$")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, resume and makes the screen visible. The idle drains
        // whatever those steps posted.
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
        // performClick returns false when the view has no click listener. The failure then names
        // the view by its resource name.
        assertTrue("view not clickable: " + activity.getResources().getResourceEntryName(id), view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first TextView under root whose text contains the given text, or null. */
    public static TextView findText(View root, String text) {
        // The root is checked before its children. An empty text matches the first TextView found.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Forgets the screens started so far. */
    public static void forgetStarted() {
        // Each call removes one started intent, so the empty loop drains the queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Logs in through the login screen (seeded users all have the password 123456) and waits for the home screen. */
    public static void login(String userName) throws Exception {
        serve();
        LoginActivity login = open(LoginActivity.class);
        // Older started screens are dropped so the home intent awaited below comes from this
        // login.
        forgetStarted();
        type(login, R.id.login_user_name, userName);
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_button);
        await(() -> {
            // Peek leaves the intent queued, so a test can still take it with next().
            Intent intent = shadowOf(login).peekNextStartedActivity();
            return intent != null && HomePageActivity.class.getName().equals(intent.getComponent().getClassName());
        });
        assertTrue(BaseApplication.application != null);
    }

    /** Makes the phone report this screen as the top of the app's task and gives it a notification sound (Robolectric has neither). */
    public static void onTop(Class<?> screen) {
        // Every media source gets an empty MediaInfo, so the notification file below need not
        // exist.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        android.media.RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), android.media.RingtoneManager.TYPE_NOTIFICATION, android.net.Uri.parse("file:///system/media/audio/notification.ogg"));
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), screen);
        // getRunningTasks then returns only this task.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class)).setTasks(java.util.List.of(task));
    }

    /** Waits until the app's hub connection is open (a SetReaded of no session goes through) and its message handler is attached. */
    public static void awaitHub() throws Exception {
        java.lang.reflect.Field handler = HubConnection.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // Up to 100 tries of 200 ms each, about 20 s. The hub is fetched again on each try because
        // the factory may hand out a new connection.
        for (int i = 0; i < 100; i++) {
            CountDownLatch ok = new CountDownLatch(1);
            HubConnection hub = HubConnectionFactory.getInstance().getHubConnection();
            HubConnectionFactory.getInstance().getChatHub().invoke("SetReaded", "", "000").done(v -> ok.countDown());
            // A finished invoke shows the connection is open. The private "handler" field shows
            // the app's message handler is attached.
            if (ok.await(200, TimeUnit.MILLISECONDS) && handler.get(hub) != null) {
                return;
            }
        }
        throw new AssertionError("hub not connected");
    }

    /** Another user's phone: signs in and sends a chat text through the hub to a user or group. */
    public static void sendAs(String userName, String bid, boolean group, String text) throws Exception {
        // This is a second, separate connection that carries the other user's token in its query
        // string.
        HubConnection hub = new HubConnection(Backend.url(), "access_token=" + token(userName));
        MessageSend m = new MessageSend();
        m.setC(text);
        m.setSid("");
        m.setMedia("");
        m.setBid(bid);
        m.setGroup(group);
        CountDownLatch sent = new CountDownLatch(1);
        hub.start().done(v -> hub.createHubProxy("ChatHub").invoke("Send", m).done(x -> sent.countDown()));
        // The latch counts down only when Send completes, so a failed send fails here after 20 s.
        assertTrue("not sent", sent.await(20, TimeUnit.SECONDS));
        hub.stop();
    }

    /** Another user's phone: signs in and publishes a circle post (the Blog/Publish JSON); returns its id. */
    public static int postAs(String userName, String json) throws Exception {
        String token = token(userName);
        HttpURLConnection p = (HttpURLConnection) new URL(Backend.url() + "/Blog/Publish").openConnection();
        p.setDoOutput(true);
        p.setRequestProperty("authorization", "Bearer " + token);
        p.setRequestProperty("Content-Type", "application/json");
        // getInputStream sends the request and throws on an error status, so a failed publish ends
        // the test.
        p.getOutputStream().write(json.getBytes("UTF-8"));
        // getIntValue gives 0 when the reply has no id.
        return JSON.parseObject(new String(p.getInputStream().readAllBytes(), "UTF-8")).getIntValue("id");
    }

    /** The receiver's side: signs in as the user and returns the backend's /Latest reply (their message list). */
    public static String latestOf(String userName) throws Exception {
        String token = token(userName);
        HttpURLConnection l = (HttpURLConnection) new URL(Backend.url() + "/Latest").openConnection();
        l.setRequestProperty("authorization", "Bearer " + token);
        return new String(l.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Lays the list out tall enough for all its rows and returns the row showing the text, or null. */
    public static View rowWith(android.widget.ListView list, String text) {
        // A ListView makes views only for rows that fit. At 480 by 20000 every row gets a child
        // view to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the list row showing the text; returns the screen that started, or null. */
    public static Intent tap(Activity screen, android.widget.ListView list, String text) {
        View row = rowWith(list, text);
        assertTrue("no row " + text, row != null);
        // getPositionForView turns the child into its adapter position. The id argument is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        return next(screen);
    }

    /** A teacher's phone: sends a notice of type mt (001..005) to one user through /Msg/Send. */
    public static void notice(String userName, String mt, String to, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.url() + "/Msg/Send").openConnection();
        c.setRequestProperty("authorization", "Bearer " + token(userName));
        c.setDoOutput(true);
        // The text is pasted into the JSON unescaped. A text with a quote can therefore close "c"
        // and add fields, as the marks test does with d.
        c.getOutputStream().write(("{\"mt\":\"" + mt + "\",\"msgs\":[{\"c\":\"" + text + "\",\"users\":[{\"utype\":8,\"dno\":\"" + to + "\"}]}]}").getBytes("UTF-8"));
        // getResponseCode sends the request and waits for the status.
        assertTrue(c.getResponseCode() == 200);
    }

    /** Another user's phone signs in: their access token. */
    public static String token(String userName) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.url() + "/oauth/token").openConnection();
        c.setDoOutput(true);
        // The form body is not URL-encoded, so the user name must contain no '&', '=' or '+'.
        c.getOutputStream().write(("grant_type=password&password=123456&username=" + userName).getBytes());
        // getString gives null when the reply has no access_token.
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("access_token");
    }

    /** Ends a pull gesture on the list: calls its refresh listener as the library does on release. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void pull(com.handmark.pulltorefresh.library.PullToRefreshBase view, boolean down) throws Exception {
        // This reads the private field holding OnRefreshListener2. A screen that set no such
        // listener leaves it null.
        java.lang.reflect.Field field = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 listener = (com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) field.get(view);
        if (down) {
            listener.onPullDownToRefresh(view);
        } else {
            listener.onPullUpToRefresh(view);
        }
    }

    /** Pulls the list up while the message server answers 404, waits for the failure toast, then points the server back. */
    public static void failedPullUp(com.handmark.pulltorefresh.library.PullToRefreshBase<?> view) throws Exception {
        // Only message requests get the "/none" prefix and answer 404. The other servers still
        // answer.
        prefs().setString("server_message_address", Backend.url() + "/none");
        // The argument is whether to scroll. The view enters the refreshing state, so the await
        // below waits for the screen to end it.
        view.setRefreshing(false);
        pull(view, false);
        await(() -> !view.isRefreshing() && "数据获取失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Restored only if the toast appeared. Otherwise the await has already failed the test.
        prefs().setString("server_message_address", Backend.url());
    }
}
