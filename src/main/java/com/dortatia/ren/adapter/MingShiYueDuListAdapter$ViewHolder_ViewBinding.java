/*
 * Wires the four views of a MingShiYueDuListAdapter.ViewHolder from a row view by resource id, and
 * clears them again on unbind.
 */
package com.dortatia.ren.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;

public class MingShiYueDuListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MingShiYueDuListAdapter.ViewHolder target;

  @UiThread
  public MingShiYueDuListAdapter$ViewHolder_ViewBinding(MingShiYueDuListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view has another type. The field name in the
    // string goes into the error message.
    target.ivTitleImg = Utils.findRequiredViewAsType(source, R.id.iv_title_img, "field 'ivTitleImg'", ImageView.class);
    target.tvVideoTitle = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tvVideoTitle'", TextView.class);
    target.tvZhujiang = Utils.findRequiredViewAsType(source, R.id.tv_zhujiang, "field 'tvZhujiang'", TextView.class);
    target.tvKbShijian = Utils.findRequiredViewAsType(source, R.id.tv_kb_shijian, "field 'tvKbShijian'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MingShiYueDuListAdapter.ViewHolder target = this.target;
    // Clearing target first makes a second unbind throw, so the bindings are released at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTitleImg = null;
    target.tvVideoTitle = null;
    target.tvZhujiang = null;
    target.tvKbShijian = null;
  }
}
