package com.dortatia.ren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortatia.ren.R;

import java.util.List;

/**
 * Grid of search filter labels (检索条件); the selected one is highlighted. The caller's list is
 * kept, so changing it and calling notifyDataSetChanged redraws the grid.
 */
abstract class JianSuoAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> datas;

    JianSuoAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    abstract String getText(T data);

    abstract boolean isSelected(T data);

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_jian_suo_adapter, parent, false));
        textView.setText(getText(datas.get(position)));
        textView.setBackgroundResource(isSelected(datas.get(position)) ? R.drawable.selected_goods_package_yes : R.drawable.selected_goods_package_no);
        return textView;
    }
}
