package com.dortatia.ren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dortatia.ren.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void rightPasswordStoresTokensAndOpensHome() throws Exception {
        AppTestSupport.login("wang");
        assertFalse(AppTestSupport.prefs().getString("access_token", "").isEmpty());
        assertEquals("101", AppTestSupport.prefs().getString("userid", ""));
    }
}
