/*
 * Binds llFileList of MingShiYueDuFileListActivity to the view with id ll_file_list and sets the
 * field to null on unbind. A second unbind throws IllegalStateException.
 */
package com.dortatia.ren.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;

public class MingShiYueDuFileListActivity_ViewBinding implements Unbinder {
  private MingShiYueDuFileListActivity target;

  @UiThread
  public MingShiYueDuFileListActivity_ViewBinding(MingShiYueDuFileListActivity target) {
    // Searches the activity's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MingShiYueDuFileListActivity_ViewBinding(MingShiYueDuFileListActivity target, View source) {
    this.target = target;

    target.llFileList = Utils.findRequiredViewAsType(source, R.id.ll_file_list, "field 'llFileList'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MingShiYueDuFileListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llFileList = null;
  }
}
