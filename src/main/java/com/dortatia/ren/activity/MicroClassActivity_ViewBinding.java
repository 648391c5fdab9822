/*
 * Binds ten view fields of a MicroClassActivity to views looked up by id under a root view, and
 * clears those fields again on unbind. The one-argument constructor uses the activity window's
 * decor view as the root and hands off to the two-argument constructor, which does the lookups.
 * unbind nulls the same fields and the stored target, so it can succeed only once per binding.
 */
package com.dortatia.ren.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;
import com.dortatia.ren.widget.CustomClassVideoView;
import com.youth.banner.Banner;

public class MicroClassActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; a null value marks the bindings as already cleared.
   */
  private MicroClassActivity target;

  @UiThread
  public MicroClassActivity_ViewBinding(MicroClassActivity target) {
    // Using the decor view means the activity's layout must already be set on the window, or the
    // required lookups below cannot find their ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MicroClassActivity_ViewBinding(MicroClassActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has another type, and the quoted
    // field name goes into that error message.
    target.tvNewLoadMore = Utils.findRequiredViewAsType(source, R.id.tv_new_load_more, "field 'tvNewLoadMore'", TextView.class);
    target.ccvNewNode1 = Utils.findRequiredViewAsType(source, R.id.ccv_new_node1, "field 'ccvNewNode1'", CustomClassVideoView.class);
    target.ccvNewNode2 = Utils.findRequiredViewAsType(source, R.id.ccv_new_node2, "field 'ccvNewNode2'", CustomClassVideoView.class);
    target.ccvNewNode3 = Utils.findRequiredViewAsType(source, R.id.ccv_new_node3, "field 'ccvNewNode3'", CustomClassVideoView.class);
    target.tvNewUpMore = Utils.findRequiredViewAsType(source, R.id.tv_new_up_more, "field 'tvNewUpMore'", TextView.class);
    target.ccvTjNode1 = Utils.findRequiredViewAsType(source, R.id.ccv_tj_node1, "field 'ccvTjNode1'", CustomClassVideoView.class);
    target.ccvTjNode2 = Utils.findRequiredViewAsType(source, R.id.ccv_tj_node2, "field 'ccvTjNode2'", CustomClassVideoView.class);
    target.ccvTjNode3 = Utils.findRequiredViewAsType(source, R.id.ccv_tj_node3, "field 'ccvTjNode3'", CustomClassVideoView.class);
    target.classBanner = Utils.findRequiredViewAsType(source, R.id.class_banner, "field 'classBanner'", Banner.class);
    target.tvGengduoRemen = Utils.findRequiredViewAsType(source, R.id.tv_gengduo_remen, "field 'tvGengduoRemen'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MicroClassActivity target = this.target;
    // A second unbind fails loudly here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The nulled fields must match the list assigned in the constructor.
    target.tvNewLoadMore = null;
    target.ccvNewNode1 = null;
    target.ccvNewNode2 = null;
    target.ccvNewNode3 = null;
    target.tvNewUpMore = null;
    target.ccvTjNode1 = null;
    target.ccvTjNode2 = null;
    target.ccvTjNode3 = null;
    target.classBanner = null;
    target.tvGengduoRemen = null;
  }
}
