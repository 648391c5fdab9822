/*
 * Feeds GetCategory entries into the shared filter grid, labelling each by getN and highlighting
 * it from its selected flag.
 */
package com.dortatia.ren.adapter;

import android.content.Context;

import com.dortatia.ren.entity.GetCategory;

import java.util.List;

/**
 * Reading category filter grid (学段 and the two subject levels).
 */
public class MingShiYueDuCommonJianSuoAdapter extends JianSuoAdapter<GetCategory> {

    public MingShiYueDuCommonJianSuoAdapter(Context context, List<GetCategory> datas) {
        super(context, datas);
    }

    @Override
    String getText(GetCategory data) {
        return data.getN();
    }

    @Override
    boolean isSelected(GetCategory data) {
        // The flag is read on each redraw, so the caller flips it and then notifies the adapter.
        return data.isSelected();
    }
}
