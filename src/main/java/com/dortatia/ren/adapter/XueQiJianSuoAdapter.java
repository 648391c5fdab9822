/*
 * Feeds XueQi entries into the shared filter grid, labelled by getXueQiName.
 */
package com.dortatia.ren.adapter;

import android.content.Context;

import com.dortatia.ren.entity.XueQi;

import java.util.List;

/**
 * 学期 filter grid.
 */
public class XueQiJianSuoAdapter extends JianSuoAdapter<XueQi> {

    public XueQiJianSuoAdapter(Context context, List<XueQi> datas) {
        super(context, datas);
    }

    @Override
    String getText(XueQi data) {
        return data.getXueQiName();
    }

    @Override
    boolean isSelected(XueQi data) {
        // The highlight comes from the entry's select flag at each redraw.
        return data.isSelect();
    }
}
