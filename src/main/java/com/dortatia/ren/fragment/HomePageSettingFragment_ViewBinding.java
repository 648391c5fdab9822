/*
 * Looks up the required rl_duoyonghuqiehuan view in the given source and assigns it to the
 * fragment's field. unbind drops both that field and the fragment reference.
 */
package com.dortatia.ren.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;

public class HomePageSettingFragment_ViewBinding implements Unbinder {
  private HomePageSettingFragment target;

  @UiThread
  public HomePageSettingFragment_ViewBinding(HomePageSettingFragment target, View source) {
    this.target = target;

    target.rlDuoyonghuqiehuan = Utils.findRequiredViewAsType(source, R.id.rl_duoyonghuqiehuan, "field 'rlDuoyonghuqiehuan'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePageSettingFragment target = this.target;
    // Because target is set to null, a second unbind throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlDuoyonghuqiehuan = null;
  }
}
