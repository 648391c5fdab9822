/*
 * ButterKnife binder for ContactGroupFragmentNew. The constructor finds the expandable list and
 * the empty-info text by id and stores them in the fragment's fields, failing if either is
 * missing. unbind clears those fields and forgets the fragment.
 */
package com.dortatia.ren.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;

public class ContactGroupFragmentNew_ViewBinding implements Unbinder {
  private ContactGroupFragmentNew target;

  @UiThread
  public ContactGroupFragmentNew_ViewBinding(ContactGroupFragmentNew target, View source) {
    this.target = target;

    target.expandablelistview1 = Utils.findRequiredViewAsType(source, R.id.expandablelistview1, "field 'expandablelistview1'", ExpandableListView.class);
    target.emptyInfo = Utils.findRequiredViewAsType(source, R.id.empty_info, "field 'emptyInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactGroupFragmentNew target = this.target;
    // A second unbind call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expandablelistview1 = null;
    target.emptyInfo = null;
  }
}
