/*
 * Shows one category of the user's latest message sessions in a swipeable list; the category comes
 * from the msgType intent extra. The list comes from three sources: onCreate restores a
 * Base64-encoded serialized cache from preferences, onResume fetches the server's /Latest list,
 * and new messages arrive as broadcasts or through the hub connection callback. Each source
 * filters entries with process and passes the result to fillAdapter, which updates the adapter and
 * writes the cache back on a background thread. All of these replace or edit the shared
 * messageList, and the adapter keeps a reference to the last list it was given. Tapping a row
 * opens a conversation screen picked by the session id's first letter and clears that row's unread
 * count.
 */
package com.dortatia.ren.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.dortatia.ren.R;
import com.dortatia.ren.connection.HubConnectionFactory;
import com.dortatia.ren.entity.MessageEntity;
import com.dortatia.ren.entity.MsgEntity;
import com.dortatia.ren.entity.SubjectListEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.LogUtil;
import com.dortatia.ren.widget.SwipeMenuCreator;
import com.dortatia.ren.widget.SwipeMenuItem;
import com.dortatia.ren.widget.SwipeMenuListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 系统消息列表（001-通知，002-作业，003-成绩，004-评语，005-表扬）
 */
public class AppMessageListActivity extends CommonActivity {

    /**
     * Swipe list whose menu creator is installed only once, when fillAdapter first builds the
     * adapter.
     */
    private SwipeMenuListView listView;
    /**
     * Shown in place of the list whenever fillAdapter receives a null or empty list.
     */
    private TextView emptyInfo;
    /**
     * Created lazily on the first non-empty fill and reused afterwards, so it stays null until
     * some data has been shown.
     */
    private MyAdapter myAdapter;
    /**
     * Three-digit category code. The title, the filter in process, and the cache key in
     * getDataCache and saveData are all chosen from it; getIntents may replace this default.
     */
    private String msgType = "001";
    /**
     * Current sessions for this category, replaced wholesale by each data path. The click handlers
     * assume its indices match adapter positions, which holds because fillAdapter hands this same
     * list to the adapter.
     */
    private List<MessageEntity> messageList = new ArrayList<>();
    /**
     * Kept as fields so that onDestroy unregisters the same instances that onCreate registered.
     */
    private GetNewMessageReceiver newMessageReceiver = new GetNewMessageReceiver();
    private RefreshMessageReceiver refreshMessageReceiver = new RefreshMessageReceiver();

    /**
     * Handles the "refresh_notice_message" broadcast by discarding local state and fetching the
     * full list from the server again.
     */
    public class RefreshMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getData();
        }

    }

    /**
     * Merges a broadcast batch into the list. Only the first pushed entry is matched by sid. If a
     * session with that sid exists, it takes the new message and sender, gets its count
     * incremented, and moves to the top. Otherwise the whole pushed batch is placed ahead of the
     * existing sessions.
     */
    public class GetNewMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                LogUtil.getLogger().d("newMessageReceiver");
                // The extra holds a serialized List, so this cast is unchecked; entries are
                // assumed to be MessageEntity.
                List<MessageEntity> newMessage = (List<MessageEntity>) intent.getSerializableExtra("newMessage");
                // Stopping here on a missing or empty batch guarantees that newMessage.get(0)
                // below has an element.
                if (ListUtils.isEmpty(newMessage)) {
                    return;
                }
                // Refiltering returns a fresh list holding only this category, so the reorder
                // below edits that new list rather than the one the adapter currently holds.
                messageList = process(messageList);
                if (!ListUtils.isEmpty(messageList)) {
                    boolean isNew = true;
                    for (int i = 0, size = messageList.size(); i < size; i++) {
                        // Example: with list [X, Y], where Y has num "2", a push for Y's sid sets
                        // Y's num to "3" and the list becomes [Y, X].
                        if (messageList.get(i).getSid().equals(newMessage.get(0).getSid())) {
                            messageList.get(i).setSid(newMessage.get(0).getSid());
                            // getNewNum turns the stored count string into count plus one; a null,
                            // empty or non-numeric count becomes "1".
                            messageList.get(i).setNum(getNewNum(messageList.get(i).getNum()));
                            messageList.get(i).setMsg(newMessage.get(0).getMsg());
                            messageList.get(i).setSuser(newMessage.get(0).getSuser());
                            MessageEntity entity = messageList.get(i);
                            // Removing and re-inserting inside the loop does not disturb iteration
                            // because the loop breaks right after.
                            messageList.remove(i);
                            messageList.add(0, entity);
                            isNew = false;
                            break;
                        }
                    }
                    // When the sid is new, the pushed list object itself becomes messageList, with
                    // the pushed entries first and the older sessions after them.
                    if (isNew) {
                        newMessage.addAll(messageList);
                        messageList = newMessage;
                    }
                } else {
                    messageList = newMessage;
                }
                // fillAdapter touches views, so it is routed through runOnUiThread.
                runOnUiThread(() -> fillAdapter(messageList));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: getIntents must set msgType before initView picks the title and
        // getDataCache picks the cache key, and the receivers are registered last, after the
        // cached list is in messageList, so that pushed messages merge into it.
        super.onCreate(savedInstanceState);
        getIntents();
        initView();
        addListener();
        getDataCache();
        registerReceiver(newMessageReceiver, new IntentFilter("get_new_notice_message"));
        registerReceiver(refreshMessageReceiver, new IntentFilter("refresh_notice_message"));
    }

    /**
     * Sets the title text by category. A code not listed here leaves the title as the layout
     * defines it.
     */
    private void initView() {
        setContentView(R.layout.activity_app_msg_list);
        findTitle();
        if ("001".equals(msgType)) {
            title.setText(getString(R.string.notice_tab));
        } else if ("002".equals(msgType)) {
            title.setText(getString(R.string.homework_tab));
        } else if ("003".equals(msgType)) {
            title.setText(getString(R.string.result_tab));
        } else if ("004".equals(msgType)) {
            title.setText(getString(R.string.comment_tab));
        } else if ("005".equals(msgType)) {
            title.setText(getString(R.string.praise_tab));
        } else if ("900".equals(msgType)) {
            title.setText(getString(R.string.app_tab));
        }
        listView = (SwipeMenuListView) findViewById(R.id.example_lv_list);
        emptyInfo = (TextView) findViewById(R.id.empty_info);
    }

    /**
     * Falls back to the notice category "001" when the extra is missing or empty, so msgType is
     * non-null for every later equals call.
     */
    private void getIntents() {
        msgType = getIntent().getStringExtra("msgType");
        if (msgType == null || "".equals(msgType)) {
            msgType = "001";
        }
    }

    @Override
    public void onDestroy() {
        // Each unregisterReceiver call pairs with a registration made in onCreate.
        super.onDestroy();
        unregisterReceiver(newMessageReceiver);
        unregisterReceiver(refreshMessageReceiver);
    }

    /**
     * Loads the cached list for this category from preferences. Code "003" and any unrecognized
     * code read the notice cache key.
     */
    private void getDataCache() {
        String cacheBase64 = "";
        if (msgType.equals("001")) {
            cacheBase64 = getCoreApplication().getPreferenceConfig().getString("message_notice_cache", "");
        } else if (msgType.equals("002")) {
            cacheBase64 = getCoreApplication().getPreferenceConfig().getString("message_homework_cache", "");
        } else if (msgType.equals("004")) {
            cacheBase64 = getCoreApplication().getPreferenceConfig().getString("message_comment_cache", "");
        } else if (msgType.equals("005")) {
            cacheBase64 = getCoreApplication().getPreferenceConfig().getString("message_praise_cache", "");
        } else if (msgType.equals("900")) {
            cacheBase64 = getCoreApplication().getPreferenceConfig().getString("message_appmsg_cache", "");
        } else {
            cacheBase64 = getCoreApplication().getPreferenceConfig().getString("message_notice_cache", "");
        }
        // If decoding or deserialization fails, the exception is printed and messageList keeps its
        // earlier value, initially an empty list; fillAdapter still runs and then shows the empty
        // view.
        if (cacheBase64 != null) {
            byte[] base64 = Base64.decodeBase64(cacheBase64.getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                try {
                    // The cast is unchecked. The result is refiltered so that only entries of the
                    // current category are shown.
                    messageList = (List<MessageEntity>) ois.readObject();
                    messageList = process(messageList);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called from onCreate, which runs on the UI thread, so runOnUiThread executes
            // fillAdapter immediately.
            runOnUiThread(() -> fillAdapter(messageList));
        }
    }

    /**
     * Returns a new list with only the entries whose msg is non-null and whose mt equals msgType,
     * keeping their order; null or empty input gives an empty list rather than null. Example: with
     * msgType "001", entries typed "001", "002", "001" leave the first and third.
     */
    public List<MessageEntity> process(List<MessageEntity> messageList) {
        List<MessageEntity> messageListTmp = new ArrayList<>();
        if (messageList != null && messageList.size() > 0) {
            for (int i = 0; i < messageList.size(); i++) {
                MessageEntity entity = messageList.get(i);
                if (entity != null && entity.getMsg() != null && entity.getMsg().getMt().equals(msgType)) {
                    messageListTmp.add(entity);
                }
            }
        }
        return messageListTmp;
    }

    /**
     * Attaches a callback to the shared hub connection. For each payload whose "M" field is
     * "sr_Receive", it parses the "A" field as a MessageEntity array, filters it, rebroadcasts it
     * as get_new_notice_message, and also merges it directly into messageList using the same rules
     * as GetNewMessageReceiver. Any exception while handling a payload is printed, and the
     * callback ends.
     */
    public void initSignal() {
        HubConnectionFactory hcf = HubConnectionFactory.getInstance();
        hcf.getHubConnection().received(json -> {
            try {
                LogUtil.getLogger().d(json.toString());
                // toString on a JSON string element keeps its quotes, so they are stripped before
                // the comparison; for example "\"sr_Receive\"" becomes sr_Receive.
                String method = json.getAsJsonObject().get("M").toString().replace("\"", "");
                // Left as raw JSON text so that fastjson can map it onto MessageEntity below.
                String result = json.getAsJsonObject().get("A").toString();
                if (method.equals("sr_Receive")) {
                    List<MessageEntity> newMessage = JSONArray.parseArray(result, MessageEntity.class);
                    // If filtering leaves nothing while messageList is non-empty,
                    // newMessage.get(0) below throws and the catch ends the callback; the
                    // broadcast has already been sent by then.
                    newMessage = process(newMessage);
                    Intent intent = new Intent("get_new_notice_message");
                    intent.putExtra("newMessage", (Serializable) newMessage);
                    sendBroadcast(intent);
                    if (!ListUtils.isEmpty(messageList)) {
                        boolean isNew = true;
                        for (int i = 0, size = messageList.size(); i < size; i++) {
                            if (messageList.get(i).getSid().equals(newMessage.get(0).getSid())) {
                                messageList.get(i).setSid(newMessage.get(0).getSid());
                                messageList.get(i).setNum(getNewNum(messageList.get(i).getNum()));
                                messageList.get(i).setMsg(newMessage.get(0).getMsg());
                                messageList.get(i).setSuser(newMessage.get(0).getSuser());
                                MessageEntity entity = messageList.get(i);
                                messageList.remove(i);
                                messageList.add(0, entity);
                                isNew = false;
                                break;
                            }
                        }
                        if (isNew) {
                            newMessage.addAll(messageList);
                            messageList = newMessage;
                        }
                    } else {
                        messageList = newMessage;
                    }
                    // Posted with runOnUiThread because fillAdapter updates views.
                    runOnUiThread(() -> fillAdapter(messageList));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Increments a count held as a string. Examples: "4" gives "5"; null, "" or "x" gives "1";
     * "2147483647" parses, and the int addition wraps, giving "-2147483648".
     */
    public String getNewNum(String num) {
        String s = "1";
        if (num != null) {
            if (num.length() > 0) {
                try {
                    s = String.valueOf(Integer.parseInt(num) + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * Parses a count string; null, empty or non-numeric input counts as 0.
     */
    public int getNum(String num) {
        int i = 0;
        if (num != null && num.length() > 0) {
            try {
                i = Integer.parseInt(num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    /**
     * Sums every session's count through getNum. Example: counts "2", "", "x" and "3" add up to 5.
     */
    public int getAllNum(List<MessageEntity> messageList) {
        int count = 0;
        if (!ListUtils.isEmpty(messageList)) {
            for (int i = 0, size = messageList.size(); i < size; i++) {
                count += getNum(messageList.get(i).getNum());
            }
        }
        return count;
    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate, so the cached list appears first and the server
        // result then replaces it.
        super.onResume();
        getData();
    }

    private void fillAdapter(List<MessageEntity> list) {
        // The menu items' order fixes their indices: delete is index 0 and the read item is index
        // 1, which is what the switch in addListener relies on.
        SwipeMenuCreator creator = menu -> {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(AppMessageListActivity.this);
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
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

            // unread items also get a "read" item
            if (menu.getViewType() == 1) {
                // create "read" item
                SwipeMenuItem readItem = new SwipeMenuItem(AppMessageListActivity.this);
                // set item background
                readItem.setBackground(new ColorDrawable(Color.rgb(183, 183, 183)));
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
        };
        // A null or empty list hides the list view and shows the empty text instead.
        if (!ListUtils.isEmpty(list)) {
            // refreshAdapter points the existing adapter at this list without copying it, so the
            // adapter and messageList share one list.
            if (myAdapter != null) {
                myAdapter.refreshAdapter(list);
            } else {
                myAdapter = new MyAdapter(AppMessageListActivity.this, list);
                listView.setAdapter(myAdapter);
                listView.setMenuCreator(creator);
            }
            listView.setVisibility(View.VISIBLE);
            emptyInfo.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyInfo.setVisibility(View.VISIBLE);
        }
        // The cache is written after every fill, including empty ones, so an empty result replaces
        // the stored list.
        saveData(list);
    }

    /**
     * 方法：saveData<br>
     * 说明：将消息列表序列化之后保存到Sp。<br>
     */
    private void saveData(List<MessageEntity> list) {
        // Serializes on a new thread on each call. The keys mirror getDataCache, except that "003"
        // and unrecognized codes are not written.
        new Thread(() -> {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(baos);
                oos.writeObject(list);
                String cacheBase64 = new String(Base64.encodeBase64(baos.toByteArray()));//将字节流编码成base64的字符窜
                // Picks the preference key by category, matching the keys read in getDataCache.
                if ("001".equals(msgType)) {
                    getCoreApplication().getPreferenceConfig().setString("message_notice_cache", cacheBase64);
                } else if ("002".equals(msgType)) {
                    getCoreApplication().getPreferenceConfig().setString("message_homework_cache", cacheBase64);
                } else if ("004".equals(msgType)) {
                    getCoreApplication().getPreferenceConfig().setString("message_comment_cache", cacheBase64);
                } else if ("005".equals(msgType)) {
                    getCoreApplication().getPreferenceConfig().setString("message_praise_cache", cacheBase64);
                } else if ("900".equals(msgType)) {
                    getCoreApplication().getPreferenceConfig().setString("message_appmsg_cache", cacheBase64);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void addListener() {
        // Works through three steps, in order: it wires the back button, the row taps, and the
        // swipe-menu actions.
        back.setOnClickListener(view -> finish());

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The session kind is the sid's first letter. U, F and G open the conversation screen,
            // with isGroup set only for G; A opens the app message screen; any other prefix opens
            // nothing but still clears the count.
            String sidType = myAdapter.getSidType(position);
            if (sidType.equals("U") || sidType.equals("F") || sidType.equals("G")) {
                Intent intent = new Intent(AppMessageListActivity.this, MessageListActivity.class);
                intent.putExtra("sid", myAdapter.getSid(position));
                intent.putExtra("msgType", myAdapter.getMsgType(position));
                intent.putExtra("userId", myAdapter.getUserId(position));
                intent.putExtra("userName", myAdapter.getUserName(position));
                intent.putExtra("isGroup", sidType.equals("G"));
                startActivity(intent);
            } else if (sidType.equals("A")) {
                Intent intent = new Intent(AppMessageListActivity.this, MessageAppListActivity.class);
                intent.putExtra("sid", myAdapter.getSid(position));
                intent.putExtra("msgType", myAdapter.getMsgType(position));
                intent.putExtra("userId", myAdapter.getUserId(position));
                intent.putExtra("userName", myAdapter.getUserName(position));
                startActivity(intent);
            }
            // A non-empty getNum means there is an unread count other than "0". The count is
            // cleared on messageList at the same position, which relies on the adapter showing
            // this same list in the same order; the refill then redraws the row and re-caches the
            // list.
            if (myAdapter.getNum(position).length() > 0) {
                messageList.get(position).setNum("0");
                fillAdapter(messageList);
            }
        });
        // index follows the order in the menu creator: 0 deletes the session on the server, and 1,
        // the read item, shows a toast with the session id.
        SwipeMenuListView.OnMenuItemClickListener listener = (position, menu, index) -> {
            switch (index) {
                case 0:
                    deleteMessageItem(myAdapter.getSid(position), myAdapter.getMsgType(position), position);
                    break;
                case 1:
                    Toast.makeText(AppMessageListActivity.this, "ID为：[" + myAdapter.getSid(position) + "]", Toast.LENGTH_LONG).show();
                    break;
            }
            return false;
        };
        listView.setOnMenuItemClickListener(listener);
    }


    /**
     * Requests the latest sessions from the message server, whose base URL comes from preferences,
     * with offset and count both "0". On success it replaces messageList with the filtered result
     * and refills the list. A failure only calls super, so whatever is on screen stays.
     */
    private void getData() {
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        RequestParams params = new RequestParams();
        params.put("offset", "0");
        params.put("count", "0");
        MyHttpClient.get(AppMessageListActivity.this, url + "/Latest", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // refreshToken receives the HTTP status before the body is parsed; the whole
                    // block sits in the try, so a parsing error leaves messageList unchanged.
                    refreshToken(statusCode);
                    LogUtil.getLogger().d(response.toString());
                    // The org.json array is turned back into text so that fastjson can bind it to
                    // MessageEntity.
                    messageList = JSONArray.parseArray(response.toString(), MessageEntity.class);
                    messageList = process(messageList);
                    fillAdapter(messageList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Asks the server to delete one session by sid and category. On success it removes the row
     * locally, refills the list, and broadcasts "refresh_message" for other screens; on failure it
     * only logs the error body.
     */
    private void deleteMessageItem(String sid, String msgType, final int position) {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        params.put("msgType", msgType);
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(AppMessageListActivity.this, url + "/Delete", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.getLogger().d(response.toString());
                // position was captured when the swipe menu was clicked, so this assumes
                // messageList has not been reordered while the request was pending.
                messageList.remove(position);
                fillAdapter(messageList);
                Intent intent = new Intent("refresh_message");
                sendBroadcast(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.getLogger().d(String.valueOf(errorResponse));
            }
        });
    }


    /**
     * Sends sids and msgType to the same /Delete path. On success it removes the row at position
     * and refills the list; unlike deleteMessageItem, it sends no refresh broadcast.
     */
    private void tagAlreadyRead(String sids, String msgType, final int position) {
        RequestParams params = new RequestParams();
        params.put("sids", sids);
        params.put("msgType", msgType);
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(this, url + "/Delete", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.getLogger().d(response.toString());
                messageList.remove(position);
                fillAdapter(messageList);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.getLogger().d(String.valueOf(errorResponse));
            }
        });
    }


    /**
     * View holder stored as each row's tag, so that getView looks up child views only when a row
     * is first inflated.
     */
    static class MyView {
        private ImageView itemIcon;
        private TextView itemNew;
        private TextView itemDelete;
        private TextView itemName;
        private EmojiconTextView itemContent;
        private TextView itemTime;
        private RelativeLayout frontLayout;
    }

    /**
     * Row adapter over a list shared with messageList. Most getters read one field of the entry at
     * a position and turn a null field, or a failed chain of lookups, into "".
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List<MessageEntity> data;

        public MyAdapter(Context context, List<MessageEntity> data) {
            mInflater = LayoutInflater.from(context);
            this.data = data;
        }

        public void refreshAdapter(List<MessageEntity> data) {
            this.data = data;
            this.notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Two row types: type 1 for rows with an unread count and type 0 otherwise. The menu
            // creator adds the read item only to type-1 menus.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (getNum(position).length() > 0) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids change when rows are removed or reordered.
            return position;
        }

        /**
         * Builds the preview text: the message body c, with a media label placed in front
         * according to the message type code "1" to "4". Example: type "2" with body "hi" gives
         * "[语音]hi". getMsgTypeText returns "", so it adds nothing.
         */
        public String getC(int position) {
            String content = "";
            MsgEntity entity = data.get(position).getMsg();
            if (entity.getC() == null) {
                content = "";
            } else {
                content = entity.getC();
            }
            if (entity != null) {
                if (getType(position).equals("1")) {
                    return getMsgTypeText(position) + "[图片]" + content;
                } else if (getType(position).equals("2")) {
                    return getMsgTypeText(position) + "[语音]" + content;
                } else if (getType(position).equals("3")) {
                    return getMsgTypeText(position) + "[视频]" + content;
                } else if (getType(position).equals("4")) {
                    return getMsgTypeText(position) + "[附件]" + content;
                }
                return getMsgTypeText(position) + content;
            } else {
                return "";
            }
        }

        /**
         * Homework ("002") and praise ("005") rows have their placeholders substituted. Group rows
         * are prefixed with "sender:" when a sender name is present. Every other row uses the
         * plain getC text.
         */
        public String getContent(int position) {
            String content = "";
            String name = "";
            MsgEntity entity = data.get(position).getMsg();
            if (entity != null) {
                if (getMsgType(position).equals("002")) {
                    content = getC002(position);
                } else if (getMsgType(position).equals("005")) {
                    content = getC005(position);
                } else if (getSidType(position).equals("G")) {
                    try {
                        name = entity.getUser().getName();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (StringUtils.isEmpty(name)) {
                        content = getC(position);
                    } else {
                        content = name + ":" + getC(position);
                    }
                } else {
                    content = getC(position);
                }
                return content;
            } else {
                return "";
            }
        }

        /**
         * Collects each name enclosed by a pair of ◎ markers, in order, growing the array by one
         * per match. Example: "Read ◎a1◎ and ◎b2◎" gives [a1, b2]. Empty content gives null, and
         * content with no markers gives an empty array.
         */
        private String[] getJsonObjectName002(int position) {
            String content = "";
            String[] names = null;
            content = getC(position);
            if (StringUtils.isEmpty(content)) {
                return null;
            } else {
                String regex = "◎([^◎]*)◎";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(content);
                names = new String[]{};
                while (matcher.find()) {
                    String[] tmp = new String[names.length + 1];
                    System.arraycopy(names, 0, tmp, 0, names.length);
                    tmp[tmp.length - 1] = matcher.group(1);
                    names = tmp;
                }
                LogUtil.getLogger().d(Arrays.toString(names));
            }
            return names;
        }

        /**
         * Replaces each ◎name◎ with its subject's c when that subject's t is "0", and deletes the
         * marker otherwise. Entry i of getSubjectList corresponds to names[i]. Example: names
         * [a1], with the subject for a1 having t "0" and c "Math", turns "Read ◎a1◎" into "Read
         * Math".
         */
        private String getC002(int position) {
            String content = getC(position);
            String[] names = getJsonObjectName002(position);
            List<SubjectListEntity> subjectList = getSubjectList(position, names);
            if (names != null && names.length > 0) {
                if (!ListUtils.isEmpty(subjectList)) {
                    for (int i = 0, length = names.length; i < length; i++) {
                        if (subjectList.get(i).getSubject().getT().equals("0")) {
                            content = content.replace("◎" + names[i] + "◎", subjectList.get(i).getSubject().getC());
                        } else {
                            content = content.replace("◎" + names[i] + "◎", "");
                        }
                    }
                    LogUtil.getLogger().d(content);
                }
            }
            return content;
        }

        /**
         * Like getJsonObjectName002, except that a name starts after 〼 and ends at ◎. Example:
         * "〼k◎ done" gives [k].
         */
        private String[] getJsonObjectName005(int position) {
            String content = "";
            String[] names = null;
            content = getC(position);
            if (StringUtils.isEmpty(content)) {
                return null;
            } else {
                String regex = "〼([^〼]*)◎";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(content);
                names = new String[]{};
                while (matcher.find()) {
                    String[] tmp = new String[names.length + 1];
                    System.arraycopy(names, 0, tmp, 0, names.length);
                    tmp[tmp.length - 1] = matcher.group(1);
                    names = tmp;
                }
                LogUtil.getLogger().d(Arrays.toString(names));
            }
            return names;
        }

        /**
         * Applies the same substitution as getC002 to the 〼name◎ markers.
         */
        private String getC005(int position) {
            String content = getC(position);
            String[] names = getJsonObjectName005(position);
            List<SubjectListEntity> subjectList = getSubjectList(position, names);
            if (names != null && names.length > 0) {
                if (!ListUtils.isEmpty(subjectList)) {
                    for (int i = 0, length = names.length; i < length; i++) {
                        if (subjectList.get(i).getSubject().getT().equals("0")) {
                            content = content.replace("〼" + names[i] + "◎", subjectList.get(i).getSubject().getC());
                        } else {
                            content = content.replace("〼" + names[i] + "◎", "");
                        }
                    }
                    LogUtil.getLogger().d(content);
                }
            }
            return content;
        }

        /**
         * Message type code used by getC to pick a media label; it is "" when the entry has no
         * msg.
         */
        public String getType(int position) {
            MsgEntity entity = data.get(position).getMsg();
            if (entity != null) {
                return entity.getType();
            } else {
                return "";
            }
        }

        /**
         * Display time string exactly as stored on the message; it is "" when there is no msg.
         */
        public String getTime(int position) {
            MsgEntity entity = data.get(position).getMsg();
            if (entity != null) {
                return entity.getTime();
            } else {
                return "";
            }
        }

        /**
         * Builds the avatar URL from the file server address in preferences, with one path shape
         * per session kind. Example: a "U" sid with gender "1", user id "42" and avatar "p" gives
         * url + "/fs/PlatformAvatar/ao-z1-d1/42?r=p".
         */
        public String getUrl(int position) {
            String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
            if (getSidType(position).equals("G")) {
                return url + "/fs/GroupAvatar/z1-d1/" + getGroupId(position) + "?r=" + getPhotoId(position);
            } else if (getSidType(position).equals("A")) {
                return url + "/fs/AppIcons/" + getPhotoId(position);
            } else {
                return url + "/fs/PlatformAvatar/ao-z1-d" + getSex(position) + "/" + getUserId(position) + "?r=" + getPhotoId(position);
            }
        }

        /**
         * "" when the sender is missing, because the exception is caught, or when its id is null.
         */
        public String getUserId(int position) {
            String userId = "";
            try {
                userId = data.get(position).getSuser().getId() == null ? "" : data.get(position).getSuser().getId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return userId;
        }

        /**
         * Group number used in the group avatar path; it is "" when msg or group is missing.
         */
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
         * Row title by session kind: the group name for G, the app name for A, and the sender name
         * for U. For F it is a phrase built from the sender name and the category, swapped for a
         * "sent by me" phrase when the sender id equals the stored "userid". Any failure, or an
         * unrecognized prefix, gives "".
         */
        public String getUserName(int position) {
            String localUserId = getCoreApplication().getPreferenceConfig().getString("userid", "");
            String userName = "";
            try {
                if (getSidType(position).equals("G")) {
                    userName = data.get(position).getMsg().getGroup().getName();
                    if (userName == null)
                        userName = "";
                } else if (getSidType(position).equals("A")) {
                    userName = data.get(position).getMsg().getApp().getName();
                    if (userName == null)
                        userName = "";
                } else if (getSidType(position).equals("F")) {
                    userName = data.get(position).getSuser().getName();
                    String fUserId = data.get(position).getSuser().getId();
                    if (getMsgType(position).equals("001")) {
                        // A null sender name first becomes "", but the "sent by me" text still
                        // replaces it when the ids match.
                        userName = userName == null ? "" : "来自" + userName + "的通知";
                        userName = localUserId.equals(fUserId) ? "我发送的通知" : userName;
                    } else if (getMsgType(position).equals("002")) {
                        userName = userName == null ? "" : "来自" + userName + "的作业";
                        userName = localUserId.equals(fUserId) ? "我发送的作业" : userName;
                    } else if (getMsgType(position).equals("003")) {
                        userName = userName == null ? "" : "来自" + userName + "的成绩";
                        userName = localUserId.equals(fUserId) ? "我发送的成绩" : userName;
                    } else if (getMsgType(position).equals("004")) {
                        userName = userName == null ? "" : "来自" + userName + "的评语";
                        userName = localUserId.equals(fUserId) ? "我发送的评语" : userName;
                    } else if (getMsgType(position).equals("005")) {
                        userName = userName == null ? "" : "来自" + userName + "的表扬";
                        userName = localUserId.equals(fUserId) ? "我发送的表扬" : userName;
                    } else {
                        userName = userName == null ? "" : userName;
                    }
                } else if (getSidType(position).equals("U")) {
                    userName = data.get(position).getSuser().getName();
                    if (userName == null) {
                        userName = "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                userName = "";
            }
            return userName;
        }

        /**
         * Sender gender string, inserted into the platform avatar path right after "ao-z1-d".
         */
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
         * Photo id for getUrl: the app icon id for A, the group avatar for G, and the sender
         * avatar otherwise. A failure in any of these, including one thrown inside getAppIconId,
         * is caught here and gives "".
         */
        public String getPhotoId(int position) {
            String photoId = "";
            try {
                photoId = getSidType(position).equals("A") ? getAppIconId(position) : (getSidType(position).equals("G") ? getGroupIconId(position) : (data.get(position).getSuser().getAvatar() == null ? ""
                        : data.get(position).getSuser().getAvatar()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return photoId;
        }

        public String getGroupIconId(int position) {
            String groupIconId = "";
            try {
                groupIconId = data.get(position).getMsg().getGroup().getAvatar() == null ? "" : data.get(position).getMsg().getGroup().getAvatar();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return groupIconId;
        }

        /**
         * When the icon URL contains commas, the second comma-separated piece is returned.
         * Example: "x,y" gives "y".
         */
        public String getAppIconId(int position) {
            String appIconId = data.get(position).getMsg().getApp().getUrl() == null ? "" : data.get(position).getMsg().getApp().getUrl();
            if (appIconId.contains(",")) {
                return appIconId.split(",")[1];
            }
            return appIconId;
        }

        /**
         * The unread badge text: "" for a null, empty or "0" count, and the raw count otherwise.
         * An empty result means no badge and no read menu item.
         */
        public String getNum(int position) {
            return data.get(position).getNum() != null ? (data.get(position).getNum().length() == 0 || data.get(position).getNum().equals("0") ? "" : data.get(position).getNum()) : "";
        }

        public String getSid(int position) {
            return data.get(position).getSid();
        }

        public String getMsgType(int position) {
            try {
                return data.get(position).getMsg().getMt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Always returns "", so getC adds no type prefix.
         */
        public String getMsgTypeText(int position) {
            return "";
        }

        /**
         * Raw JSON text of the message's d field, which getSubjectList parses; it is "" when d is
         * null.
         */
        public String getSubject(int position) {
            return data.get(position).getMsg().getD() == null ? "" : data.get(position).getMsg().getD();
        }

        /**
         * Parses d as a JSON array of objects and builds one SubjectListEntity per requested name,
         * filling missing keys with "" or false. Empty d gives an empty list. Any exception,
         * including from a null names array when d is non-empty, gives null.
         */
        public List<SubjectListEntity> getSubjectList(int position, String[] jsonObjectName) {
            List<SubjectListEntity> subjectList = new ArrayList<>();
            try {
                String subjectJson = getSubject(position);
                if (!"".equals(subjectJson)) {
                    org.json.JSONArray jsonArray = new org.json.JSONArray(subjectJson);
                    int size = jsonArray.length();
                    // One entry per name, in the names' order; a name no object holds gets an empty entry.
                    for (int j = 0, length = jsonObjectName.length; j < length; j++) {
                        JSONObject object = new JSONObject();
                        // Every object is checked, so when several objects hold the same key, the
                        // last one wins.
                        for (int i = 0; i < size; i++) {
                            if (!jsonArray.getJSONObject(i).isNull(jsonObjectName[j])) {
                                object = jsonArray.getJSONObject(i).getJSONObject(jsonObjectName[j]);
                            }
                        }
                        SubjectListEntity subjectListEntity = new SubjectListEntity();
                        // SubjectEntity is an inner class, so it has to be created through an
                        // existing SubjectListEntity.
                        SubjectListEntity.SubjectEntity subject = subjectListEntity.new SubjectEntity();
                        subject.setC(object.isNull("c") ? "" : object.getString("c"));
                        subject.setT(object.isNull("t") ? "" : object.getString("t"));
                        subject.setF(object.isNull("f") ? false : object.getBoolean("f"));
                        subject.setK(object.isNull("k") ? "" : object.getString("k"));
                        subject.setN(object.isNull("n") ? "" : object.getString("n"));
                        subjectListEntity.setSubject(subject);
                        subjectList.add(subjectListEntity);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // Returning null here lets callers tell a parse failure apart from an empty d,
                    // which yields an empty list.
                    return null;
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            }
            return subjectList;
        }

        /**
         * Returns c of the first subject entry, or "" when there is none; each call to
         * getSubjectList here parses d again.
         */
        public String getSubjectName(int position, String[] jsonObjectName) {
            if (!ListUtils.isEmpty(getSubjectList(position, jsonObjectName))) {
                return getSubjectList(position, jsonObjectName).get(0).getSubject().getC() == null ? "" : getSubjectList(position, jsonObjectName).get(0).getSubject().getC();
            } else {
                return "";
            }
        }

        /**
         * Reduces the sid to its kind letter. Examples: "G123" gives "G", "U7" gives "U", and "X9"
         * or a null sid gives "".
         */
        public String getSidType(int position) {
            String sidType = "";
            sidType = data.get(position).getSid() == null ? "" : data.get(position).getSid();
            return sidType.startsWith("G") ? "G" : (sidType.startsWith("U") ? "U" : (sidType.startsWith("F") ? "F" : (sidType.startsWith("A") ? "A" : "")));
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MyView holder;
            if (convertView == null) {
                holder = new MyView();
                convertView = mInflater.inflate(R.layout.fragment_home_page_message_list_item, parent, false);
                holder.itemIcon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.itemNew = (TextView) convertView.findViewById(R.id.item_new);
                holder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                holder.itemContent = (EmojiconTextView) convertView.findViewById(R.id.item_content);
                holder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
                convertView.setTag(holder);
            } else {
                holder = (MyView) convertView.getTag();
            }
            if (getMsgType(position).equals("001") || getMsgType(position).equals("002") || getMsgType(position).equals("003") || getMsgType(position).equals("004") || getMsgType(position).equals("005")) {
                holder.itemName.setTextColor(getResources().getColor(R.color.bule));
            } else {
                holder.itemName.setTextColor(Color.BLACK);
            }
            holder.itemName.setText(getUserName(position));
            holder.itemContent.setText(getContent(position));
            holder.itemTime.setText(getTime(position));
            // Loads the avatar from the URL getUrl builds into the icon view, using the round
            // display options.
            mImageLoader.displayImage(getUrl(position), holder.itemIcon, Options.roundOptions);
            if (getNum(position).length() > 0) {
                holder.itemNew.setText(getNum(position));
                holder.itemNew.setVisibility(View.VISIBLE);
            } else {
                holder.itemNew.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

}
