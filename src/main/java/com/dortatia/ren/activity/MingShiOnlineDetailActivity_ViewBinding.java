/*
 * Binds the activity's eleven annotated view fields by id and clears them again in unbind. The
 * one-argument constructor uses the window's decor view as the search root. The two-argument
 * constructor performs each lookup, and unbind nulls the same fields in the same order.
 */
package com.dortatia.ren.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;
import com.dortatia.ren.widget.CustomJiaoziVideo;

public class MingShiOnlineDetailActivity_ViewBinding implements Unbinder {
  private MingShiOnlineDetailActivity target;

  @UiThread
  public MingShiOnlineDetailActivity_ViewBinding(MingShiOnlineDetailActivity target) {
    // The content view must already be set, because every lookup searches under the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MingShiOnlineDetailActivity_ViewBinding(MingShiOnlineDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view is not of the given class;
    // the quoted text names the field in that error.
    target.videoplayer = Utils.findRequiredViewAsType(source, R.id.videoplayer, "field 'videoplayer'", CustomJiaoziVideo.class);
    target.tvTab1 = Utils.findRequiredViewAsType(source, R.id.tv_tab1, "field 'tvTab1'", TextView.class);
    target.tvBackTab1 = Utils.findRequiredViewAsType(source, R.id.tv_back_tab1, "field 'tvBackTab1'", TextView.class);
    target.tvTab2 = Utils.findRequiredViewAsType(source, R.id.tv_tab2, "field 'tvTab2'", TextView.class);
    target.tvBackTab2 = Utils.findRequiredViewAsType(source, R.id.tv_back_tab2, "field 'tvBackTab2'", TextView.class);
    target.tvTab3 = Utils.findRequiredViewAsType(source, R.id.tv_tab3, "field 'tvTab3'", TextView.class);
    target.tvBackTab3 = Utils.findRequiredViewAsType(source, R.id.tv_back_tab3, "field 'tvBackTab3'", TextView.class);
    target.vpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'vpContent'", ViewPager.class);
    target.llTab1 = Utils.findRequiredViewAsType(source, R.id.ll_tab1, "field 'llTab1'", LinearLayout.class);
    target.llTab2 = Utils.findRequiredViewAsType(source, R.id.ll_tab2, "field 'llTab2'", LinearLayout.class);
    target.llTab3 = Utils.findRequiredViewAsType(source, R.id.ll_tab3, "field 'llTab3'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MingShiOnlineDetailActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's bound fields are null, so any later use of them fails.
    target.videoplayer = null;
    target.tvTab1 = null;
    target.tvBackTab1 = null;
    target.tvTab2 = null;
    target.tvBackTab2 = null;
    target.tvTab3 = null;
    target.tvBackTab3 = null;
    target.vpContent = null;
    target.llTab1 = null;
    target.llTab2 = null;
    target.llTab3 = null;
  }
}
