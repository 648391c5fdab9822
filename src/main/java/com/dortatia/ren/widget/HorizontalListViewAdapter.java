/*
 * Binds each map in the list to an inflated item: the icon comes from "iconId" parsed as an
 * integer resource, the text from "pname", and the background is highlighted when the position
 * equals the select index.
 */
package com.dortatia.ren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortatia.ren.R;
import com.dortatia.ren.adapter.DataAdapter;

import java.util.List;
import java.util.Map;

/**
 * Items of a HorizontalListView: the icon ("iconId", a drawable id as text) above the name
 * ("pname"). The item at the select index is highlighted; -1 highlights none.
 */
public class HorizontalListViewAdapter extends DataAdapter<Map<String, Object>> {

    private int selectIndex = -1;

    public HorizontalListViewAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas);
    }

    /**
     * Only stores the index; the item backgrounds change the next time getView runs, for example
     * after notifyDataSetChanged.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_list_view_adapter, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_horizontal_list_view_adapter_icon);
        TextView name = (TextView) convertView.findViewById(R.id.item_horizontal_list_view_adapter_name);
        // String.valueOf lets "iconId" be stored as an Integer or a String; a missing key becomes
        // "null" and parseInt throws NumberFormatException.
        icon.setImageResource(Integer.parseInt(String.valueOf(datas.get(position).get("iconId"))));
        name.setText(String.valueOf(datas.get(position).get("pname")));
        // Unselected items are reset to transparent, because a reused convertView may still carry
        // the highlight.
        convertView.setBackgroundResource(position == selectIndex ? R.color.tab_checked_bg : android.R.color.transparent);
        return convertView;
    }
}
