/*
 * Binds the @BindView fields of ClassVideoDetailActivity to their views and clears them again. The
 * constructors look up each view by id under a source view, defaulting to the window's decor view,
 * and assign it to the activity field. unbind nulls the same fields and drops the target, so it
 * may be called only once.
 */
package com.dortatia.ren.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;
import com.dortatia.ren.widget.CustomJiaoziVideo;

public class ClassVideoDetailActivity_ViewBinding implements Unbinder {
    private ClassVideoDetailActivity target;

    @UiThread
    public ClassVideoDetailActivity_ViewBinding(ClassVideoDetailActivity target) {
        // The one-argument form searches the whole window, so it must run after setContentView has
        // placed the layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ClassVideoDetailActivity_ViewBinding(ClassVideoDetailActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field when the id is missing or the view
        // has another type, so a layout change surfaces here rather than as a later null.
        target.videoplayer = Utils.findRequiredViewAsType(source, R.id.videoplayer, "field 'videoplayer'", CustomJiaoziVideo.class);
        target.tvVideoTitle = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tvVideoTitle'", TextView.class);
        target.tvXuekeBanben = Utils.findRequiredViewAsType(source, R.id.tv_xueke_banben, "field 'tvXuekeBanben'", TextView.class);
        target.tvNianjiXueqi = Utils.findRequiredViewAsType(source, R.id.tv_nianji_xueqi, "field 'tvNianjiXueqi'", TextView.class);
        target.tvScShijian = Utils.findRequiredViewAsType(source, R.id.tv_sc_shijian, "field 'tvScShijian'", TextView.class);
        target.tvBofangNum = Utils.findRequiredViewAsType(source, R.id.tv_bofang_num, "field 'tvBofangNum'", TextView.class);
        target.tvXihuanNum = Utils.findRequiredViewAsType(source, R.id.tv_xihuan_num, "field 'tvXihuanNum'", TextView.class);
        target.tvNeirongJianjie = Utils.findRequiredViewAsType(source, R.id.tv_neirong_jianjie, "field 'tvNeirongJianjie'", TextView.class);
        target.ivShoucang = Utils.findRequiredViewAsType(source, R.id.iv_shoucang, "field 'ivShoucang'", ImageView.class);
        target.ivXihuan = Utils.findRequiredViewAsType(source, R.id.iv_xihuan, "field 'ivXihuan'", ImageView.class);
        target.llXihuanView = Utils.findRequiredViewAsType(source, R.id.ll_xihuan_view, "field 'llXihuanView'", LinearLayout.class);
        target.llShoucangView = Utils.findRequiredViewAsType(source, R.id.ll_shoucang_view, "field 'llShoucangView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ClassVideoDetailActivity target = this.target;
        // A second call throws, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the bound views are nulled; newestMicroVideos and getVideoDetailById are left
        // untouched.
        target.videoplayer = null;
        target.tvVideoTitle = null;
        target.tvXuekeBanben = null;
        target.tvNianjiXueqi = null;
        target.tvScShijian = null;
        target.tvBofangNum = null;
        target.tvXihuanNum = null;
        target.tvNeirongJianjie = null;
        target.ivShoucang = null;
        target.ivXihuan = null;
        target.llXihuanView = null;
        target.llShoucangView = null;
    }
}
