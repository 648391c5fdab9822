package com.dortatia.ren.activity;

import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dortatia.ren.entity.VideoDetailEntity;

import java.util.ArrayList;

/**
 * The pages of a live lesson (互动, 只看老师, 直播简介): the given views, one a page.
 */
public class MyPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public MyPagerAdapter(ArrayList<View> views, Application application, VideoDetailEntity videoDetailEntity) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
