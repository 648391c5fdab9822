/*
 * Checks the student picker. The test opens it with a receiver id and name, expands the class tree
 * down to the classmates group, taps two students, confirms with go, and reads the ids and names
 * returned in the result intent.
 */
package com.dortatia.ren.activity;

import static com.dortatia.ren.AppTestSupport.await;
import static com.dortatia.ren.AppTestSupport.rowWith;
import static com.dortatia.ren.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChoseProseActivityTest {

    @Test
    public void picksStudentsOfTheClassTreeAndReturnsThem() throws Exception {
        AppTestSupport.login("wang");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoseProseActivity.class)
                .putExtra("receiver_id", "202").putExtra("receiver_name", "刘小红");
        ChoseProseActivity picker = AppTestSupport.open(ChoseProseActivity.class, intent);
        ExpandableListView tree = picker.findViewById(R.id.expand_list_view_1);
        await(() -> tree.getExpandableListAdapter() != null);
        // Group 0 must be expanded before its child, a nested ExpandableListView, can be found by
        // its text.
        tree.expandGroup(0);
        ExpandableListView classmates = (ExpandableListView) rowWith(tree, "一年级1班同学");
        classmates.expandGroup(0);
        tap(picker, classmates, "张小明");
        // The result lists only 张小明, so the tap on 刘小红, the receiver passed in the intent, does
        // not add that name.
        tap(picker, classmates, "刘小红");
        AppTestSupport.click(picker, R.id.go);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Ids and names come back with a trailing comma after each entry, here "201," and "张小明,".
        assertEquals("201,", shadowOf(picker).getResultIntent().getStringExtra("student_id"));
        assertEquals("张小明,", shadowOf(picker).getResultIntent().getStringExtra("student_name"));
    }
}
