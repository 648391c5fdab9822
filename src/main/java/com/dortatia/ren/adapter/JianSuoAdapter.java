package com.dortatia.ren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortatia.ren.R;

import java.util.List;

/**
 * Grid of search filter labels (检索条件); the selected one is highlighted. The caller's list is
 * kept, so changing it and calling notifyDataSetChanged redraws the grid.
 */
abstract class JianSuoAdapter<T> extends DataAdapter<T> {

    JianSuoAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    abstract String getText(T data);

    /**
     * The highlight follows a flag kept in the entry itself, so it survives scrolling and redraws.
     */
    abstract boolean isSelected(T data);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; item_jian_suo_adapter must have a TextView as its root,
        // or this cast fails.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_jian_suo_adapter, parent, false));
        textView.setText(getText(datas.get(position)));
        // Both branches set a background, so a recycled row never keeps another entry's highlight.
        textView.setBackgroundResource(isSelected(datas.get(position)) ? R.drawable.selected_goods_package_yes : R.drawable.selected_goods_package_no);
        return textView;
    }
}
