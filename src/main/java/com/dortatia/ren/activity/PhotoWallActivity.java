/*
 * Two-page album screen whose pager and radio tabs mirror each other. Swiping checks the matching
 * tab, and checking a tab moves the pager. The two fragments are made once here and handed out by
 * index.
 */
package com.dortatia.ren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.dortatia.ren.R;
import com.dortatia.ren.fragment.PhotoWallFragment;
import com.dortatia.ren.fragment.PhotoWallListFragment;

/**
 * 相册: the photo wall and the albums, one page each.
 */
public class PhotoWallActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_wall);
        findTitle();
        title.setText("相册");
        back.setOnClickListener(v -> finish());
        // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for
        // that page. After re-creation, the restored fragments are shown rather than these.
        final Fragment[] pages = {new PhotoWallFragment(), new PhotoWallListFragment()};
        final ViewPager pager = (ViewPager) findViewById(R.id.photo_wall_pager);
        final RadioGroup tabs = (RadioGroup) findViewById(R.id.photo_wall_tabs);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking a tab fires the checked-change listener, which selects the same page
                // again. That call does nothing, so the two listeners do not loop.
                tabs.check(position == 0 ? R.id.photo_wall_tab_wall : R.id.photo_wall_tab_album);
            }
        });
        // Any checked id other than the wall tab maps to page 1.
        tabs.setOnCheckedChangeListener((group, checkedId) -> pager.setCurrentItem(checkedId == R.id.photo_wall_tab_wall ? 0 : 1));
    }
}
