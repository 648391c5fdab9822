/*
 * Expandable-list adapter whose first level is the caller's heading array and whose second level
 * is the group list the map holds for each heading. Heading rows are plain text. Group rows show a
 * name and a round avatar taken from the group-avatar path on the configured file server. The map
 * and array are kept by reference, so the caller's changes appear once the list is refreshed.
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
import com.dortatia.ren.entity.GroupsEntity;

import java.util.List;
import java.util.Map;

/**
 * Group lists under their headings, in the order of parentOrder; a heading with no list is empty.
 * Each group shows its avatar and name.
 */
public class ContactGroupAdapter extends TreeAdapter {

    private Context mContext;
    /**
     * Keyed by heading text. A key that is not in mParentOrder is never shown.
     */
    private Map<String, List<GroupsEntity>> mGroups;
    /**
     * Sets both the number and the order of the headings.
     */
    private String[] mParentOrder;

    public ContactGroupAdapter(Context context, Map<String, List<GroupsEntity>> groups, String[] parentOrder) {
        mContext = context;
        mGroups = groups;
        mParentOrder = parentOrder;
    }

    @Override
    public int getGroupCount() {
        return mParentOrder.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<GroupsEntity> list = mGroups.get(mParentOrder[groupPosition]);
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The heading string itself serves as the group object.
        return mParentOrder[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only asked for positions below getChildrenCount, which is 0 for a missing list, so the
        // map lookup returns a list here.
        return mGroups.get(mParentOrder[groupPosition]).get(childPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_parent_adapter, parent, false);
        }
        ((TextView) convertView).setText(mParentOrder[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_contact_recent_list_item, parent, false);
        }
        GroupsEntity group = mGroups.get(mParentOrder[groupPosition]).get(childPosition);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(group.getName());
        String address = ((MyApplication) mContext.getApplicationContext()).getPreferenceConfig().getString("server_file_address", "");
        // Example: group number 12 with avatar value a loads the file address plus
        // /fs/GroupAvatar/z2-d2/12?r=a.
        ImageLoader.getInstance().displayImage(address + "/fs/GroupAvatar/z2-d2/" + group.getNo() + "?r=" + group.getAvatar(),
                (ImageView) convertView.findViewById(R.id.item_image), Options.roundOptions);
        return convertView;
    }
}
