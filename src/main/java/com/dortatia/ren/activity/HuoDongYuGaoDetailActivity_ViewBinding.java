/*
 * Connects the five text fields of HuoDongYuGaoDetailActivity to their views by id, and clears
 * them again on unbind. The one-argument constructor searches the window's decor view, and the
 * two-argument one takes any root view.
 */
package com.dortatia.ren.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;

public class HuoDongYuGaoDetailActivity_ViewBinding implements Unbinder {
  private HuoDongYuGaoDetailActivity target;

  @UiThread
  public HuoDongYuGaoDetailActivity_ViewBinding(HuoDongYuGaoDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HuoDongYuGaoDetailActivity_ViewBinding(HuoDongYuGaoDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field when the id is absent or the
    // view is not a TextView.
    target.tvBianMa = Utils.findRequiredViewAsType(source, R.id.tv_bian_ma, "field 'tvBianMa'", TextView.class);
    target.tvBiaoTi = Utils.findRequiredViewAsType(source, R.id.tv_biao_ti, "field 'tvBiaoTi'", TextView.class);
    target.tvJianJie = Utils.findRequiredViewAsType(source, R.id.tv_jian_jie, "field 'tvJianJie'", TextView.class);
    target.tvKaiShiShijian = Utils.findRequiredViewAsType(source, R.id.tv_kai_shi_shijian, "field 'tvKaiShiShijian'", TextView.class);
    target.tvJieShiShijian = Utils.findRequiredViewAsType(source, R.id.tv_jie_shi_shijian, "field 'tvJieShiShijian'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HuoDongYuGaoDetailActivity target = this.target;
    // A second unbind call throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.tvBianMa = null;
    target.tvBiaoTi = null;
    target.tvJianJie = null;
    target.tvKaiShiShijian = null;
    target.tvJieShiShijian = null;
  }
}
