// Small working replacement of com.taig.pmc.PopupMenuCompat (not served by any registry): the members
// the app calls, over android.widget.PopupMenu.
package com.taig.pmc;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * This stub is always backed by android.widget.PopupMenu, which exists only from API 11; the
 * library falls back to its own menu on older systems.
 */
public class PopupMenuCompat {
    private final PopupMenu popupMenu;

    private PopupMenuCompat(Context context, View anchor) {
        popupMenu = new PopupMenu(context, anchor);
    }

    public static PopupMenuCompat newInstance(Context context, View anchor) {
        return new PopupMenuCompat(context, anchor);
    }

    public void inflate(int menuRes) {
        popupMenu.inflate(menuRes);
    }

    public Menu getMenu() {
        return popupMenu.getMenu();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        popupMenu.setOnMenuItemClickListener(listener::onMenuItemClick);
    }

    public void show() {
        popupMenu.show();
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
