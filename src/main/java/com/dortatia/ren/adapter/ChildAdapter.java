/*
 * Expandable-list adapter over ChildEntity groups, each holding ChildItemEntity people. Person
 * rows are inflated once and reused through a view-holder tag. Each newly inflated holder is also
 * added to the static onlineList, and every bind rewrites its onlineId, so outside code can find
 * the row now showing a given person. Avatars are loaded from the file server address in
 * preferences.
 */
package com.dortatia.ren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.basecore.util.bitmap.Options;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortatia.ren.R;
import com.dortatia.ren.application.MyApplication;
import com.dortatia.ren.entity.ChildEntity;
import com.dortatia.ren.entity.ChildItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Second and third level of the contact tree: the groups of one class and their people, each
 * with avatar, name and [在线]/[离线]. When checkedIds is set (a picker), the people whose
 * "id," it holds carry a check mark.
 */
public class ChildAdapter extends TreeAdapter {

    /**
     * Every person row made so far, so an online notice (HomePageActivity) can relabel it.
     */
    public static List<OnlineRow> onlineList = new ArrayList<>();

    /**
     * Null means the list is not a picker, and the names' drawables are left untouched.
     */
    public String checkedIds;
    private Context mContext;
    private List<ChildEntity> mChilds;

    public ChildAdapter(Context context, List<ChildEntity> childs) {
        mContext = context;
        mChilds = childs;
    }

    @Override
    public int getGroupCount() {
        return mChilds.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without a people list counts as empty, so it expands to nothing.
        return mChilds.get(groupPosition).getChildNames() == null ? 0 : mChilds.get(groupPosition).getChildNames().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mChilds.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // This assumes the list exists. The list view only asks for positions below
        // getChildrenCount.
        return mChilds.get(groupPosition).getChildNames().get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_parent_adapter, parent, false);
            // Doubling the left padding indents class groups under the first level, and the right
            // padding is zeroed. This is done only on inflation, since a recycled view already has
            // it and doubling again would compound.
            convertView.setPadding(convertView.getPaddingLeft() * 2, convertView.getPaddingTop(), 0, convertView.getPaddingBottom());
        }
        ((TextView) convertView).setText(mChilds.get(groupPosition).getGroupName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        OnlineRow row;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_contact_recent_list_item, parent, false);
            row = new OnlineRow();
            row.image = (ImageView) convertView.findViewById(R.id.item_image);
            row.name = (TextView) convertView.findViewById(R.id.item_name);
            row.isOnline = (TextView) convertView.findViewById(R.id.isonline);
            convertView.setTag(row);
            // Only newly inflated rows join onlineList. Recycled ones are already in it.
            onlineList.add(row);
        } else {
            row = (OnlineRow) convertView.getTag();
        }
        ChildItemEntity item = mChilds.get(groupPosition).getChildNames().get(childPosition);
        // Rewritten on every bind, so a notice matches the person the row shows now, not the one
        // the row was made for.
        row.onlineId = item.getId();
        row.name.setText(item.getName());
        row.isOnline.setText(item.isOnline() ? "[在线]" : "[离线]");
        if (checkedIds != null) {
            // Example: checkedIds 3,17, becomes ,3,17, and is searched for ,17, (found, icon_06)
            // or ,7, (not found, icon_07). The leading comma stops 7 from matching inside 17.
            row.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, ("," + checkedIds).contains("," + item.getId() + ",") ? R.drawable.icon_06 : R.drawable.icon_07, 0);
        }
        String address = ((MyApplication) mContext.getApplicationContext()).getPreferenceConfig().getString("server_file_address", "");
        // Same address pattern as user_photo in LoginActivity: file address,
        // /fs/PlatformAvatar/ao-z2-d, gender, slash, id, then ?r= and the avatar value.
        ImageLoader.getInstance().displayImage(address + "/fs/PlatformAvatar/ao-z2-d" + item.getGender() + "/" + item.getId() + "?r=" + item.getAvatar(),
                row.image, Options.roundOptions);
        return convertView;
    }

    public static class OnlineRow {
        public String onlineId;
        public TextView isOnline;
        private TextView name;
        private ImageView image;
    }
}
