/*
 * Tests contact search. contactTab opens li's contact tab, whose load saves contacts to the local
 * FinalDb. The test waits for all 11 contacts, opens search from the search row, and types queries
 * to check the filtering, where each row leads, the empty state and the clear button.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.next;
import static com.dortatia.ren.AppTestSupport.tap;
import static com.dortatia.ren.AppTestSupport.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.PersionEntity;
import com.dortatia.ren.fragment.HomePageContactFragment;
import com.dortatia.ren.fragment.HomePageContactFragmentTest;
import com.dortatia.ren.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchActivityTest {

    @Test
    public void typingFiltersSavedContactsAndRowsOpenContactOrOwnProfile() throws Exception {
        HomePageActivity home = HomePageContactFragmentTest.contactTab("li");
        // Opens the same "rrt" database the app writes to, so the test can count the saved rows.
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), "rrt", true, Constants.DB_VERSION, null);
        // li teaches two classes: 8 people in one, 3 in the other (陈妈妈 is a parent in both)
        await(() -> db.findAll(PersionEntity.class).size() == 11);
        HomePageContactFragmentTest.fragment(home, HomePageContactFragment.class).getView().findViewById(R.id.search_layout).performClick();
        ContactSearchActivity search = AppTestSupport.open(ContactSearchActivity.class, next(home));
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.main_pull_refresh_view)).getRefreshableView();

        type(search, R.id.search_input, "陈");
        // Header and footer views are subtracted so only contact rows count; "陈" matches 3 of
        // them.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // A contact row opens ContactDetailActivity with that contact's user id, "203" for 陈小刚.
        Intent contact = tap(search, list, "陈小刚");
        assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("203", contact.getStringExtra("userId"));

        type(search, R.id.search_input, "李");
        // li's own row opens UserInfoActivity instead of the contact detail.
        assertEquals(UserInfoActivity.class.getName(), tap(search, list, "李老师").getComponent().getClassName());

        type(search, R.id.search_input, "nobody");
        // With no match, empty_info shows and the list is hidden.
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_info).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.main_pull_refresh_view).getVisibility());
        // The delete button clears the input and sets empty_info to INVISIBLE rather than GONE.
        AppTestSupport.click(search, R.id.delete);
        assertEquals("", ((android.widget.EditText) search.findViewById(R.id.search_input)).getText().toString());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.empty_info).getVisibility());
    }
}
