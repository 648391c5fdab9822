/*
 * Looks up the activity's nine annotated view fields by id under a root view, and clears them
 * again on unbind. Each lookup fails if the id is absent or the view has a different type. Unbind
 * may run only once per binding and throws on a second call.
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

public class MicroClassNewMoreActivity_ViewBinding implements Unbinder {
  private MicroClassNewMoreActivity target;

  @UiThread
  public MicroClassNewMoreActivity_ViewBinding(MicroClassNewMoreActivity target) {
    // Without an explicit root, the window's decor view is searched, so setContentView must run
    // before binding, as it does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MicroClassNewMoreActivity_ViewBinding(MicroClassNewMoreActivity target, View source) {
    this.target = target;

    target.v4DrawerlayoutFrame = Utils.findRequiredViewAsType(source, R.id.v4_drawerlayout_frame, "field 'v4DrawerlayoutFrame'", FrameLayout.class);
    target.llLeftView = Utils.findRequiredViewAsType(source, R.id.ll_left_view, "field 'llLeftView'", LinearLayout.class);
    target.v4Drawerlayout = Utils.findRequiredViewAsType(source, R.id.v4_drawerlayout, "field 'v4Drawerlayout'", DrawerLayout.class);
    target.gvNianji = Utils.findRequiredViewAsType(source, R.id.gv_nianji, "field 'gvNianji'", GridView.class);
    target.llNoData = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'llNoData'", LinearLayout.class);
    target.gvXueqi = Utils.findRequiredViewAsType(source, R.id.gv_xueqi, "field 'gvXueqi'", GridView.class);
    target.gvXueke = Utils.findRequiredViewAsType(source, R.id.gv_xueke, "field 'gvXueke'", GridView.class);
    target.gvBanben = Utils.findRequiredViewAsType(source, R.id.gv_banben, "field 'gvBanben'", GridView.class);
    target.plNewAviMore = Utils.findRequiredViewAsType(source, R.id.pl_new_avi_more, "field 'plNewAviMore'", PullToRefreshListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MicroClassNewMoreActivity target = this.target;
    // target is set to null just below, so a second unbind ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views; any use of them after
    // unbind hits null.
    target.v4DrawerlayoutFrame = null;
    target.llLeftView = null;
    target.v4Drawerlayout = null;
    target.gvNianji = null;
    target.llNoData = null;
    target.gvXueqi = null;
    target.gvXueke = null;
    target.gvBanben = null;
    target.plNewAviMore = null;
  }
}
