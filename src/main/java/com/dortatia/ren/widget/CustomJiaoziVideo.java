/*
 * Jiaozi standard video player that keeps JZVideoPlayerStandard's behaviour but supplies its own
 * layout, jz_layout_standard_consu, through getLayoutId.
 */
package com.dortatia.ren.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

import com.dortatia.ren.R;

public class CustomJiaoziVideo extends JZVideoPlayerStandard {
    public CustomJiaoziVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomJiaoziVideo(Context context) {
        super(context);
    }
    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_standard_consu;
    }
}
