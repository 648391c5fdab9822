/*
 * Shows both kinds of group in one ExpandableListView under two headers. loadData reads "data" as
 * regular groups and converts "data1" school groups into GroupsEntity objects. It stores both
 * lists in a map keyed by the header names and hands the map and the names to ContactGroupAdapter.
 * A child click opens MessageListActivity with a "G" or "S" prefixed sid, msgType "000", the group
 * name and isGroup true. ButterKnife binds the views in onCreateView, and onDestroyView releases
 * them.
 */
package com.dortatia.ren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.annimon.stream.Stream;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.MessageListActivity;
import com.dortatia.ren.adapter.ContactGroupAdapter;
import com.dortatia.ren.entity.ContactsEntity;
import com.dortatia.ren.entity.GroupsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人的群组列表
 */
public class ContactGroupFragmentNew extends CommonFragment {

    @BindView(R.id.expandablelistview1)
    ExpandableListView expandablelistview1;
    private ContactGroupAdapter myAdapter;
    private List<GroupsEntity> groupList;
    private List<GroupsEntity> customGroupList;
    /**
     * Keyed by the strings in parentList. The click listener assumes group position 0 holds
     * parentList[0]'s list, that is, groupList.
     */
    private Map<String, List<GroupsEntity>> dataset = new HashMap<>();
    private String[] parentList = {"群组", "自定义群组"};
    @BindView(R.id.empty_info)
    TextView emptyInfo;
    /**
     * Set in onCreateView. onDestroyView calls unbind on it, which sets the bound view fields to
     * null.
     */
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_group_new,
                container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
        addListener();
    }

    private void loadData() {
        // If "data" is missing, groupList is null and is stored that way in the dataset; how
        // the adapter handles that is up to ContactGroupAdapter.
        groupList = (List<GroupsEntity>) getArguments().getSerializable("data");
        List<ContactsEntity.TchoolGroups> tchoolGroups = (List<ContactsEntity.TchoolGroups>) getArguments().getSerializable("data1");
        customGroupList = new ArrayList<>();
        // Same conversion as in ContactGroupFragment: the org code goes into avatar, the name into
        // name, and the id, as a string, into no.
        Stream.of(tchoolGroups).forEach(v -> {
            GroupsEntity groupsEntity = new GroupsEntity();
            groupsEntity.setAvatar(v.getOrgCode());
            groupsEntity.setName(v.getGName());
            groupsEntity.setNo(String.valueOf(v.getGId()));
            customGroupList.add(groupsEntity);
        });
        dataset.put(parentList[0], groupList);
        dataset.put(parentList[1], customGroupList);
        myAdapter = new ContactGroupAdapter(getContext(), dataset, parentList);
        expandablelistview1.setAdapter(myAdapter);
    }

    private void addListener() {
        // With no header row, childPosition indexes the child lists directly.
        expandablelistview1.setOnChildClickListener((ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) -> {
            // Any group position other than 0 is treated as the custom list and indexes
            // customGroupList.
            if (groupPosition == 0) {
                //群组
                Intent intent = new Intent(getActivity(),
                        MessageListActivity.class);
                intent.putExtra("sid", "G"
                        + groupList.get(childPosition).getNo());
                intent.putExtra("msgType", "000");
                intent.putExtra("userName",
                        groupList.get(childPosition).getName());
                intent
                        .putExtra("isGroup", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(),
                        MessageListActivity.class);
                intent.putExtra("sid", "S"
                        + customGroupList.get(childPosition).getNo());
                intent.putExtra("msgType", "000");
                intent.putExtra("userName",
                        customGroupList.get(childPosition).getName());
                intent
                        .putExtra("isGroup", true);
                startActivity(intent);
            }
            // Returning true reports the click as handled.
            return true;
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, expandablelistview1 and emptyInfo are null, so nothing may touch them until
        // onCreateView binds them again.
        unbinder.unbind();
    }
}
