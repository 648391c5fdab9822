/*
 * Keeps the home page's list of message sessions and shows it in a swipe list. The inner adapter
 * builds each row's title, preview, icon and unread badge from a MessageEntity. The full list
 * lives in messageList and is replaced or merged from several sources: a Base64 cache in
 * preferences read once in onActivityCreated, the server's /Latest reply on each onResume, and
 * pushed messages from the hub connection or the "get_new_message" local broadcast. Each of these
 * paths ends in fillAdapter, which regroups notices into noticeMap, applies filterType, updates
 * the adapter or empty view, reports the total unread count to HomePageActivity and writes the
 * cache on a background thread. Tapping a row opens an activity chosen by the first letter of its
 * sid, and the swipe menu's first item deletes the session on the server.
 */
package com.dortatia.ren.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.basecore.util.bitmap.Options;
import com.basecore.util.core.ListUtils;
import com.basecore.util.core.ScreenUtil;
import com.basecore.util.core.StringUtils;
import com.google.gson.JsonElement;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.CommonActivity;
import com.dortatia.ren.activity.HomePageActivity;
import com.dortatia.ren.activity.MessageAppListActivity;
import com.dortatia.ren.activity.MessageListActivity;
import com.dortatia.ren.activity.MessageNoticeListActivity;
import com.dortatia.ren.connection.HubConnectionFactory;
import com.dortatia.ren.entity.MessageEntity;
import com.dortatia.ren.entity.MsgEntity;
import com.dortatia.ren.entity.SubjectListEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.LogUtil;
import com.dortatia.ren.widget.SwipeMenu;
import com.dortatia.ren.widget.SwipeMenuCreator;
import com.dortatia.ren.widget.SwipeMenuItem;
import com.dortatia.ren.widget.SwipeMenuListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import microsoft.aspnet.signalr.client.MessageReceivedHandler;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 互动消息fragment
 * 
 */
public class HomePageMessageFragment extends CommonFragment
{
    /**
     * The swipe list's menu creator is first set in fillAdapter when the adapter is created, and
     * is replaced again each time getView binds a row.
     */
    private SwipeMenuListView listView;
    private MyAdapter myAdapter;
    /**
     * The full, unfiltered session list, newest pushes at index 0. The adapter never holds this
     * list itself, only the filtered copy from showList, but both lists hold the same entity
     * objects. Changing an adapter item, as the click handler does with setNum, therefore also
     * changes the entry here.
     */
    private List<MessageEntity> messageList=new ArrayList<>();
    private TextView emptyInfo;
    /**
     * Registered with LocalBroadcastManager, while refreshMessageReceiver is registered on the
     * activity. onDestroy must unregister each receiver through the same mechanism it was
     * registered with.
     */
    private GetNewMessageReceiver newMessageReceiver=new GetNewMessageReceiver();
    private RefreshMessageReceiver refreshMessageReceiver=new RefreshMessageReceiver();
    // A sender's notices (key userId+msgType), shown here as one row and listed by MessageNoticeListActivity.
    public static Map<String, List<MessageEntity>> noticeMap = new HashMap<>();
    /**
     * An empty value shows every row. filterMessage sets it, and the refresh broadcast resets it
     * to empty. showList turns it into the sid prefix that a row must start with.
     */
    private String filterType = "";

    /**
     * Only inflates the layout and finds the two views. Data loading and listeners wait for
     * onActivityCreated, because both use getActivity().
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home_page_message, container, false);
        listView = (SwipeMenuListView) view.findViewById(R.id.example_lv_list);
        emptyInfo= (TextView) view.findViewById(R.id.empty_info);
        return view;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs before the first onResume, so rows from the cache are on screen while getData's
        // request to the server is still pending.
        getDataCache();
        addListener();
        // The action string must match the one initSignal puts on its Intent; otherwise pushed
        // messages never reach this receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMessageReceiver, new IntentFilter("get_new_message"));
        // Registered through the activity context rather than LocalBroadcastManager, so only a
        // normal sendBroadcast with "refresh_message" reaches it.
        getActivity().registerReceiver(refreshMessageReceiver, new IntentFilter("refresh_message"));
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        // The fragment is still attached during onDestroy, so getActivity() still returns the
        // activity that registered both receivers.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMessageReceiver);
        getActivity().unregisterReceiver(refreshMessageReceiver);
    }

    /**
     * Reverses saveData. The string under "message_cache" is Base64-decoded, and the bytes are
     * read back with Java serialization as the list. If the stored text cannot be read as a
     * serialized list, the exception is printed and messageList keeps the contents it had before.
     * The adapter is then filled with that list either way.
     */
    @SuppressWarnings("unchecked") private void getDataCache()
    {
        String cacheBase64 = getCoreApplication().getPreferenceConfig().getString("message_cache", "");
        // This key and this encoding must stay the same as in saveData, or the cache written there
        // can no longer be read here.
        byte[] base64 = Base64.decodeBase64(cacheBase64.getBytes());

        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream ois = null;
        try
        {
            ois = new ObjectInputStream(bais);
            try
            {
                messageList = (List<MessageEntity>) ois.readObject();
                messageList=process(messageList);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }

        }
        catch (StreamCorruptedException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // fillAdapter touches views, so it is posted to the UI thread. It is posted even when
        // reading the cache failed, which shows the empty view for an empty list.
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run()
            {
                 fillAdapter(messageList);
            }
        });
    }
    // Chat sessions ("000") stay in the list: the qunliao and siliao filters show them.
    public List<MessageEntity> process(List<MessageEntity> messageList)
    {
        // Returns the same list instance unchanged, so callers that assign the result back keep
        // the list they passed in.
        return messageList;
    }

    // "tongzhi" notices, "qunliao" group chats, "siliao" private chats; anything else shows all.
    public void filterMessage(String type)
    {
        // Only the rows are rebuilt. The full list is kept, so switching filters needs no request
        // and loses no sessions.
        filterType = type;
        fillAdapter(messageList);
    }

    // One row per notice sender and type, then only the rows of the chosen filter.
    private List<MessageEntity> showList(List<MessageEntity> list)
    {
        // noticeMap is static and is rebuilt from scratch on every call, so it always matches the
        // list last passed to fillAdapter. It is filled even when the current filter hides
        // notices.
        noticeMap.clear();
        List<MessageEntity> rows = new ArrayList<>();
        for (MessageEntity entity : list) {
            // A null sid counts as empty. It starts with no letter, so such a row only shows when
            // the filter is empty.
            String sid = entity.getSid() == null ? "" : entity.getSid();
            if (sid.startsWith("F")) {
                // The key is the sender id directly followed by the message type, with no
                // separator. For example, sender "12" with type "001" gives "12001"; a missing
                // sender or message contributes an empty part.
                String key = (entity.getSuser() == null || entity.getSuser().getId() == null ? "" : entity.getSuser().getId()) + (entity.getMsg() == null ? "" : entity.getMsg().getMt());
                if (noticeMap.containsKey(key)) {
                    // Second and later notices of a key are only added to its group and skipped.
                    // Only the first notice of each key, in list order, becomes a row.
                    noticeMap.get(key).add(entity);
                    continue;
                }
                noticeMap.put(key, new ArrayList<>(Arrays.asList(entity)));
            }
            // Any filter value other than the three names gives an empty prefix, and every string
            // starts with the empty string. For example, with "qunliao" a sid "G17" is kept and
            // "U5" is dropped.
            String prefix = "tongzhi".equals(filterType) ? "F" : "qunliao".equals(filterType) ? "G" : "siliao".equals(filterType) ? "U" : "";
            if (sid.startsWith(prefix)) rows.add(entity);
        }
        return rows;
    }
    /**
     * Adds a handler to the shared hub connection. Its callback runs on the connection's thread,
     * so the list is changed only inside the posted Runnable.
     */
    public void initSignal() {
        HubConnectionFactory hcf=HubConnectionFactory.getInstance();
        hcf.getHubConnection().received(new MessageReceivedHandler() {
            @Override public void onMessageReceived(JsonElement json) {
                try
                {
                    LogUtil.getLogger().d(json.toString());
                    // JsonElement.toString() keeps the JSON quotes, so they are stripped before
                    // the comparison: "\"sr_Receive\"" becomes sr_Receive.
                    String method=(json.getAsJsonObject().get("M").toString().replace("\"",""));
                    // The "A" arguments stay raw JSON text and are parsed by fastjson into a list
                    // of MessageEntity.
                    String result = json.getAsJsonObject().get("A").toString();
                    if(method.equals("sr_Receive"))
                    {
                        final List<MessageEntity> newMessage=process(JSONArray.parseArray(result, MessageEntity.class));
                        Intent intent=new Intent("get_new_message");
                        // The same pushed list is also handed to GetNewMessageReceiver as a
                        // Serializable extra.
                        intent.putExtra("newMessage", (Serializable) newMessage);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        // messageList is the adapter's list: it changes on the main thread only.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override public void run()
                            {
                                if(ListUtils.isEmpty(newMessage)) {
                                    return;
                                }
                                // Merge rule: only the first pushed entry is matched by sid. When
                                // an existing session has that sid, it takes the new message and
                                // sender, its unread count goes up by one, and it moves to index
                                // 0; the other pushed entries are then not added. When nothing
                                // matches, the whole pushed list is put in front; for example,
                                // [S1,S2] with push [S3] gives [S3,S1,S2].
                                if(!ListUtils.isEmpty(messageList)) {
                                    boolean isNew=true;
                                    for (int i = 0, size = messageList.size(); i < size; i++) {
                                        if (messageList.get(i).getSid().equals(newMessage.get(0).getSid())) {
                                            messageList.get(i).setSid(newMessage.get(0).getSid());
                                            messageList.get(i).setNum(getNewNum(messageList.get(i).getNum()));
                                            messageList.get(i).setMsg(newMessage.get(0).getMsg());
                                            messageList.get(i).setSuser(newMessage.get(0).getSuser());
                                           MessageEntity messageEntity=messageList.get(i);
                                            // Remove then insert at 0 moves the row to the top.
                                            // The break right after keeps the loop from indexing
                                            // into the changed list.
                                            messageList.remove(i);
                                            messageList.add(0,messageEntity);
                                            isNew=false;
                                            break;
                                        }
                                    }
                                    if(isNew)
                                    {
                                    // The pushed list becomes the new backing list, with the old
                                    // entries appended after it.
                                    newMessage.addAll(messageList);
                                    messageList=newMessage;
                                    }
                                } else {
                                    messageList=newMessage;
                                }
                                fillAdapter(messageList);
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Adds one to an unread count kept as text: "4" gives "5". Null, empty or non-numeric text
     * gives "1". "2147483647" wraps silently to "-2147483648", because parseInt succeeds and the
     * addition overflows.
     */
    public String getNewNum(String num)
    {
        if(num!=null&&num.length()>0) {
            try
            {
                num=String.valueOf(Integer.parseInt(num)+1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                num="1";
            }
            return num;
        }else{
            return "1";
        }
    }
    /**
     * Parses an unread count. Null, empty and non-numeric text all give 0, the same as "0".
     */
    public int getNum(String num)
    {
        int iNum=0;
        if(num!=null&&num.length()>0) {
            try
            {
                iNum=Integer.parseInt(num);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return iNum;
    }
    /**
     * Sums getNum over the whole list; a null or empty list gives 0. For example, counts "2", ""
     * and "3" give 5. The int sum is not checked for overflow.
     */
    public int  getAllNum(List<MessageEntity> messageList)
    {
        int num=0;
        if(!ListUtils.isEmpty(messageList)) {
            for (int i = 0, size = messageList.size(); i < size; i++) {
                num=num+getNum(messageList.get(i).getNum());
            }
        }
        return num;
    }
    @Override public void onResume()
    {
        super.onResume();
    // Reloads on every resume, so coming back from a conversation refreshes the counts from the
    // server.
    getData();
    }

    private void fillAdapter(List<MessageEntity> list) {
        // rows shares its entity objects with list. Only the adapter gets the filtered rows, while
        // the badge total and the cache below use the full list.
        List<MessageEntity> rows = showList(list);
        // Item order sets the index that onMenuItemClick receives: 0 is delete, 1 is the second
        // item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(ScreenUtil.dip2px(90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

                SwipeMenuItem readItem = new SwipeMenuItem(getActivity());
                // set item background
                readItem.setBackground(new ColorDrawable(Color.rgb(0xB7, 0xB7, 0xB7)));
                // set item width
                readItem.setWidth(ScreenUtil.dip2px(90));
                // set item title
                readItem.setTitle("标记为已读");
                // set item title fontsize
                readItem.setTitleSize(16);
                // set item title font color
                readItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(readItem);
            }
        };
        // When rows is empty, the list is hidden and emptyInfo is shown. The adapter is not
        // refreshed in that case and keeps its previous rows behind the hidden view.
        if (!ListUtils.isEmpty(rows)) {
            // The adapter and the menu creator are set only on the first non-empty fill. Later
            // fills only swap the adapter's data.
            if (null != myAdapter) {
                myAdapter.refreshAdapter(rows);
            } else {
                myAdapter = new MyAdapter(getActivity(), rows);
                listView.setAdapter(myAdapter);
                listView.setMenuCreator(creator);
            }
            listView.setVisibility(View.VISIBLE);
            emptyInfo.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyInfo.setVisibility(View.VISIBLE);
        }
        // The host must be a HomePageActivity. If the cast throws, the catch also skips saveData,
        // so nothing is cached on that call.
        try
        {
            ((HomePageActivity)getActivity()).setAllNum(getAllNum(list));
            saveData(list);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void saveData(final  List<MessageEntity> list)
    {
        // Serialization runs on a new thread for each call so the UI thread does not wait for it.
        // Any failure is only printed, which leaves the previous cache in place.
        new Thread(new Runnable() {
            @Override public void run()
            {
                try
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                    oos.writeObject(list);
                    // Base64 output is ASCII, so turning it into a String with the default charset
                    // keeps it readable by getDataCache.
                    String cacheBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
                    getCoreApplication().getPreferenceConfig().setString("message_cache", cacheBase64);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void addListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's filtered rows, so every lookup goes through
                // myAdapter rather than messageList.
                String sidType=myAdapter.getSidType(position);
                if(sidType.equals("F"))
                {
                    Intent intent = new Intent(getActivity(), MessageNoticeListActivity.class);
                    // userId and msgType are the two values whose concatenation forms the
                    // noticeMap key for this row's group.
                    intent.putExtra("userId", myAdapter.getUserId(position));
                    intent.putExtra("msgType",myAdapter.getMsgType(position));
                    intent.putExtra("userName",myAdapter.getUserName(position));
                    startActivity(intent);
                }
                else if(sidType.equals("U")||sidType.equals("G"))
                {
                    Intent intent = new Intent(getActivity(), MessageListActivity.class);
                    intent.putExtra("sid",myAdapter.getSid(position));
                    intent.putExtra("msgType",myAdapter.getMsgType(position));
                    intent.putExtra("userId", myAdapter.getUserId(position));
                    intent.putExtra("userName",myAdapter.getUserName(position));
                    // Set to true only for "G" sids; "U" rows open the same activity with false.
                    intent.putExtra("isGroup",sidType.equals("G")?true:false);
                    startActivity(intent);
                }
                  else   if(sidType.equals("A"))
                {
                    Intent intent = new Intent(getActivity(), MessageAppListActivity.class);
                    intent.putExtra("sid",myAdapter.getSid(position));
                    intent.putExtra("msgType",myAdapter.getMsgType(position));
                    intent.putExtra("userId", myAdapter.getUserId(position));
                    intent.putExtra("userName",myAdapter.getUserName(position));
                    startActivity(intent);
                }
                // getNum gives "" for null, empty and "0", so only rows with unread messages are
                // reset. Setting "0" on the shared entity also changes messageList. fillAdapter
                // then clears the badge, lowers the activity's total and rewrites the cache. Rows
                // with any other sid prefix open nothing but are still reset here.
                if(myAdapter.getNum(position).length()>0)
                {
                    ((MessageEntity) myAdapter.getItem(position)).setNum("0");
                    fillAdapter(messageList);
                }
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The index follows the order the creator added its items in.
                switch (index) {
                    case 0:
                        // The row is removed only after the server reports success, inside
                        // deleteMessageItem's callback.
                        deleteMessageItem(myAdapter.getSid(position), myAdapter.getMsgType(position), position);
                        break;
                    case 1:
                        Toast.makeText(getCoreApplication(), "ID为：[" + myAdapter.getSid(position) + "]", Toast.LENGTH_LONG).show();
                        break;
                }
                return false;
            }
        });
    }

    private void getData()
    {
        // The base address comes from preferences. If it is not set, the request goes to the bare
        // "/Latest" path.
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        RequestParams params = new RequestParams();
        params.put("offset", "0");
        params.put("count", "0");
        MyHttpClient.get(getActivity(), url + "/Latest", params, new JsonHttpResponseHandler() {
            // loopj calls this overload only when the body parses as a JSON array. A body that is
            // a JSON object goes to an overload not overridden here, and the list stays unchanged.
            @Override public void onSuccess(int statusCode, Header[] headers, org.json.JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    ((CommonActivity) getActivity()).refreshToken(statusCode);
                    LogUtil.getLogger().d(response.toString());
                    // The server's reply replaces the whole list, including unread counts and any
                    // pushed entries merged before.
                    messageList= JSONArray.parseArray(response.toString(),MessageEntity.class);
                    messageList=process(messageList);
                    fillAdapter(messageList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure the list, the rows and the cache all stay as they were.
            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void deleteMessageItem(String sid, String msgType,final  int position) {
        RequestParams params = new RequestParams();
        params.put("sid",sid);
        params.put("msgType",msgType);
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(getActivity(), url + "/Delete", params, new JsonHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.getLogger().d(response.toString());
                // Removal is by object, not index, because position indexes the filtered rows. For
                // a notice row only that entity leaves messageList, so the next notice of the same
                // key becomes the group's row on the next showList.
                messageList.remove(myAdapter.getItem(position));
                fillAdapter(messageList);
            }

            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure only the error body is logged, and the row stays.
                LogUtil.getLogger().d(String.valueOf(errorResponse));
            }
        });
    }

    /**
     * Sends sids and msgType, and on success removes the entry at position from messageList
     * itself, not through the adapter's rows.
     */
    private void tagAlreadyRead(String sids, String msgType,final  int position) {
        RequestParams params = new RequestParams();
        params.put("sids",sids);
        params.put("msgType",msgType);
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(getActivity(), url + "/Delete", params, new JsonHttpResponseHandler() {
            @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.getLogger().d(response.toString());
                messageList.remove(position);
                fillAdapter(messageList);
            }

            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.getLogger().d(String.valueOf(errorResponse));
            }
        });
    }

    /**
     * Row view holder stored as the row's tag, so recycled rows skip the findViewById lookups.
     */
    static class MyView {
        private ImageView itemIcon;
        private TextView itemDelete;
        private RelativeLayout frontLayout;
        private TextView itemName;
        private EmojiconTextView itemContent;
        private TextView itemTime;
        private TextView itemNew;

    }

    /**
     * data is the filtered row list from showList. Most getters catch exceptions from null nested
     * objects and return "" instead.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<MessageEntity> data;

        public MyAdapter(Context context, List<MessageEntity> data) {
            this.mInflater = LayoutInflater.from(context);
            this.data = data;
        }

        /**
         * Swaps the list reference and asks the list to redraw. The old list is not copied or
         * changed.
         */
        public void refreshAdapter(List<MessageEntity> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override public int getCount() {
            return data.size();
        }

        @Override public Object getItem(int position) {
            return data.get(position);
        }

        /**
         * The id is the row's current position, so ids are not stable across refreshes.
         */
        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * Preview text by message type: "1" image, "2" voice, "3" video, "4" attachment, each
         * after the category label. For example, type "1" with mt "002" gives "【作业】[图片]". Other
         * types show the text c after the label; a null c gives "" with no label, and a null msg
         * gives "".
         */
        public String getC(int position) {
            MsgEntity entity = data.get(position).getMsg();
            if (entity != null) {
                return  getType(position).equals("1")?getMsgTypeText(position)+"[图片]":getType(position).equals("2")?getMsgTypeText(position)+"[语音]":getType(position).equals("3")?getMsgTypeText(position)+"[视频]":getType(position).equals("4")?getMsgTypeText(position)+"[附件]": (entity.getC() == null ? "" : getMsgTypeText(position) +entity.getC());
            } else {
                return "";
            }
         }
        public String getContent(int position)
        {
            MsgEntity entity = data.get(position).getMsg();
            if (entity != null) {
                // Types "002" and "005" go through placeholder substitution, and group rows get
                // the sender's name in front. For example, sender name "A" and text "hi" give
                // "A:hi". A missing sender gives the text alone.
                if(getMsgType(position).equals("002")){
                    return getC002(position);
                }else if(getMsgType(position).equals("005")){
                    return getC005(position);
                }else{
                    if(getSidType(position).equals("G")){
                        String name;
                        try
                        {
                            name=entity.getUser().getName();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            name="";
                        }
                        return StringUtils.isEmpty(name)?getC(position): name+":"+getC(position);
                    }
                    return getC(position);
                }

            }else{
                return "";
            }
        }

        /**
         * Collects the text between each pair of ◎ marks in order; for example, "x◎a◎y◎b◎" gives
         * [a, b]. Empty content gives null, and content with no pair gives an empty array. The
         * array grows by one copy per match.
         */
        private String[] getJsonObjectName002(int position) {
            String content = getC(position);
            if (StringUtils.isEmpty(content)) {
                return null;
            }
            String regex = "◎([^◎]*)◎";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);
            String[] names = new String[0];
            while (matcher.find()) {
                String[] tmp = new String[names.length + 1];
                System.arraycopy(names, 0, tmp, 0, names.length);
                tmp[tmp.length - 1] = matcher.group(1);
                names = tmp;
            }
            LogUtil.getLogger().d(Arrays.toString(names));
            return names;
        }
        /**
         * names and subjectList are matched by index. A placeholder whose subject has t "0" is
         * replaced by that subject's c, and any other t removes the placeholder. For example,
         * "做◎m◎" with m = {t:"0", c:"数学"} gives "做数学". If names is null or empty, or subjectList
         * is null or empty, the content is returned with its marks unchanged.
         */
        private String getC002(int position) {
            String content = getC(position);
            String[] names = getJsonObjectName002(position);
            List<SubjectListEntity> subjectList = getSubjectList(position,names);
            if (names != null&&names.length>0&&!ListUtils.isEmpty(subjectList)) {
                for (int i=0,length=names.length;i<length;i++) {
                    if(subjectList.get(i).getSubject().getT().equals("0")){
                        content = content.replace("◎"+names[i]+"◎", subjectList.get(i).getSubject().getC());
                    } else {
                        content = content.replace("◎"+names[i]+"◎", "");
                    }
                }
                LogUtil.getLogger().d(content);
            }
            return content;
        }


        /**
         * Same as the "002" extraction, but each placeholder opens with 〼 and closes with ◎; for
         * example, "x〼a◎" gives [a].
         */
        private String[] getJsonObjectName005(int position) {
            String content = getC(position);
            if (StringUtils.isEmpty(content)) {
                return null;
            }
            String regex = "〼([^〼]*)◎";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(content);
            String[] names = new String[0];
            while (matcher.find()) {
                String[] tmp = new String[names.length + 1];
                System.arraycopy(names, 0, tmp, 0, names.length);
                tmp[tmp.length - 1] = matcher.group(1);
                names = tmp;
            }
            LogUtil.getLogger().d(Arrays.toString(names));
            return names;
        }
        /**
         * Same substitution as getC002, using the 〼…◎ placeholder form.
         */
        private String getC005(int position) {
            String content = getC(position);
            String[] names = getJsonObjectName005(position);
            List<SubjectListEntity> subjectList = getSubjectList(position,names);
            if (names != null&&names.length>0&&!ListUtils.isEmpty(subjectList)) {
                for (int i=0,length=names.length;i<length;i++) {
                    if(subjectList.get(i).getSubject().getT().equals("0")){
                        content = content.replace("〼"+names[i]+"◎", subjectList.get(i).getSubject().getC());
                    } else {
                        content = content.replace("〼"+names[i]+"◎", "");
                    }
                }
                LogUtil.getLogger().d(content);
            }
            return content;
        }

        public String getType(int position)
        {
            MsgEntity entity = data.get(position).getMsg();
            return entity != null ?entity.getType() : "";
        }

        public String getTime(int position) {
            MsgEntity entity = data.get(position).getMsg();
            return entity != null ? entity.getTime() : "";
        }
        /**
         * Three address shapes. "G" rows use the group number, with the group avatar id as r; "A"
         * rows use the app icon id. All other rows use the sender's gender and id, with the avatar
         * id as r. For example, group number "7" with avatar "ab" gives base +
         * "/fs/GroupAvatar/z1-d1/7?r=ab".
         */
        public String getUrl(int position)
        {
            String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
            return getSidType(position).equals("G")?url + "/fs/GroupAvatar/z1-d1/" + getGroupId(position) + "?r=" + getPhotoId(position):(getSidType(position).equals("A")?url+"/fs/AppIcons/" + getPhotoId(position): url + "/fs/PlatformAvatar/ao-z1-d" + getSex(position) + "/" + getUserId(position) + "?r=" + getPhotoId(position));
        }
        public String getUserId(int position) {
            String userId = "";
            try {
                // A null sender throws inside the try, and the catch leaves the id as "".
                userId = data.get(position).getSuser().getId() == null ? "" : data.get(position).getSuser().getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return userId;
        }
        public String getGroupId(int position) {
            String groupId = "";
            try {
                groupId = data.get(position).getMsg().getGroup().getNo() == null ? "" : data.get(position).getMsg().getGroup().getNo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return groupId;
        }
        /**
         * "G" rows use the group name and "A" rows the app name. "F" rows build "来自<name>的<kind>"
         * for types 001 to 005, or use the plain name for other types. "U" rows use the sender
         * name, and anything else gives "". For example, an "F" row with type "003" gives
         * "来自<name>的成绩". A null name gives "", and a null object anywhere in the chain is caught,
         * also giving "".
         */
        public String getUserName(int position) {
            String name = "";
            try {
                name = getSidType(position).equals("G") ? data.get(position).getMsg().getGroup().getName() == null ? "" : data.get(position).getMsg().getGroup().getName() : (getSidType(position).equals("A")?data.get(position).getMsg().getApp().getName() == null ? "" : data.get(position).getMsg().getApp().getName() : (getSidType(position).equals("F") ?
                        getMsgType(position).equals("001") ? data.get(position).getSuser().getName() == null ? "" : "来自" + data.get(position).getSuser().getName() + "的通知" :
                                (getMsgType(position).equals("002") ? data.get(position).getSuser().getName() == null ? ""  : "来自" + data.get(position).getSuser().getName() + "的作业" :
                                        (getMsgType(position).equals("003") ? data.get(position).getSuser().getName() == null ? "" :"来自" + data.get(position).getSuser().getName() + "的成绩"  :
                                                (getMsgType(position).equals("004") ? data.get(position).getSuser().getName() == null ? "" :"来自" + data.get(position).getSuser().getName() + "的评语":
                                                (getMsgType(position).equals("005") ? data.get(position).getSuser().getName() == null ? "" :"来自" + data.get(position).getSuser().getName() + "的表扬" :
                                                data.get(position).getSuser().getName() == null ? "" : data.get(position).getSuser().getName())))) :
                                getSidType(position).equals("U") ? data.get(position).getSuser().getName() == null ? ""  : data.get(position).getSuser().getName() : ""));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return name;
        }
        public String getSex(int position) {
            String sex = "";
            try {
                sex = data.get(position).getSuser().getGender() == null ? "" : data.get(position).getSuser().getGender();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sex;
        }

        /**
         * Picks the id getUrl puts in its address: the app icon for "A", the group avatar for "G",
         * and the sender's avatar otherwise. getAppIconId has no try of its own and relies on the
         * one here.
         */
        public String getPhotoId(int position) {
            String photoId = "";
            try {
                photoId =getSidType(position).equals("A")?getAppIconId(position): (getSidType(position).equals("G")?getGroupIconId(position)  : (data.get(position).getSuser().getAvatar() ==null?"" :data.get(position).getSuser().getAvatar() ));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoId;
        }
        public String getGroupIconId(int position) {
            String groupIconId = "";
            try {
                groupIconId = data.get(position).getMsg().getGroup().getAvatar() == null ? "" :data.get(position).getMsg().getGroup().getAvatar();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return groupIconId;
        }
        public String getAppIconId(int position) {
            String appIconId = "";
            appIconId = data.get(position).getMsg().getApp().getUrl()==null?"":data.get(position).getMsg().getApp().getUrl();
            // When the stored value holds commas, the second comma-separated part is used; for
            // example, "a,b,c" gives "b".
            return appIconId.contains(",") ? appIconId.split(",")[1] : appIconId;
        }
        public String getNum(int position) {
            // Gives "" for null, empty or "0", so an empty result means no unread badge. Otherwise
            // the stored text is returned as is.
            return data.get(position).getNum()!=null?(data.get(position).getNum().length() == 0 || data.get(position).getNum().equals("0")) ? "":data.get(position).getNum():"";
        }

        public String getSid(int position) {
            return data.get(position).getSid();
        }
        public String getMsgType(int position) {
            String mt="";
            try
            {
                // A null msg throws here, and the catch leaves the type as "".
                mt=data.get(position).getMsg().getMt();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return mt;
        }

        public String getMsgTypeText(int position)
        {
             // Only types 001 to 005 get a label. Every other type, including 006 and 900, gives
             // "".
             return getMsgType(position).equals("001") ? "【通知】" : (getMsgType(position).equals("002") ? "【作业】" :(getMsgType(position).equals("003") ? "【成绩】": (getMsgType(position).equals("004") ? "【评语】" : (getMsgType(position).equals("005") ? "【表扬】" : (getMsgType(position).equals("006") ? "" : (getMsgType(position).equals("900")?"":""))))));
        }
        public String getSubject(int position) {
           // Holds the raw JSON text of the placeholders' data. A null msg throws here, and
           // getSubjectList's try catches it.
           return data.get(position).getMsg().getD()==null?"":data.get(position).getMsg().getD();
        }

        /**
         * d is parsed as a JSON array of objects keyed by placeholder name, and one entry is built
         * per name in the names' order. For example, d = [{"m":{"t":"0","c":"数学"}}] with names [m]
         * gives one subject with c "数学" and t "0". Missing fields become "" or false. Any failure,
         * including a null names array or d that is not a JSON array, makes the whole result null.
         */
        public List<SubjectListEntity> getSubjectList(int position,String[] jsonObjectName)
        {
            List<SubjectListEntity> subjectList=new ArrayList<>();
            JSONObject object;
            try
            {
                org.json.JSONArray   jsonArray=new org.json.JSONArray(getSubject(position));
                // One entry per name, in the names' order; a name no object holds gets an empty entry.
                for(int j=0,length=jsonObjectName.length;j<length;j++)
                {
                    object=new JSONObject();
                    for(int i=0,size=jsonArray.length();i<size;i++)
                    {
                        // The inner loop does not stop at a match, so when several objects hold
                        // the name, the last one wins.
                        if(!jsonArray.getJSONObject(i).isNull(jsonObjectName[j])) {
                            object=jsonArray.getJSONObject(i).getJSONObject(jsonObjectName[j]);
                        }
                    }
                    SubjectListEntity subjectListEntity =new  SubjectListEntity();
                    SubjectListEntity.SubjectEntity subject =subjectListEntity.new SubjectEntity();
                    subject.setC(object.isNull("c")?"":object.getString("c"));
                    subject.setT(object.isNull("t")?"":object.getString("t"));
                    subject.setF(object.isNull("f")?false:object.getBoolean("f"));
                    subject.setK(object.isNull("k")?"":object.getString("k"));
                    subject.setN(object.isNull("n")?"":object.getString("n"));
                    subjectListEntity.setSubject(subject);
                    subjectList.add(subjectListEntity);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                subjectList=null;
            }
            return subjectList;
        }
        public String getSubjectName(int position,String[] jsonObjectName) {
            // Uses the first entry's c. getSubjectList is called up to three times here, and d is
            // parsed again each time.
            return ListUtils.isEmpty(getSubjectList(position,jsonObjectName)) ? "" : (getSubjectList(position,jsonObjectName).get(0).getSubject().getC()==null ?"":getSubjectList(position,jsonObjectName).get(0).getSubject().getC());
        }
        public String getSidType(int position)
        {
            String sid=data.get(position).getSid()==null?"":data.get(position).getSid();
             // Checked in the order G, U, F, A. A null sid or any other first letter gives "",
             // which the click handler and getUrl treat as no special type.
             return sid.startsWith("G") ?"G":(sid.startsWith("U")?"U":(sid.startsWith("F")?"F":(sid.startsWith("A")?"A":"")));
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            MyView holder;
            if (convertView == null) {
                holder = new MyView();
                convertView = mInflater.inflate(R.layout.fragment_home_page_message_list_item, parent, false);
                holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.itemNew=(TextView)convertView.findViewById(R.id.item_new);
                holder.itemName=(TextView)convertView.findViewById(R.id.item_name);
                holder.itemContent=(EmojiconTextView)convertView.findViewById(R.id.item_content);
                holder.itemTime=(TextView)convertView.findViewById(R.id.item_time);
                convertView.setTag(holder);
            } else {
                holder = (MyView) convertView.getTag();
            }
            // Every bound value is set on each bind, because a recycled view still shows the
            // previous row's values.
            holder.itemName.setText(getUserName(position));
            holder.itemContent.setText(getContent(position));
            holder.itemTime.setText(getTime(position));
            mImageLoader.displayImage(getUrl(position), holder.itemIcon, Options.roundOptions);
            // The badge shows only when the row has unread messages, and is hidden otherwise so a
            // recycled row does not keep an old count.
            if (getNum(position).length() > 0) {
                holder.itemNew.setText(getNum(position));
                holder.itemNew.setVisibility(View.VISIBLE);
            } else {
                holder.itemNew.setVisibility(View.GONE);
            }
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());

                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    // set item width
                    deleteItem.setWidth(ScreenUtil.dip2px(90));
                    // set item title
                    deleteItem.setTitle("删除");
                    // set item title fontsize
                    deleteItem.setTitleSize(16);
                    // set item title font color
                    deleteItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(deleteItem);

                    // In this creator the second item exists only for rows with unread messages.
                    if (getNum(position).length()>0) {
                        SwipeMenuItem readItem = new SwipeMenuItem(getActivity());

                        // set item background
                        readItem.setBackground(new ColorDrawable(Color.rgb(0xB7, 0xB7, 0xB7)));
                        // set item width
                        readItem.setWidth(ScreenUtil.dip2px(90));
                        // set item title
                        readItem.setTitle("已读");
                        // set item title fontsize
                        readItem.setTitleSize(16);
                        // set item title font color
                        readItem.setTitleColor(Color.WHITE);
                        // add to menu
                        menu.addMenuItem(readItem);
                    }

                }
            };

            // Replaces the list's single menu creator each time a row is bound, including the one
            // fillAdapter set.
            listView.setMenuCreator(creator);
            return convertView;
        }
    }
    public class GetNewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                LogUtil.getLogger().d("newMessageReceiver");
               // The extra is the list initSignal put there, cast back without a type check.
               List<MessageEntity> newMessage = (List<MessageEntity>) intent.getSerializableExtra("newMessage");
                if(ListUtils.isEmpty(newMessage)) {
                    return;
                }
                // Same merge rule as in initSignal: only the first entry is matched by sid, and a
                // match moves to the top with its count raised by one; otherwise the whole list is
                // put in front.
                if(!ListUtils.isEmpty(messageList)) {
                    boolean isNew=true;
                    for (int i = 0, size = messageList.size(); i < size; i++) {
                        if (messageList.get(i).getSid().equals(newMessage.get(0).getSid())) {
                            messageList.get(i).setSid(newMessage.get(0).getSid());
                            messageList.get(i).setNum(getNewNum(messageList.get(i).getNum()));
                            messageList.get(i).setMsg(newMessage.get(0).getMsg());
                            messageList.get(i).setSuser(newMessage.get(0).getSuser());
                            MessageEntity messageEntity=messageList.get(i);
                            messageList.remove(i);
                            messageList.add(0,messageEntity);
                            isNew=false;
                            break;
                        }
                    }
                    if(isNew)
                    {
                        newMessage.addAll(messageList);
                        messageList=newMessage;
                    }
                } else {
                    messageList=newMessage;
                }
                // LocalBroadcastManager delivers on the main thread, so this Runnable runs at once
                // instead of waiting in a queue.
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run()
                    {
                        fillAdapter(messageList);
                    }
                });
            }
        }
    }
    public class RefreshMessageReceiver extends  BroadcastReceiver
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            // The filter is reset before the reload, so getData's fillAdapter shows every row
            // again.
            filterType = "";
            getData();
        }
    }

}
