/*
 * Full-screen picture pager. The picture list and the start index come from the launching intent.
 * Each page is a new ImageView filled by the shared image loader. The title reads position/total
 * and is updated on every page change.
 */
package com.dortatia.ren.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.basecore.util.bitmap.Options;
import com.dortatia.ren.R;

import java.util.List;

/**
 * Pages through the pictures of extra "imageList", starting at extra "position".
 */
public class PhotoShowActivity extends CommonActivity {

    /**
     * Entries are passed straight to the image loader. The pager's page count follows this list's
     * size.
     */
    private List<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_show);
        findTitle();
        back.setOnClickListener(v -> finish());
        // Callers must supply this extra. Without it the list is null, and the size lookups below
        // throw.
        imageList = (List<String>) getIntent().getSerializableExtra("imageList");
        // Some callers pass an index of another list, so it is kept within this one.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), imageList.size() - 1));
        ViewPager pager = (ViewPager) findViewById(R.id.photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoShowActivity.this);
                // Options.options is the shared display setup. Loading is asynchronous, so a page
                // appears before its picture does.
                mImageLoader.displayImage(imageList.get(position), imageView, Options.options);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages count from 1 for the user, so index 0 reads 1/n.
                title.setText((position + 1) + "/" + imageList.size());
            }
        });
        // position is already clamped: 7 with three images becomes 2 and reads 3/3, and an empty
        // list still yields 0.
        pager.setCurrentItem(position);
        // Set directly, because setCurrentItem to the pager's current page, 0 at start, fires no
        // onPageSelected.
        title.setText((position + 1) + "/" + imageList.size());
    }
}
