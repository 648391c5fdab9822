/*
 * Shows the recent contacts and groups handed in as fragment arguments and keeps each person's
 * online label current from hub notices. loadData reads the list from the "data" argument,
 * rebuilds the uid-to-row index in fIdInfo, and passes the list to fillAdapter, which creates
 * MyAdapter or swaps its data. initSignal adds a hub handler that looks up a connect notice's uid
 * in fIdInfo and sets that row's online flag on the main thread. A row click opens
 * MessageListActivity with extras read from the adapter by row. fIdInfo is static, so all
 * instances of this fragment share and clear one index.
 */
package com.dortatia.ren.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.basecore.util.bitmap.Options;
import com.basecore.util.core.ListUtils;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.MessageListActivity;
import com.dortatia.ren.connection.HubConnectionFactory;
import com.dortatia.ren.entity.ContactsEntity;
import com.dortatia.ren.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import microsoft.aspnet.signalr.client.MessageReceivedHandler;

public class ContactRecentFragment extends CommonFragment {

    private PullToRefreshListView listView;

    private TextView emptyInfo;
    //联系人uid与列表位置的集合
    public static List<Map<String, Object>> fIdInfo = new ArrayList<Map<String, Object>>();

    private MyAdapter myAdapter;

    List<ContactsEntity.RecentsEntity> recentsEntityList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_recent, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.main_pull_refresh_view);
        // Pulling is turned off; the rows come from the arguments and from hub notices, not from a
        // pull.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        emptyInfo = (TextView) view.findViewById(R.id.empty_info);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData runs before addListener so the click handler reads the adapter fillAdapter set;
        // with an empty list the list view is hidden, so no click reaches it.
        loadData();
        addListener();

    }

    private void loadData() {
        // The unchecked cast expects a serialized list of RecentsEntity under "data". A null list
        // leaves fIdInfo empty, and fillAdapter then shows emptyInfo.
        recentsEntityList = (List<ContactsEntity.RecentsEntity>) getArguments().getSerializable("data");
        // Clearing first drops rows of any earlier list, so positions in fIdInfo match
        // recentsEntityList one to one.
        fIdInfo.clear();
        if (recentsEntityList != null && recentsEntityList.size() > 0) {
            for (int i = 0; i < recentsEntityList.size(); i++) {
                Map<String, Object> tempMap = new HashMap<String, Object>();
                // Example: rows A with id 12 and B with id 30 give {uid 12, position 0} and {uid
                // 30, position 1}. Group rows get an entry too, from their getId value.
                tempMap.put("uid", recentsEntityList.get(i).getId());
                tempMap.put("position", i);
                fIdInfo.add(tempMap);
            }
        }
        fillAdapter(recentsEntityList);

    }


    /**
     * Call after loadData, since the handler reads fIdInfo, recentsEntityList and myAdapter.
     */
    public void initSignal() {
        //信令recevie
        HubConnectionFactory hcf = HubConnectionFactory.getInstance();
        hcf.getHubConnection().received(new MessageReceivedHandler() {
            @Override
            public void onMessageReceived(final JsonElement json) {
                try {
                    LogUtil.getLogger().d(json.toString());
                    if (json != null && json.getAsJsonObject() != null && json.getAsJsonObject().get("M") != null) {
                        // toString on a JSON string keeps its quotes, so they are stripped before
                        // the name is compared; "A" stays raw JSON text for parsing.
                        String method = json.getAsJsonObject().get("M").toString();
                        method = method.replace("\"", "");
                        final String result = json.getAsJsonObject().get("A").toString();
                        if (method.equals("sr_ConnectNotify")) {
                            //在线，离线
                            List<HashMap> datas = JSON.parseArray(result, HashMap.class);
                            Boolean found = false;
                            int index = 0;
                            boolean online = false;
                            if (null != fIdInfo && fIdInfo.size() > 0) {

                                // Both sides are compared as strings, so uid 12 stored as a number
                                // matches "12" from the notice. The loop has no break, so if a uid
                                // appears twice the last row wins.
                                for (int i = 0; i < fIdInfo.size(); i++) {
                                    if (String.valueOf(fIdInfo.get(i).get("uid"))
                                            .equals(String.valueOf(datas.get(0).get("uid")))) {
                                        index = i;
                                        found = true;
                                        // Boolean.valueOf on the text of "ct" gives true only for
                                        // "true" in any case; any other value, such as 1, marks
                                        // the row offline.
                                        online = Boolean.valueOf(datas.get(0).get("ct").toString());
                                    }
                                }
                            }
                            if (found) {
                                //信令消息：在线、离线消息
                                Log.i("sr_ConnectNotify", result);
                                // index comes from fIdInfo, so it is valid only while fIdInfo and
                                // recentsEntityList were built from the same list by loadData. The
                                // notice comes on the hub's thread; the list changes on the main one.
                                final int row = index;
                                final boolean now = online;
                                getActivity().runOnUiThread(() -> {
                                    // The shared list is updated in place and handed back to the
                                    // adapter, whose notifyDataSetChanged redraws the label.
                                    recentsEntityList.get(row).setOnline(now);
                                    myAdapter.refreshAdapter(recentsEntityList);
                                });
                            }
                        }
                    }

                } catch (Exception e) {
                    // An empty "A" array, a missing "ct" or a parse error throws here; the notice
                    // is printed and dropped.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * An empty or null list hides the list view and shows emptyInfo; otherwise the adapter is
     * created once for each list view and later calls only swap its data.
     */
    public void fillAdapter(List<ContactsEntity.RecentsEntity> recentsEntityList) {
        if (!ListUtils.isEmpty(recentsEntityList)) {
            if (myAdapter != null && listView.getRefreshableView().getAdapter() != null) {
                myAdapter.refreshAdapter(recentsEntityList);
            } else {
                myAdapter = new MyAdapter(getActivity(), recentsEntityList);
                listView.setAdapter(myAdapter);
            }

            listView.setVisibility(View.VISIBLE);
            emptyInfo.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyInfo.setVisibility(View.VISIBLE);
        }
    }

    private void addListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the adapter row, so each adapter call takes
                // position - 1.
                if (myAdapter.isGroup(position - 1)) {
                    Intent intent = new Intent(getActivity(), MessageListActivity.class);
                    // Group chats use "G" plus the group number as sid; person chats use the pair
                    // sid from getSid.
                    intent.putExtra("sid", "G" + myAdapter.getGroupId(position - 1));
                    intent.putExtra("msgType", "000");
                    intent.putExtra("userName", myAdapter.getName(position - 1));
                    intent.putExtra("isGroup", true);
                    intent.putExtra("isOnline", myAdapter.isOnline(position - 1));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MessageListActivity.class);
                    intent.putExtra("sid", myAdapter.getSid(position - 1));
                    intent.putExtra("msgType", "000");
                    intent.putExtra("userId", myAdapter.getUserId(position - 1));
                    intent.putExtra("userName", myAdapter.getName(position - 1));
                    intent.putExtra("isGroup", false);
                    intent.putExtra("isOnline", myAdapter.isOnline(position - 1));
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Reads every row from recentsList, which refreshAdapter replaces by reference before
     * redrawing.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        private List<ContactsEntity.RecentsEntity> recentsList;

        public MyAdapter(Context context, List<ContactsEntity.RecentsEntity> recentsList) {
            this.mInflater = LayoutInflater.from(context);
            this.recentsList = recentsList;
        }

        public void refreshAdapter(List<ContactsEntity.RecentsEntity> recentsList) {
            this.recentsList = recentsList;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return recentsList.size();

        }

        @Override
        public Object getItem(int i) {
            // Rows are read through the typed getters by index, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            // The id is the row index, as positions are the only key the click handler uses.
            return i;
        }

        /**
         * @return 头像地址
         */
        public String getUrl(int position) {
            // The base comes from the "server_file_address" preference, empty if unset. Groups
            // build their path from the group number and group avatar; persons from gender, user
            // id and avatar, with the avatar id as the "r" value.
            String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
            if (isGroup(position)) {
                url = url + "/fs/GroupAvatar/z2-d2/" + getGroupId(position) + "?r=" + getGroupPhotoId(position);
            } else {
                url = url + "/fs/PlatformAvatar/ao-z2-d" + getSex(position) + "/" + getUserId(position) + "?r=" + getPhotoId(position);
            }
            return url;
        }


        public String getUserId(int i) {
            // Null fields become "" so string joins in getUrl and the intent extras get empty text
            // rather than "null".
            return recentsList.get(i).getId() == null ? "" : recentsList.get(i).getId();
        }

        public String getGroupId(int i) {
            return recentsList.get(i).getGroup().getNo() == null ? "" : recentsList.get(i).getGroup().getNo();
        }

        public String getSex(int i) {
            return recentsList.get(i).getGender() == null ? "" : recentsList.get(i).getGender();
        }

        public String getPhotoId(int i) {
            return recentsList.get(i).getAvatar() == null ? "" : recentsList.get(i).getAvatar();
        }

        public String getGroupPhotoId(int i) {
            return recentsList.get(i).getGroup().getAvatar() == null ? "" : recentsList.get(i).getGroup().getAvatar();
        }

        public boolean isGroup(int i) {
            return recentsList.get(i).isIsgroup();

        }

        /**
         * Both sides of a chat get the same sid because the larger id goes first: user 5 with me 9
         * gives "U9:5", user 12 with me 9 gives "U12:9". A non-numeric or empty id throws in
         * parseInt, is caught, and "" is returned.
         */
        public String getSid(int i) {
            String sid = "";
            try {
                String userId = getUserId(i);
                String myuserId = getCoreApplication().getPreferenceConfig().getString("userid", "");
                if (Integer.parseInt(userId) < Integer.parseInt(myuserId)) {
                    sid = "U" + myuserId + ":" + userId;
                } else {
                    sid = "U" + userId + ":" + myuserId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sid;
        }

        public String getName(int i) {
            // Group rows show the group's name; person rows show the contact's own name.
            return isGroup(i) ? recentsList.get(i).getGroup().getName() :
                    recentsList.get(i).getName();
        }

        public boolean isOnline(int i) {
            return recentsList.get(i).isOnline();

        }

        public String isOnlineStr(int i) {
            // The first label stays unless isOnline is true, which selects the second.
            String isOnlineStr = "[离线]";
            if (recentsList.get(i).isOnline()) {
                isOnlineStr = "[在线]";
            }
            return isOnlineStr;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            MyView myView = null;
            // A new row is inflated once and its child views kept in the tag; a recycled row
            // reuses them.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_contact_recent_list_item, viewGroup, false);
                myView = new MyView();
                myView.itemIcon = (ImageView) convertView.findViewById(R.id.item_image);
                myView.itemName = (TextView) convertView.findViewById(R.id.item_name);
                myView.isOnline = (TextView) convertView.findViewById(R.id.isonline);
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }
            myView.itemName.setText(getName(i));
            if (!isGroup(i)) {
                myView.isOnline.setText(isOnlineStr(i));
                myView.isOnline.setVisibility(View.VISIBLE);
            } else {
                // Group rows hide the online label; a person's row shows it again, so a recycled
                // row from a group shows it for a person.
                myView.isOnline.setVisibility(View.GONE);
            }
            // The URL and name are logged each time a row is bound.
            LogUtil.getLogger().d(getUrl(i));
            LogUtil.getLogger().d(getName(i));
            mImageLoader.displayImage(getUrl(i), myView.itemIcon, Options.roundOptions);
            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView skips findViewById on recycled rows.
     */
    static class MyView {
        public ImageView itemIcon;
        public TextView itemName;
        public TextView isOnline;
    }

}
