/*
 * Opens the photo viewer with three image URLs and a start position, and checks that the pager
 * starts there, that the title counts pages as current over total, that an out-of-range position
 * lands on the last page, and that a picture which cannot load still shows a placeholder drawable.
 */
package com.dortatia.ren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatia.ren.AppTestSupport;
import com.dortatia.ren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoShowActivityTest {

    /**
     * Builds the viewer intent with a fixed three-URL list and the given start position.
     */
    private static PhotoShowActivity show(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoShowActivity.class);
        intent.putExtra("imageList", new ArrayList<>(Arrays.asList("http://a.example/1", "http://a.example/2", "http://a.example/3")));
        intent.putExtra("position", position);
        return AppTestSupport.open(PhotoShowActivity.class, intent);
    }

    @Test
    public void startsAtThePositionPagesOnAndKeepsOutOfRangePositionsInside() {
        PhotoShowActivity viewer = show(1);
        ViewPager pager = viewer.findViewById(R.id.photo_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        // Paging to index 2 updates the title to 3/3.
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        // Position 7 is past the three pictures, yet the title reads 3/3, so it lands on the last
        // page.
        assertEquals("3/3", ((TextView) show(7).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aPictureThatCannotLoadShowsAPlaceholderNotABlackPage() {
        // The example host is not in the hosts file, so the picture cannot be fetched.
        ImageView page = (ImageView) ((ViewPager) show(0).findViewById(R.id.photo_pager)).getChildAt(0);
        // The page must get a drawable even though the fetch fails.
        AppTestSupport.await(() -> page.getDrawable() != null);
    }
}
