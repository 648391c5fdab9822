/*
 * Binds the reading activity's views: the constructor looks up wv_read as a WebView and
 * videoplayer as a CustomJiaoziVideo under a source view and stores them in the activity's fields,
 * and unbind later sets those fields back to null.
 */
package com.dortatia.ren.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;
import com.dortatia.ren.widget.CustomJiaoziVideo;

public class MingShiYueDuFileListReadActivity_ViewBinding implements Unbinder {
  private MingShiYueDuFileListReadActivity target;

  @UiThread
  public MingShiYueDuFileListReadActivity_ViewBinding(MingShiYueDuFileListReadActivity target) {
    // This form searches the window's decor view, so setContentView must already have run or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MingShiYueDuFileListReadActivity_ViewBinding(MingShiYueDuFileListReadActivity target,
      View source) {
    this.target = target;

    target.wvRead = Utils.findRequiredViewAsType(source, R.id.wv_read, "field 'wvRead'", WebView.class);
    target.videoplayer = Utils.findRequiredViewAsType(source, R.id.videoplayer, "field 'videoplayer'", CustomJiaoziVideo.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MingShiYueDuFileListReadActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvRead = null;
    target.videoplayer = null;
  }
}
