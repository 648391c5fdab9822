/*
 * Binds ZaiXianZuoYeDaTiActivity's three annotated views and clears them again. The constructor
 * looks up each id under a root view, failing if a view is missing or of the wrong type. unbind
 * nulls the same fields.
 */
package com.dortatia.ren.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;

public class ZaiXianZuoYeDaTiActivity_ViewBinding implements Unbinder {
  private ZaiXianZuoYeDaTiActivity target;

  @UiThread
  public ZaiXianZuoYeDaTiActivity_ViewBinding(ZaiXianZuoYeDaTiActivity target) {
    // With no root given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ZaiXianZuoYeDaTiActivity_ViewBinding(ZaiXianZuoYeDaTiActivity target, View source) {
    this.target = target;

    target.tvBiaoti = Utils.findRequiredViewAsType(source, R.id.tv_biaoti, "field 'tvBiaoti'", TextView.class);
    target.tvZongtimiaoshu = Utils.findRequiredViewAsType(source, R.id.tv_zongtimiaoshu, "field 'tvZongtimiaoshu'", TextView.class);
    target.lvTimu = Utils.findRequiredViewAsType(source, R.id.lv_timu, "field 'lvTimu'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZaiXianZuoYeDaTiActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBiaoti = null;
    target.tvZongtimiaoshu = null;
    target.lvTimu = null;
  }
}
