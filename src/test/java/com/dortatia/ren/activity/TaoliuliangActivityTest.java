/*
 * One test checks that a logged-in user who taps the shop icon on the splash finishes the splash
 * and opens the shop screen. The shop screen's web view loads a page whose userid parameter is
 * this user's id.
 */
package com.dortatia.ren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaoliuliangActivityTest {
    @Test
    public void splashIconOpensTheShopPageOfTheUser() throws Exception {
        // The userid of 303 in the expected URL belongs to this account's backend record.
        AppTestSupport.login("chenma");
        SplashActivity splash = AppTestSupport.open(SplashActivity.class);
        AppTestSupport.click(splash, R.id.taoliuliang);
        assertTrue(splash.isFinishing());
        Intent intent = AppTestSupport.next(splash);
        assertEquals(TaoliuliangActivity.class.getName(), intent.getComponent().getClassName());
        TaoliuliangActivity shop = AppTestSupport.open(TaoliuliangActivity.class, intent);
        assertEquals("淘流量", ((TextView) shop.findViewById(R.id.title)).getText().toString());
        WebView web = shop.findViewById(R.id.webview);
        // The shadow web view records the URL passed to loadUrl, so the test checks the request
        // that was made rather than a loaded page.
        assertEquals("http://shop.campus-sample.example/Order/explain?userid=303", shadowOf(web).getLastLoadedUrl());
    }
}
