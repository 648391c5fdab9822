/*
 * Binds the activity's @BindView fields to views in its layout and clears them again on unbind.
 * The one-argument constructor uses the window's decor view as the source, so it must run after
 * setContentView. The two-argument constructor looks up each id, casts the view to the field's
 * type and assigns it, and unbind drops the target and nulls each field it set.
 */
package com.dortatia.ren.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortatia.ren.R;

public class MingShiOnlineActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind and null afterwards, which is how a second unbind is detected.
     */
    private MingShiOnlineActivity target;

    @UiThread
    public MingShiOnlineActivity_ViewBinding(MingShiOnlineActivity target) {
        // getDecorView covers the whole window, so ids are looked up in everything setContentView
        // inflated.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MingShiOnlineActivity_ViewBinding(MingShiOnlineActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the field if the id is missing
        // from source or the view has another type, so layout ids and field types must match.
        target.plAviMore = Utils.findRequiredViewAsType(source, R.id.pl_avi_more, "field 'plAviMore'", PullToRefreshListView.class);
        target.llLeftView = Utils.findRequiredViewAsType(source, R.id.ll_left_view, "field 'llLeftView'", LinearLayout.class);
        target.v4Drawerlayout = Utils.findRequiredViewAsType(source, R.id.v4_drawerlayout, "field 'v4Drawerlayout'", DrawerLayout.class);
        target.tvOnlineSj = Utils.findRequiredViewAsType(source, R.id.tv_online_sj, "field 'tvOnlineSj'", TextView.class);
        target.v4DrawerlayoutFrame = Utils.findRequiredViewAsType(source, R.id.v4_drawerlayout_frame, "field 'v4DrawerlayoutFrame'", FrameLayout.class);
        target.tvZtZzzb = Utils.findRequiredViewAsType(source, R.id.tv_zt_zzzb, "field 'tvZtZzzb'", TextView.class);
        target.tvZtQb = Utils.findRequiredViewAsType(source, R.id.tv_zt_qb, "field 'tvZtQb'", TextView.class);
        target.tvZtWb = Utils.findRequiredViewAsType(source, R.id.tv_zt_wb, "field 'tvZtWb'", TextView.class);
        target.tvZtYjs = Utils.findRequiredViewAsType(source, R.id.tv_zt_yjs, "field 'tvZtYjs'", TextView.class);
        target.tvXdQb = Utils.findRequiredViewAsType(source, R.id.tv_xd_qb, "field 'tvXdQb'", TextView.class);
        target.tvXdXx = Utils.findRequiredViewAsType(source, R.id.tv_xd_xx, "field 'tvXdXx'", TextView.class);
        target.tvXdCz = Utils.findRequiredViewAsType(source, R.id.tv_xd_cz, "field 'tvXdCz'", TextView.class);
        target.tvXdGz = Utils.findRequiredViewAsType(source, R.id.tv_xd_gz, "field 'tvXdGz'", TextView.class);
        target.llNoData = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'llNoData'", LinearLayout.class);
        target.tvSjQb = Utils.findRequiredViewAsType(source, R.id.tv_sj_qb, "field 'tvSjQb'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MingShiOnlineActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so any later unbind call throws instead of
        // nulling the fields twice.
        this.target = null;

        // Every field assigned in the constructor is nulled here, so a new bound field needs a
        // line in both places.
        target.plAviMore = null;
        target.llLeftView = null;
        target.v4Drawerlayout = null;
        target.tvOnlineSj = null;
        target.v4DrawerlayoutFrame = null;
        target.tvZtZzzb = null;
        target.tvZtQb = null;
        target.tvZtWb = null;
        target.tvZtYjs = null;
        target.tvXdQb = null;
        target.tvXdXx = null;
        target.tvXdCz = null;
        target.tvXdGz = null;
        target.llNoData = null;
        target.tvSjQb = null;
    }
}
