/*
 * Looks up each @BindView field of MingShiYueDuActivity by its id in a root view and assigns it,
 * and sets the fields to null again on unbind. Every lookup passes the field's name as a
 * description to findRequiredViewAsType, which fails when the id is missing or the view has a
 * different type. unbind may run only once, because it drops the target first and throws
 * IllegalStateException on a second call.
 */
package com.dortatia.ren.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortatia.ren.R;

public class MingShiYueDuActivity_ViewBinding implements Unbinder {
  private MingShiYueDuActivity target;

  @UiThread
  public MingShiYueDuActivity_ViewBinding(MingShiYueDuActivity target) {
    // Searches the activity window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MingShiYueDuActivity_ViewBinding(MingShiYueDuActivity target, View source) {
    this.target = target;

    target.llNoData = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'llNoData'", LinearLayout.class);
    target.plAviMore = Utils.findRequiredViewAsType(source, R.id.pl_avi_more, "field 'plAviMore'", PullToRefreshListView.class);
    target.v4DrawerlayoutFrame = Utils.findRequiredViewAsType(source, R.id.v4_drawerlayout_frame, "field 'v4DrawerlayoutFrame'", FrameLayout.class);
    target.gvXueduan = Utils.findRequiredViewAsType(source, R.id.gv_xueduan, "field 'gvXueduan'", GridView.class);
    target.gvKemu = Utils.findRequiredViewAsType(source, R.id.gv_kemu, "field 'gvKemu'", GridView.class);
    target.gvKemu2 = Utils.findRequiredViewAsType(source, R.id.gv_kemu2, "field 'gvKemu2'", GridView.class);
    target.llLeftView = Utils.findRequiredViewAsType(source, R.id.ll_left_view, "field 'llLeftView'", LinearLayout.class);
    target.v4Drawerlayout = Utils.findRequiredViewAsType(source, R.id.v4_drawerlayout, "field 'v4Drawerlayout'", DrawerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MingShiYueDuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind fail at once instead of touching
    // the fields again.
    this.target = null;

    target.llNoData = null;
    target.plAviMore = null;
    target.v4DrawerlayoutFrame = null;
    target.gvXueduan = null;
    target.gvKemu = null;
    target.gvKemu2 = null;
    target.llLeftView = null;
    target.v4Drawerlayout = null;
  }
}
