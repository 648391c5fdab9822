/*
 * ButterKnife binding for CustomClassVideoView. The constructor looks up each of the five views by
 * id in the source view and assigns them to the target's fields, and unbind clears them again.
 * unbind works only once, and nulling the target reference is what marks the bindings as cleared.
 */
package com.dortatia.ren.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortatia.ren.R;

public class CustomClassVideoView_ViewBinding implements Unbinder {
    private CustomClassVideoView target;

    @UiThread
    public CustomClassVideoView_ViewBinding(CustomClassVideoView target) {
        // The view itself serves as the source, which is how a custom view binds its own inflated
        // children.
        this(target, target);
    }

    @UiThread
    public CustomClassVideoView_ViewBinding(CustomClassVideoView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // quoted text names the field in that error.
        target.ivTitleImg = Utils.findRequiredViewAsType(source, R.id.iv_title_img, "field 'ivTitleImg'", ImageView.class);
        target.tvVideoTitle = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tvVideoTitle'", TextView.class);
        target.tvVideoUser = Utils.findRequiredViewAsType(source, R.id.tv_video_user, "field 'tvVideoUser'", TextView.class);
        target.tvBofangNum = Utils.findRequiredViewAsType(source, R.id.tv_bofang_num, "field 'tvBofangNum'", TextView.class);
        target.tvXihuanNum = Utils.findRequiredViewAsType(source, R.id.tv_xihuan_num, "field 'tvXihuanNum'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CustomClassVideoView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

       target.ivTitleImg = null;
        target.tvVideoTitle = null;
        target.tvVideoUser = null;
        target.tvBofangNum = null;
        target.tvXihuanNum = null;
    }
}
