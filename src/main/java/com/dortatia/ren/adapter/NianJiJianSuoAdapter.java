/*
 * Feeds grade entries into the shared filter grid, labelled with their gradeName.
 */
package com.dortatia.ren.adapter;

import android.content.Context;

import com.dortatia.ren.entity.GetSchoolGrades;

import java.util.List;

/**
 * 年级 filter grid.
 */
public class NianJiJianSuoAdapter extends JianSuoAdapter<GetSchoolGrades> {

    public NianJiJianSuoAdapter(Context context, List<GetSchoolGrades> datas) {
        super(context, datas);
    }

    @Override
    String getText(GetSchoolGrades data) {
        return data.getGradeName();
    }

    @Override
    boolean isSelected(GetSchoolGrades data) {
        // The entry's select flag sets the highlight; it is read again on each redraw.
        return data.isSelect();
    }
}
