/*
 * Connects the fragment's @BindView fields to their views and later clears them. The constructor
 * looks up each id in the inflated view, checks that the view exists and has the expected type,
 * and assigns the field. unbind sets all eight fields to null and drops the target, so the
 * fragment must unbind exactly once for each binding.
 */
package com.dortatia.ren.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;
import com.youth.banner.Banner;

public class IndexPageAppFragment_ViewBinding implements Unbinder {
    private IndexPageAppFragment target;

    @UiThread
    public IndexPageAppFragment_ViewBinding(IndexPageAppFragment target, View source) {
        this.target = target;

        target.gvIndexGn = Utils.findRequiredViewAsType(source, R.id.gv_index_gn, "field 'gvIndexGn'", GridView.class);
        target.llIndexHuodongyugao = Utils.findRequiredViewAsType(source, R.id.ll_index_huodongyugao, "field 'llIndexHuodongyugao'", LinearLayout.class);
        target.ibZonghesuzhi = Utils.findRequiredViewAsType(source, R.id.ib_zonghesuzhi, "field 'ibZonghesuzhi'", ImageView.class);
        target.ibZuoye = Utils.findRequiredViewAsType(source, R.id.ib_zuoye, "field 'ibZuoye'", ImageView.class);
        target.ibTongzhi = Utils.findRequiredViewAsType(source, R.id.ib_tongzhi, "field 'ibTongzhi'", ImageView.class);
        target.ibQunliao = Utils.findRequiredViewAsType(source, R.id.ib_qunliao, "field 'ibQunliao'", ImageView.class);
        target.ibSiliao = Utils.findRequiredViewAsType(source, R.id.ib_siliao, "field 'ibSiliao'", ImageView.class);
        target.indexGuanggaoBanner = Utils.findRequiredViewAsType(source, R.id.index_guanggao_banner, "field 'indexGuanggaoBanner'", Banner.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IndexPageAppFragment target = this.target;
        // Guards against a second unbind: the first call clears target, so any later call fails
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting these fields to null lets the old view tree be garbage collected after
        // onDestroyView while the fragment object lives on.
        target.gvIndexGn = null;
        target.llIndexHuodongyugao = null;
        target.ibZonghesuzhi = null;
        target.ibZuoye = null;
        target.ibTongzhi = null;
        target.ibQunliao = null;
        target.ibSiliao = null;
        target.indexGuanggaoBanner = null;
    }
}
