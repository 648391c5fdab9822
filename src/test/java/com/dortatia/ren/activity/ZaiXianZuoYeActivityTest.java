/*
 * Robolectric tests for the online homework screen. The screen refuses to open without an access
 * token. With a valid token it loads the homework site's token callback URL in a web view. The
 * check reads the Cordova plugin manager through reflection, to confirm that config.xml's allow
 * rules admit both that URL and a script on the same host. It relies on AppTestSupport helpers for
 * the stub backend, login, opening activities and waiting.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.login;
import static com.dortatia.ren.AppTestSupport.open;
import static com.dortatia.ren.AppTestSupport.prefs;
import static com.dortatia.ren.AppTestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZaiXianZuoYeActivityTest {

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none. Any non-ViewGroup that is not a WebView ends its branch, because the loop condition
     * fails at once.
     */
    private static WebView web(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = web(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void refusesWithoutTokenAndLoadsTheHomeworkAppWithIt() throws Exception {
        // Starts the stub backend before anything reads or writes preferences.
        serve();
        // An empty token is the case the activity must refuse.
        prefs().setString("access_token", "");
        Activity refused = open(ZaiXianZuoYeActivity.class);
        assertEquals("认证失败！", ShadowToast.getTextOfLatestToast());
        // The refused screen must not have built any web view.
        assertNull(web(refused.getWindow().getDecorView()));
        // Whatever dialog the refused screen raised must already be closed.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        login("zhangxm");
        String token = prefs().getString("access_token", "");
        Activity homework = open(ZaiXianZuoYeActivity.class);
        // The expected load target is the callback URL with the stored token appended verbatim.
        String url = "https://oauth2-client.online-homework.example/yunhai/tokencallback?clientType=android&token=" + token;
        // The web view is created and loaded asynchronously, so the test polls until one exists
        // and its last loaded URL matches.
        await(() -> web(homework.getWindow().getDecorView()) != null
                && url.equals(shadowOf(web(homework.getWindow().getDecorView())).getLastLoadedUrl()));
        // config.xml's allow rules reach Cordova only through the whitelist plugin
        java.lang.reflect.Field appView = CordovaActivity.class.getDeclaredField("appView");
        // appView is declared on CordovaActivity, not on the subclass, and it is not public, so
        // the lookup goes through that class and needs setAccessible.
        appView.setAccessible(true);
        PluginManager plugins = ((CordovaWebView) appView.get(homework)).getPluginManager();
        // Navigation to the callback page and a subresource request on the same host must both
        // pass the allow rules.
        assertTrue(plugins.shouldAllowNavigation(url));
        assertTrue(plugins.shouldAllowRequest("https://oauth2-client.online-homework.example/yunhai/app.js"));
    }
}
