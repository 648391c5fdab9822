package com.dortatia.ren.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items shown when a row of a SwipeMenuListView is swiped open.
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<>();
    private int mViewType;

    public SwipeMenu(int viewType) {
        mViewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // This is the live list, so changes through it reach the menu.
        return mItems;
    }

    /**
     * The view type of the row, as the wrapped adapter gives it.
     */
    public int getViewType() {
        // The creator can build a different menu for each view type. Rows are reused only within
        // the same type.
        return mViewType;
    }
}
