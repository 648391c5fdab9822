/*
 * Gives the shared filter-grid adapter each Select's label and selected state, so the grid can
 * draw and mark the 版本 options.
 */
package com.dortatia.ren.adapter;

import android.content.Context;

import com.dortatia.ren.entity.Select;

import java.util.List;

/**
 * 版本 filter grid.
 */
public class BanBenJianSuoAdapter extends JianSuoAdapter<Select> {

    public BanBenJianSuoAdapter(Context context, List<Select> datas) {
        super(context, datas);
    }

    @Override
    String getText(Select data) {
        return data.getText();
    }

    @Override
    boolean isSelected(Select data) {
        return data.isSelect();
    }
}
