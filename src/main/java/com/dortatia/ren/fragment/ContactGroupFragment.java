/*
 * Shows two group lists built from the fragment arguments. The "data" list of GroupsEntity fills
 * the first list. The "data1" list of TchoolGroups is converted into GroupsEntity objects for the
 * second. Each list has its own MyAdapter, which draws a name and an avatar loaded from a URL
 * built from the "server_file_address" preference. Clicking a row opens MessageListActivity with
 * the group id prefixed "G" for the first list or "S" for the second. The extras also carry
 * msgType "000", the group name and isGroup true.
 */
package com.dortatia.ren.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.basecore.util.bitmap.Options;
import com.basecore.util.core.ListUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.MessageListActivity;
import com.dortatia.ren.entity.ContactsEntity;
import com.dortatia.ren.entity.GroupsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人的群组列表
 * 
 */
public class ContactGroupFragment extends CommonFragment {

    private PullToRefreshListView listView;
    private PullToRefreshListView listView2;
    private MyAdapter myAdapter;
    private MyAdapter myAdapter2;
    private TextView emptyInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_group,
                container, false);
        listView = (PullToRefreshListView) view
                .findViewById(R.id.main_pull_refresh_view);
        // Both lists are display-only: pulling is disabled, and rows come only from the arguments
        // read in loadData.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView2 = (PullToRefreshListView) view
                .findViewById(R.id.main_pull_refresh_view2);
        listView2.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyInfo = (TextView) view.findViewById(R.id.empty_info);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click listeners registered in addListener look up myAdapter and myAdapter2 only when
        // a row is clicked, not when they are registered.
        loadData();
        addListener();
    }

    private void loadData() {
        // Unchecked casts: "data" must hold a List of GroupsEntity and "data1" a List of
        // TchoolGroups. A fragment created without arguments throws here because getArguments()
        // returns null.
        List<GroupsEntity> groupsEntityList = (List<GroupsEntity>) getArguments().getSerializable("data");
        List<ContactsEntity.TchoolGroups> tchoolGroups = (List<ContactsEntity.TchoolGroups>) getArguments().getSerializable("data1");
        fillAdapter(groupsEntityList);
        fillAdapter2(tchoolGroups);


    }

    private void fillAdapter2(List<ContactsEntity.TchoolGroups> tchoolGroups) {
        // When data1 is null or empty, nothing runs, and listView2 keeps the visibility its layout
        // gives it.
        if (tchoolGroups != null && tchoolGroups.size() > 0) {
            List<GroupsEntity> groupsEntities = new ArrayList<>();
            // Each school group becomes a GroupsEntity. Its org code goes into the avatar slot,
            // which later becomes the r= value of the avatar URL. Its name goes into name, and its
            // id, as a string, into no.
            Stream.of(tchoolGroups).forEach(v -> {
                GroupsEntity groupsEntity = new GroupsEntity();
                groupsEntity.setAvatar(v.getOrgCode());
                groupsEntity.setName(v.getGName());
                groupsEntity.setNo(String.valueOf(v.getGId()));
                groupsEntities.add(groupsEntity);
            });

            if (!ListUtils.isEmpty(groupsEntities)) {
                if (myAdapter2 != null && listView2.getRefreshableView().getAdapter() != null) {
                    myAdapter2.refreshAdapter(groupsEntities);
                } else {
                    // The adapter is made once for each list view; later calls swap its list
                    // through refreshAdapter and keep the adapter already set on the view.
                    myAdapter2 = new MyAdapter(getActivity(), groupsEntities);
                    listView2.setAdapter(myAdapter2);
                }
                if (listView2 != null) {
                    listView2.setVisibility(View.VISIBLE);
                }
            } else {
                if (listView2 != null) {
                    listView2.setVisibility(View.GONE);
                }
            }
        }
    }

    public void fillAdapter(List<GroupsEntity> groupsEntityList) {
        // A non-empty list shows listView and hides emptyInfo; an empty one does the reverse.
        // emptyInfo therefore reflects only this first list, never listView2.
        if (!ListUtils.isEmpty(groupsEntityList)) {
            // The adapter is reused only while the view still holds one. Otherwise a new adapter
            // is created and set, the same rule fillAdapter2 follows.
            if (myAdapter != null && listView.getRefreshableView().getAdapter() != null) {
                myAdapter.refreshAdapter(groupsEntityList);
            } else {
                myAdapter = new MyAdapter(getActivity(), groupsEntityList);
                listView.setAdapter(myAdapter);
            }
            if (emptyInfo != null) {
                emptyInfo.setVisibility(View.GONE);
            }
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyInfo != null) {
                emptyInfo.setVisibility(View.VISIBLE);
            }
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
        }
    }

    private void addListener() {
        // 列表带下拉头部，位置需减一
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(),
                    MessageListActivity.class);
            // Example: a group whose no is "123" gives sid "G123". A null no gives plain "G",
            // because getGroupId turns null into "".
            intent.putExtra("sid", "G"
                    + myAdapter.getGroupId(position - 1));
            intent.putExtra("msgType", "000");
            intent.putExtra("userName",
                    myAdapter.getGroupName(position - 1));
            intent
                    .putExtra("isGroup", true);
            startActivity(intent);
        });
        listView2.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(),
                    MessageListActivity.class);
            // Same extras as the first list except for the "S" prefix, so ids from the two lists
            // stay distinct in the sid.
            intent.putExtra("sid", "S"
                    + myAdapter2.getGroupId(position - 1));
            intent.putExtra("msgType", "000");
            intent.putExtra("userName",
                    myAdapter2.getGroupName(position - 1));
            intent
                    .putExtra("isGroup", true);
            startActivity(intent);
        });
    }


    /**
     * Row holder stored in each row view's tag, so a recycled row reuses its icon and name views
     * without another findViewById.
     */
    static class MyView {
        public ImageView itemIcon;
        public TextView itemName;
    }

    /**
     * Holds the list it is given as is. getCount reads that list's size, and the position-based
     * getters index into the same list.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private Context context;
        private List<GroupsEntity> groupsList;

        public MyAdapter(Context context, List<GroupsEntity> groupsList) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.groupsList = groupsList;
        }

        public void refreshAdapter(List<GroupsEntity> groupsList) {
            this.groupsList = groupsList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.groupsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read through getGroupId, getGroupName and getPhotoId, not getItem, which
            // returns null for every position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 获取头像地址
         *
         * @param position
         * @return
         */
        public String getUrl(int position) {

            // Example: with base B, group no "12" and avatar "7", the result is B followed by the
            // fixed GroupAvatar path, then "/12?r=7". If the preference is unset, B is "" and the
            // URL starts at "/fs".
            String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
            url = url + "/fs/GroupAvatar/z2-d2/" + getGroupId(position) + "?r="
                    + getPhotoId(position);
            return url;
        }

        public String getGroupId(int position) {
            // A null no becomes "", so neither the URL nor the sid extra ever contains the text
            // "null".
            return groupsList.get(position).getNo() == null ? "" : groupsList
                    .get(position).getNo();
        }

        public String getPhotoId(int position) {

            return groupsList.get(position).getAvatar() == null ? ""
                    : groupsList.get(position).getAvatar();
        }

        /**
         * 获取群组名称
         *
         * @param position
         * @return
         */
        public String getGroupName(int position) {
            return groupsList.get(position).getName() == null ? ""
                    : groupsList.get(position).getName();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyView holder;

            View v = convertView;
            // Rows are inflated only when no recycled view is offered. Recycled views carry their
            // MyView in the tag.
            if (convertView == null) {
                v = this.mInflater.inflate(
                        R.layout.fragment_contact_recent_list_item, parent,
                        false);

                holder = new MyView();
                holder.itemIcon = (ImageView) v.findViewById(R.id.item_image);
                holder.itemName = (TextView) v.findViewById(R.id.item_name);

                v.setTag(holder);
            } else {
                holder = (MyView) v.getTag();
            }

            holder.itemName.setText(getGroupName(position));
            // The icon is requested again on every bind, recycled rows included, so a reused row
            // shows the current group's avatar.
            mImageLoader.displayImage(getUrl(position),
                    holder.itemIcon, Options.roundOptions);

            return v;
        }
    }

}
