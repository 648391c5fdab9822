/*
 * Robolectric tests for the home screen's contact tab. The tab's view pager holds a recent-chats
 * page, a contact tree of class groups and a page of chat groups. Helpers find fragments at top
 * level or inside the tab's child fragment manager, and open nested class groups by row text. The
 * tests cover filling and reloading the pages, the intents each row starts, online labels driven
 * by a second SignalR connection, and empty pages when the backend refuses the token.
 */
package com.dortatia.ren.fragment;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.awaitAnswers;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static com.dortatia.ren.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.ContactDetailActivity;
import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.activity.MessageListActivity;
import com.dortatia.ren.activity.UserInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import backend.Backend;
import microsoft.aspnet.signalr.client.hubs.HubConnection;

@RunWith(RobolectricTestRunner.class)
public class HomePageContactFragmentTest {

    /**
     * Checks top-level fragments first, then the pages inside HomePageContactFragment's child
     * manager. Returns null rather than failing, so callers can poll for a page that is not
     * created yet.
     */
    public static <T> T fragment(HomePageActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // The child manager's fragment list may be null before any page is added, hence the
            // guard.
            if (f instanceof HomePageContactFragment && f.getChildFragmentManager().getFragments() != null) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(page)) {
                        return type.cast(page);
                    }
                }
            }
        }
        return null;
    }

    /** Logs in, opens the home screen and taps its contact tab; waits for the three contact pages. */
    public static HomePageActivity contactTab(String user) throws Exception {
        AppTestSupport.login(user);
        HomePageActivity home = AppTestSupport.open(HomePageActivity.class);
        ((View) home.messageNew.getParent()).findViewById(R.id.contact).performClick();
        awaitAnswers();
        ViewPager pager = (ViewPager) fragment(home, HomePageContactFragment.class).getView().findViewById(R.id.custom_view_pager);
        await(() -> pager.getAdapter() != null);
        // Selecting the third page makes the pager create the group page, which the final await
        // waits for.
        pager.setCurrentItem(2);
        await(() -> fragment(home, ContactGroupFragmentNew.class) != null);
        return home;
    }

    static ListView recentList(HomePageActivity home) {
        return ((PullToRefreshListView) fragment(home, ContactRecentFragment.class).getView().findViewById(R.id.main_pull_refresh_view)).getRefreshableView();
    }

    /** The nested list of the first class in the contact tree, with the given sub-group open. */
    static ExpandableListView classGroup(HomePageActivity home, int group) {
        ExpandableListView tree = (ExpandableListView) fragment(home, ContactNotesFragment.class).getView().findViewById(R.id.expand_list_view);
        tree.expandGroup(0);
        ExpandableListView nested = (ExpandableListView) rowWith(tree, "一年级1班同学");
        nested.expandGroup(group);
        return nested;
    }

    @Test
    public void contactTabShowsRecentChatsTreeAndGroupsAndReloadsOnTabTap() throws Exception {
        HomePageActivity home = contactTab("wang");
        ListView recent = recentList(home);
        // The chat is sent only after the tab has loaded, so the row must be absent until a
        // reload.
        assertNull(rowWith(recent, "陈妈妈"));
        AppTestSupport.sendAs("chenma", "101", false, "recent-" + System.nanoTime());
        ((View) home.messageNew.getParent()).findViewById(R.id.contact).performClick();
        await(() -> rowWith(recent, "陈妈妈") != null);
        // The online label shows either state in brackets; which one depends on whether that user
        // is connected.
        assertTrue(((TextView) rowWith(recent, "陈妈妈").findViewById(R.id.isonline)).getText().toString().matches("\\[(在线|离线)]"));

        ExpandableListView teachers = classGroup(home, 0);
        assertNotNull(rowWith(teachers, "一年级1班家长"));
        assertNotNull(rowWith(teachers, "李老师"));

        ExpandableListView groups = (ExpandableListView) fragment(home, ContactGroupFragmentNew.class).getView().findViewById(R.id.expandablelistview1);
        groups.expandGroup(0);
        groups.expandGroup(1);
        assertNotNull(rowWith(groups, "一年级1班家长群"));
        assertNotNull(rowWith(groups, "全体教师"));

        HomePageContactFragment tab = fragment(home, HomePageContactFragment.class);
        // Detaching and reattaching recreates the tab's view. The recent page must then sit inside
        // the new pager and still show the chat.
        home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.custom_view_pager);
        await(() -> pager.getAdapter() != null);
        assertSame(pager, fragment(home, ContactRecentFragment.class).getView().getParent());
        assertNotNull(rowWith(recentList(home), "陈妈妈"));
    }

    @Test
    public void rowsOpenTheChatTheContactOrOwnProfile() throws Exception {
        AppTestSupport.serve();
        // One group message and one direct message, so the recent list holds a group row and a
        // chat row.
        AppTestSupport.sendAs("liuma", "1", true, "group-" + System.nanoTime());
        AppTestSupport.sendAs("li", "101", false, "chat-" + System.nanoTime());
        HomePageActivity home = contactTab("wang");
        ListView recent = recentList(home);

        Intent chat = tap(home, recent, "李老师");
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        // For a direct chat the session id has the form U followed by the other user's id and the
        // viewer's id, here 102 and 101.
        assertEquals("U102:101", chat.getStringExtra("sid"));
        assertEquals("102", chat.getStringExtra("userId"));
        assertEquals("000", chat.getStringExtra("msgType"));
        assertFalse(chat.getBooleanExtra("isGroup", true));
        MessageListActivity screen = AppTestSupport.open(MessageListActivity.class, chat);
        assertEquals("李老师", screen.title.getText().toString());

        Intent group = tap(home, recent, "一年级1班家长群");
        assertEquals("G1", group.getStringExtra("sid"));
        assertTrue(group.getBooleanExtra("isGroup", false));
        int li = recent.getPositionForView(rowWith(recent, "李老师"));
        // Renders li's row into the view recycled from the group row. The online label must be
        // made visible again for a person.
        View reused = recent.getAdapter().getView(li, rowWith(recent, "一年级1班家长群"), recent);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.isonline).getVisibility());

        ExpandableListView groups = (ExpandableListView) fragment(home, ContactGroupFragmentNew.class).getView().findViewById(R.id.expandablelistview1);
        groups.expandGroup(0);
        groups.expandGroup(1);
        // The group page starts chats with the same session id as the recent list and passes the
        // group name as userName.
        Intent mine = tap(home, groups, "一年级1班家长群");
        assertEquals("G1", mine.getStringExtra("sid"));
        assertEquals("一年级1班家长群", mine.getStringExtra("userName"));
        Intent school = tap(home, groups, "全体教师");
        assertEquals(MessageListActivity.class.getName(), school.getComponent().getClassName());
        assertEquals("S9001", school.getStringExtra("sid"));
        assertTrue(school.getBooleanExtra("isGroup", false));

        Intent contact = tap(home, classGroup(home, 2), "刘小红");
        assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("202", contact.getStringExtra("userId"));
        // Tapping one's own entry in the teacher sub-group opens the profile editor instead of
        // contact details.
        Intent own = tap(home, classGroup(home, 0), "王老师");
        assertEquals(UserInfoActivity.class.getName(), own.getComponent().getClassName());
    }

    @Test
    public void classmateComingOnlineAndLeavingRelabelsTheRow() throws Exception {
        HomePageActivity home = contactTab("wang");
        // Waits for the home screen's hub connection, so presence events reach it.
        AppTestSupport.awaitHub();
        TextView label = (TextView) rowWith(classGroup(home, 2), "刘小红").findViewById(R.id.isonline);
        assertEquals("[离线]", label.getText().toString());

        // Connects as liuxh on a separate hub connection. Starting and stopping it must flip the
        // row's label between online and offline.
        HubConnection phone = new HubConnection(Backend.url(), "access_token=" + AppTestSupport.token("liuxh"));
        phone.start();
        await(() -> "[在线]".equals(label.getText().toString()));
        phone.stop();
        await(() -> "[离线]".equals(label.getText().toString()));
    }

    @Test
    public void refusedContactRequestLeavesEmptyPages() throws Exception {
        AppTestSupport.login("wang");
        // An invalid token makes the contact request fail, which leaves every page empty.
        AppTestSupport.prefs().setString("access_token", "expired");
        HomePageActivity home = AppTestSupport.open(HomePageActivity.class);
        ((View) home.messageNew.getParent()).findViewById(R.id.contact).performClick();
        ViewPager pager = (ViewPager) fragment(home, HomePageContactFragment.class).getView().findViewById(R.id.custom_view_pager);
        await(() -> pager.getAdapter() != null);
        assertEquals(View.VISIBLE, fragment(home, ContactRecentFragment.class).getView().findViewById(R.id.empty_info).getVisibility());
        assertEquals(View.GONE, fragment(home, ContactNotesFragment.class).getView().findViewById(R.id.expand_list_view).getVisibility());
        pager.setCurrentItem(2);
        await(() -> fragment(home, ContactGroupFragmentNew.class) != null);
        ExpandableListView groups = (ExpandableListView) fragment(home, ContactGroupFragmentNew.class).getView().findViewById(R.id.expandablelistview1);
        // The two group sections must hold no children between them.
        assertEquals(0, groups.getExpandableListAdapter().getChildrenCount(0) + groups.getExpandableListAdapter().getChildrenCount(1));
    }
}
