/*
 * Binds the six views of a homework list row to the fields of a ZaiXianZuoYeAdapter.ViewHolder and
 * clears them again. The constructor looks up each view by resource id inside the given source
 * view and assigns it to the matching holder field. unbind nulls the stored target and every field
 * it set, and may run only once per binding.
 */
package com.dortatia.ren.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;

public class ZaiXianZuoYeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ZaiXianZuoYeAdapter.ViewHolder target;

  @UiThread
  public ZaiXianZuoYeAdapter$ViewHolder_ViewBinding(ZaiXianZuoYeAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found under source or the view is not of the
    // given class; the quoted field name only feeds that error message.
    target.tvVideoTitle = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tvVideoTitle'", TextView.class);
    target.tvKemu = Utils.findRequiredViewAsType(source, R.id.tv_kemu, "field 'tvKemu'", TextView.class);
    target.tvNianji = Utils.findRequiredViewAsType(source, R.id.tv_nianji, "field 'tvNianji'", TextView.class);
    target.btnDaTi = Utils.findRequiredViewAsType(source, R.id.btn_da_ti, "field 'btnDaTi'", Button.class);
    target.btnPiGaiJieGuo = Utils.findRequiredViewAsType(source, R.id.btn_pi_gai_jie_guo, "field 'btnPiGaiJieGuo'", Button.class);
    target.btnDingZheng = Utils.findRequiredViewAsType(source, R.id.btn_ding_zheng, "field 'btnDingZheng'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZaiXianZuoYeAdapter.ViewHolder target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind call lands here and
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVideoTitle = null;
    target.tvKemu = null;
    target.tvNianji = null;
    target.btnDaTi = null;
    target.btnPiGaiJieGuo = null;
    target.btnDingZheng = null;
  }
}
