/*
 * Feeds subject entries into the shared filter grid, labelled with subject_name.
 */
package com.dortatia.ren.adapter;

import android.content.Context;

import com.dortatia.ren.entity.GetSchoolSubjects;

import java.util.List;

/**
 * 学科 filter grid.
 */
public class XueKeJianSuoAdapter extends JianSuoAdapter<GetSchoolSubjects> {

    public XueKeJianSuoAdapter(Context context, List<GetSchoolSubjects> datas) {
        super(context, datas);
    }

    @Override
    String getText(GetSchoolSubjects data) {
        return data.getSubject_name();
    }

    @Override
    boolean isSelected(GetSchoolSubjects data) {
        // The highlight follows the entry's select flag, which is read again every time the grid
        // redraws.
        return data.isSelect();
    }
}
