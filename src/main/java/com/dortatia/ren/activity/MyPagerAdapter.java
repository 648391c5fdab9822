/*
 * Pages a fixed list of caller-made views, adding each one to the pager when asked and removing it
 * when it is destroyed. The views themselves serve as the page keys. The constructor fills the
 * third view with the lesson's details, so views must hold at least three pages, and that page
 * must contain the four text fields.
 */
package com.dortatia.ren.activity;

import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortatia.ren.R;
import com.dortatia.ren.utils.DateUtils;

import com.dortatia.ren.entity.VideoDetailEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * The pages of a live lesson (互动, 只看老师, 直播简介): the given views, one a page; the 直播简介 page
 * shows the lesson's abstract, teacher, begin and end.
 */
public class MyPagerAdapter extends PagerAdapter {

    /**
     * Used as given, not copied. Its size is the page count.
     */
    private ArrayList<View> views;

    public MyPagerAdapter(ArrayList<View> views, Application application, VideoDetailEntity videoDetailEntity) {
        this.views = views;
        // Index 2 is the 直播简介 page. Fewer than three views throws IndexOutOfBoundsException here.
        View jianJie = views.get(2);
        Date begin = videoDetailEntity.getBeginTime(), end = videoDetailEntity.getEndTime();
        // A value the lesson lacks leaves its line without a value.
        ((TextView) jianJie.findViewById(R.id.tv_jian_jie)).setText("直播简介：" + Objects.toString(videoDetailEntity.getLiveAbstract(), ""));
        ((TextView) jianJie.findViewById(R.id.tv_zhujiang)).setText("主讲老师：" + Objects.toString(videoDetailEntity.getLiveUserName(), ""));
        ((TextView) jianJie.findViewById(R.id.tv_kai_shi_shijian)).setText("开始时间：" + (begin == null ? "" : DateUtils.ConvertToString(begin, "yyyy-MM-dd HH:mm")));
        ((TextView) jianJie.findViewById(R.id.tv_jie_shi_shijian)).setText("结束时间：" + (end == null ? "" : DateUtils.ConvertToString(end, "yyyy-MM-dd HH:mm")));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so an identity comparison matches a page to its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are reused rather than recreated. A view can have only one parent, so destroyItem
        // must have removed it before it is added again.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
