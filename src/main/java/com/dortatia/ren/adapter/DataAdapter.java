/*
 * Base for the list adapters here: count, item and id all read straight from the list it was
 * given. Each subclass only has to build the row view in getView.
 */
package com.dortatia.ren.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over the caller's list: position i shows datas.get(i).
 */
public abstract class DataAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;

    protected DataAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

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
}
