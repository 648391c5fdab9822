package com.dortatia.ren.adapter;

import android.widget.BaseExpandableListAdapter;

/**
 * Expandable list adapter whose ids are the positions and whose children can be clicked.
 */
abstract class TreeAdapter extends BaseExpandableListAdapter {

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not stay with an item when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // This must stay true, or child clicks never reach the OnChildClickListener.
        return true;
    }
}
