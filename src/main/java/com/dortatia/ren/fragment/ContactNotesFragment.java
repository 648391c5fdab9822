/*
 * Shows a three-level contact tree from the "data" argument in an ExpandableListView through
 * ParentAdapter. loadData also builds fIdInfo, an index from each contact uid to its path in the
 * tree. A broadcast receiver on "send_online_stata" uses that index to set the online flag of the
 * matching contact, then sends message 1008 to a Handler wired to HomePageActivity in onAttach.
 * Clicking a contact opens UserInfoActivity for the signed-in user and ContactDetailActivity for
 * anyone else. The list, tree, index and adapter are static, so they are shared between instances
 * and overwritten by each load.
 */
package com.dortatia.ren.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.basecore.util.core.ListUtils;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.ContactDetailActivity;
import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.activity.UserInfoActivity;
import com.dortatia.ren.adapter.ParentAdapter;
import com.dortatia.ren.entity.ChildEntity;
import com.dortatia.ren.entity.ChildItemEntity;
import com.dortatia.ren.entity.ParentEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人的笔记列表
 */
public class ContactNotesFragment extends CommonFragment {

    /**
     * Static fields outlive the view. onCreateView and loadData replace them each time the
     * fragment is created again.
     */
    public static ExpandableListView listView;
    public static ArrayList<ParentEntity> parents;
    /**
     * Each entry maps "uid" to a contact id and "position" to its path, for example "2,0,5" for
     * parent 2, group 0, item 5.
     */
    public static List<Map<String, Object>> fIdInfo = new ArrayList<>();
    Handler handler;
    HomePageActivity homePageActivity;
    private GetOnlineStata onlineStateReceiver = new GetOnlineStata();

    public static ParentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_notes,
                container, false);
        listView = (ExpandableListView) view.findViewById(R.id.expand_list_view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
        // Registered after loadData, so the uid index is filled before the first online-state
        // broadcast can arrive.
        getActivity().registerReceiver(onlineStateReceiver, new IntentFilter("send_online_stata"));

    }

    private void loadData() {
        parents =  (ArrayList<ParentEntity>) getArguments().getSerializable("data");
        // Cleared first because the list is static. Without this, a reload would keep paths from
        // an earlier tree that may no longer match.
        fIdInfo.clear();
        // 记录每个联系人的 uid 及其在三级列表中的位置
        for (int i = 0; i < parents.size(); i++) {
            ArrayList<ChildEntity> childEntitys = parents.get(i).getChilds();
            for (int j = 0; j < childEntitys.size(); j++) {
                ArrayList<ChildItemEntity> childItemEntitys = childEntitys.get(j).getChildNames();
                for (int k = 0; k < childItemEntitys.size(); k++) {
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("uid", childItemEntitys.get(k).getId());
                    tempMap.put("position", i + "," + j + "," + k);
                    fIdInfo.add(tempMap);
                }
            }
        }
        fillAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a HomePageActivity; any other activity makes this cast throw.
        homePageActivity = (HomePageActivity) activity;
        // HomePageActivity is passed as the Handler.Callback, so messages the receiver sends are
        // handled by it. The activity is also given this handler through setHandler.
        handler = new Handler(homePageActivity);
        homePageActivity.setHandler(handler);
    }

    public void fillAdapter() {
        if (!ListUtils.isEmpty(parents)) {
            adapter = new ParentAdapter(getActivity(), parents);
            listView.setAdapter(adapter);
            adapter.setOnChildTreeViewClickListener((parentPosition, groupPosition, childPosition) -> {
                try {
                    String userId = parents.get(parentPosition).getChilds()
                            .get(groupPosition).getChildNames()
                            .get(childPosition).getId();
                    String userNo = getCoreApplication().getPreferenceConfig()
                            .getString("userid", "");
                    // Compares the clicked id with the "userid" preference. The user's own entry
                    // opens their profile, and any other opens contact details with the id and
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    if (userNo.equals(userId)) {
                        Intent intent = new Intent(getActivity(),
                                UserInfoActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(),
                                ContactDetailActivity.class);
                        intent.putExtra("userId", userId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Expanding one top-level group collapses every other one, so at most one stays open.
            listView.setOnGroupExpandListener(groupPosition -> {
                for (int i = 0; i < parents.size(); i++) {
                    if (i != groupPosition) {
                        listView.collapseGroup(i);
                    }
                }
            });
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }
    }




    public ParentAdapter getAdapter(){
        return adapter;
    }


    public class GetOnlineStata extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first map in "onlineinfo" is used. Its "uid" is matched against the index
            // and its "ct" value gives the online state.
            List<HashMap> datas = (List<HashMap>) intent.getSerializableExtra("onlineinfo");
            Boolean found = false;
            int index = 0;
            boolean isonline = false;
            if (fIdInfo != null && fIdInfo.size() > 0) {
                // The loop does not stop at a match, so if a uid appears more than once, the last
                // matching index is the one updated.
                for (int i = 0; i < fIdInfo.size(); i++) {
                    if (String.valueOf(fIdInfo.get(i).get("uid")).equals(String.valueOf(datas.get(0).get("uid")))) {
                        index = i;
                        found = true;
                        // Boolean.valueOf on the string gives true only for "true", ignoring case;
                        // any other text gives false.
                        isonline = Boolean.valueOf(datas.get(0).get("ct").toString());
                    }
                }
            }
            if (found) {
                // A path such as "2,0,5" splits into indices 2, 0 and 5. These lead through
                // parents, then childs, then childNames to the contact whose flag is set.
                String[] position = fIdInfo.get(index).get("position").toString().split(",");
                parents.get(Integer.valueOf(position[0])).getChilds().get(Integer.valueOf(position[1])).getChildNames()
                        .get(Integer.valueOf(position[2])).setOnline(isonline);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("uid", String.valueOf(datas.get(0).get("uid")));
                data.putString("ol", String.valueOf(isonline));
                msg.setData(data);
                // Message 1008 carries the uid and "ol" as the string "true" or "false", for the
                // HomePageActivity callback to handle.
                msg.what = 1008;
                handler.sendMessage(msg);
            }
        }
    }

}
