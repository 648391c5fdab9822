/*
 * Wires DuoYongHuQieHuanActivity's llAllView field to the ll_all_view layout view. unbind clears
 * that field and the target reference, and a second call throws.
 */
package com.dortatia.ren.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;

public class DuoYongHuQieHuanActivity_ViewBinding implements Unbinder {
  private DuoYongHuQieHuanActivity target;

  @UiThread
  public DuoYongHuQieHuanActivity_ViewBinding(DuoYongHuQieHuanActivity target) {
    // Uses the window's decor view as the root in which the view is looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DuoYongHuQieHuanActivity_ViewBinding(DuoYongHuQieHuanActivity target, View source) {
    this.target = target;

    // Fails with the field name in the message if the view is missing or has another type.
    target.llAllView = Utils.findRequiredViewAsType(source, R.id.ll_all_view, "field 'llAllView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DuoYongHuQieHuanActivity target = this.target;
    // A second unbind is rejected, because the target reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAllView = null;
  }
}
