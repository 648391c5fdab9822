/*
 * Drives an expandable contact picker in which groups hold children, and each child has a name, an
 * avatar and an id. Selection lives in the comma-separated receiverIds string. A child shows as
 * checked when its id is in that string, and a group shows as checked when all of its children's
 * ids are. Tapping a group's checkbox does not change the selection here: it posts message 1009
 * with the group position to the supplied Handler. The static maps parentCb and childCb keep the
 * holders that were bound, and all instances share them.
 */
package com.dortatia.ren.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.basecore.util.bitmap.Options;
import com.basecore.widget.CheckButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortatia.ren.R;
import com.dortatia.ren.application.MyApplication;
import com.dortatia.ren.entity.ChildEntity;
import com.dortatia.ren.entity.ChildItemEntity;
import com.dortatia.ren.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChild2Adapter extends BaseExpandableListAdapter {

    /**
     * Ids are matched only when a comma follows them, so the string is expected in a form like
     * "12,34,". The value is static, so each new adapter overwrites it for every instance.
     */
    public static String receiverIds;
    /**
     * Maps each group position to the holder that most recently bound that group. Being static, it
     * outlives any one adapter.
     */
    public static Map<Integer, GroupHolder> parentCb = new HashMap<Integer, GroupHolder>();
    public static Map<Integer, List<ChildHolder>> childCb = new HashMap<Integer, List<ChildHolder>>();
    public static Boolean[] checkItem;

    private Context mContext;
    private List<ChildEntity> mChilds;
    Handler handler;
    private String receiverNames;
    List<ChildHolder> boundChildHolders = new ArrayList<ChildHolder>();

    public MyChild2Adapter(Context context, List<ChildEntity> childs, String rIds, String rNames, Handler handler) {
        this.mContext = context;
        this.mChilds = childs;
        this.receiverIds = rIds;
        this.receiverNames = rNames;
        this.handler = handler;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose child list is null counts as having 0 children.
        return mChilds.get(groupPosition).getChildNames() != null ? mChilds.get(groupPosition).getChildNames().size() : 0;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Returns null for an empty or null child list. Otherwise it returns the name at
        // childPosition.
        return mChilds.get(groupPosition).getChildNames() != null && mChilds.get(groupPosition).getChildNames().size() > 0 ?
                mChilds.get(groupPosition).getChildNames().get(childPosition).getName() : null;
    }

    /**
     * Only the group list is replaced. receiverIds, and with it the current selection, stays as it
     * is.
     */
    public void refreshAdapter(List<ChildEntity> parents) {
        mChilds = parents;
        notifyDataSetChanged();
    }

    public String getUrl(int groupPosition, int childPosition) {
        // The base is the "server_file_address" preference, or "" when it is unset. Gender and
        // user id follow as path segments and the avatar goes in the r query value. For example,
        // base B, gender 1, id 12 and avatar 9 give B/fs/PlatformAvatar/ao-z2-d1/12?r=9.
        String service_address = ((MyApplication) mContext.getApplicationContext()).getPreferenceConfig().getString("server_file_address", "");
        return service_address + "/fs/PlatformAvatar/ao-z2-d" + getSex(groupPosition, childPosition) + "/" + getUserId(groupPosition, childPosition) + "?r=" + getPhotoId(groupPosition, childPosition);
    }

    public String getUserId(int groupPosition, int childPosition) {
        // A null id becomes "". getSex and getPhotoId below apply the same null-to-"" rule to
        // gender and avatar.
        return mChilds.get(groupPosition).getChildNames().get(childPosition).getId() == null ? "" : mChilds.get(groupPosition).getChildNames().get(childPosition).getId();
    }

    public String getSex(int groupPosition, int childPosition) {
        return mChilds.get(groupPosition).getChildNames().get(childPosition).getGender() == null ? "" : mChilds.get(groupPosition).getChildNames().get(childPosition).getGender();
    }

    public String getPhotoId(int groupPosition, int childPosition) {
        return mChilds.get(groupPosition).getChildNames().get(childPosition).getAvatar() == null ? "" : mChilds.get(groupPosition).getChildNames().get(childPosition).getAvatar();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so they carry no identity across
        // data changes.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_contact_notes_child_item, parent, false);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Whole ids are matched: with a leading comma added, ",12," does not match inside ",112,",
        // and a child without an id (",,") matches nothing.
        if (("," + receiverIds).contains("," + getUserId(groupPosition, childPosition) + ",")) {
            // The drawable and the checked flag are set together, so the icon always agrees with
            // the flag: icon_06 means checked and icon_07 means unchecked.
            holder.checkBox.setBackgroundResource(R.drawable.icon_06);
            holder.checkBox.setIsChecked(true);
        } else {
            holder.checkBox.setBackgroundResource(R.drawable.icon_07);
            holder.checkBox.setIsChecked(false);
        }
        // The raw id is stored here, and it may be null, unlike the value getUserId returns.
        holder.id = mChilds.get(groupPosition).getChildNames().get(childPosition).getId();
        holder.update(getChild(groupPosition, childPosition));
        LogUtil.getLogger().d(getUrl(groupPosition, childPosition));
        ImageLoader.getInstance().displayImage(getUrl(groupPosition, childPosition), holder.image, Options.roundOptions);
        // boundChildHolders grows on every bind, recycled or not, and the one list is stored under
        // every group key, so childCb is not split by group.
        boundChildHolders.add(holder);
        childCb.put(groupPosition, boundChildHolders);
        return convertView;
    }


    @Override
    public Object getGroup(int groupPosition) {
        return mChilds != null && mChilds.size() > 0 ? mChilds.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return mChilds != null ? mChilds.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_chose_iteam, parent, false);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // icon_arrow2 marks an expanded group and icon_arrow1 a collapsed one.
        if (isExpanded) {
            holder.childGroupTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow2, 0, 0, 0);

        } else {
            holder.childGroupTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow1, 0, 0, 0);
        }

        ArrayList<ChildItemEntity> childItems = mChilds.get(groupPosition).getChildNames();
        if (childItems != null && childItems.size() > 0) {
            // A reused holder keeps the flag and checkbox of the group it last showed: both start
            // afresh.
            holder.parentChecked = true;
            holder.checkbox_view.setVisibility(View.VISIBLE);
            // For example, children 12 and 34 with receiverIds "12," give ",12,". That contains
            // ",12," but not ",34,", so parentChecked ends false. The loop has no break and checks
            // every child.
            for (int i = 0; i < childItems.size(); i++) {
                // Whole ids are matched, so an id inside a longer selected id does not count.
                if (!("," + receiverIds).contains("," + childItems.get(i).getId() + ",")) {
                    holder.parentChecked = false;
                }
            }
        } else {
            holder.parentChecked = false;
            // An empty group hides its checkbox; a group with members shows it again.
            holder.checkbox_view.setVisibility(View.GONE);
        }
        if (holder.parentChecked) {
            holder.check_image.setBackgroundResource(R.drawable.icon_06);
            holder.check_image.setIsChecked(true);
        } else {
            holder.check_image.setBackgroundResource(R.drawable.icon_07);
            holder.check_image.setIsChecked(false);
        }
        holder.update(mChilds.get(groupPosition));

        // A fresh listener is set on every bind, so the posted groupPosition always matches the
        // group this view now shows. The Handler's owner decides what selecting the group means.
        holder.checkbox_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("groupPosition", groupPosition);
                msg.setData(bundle);
                msg.what = 1009;
                handler.sendMessage(msg);
            }
        });

        // The holder is stored after its state is set, so parentCb holds that group's current
        // check state.
        parentCb.put(groupPosition, holder);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group row's views along with the computed all-children-selected flag.
     */
    public class GroupHolder {
        public TextView childGroupTV;
        public boolean parentChecked;
        public CheckButton check_image;
        public LinearLayout checkbox_view;

        public GroupHolder(View v) {
            childGroupTV = (TextView) v.findViewById(R.id.childGroupTV);
            check_image = (CheckButton) v.findViewById(R.id.check_image);
            checkbox_view = (LinearLayout) v.findViewById(R.id.checkbox_view);
            // The initial true is overwritten on every bind in getGroupView.
            parentChecked = true;
        }

        public void update(ChildEntity model) {
            childGroupTV.setText(model.getGroupName());
        }
    }

    /**
     * Caches a child row's views and the id of the child that was last bound to it.
     */
    public class ChildHolder {
        public CheckButton checkBox;
        public TextView childChildTV;
        public ImageView image;
        public String id;

        public ChildHolder(View v) {
            checkBox = (CheckButton) v.findViewById(R.id.check_image);
            childChildTV = (TextView) v.findViewById(R.id.mitem_name);
            image = (ImageView) v.findViewById(R.id.mitem_image);
        }

        public void update(String name) {
            childChildTV.setText(name);
        }
    }

}
