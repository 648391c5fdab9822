/*
 * Robolectric test for the new-message popup. "Check" must start the home screen on its message
 * tab, and "close" must finish the popup. The hub connection singleton is disconnected after each
 * test so that no connection leaks into the next test.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.click;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.connection.HubConnectionFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class newMessageActivityTest {
    @After
    public void disconnect() {
        // HubConnectionFactory is a process-wide singleton, so a connection opened during login
        // would otherwise stay alive into later tests.
        HubConnectionFactory.getInstance().disconnect();
    }

    @Test
    public void checkOpensMessageTabAndCloseFinishes() throws Exception {
        AppTestSupport.login("li");
        newMessageActivity popup = open(newMessageActivity.class);
        click(popup, R.id.message_check);
        // Takes the intent the popup started. Opening HomePageActivity with it shows which tab
        // that intent selects.
        Intent home = next(popup);
        assertEquals("消息", open(HomePageActivity.class, home).title.getText().toString());
        click(popup, R.id.message_delect);
        // Close only finishes the popup; it starts nothing.
        assertTrue(popup.isFinishing());
    }
}
