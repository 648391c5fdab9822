/*
 * Shows a swipeable list of message threads narrowed to one sender id and one message type, first
 * from a shared in-memory map and then from the server. onCreate reads the intent extras, seeds
 * messageList from HomePageMessageFragment.noticeMap sorted newest first, builds the views, wires
 * the handlers and renders; each onResume then replaces the list with a filtered "/Latest" fetch.
 * messageList is the one list shared by the fetch, the hub push handler in initSignal, the click
 * and swipe handlers and the inner adapter, which holds the same reference and reads every row
 * field through position-based getters. Tapping a row opens a chat or app screen chosen by the
 * first letter of its sid, and the swipe menu either deletes a thread on the server or marks it
 * read through the chat hub.
 */
package com.dortatia.ren.activity;

import android.content.Context;
import android.content.Intent;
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
import com.dortatia.ren.fragment.HomePageMessageFragment;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.LogUtil;
import com.dortatia.ren.widget.SwipeMenu;
import com.dortatia.ren.widget.SwipeMenuCreator;
import com.dortatia.ren.widget.SwipeMenuItem;
import com.dortatia.ren.widget.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.apache.http.Header;
import org.json.JSONObject;

public class MessageNoticeListActivity extends CommonActivity {
    private SwipeMenuListView listView;
    private TextView emptyInfo;
    /**
     * Message type code from the intent; process keeps only entries whose msg.mt equals it, and it
     * is half of the noticeMap key.
     */
    private String msgType;
    /**
     * Sender id from the intent; process keeps only entries whose suser id equals it, and it is
     * the other half of the noticeMap key.
     */
    private String userid;
    private String userName;
    /**
     * Rows in display order, newest first. getData and initSignal assign a new list here, so each
     * change must be followed by fillAdapter, which hands the new reference to the adapter.
     */
    private List<MessageEntity> messageList = new ArrayList<>();
    /**
     * Created on the first fillAdapter call that gets a non-empty list; the click and menu
     * handlers read row data through it.
     */
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntents has to run before initView because the title is set from userName, and
        // addListener needs the listView that initView finds.
        super.onCreate(savedInstanceState);
        getIntents();
        initView();
        addListener();
        getDataCache();
    }

    private void initView() {
        setContentView(R.layout.activity_app_msg_list);
        findTitle();
        // title is only usable after findTitle has run on the line above.
        title.setText(userName);
        listView = (SwipeMenuListView) findViewById(R.id.example_lv_list);
        emptyInfo = (TextView) findViewById(R.id.empty_info);
    }

    private void getIntents() {
        userid = getIntent().getStringExtra("userId");
        msgType = getIntent().getStringExtra("msgType");
        userName = getIntent().getStringExtra("userName");
        // The map key is the two strings joined, e.g. userid "u7" and msgType "001" give "u7001".
        messageList.addAll(HomePageMessageFragment.noticeMap.get(userid + msgType));
        // Sorts descending by comparing the time strings lexicographically, so with "10:05" and
        // "09:30" the comparator puts "10:05" first.
        Collections.sort(messageList, (lhs, rhs) -> rhs.getMsg().getTime().compareTo(lhs.getMsg().getTime()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getDataCache() {
        // Called from onCreate on the UI thread, so the render runs at once with the seeded list.
        runOnUiThread(() -> fillAdapter(messageList));
    }

    /**
     * Registers a receive handler on the shared hub connection. The handler runs on the
     * connection's callback thread, so the list is merged there and only the rendering is posted
     * to the UI thread.
     */
    public void initSignal() {
        HubConnectionFactory hcf = HubConnectionFactory.getInstance();
        hcf.getHubConnection().received(json -> {
            try {
                LogUtil.getLogger().d(json.toString());
                // toString on a JSON string element keeps its quotes, so they are stripped before
                // comparing, e.g. "\"sr_Receive\"" becomes sr_Receive.
                String method = json.getAsJsonObject().get("M").toString().replace("\"", "");
                // The "A" argument array is kept as raw JSON text so fastjson can parse it into
                // MessageEntity objects.
                String result = json.getAsJsonObject().get("A").toString();
                if (method.equals("sr_Receive")) {
                    List<MessageEntity> newMessage = JSONArray.parseArray(result, MessageEntity.class);
                    // Filtering happens before the broadcast, so listeners only get entries for
                    // this sender and type, which may be an empty list.
                    newMessage = process(newMessage);
                    Intent intent = new Intent("get_new_notice_message");
                    intent.putExtra("newMessage", (Serializable) newMessage);
                    sendBroadcast(intent);

                    // Only the first entry of the batch is matched against existing threads. If
                    // the filtered batch is empty, get(0) throws after the broadcast has gone out,
                    // and the catch below leaves the list as it was.
                    if (!ListUtils.isEmpty(messageList)) {
                        boolean isNew = true;
                        int i = 0, size = messageList.size();
                        while (i < size) {
                            if (messageList.get(i).getSid().equals(newMessage.get(0).getSid())) {
                                // The existing thread object is updated in place and then moved to
                                // index 0, so the newest activity sits on top.
                                messageList.get(i).setSid(newMessage.get(0).getSid());
                                // Bumps the unread count, e.g. "3" becomes "4"; a null, empty or
                                // non-numeric count becomes "1".
                                messageList.get(i).setNum(getNewNum(messageList.get(i).getNum()));
                                messageList.get(i).setMsg(newMessage.get(0).getMsg());
                                messageList.get(i).setSuser(newMessage.get(0).getSuser());
                                MessageEntity entity = messageList.get(i);
                                messageList.remove(i);
                                messageList.add(0, entity);
                                isNew = false;
                                break;
                            }
                            i++;
                        }
                        // When no thread has that sid, the existing rows are appended after the
                        // new batch, and the combined list goes through process again.
                        if (isNew) {
                            newMessage.addAll(messageList);
                            messageList = process(newMessage);
                        }
                    } else {
                        // With no rows yet, the filtered batch becomes the whole list.
                        messageList = newMessage;
                    }
                    runOnUiThread(() -> fillAdapter(messageList));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Builds a new list in input order that keeps only entries with a non-null suser whose id
     * equals userid and whose msg.mt equals msgType. The empty branches drop the other entries.
     */
    public List<MessageEntity> process(List<MessageEntity> messageList) {
        List<MessageEntity> messageListTmp = new ArrayList<>();
        for (int i = 0; i < messageList.size(); i++) {
            MessageEntity entity = messageList.get(i);
            if (entity.getSuser() == null) {
                ;
            } else if (!userid.equals(entity.getSuser().getId())) {
                ;
            } else if (!msgType.equals(entity.getMsg().getMt())) {
                ;
            } else {
                messageListTmp.add(entity);
            }
        }
        return messageListTmp;
    }

    /**
     * Returns the count plus one as text, e.g. "9" gives "10". Null, empty or unparsable input
     * such as "abc" gives "1".
     */
    public String getNewNum(String num) {
        String s;
        if (num != null) {
            if (num.length() > 0) {
                try {
                    s = String.valueOf(Integer.parseInt(num) + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    s = "1";
                }
            } else {
                s = "1";
            }
        } else {
            s = "1";
        }
        return s;
    }

    /**
     * Parses the count text. Null, empty or unparsable input gives 0, e.g. "x" gives 0.
     */
    public int getNum(String num) {
        int i = 0;
        if (num != null) {
            if (num.length() > 0) {
                try {
                    i = Integer.parseInt(num);
                } catch (Exception e) {
                    e.printStackTrace();
                    i = 0;
                }
            }
        }
        return i;
    }

    /**
     * Sums the parsed counts of all rows, e.g. counts "2", null and "5" give 7. A null or empty
     * list gives 0.
     */
    public int getAllNum(List<MessageEntity> messageList) {
        int count = 0;
        if (!ListUtils.isEmpty(messageList)) {
            int j = 0;
            for (int size = messageList.size(); j < size; j++) {
                count += getNum(messageList.get(j).getNum());
            }
        }
        return count;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from the server each time the screen comes to the front, replacing whatever
        // the map or hub pushes supplied.
        getData();
    }

    /**
     * Builds the adapter and installs the swipe menu creator on the first non-empty list, and
     * after that only swaps the data. An empty list hides the list view and shows emptyInfo but
     * leaves the adapter as it was.
     */
    private void fillAdapter(List<MessageEntity> list) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(MessageNoticeListActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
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
                // View type 1 is what getItemViewType returns for rows with a visible unread
                // count. Only those rows get the second item, which is why menu index 1 means
                // "read".
                if (menu.getViewType() == 1) {
                    SwipeMenuItem readItem = new SwipeMenuItem(MessageNoticeListActivity.this);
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
        if (!ListUtils.isEmpty(list)) {
            if (myAdapter != null) {
                myAdapter.refreshAdapter(list);
            } else {
                myAdapter = new MyAdapter(MessageNoticeListActivity.this, list);
                listView.setAdapter(myAdapter);
                // The creator is installed only together with a new adapter, so the creators built
                // on later calls go unused.
                listView.setMenuCreator(creator);
            }
            listView.setVisibility(View.VISIBLE);
            emptyInfo.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyInfo.setVisibility(View.VISIBLE);
        }
    }

    private void addListener() {
        back.setOnClickListener((view) -> finish());
        listView.setOnItemClickListener((adapterView, view, position, id) -> {
            // The sid prefix picks the destination: U, F, G and S open the chat list, A opens the
            // app message list, and any other prefix opens nothing.
            String sidType = myAdapter.getSidType(position);
            if (sidType.equals("U") || sidType.equals("F") || sidType.equals("G") || sidType.equals("S")) {
                Intent intent = new Intent(MessageNoticeListActivity.this, MessageListActivity.class);
                intent.putExtra("sid", myAdapter.getSid(position));
                intent.putExtra("msgType", myAdapter.getMsgType(position));
                intent.putExtra("userId", myAdapter.getUserId(position));
                intent.putExtra("userName", myAdapter.getUserName(position));
                // isGroup is true only for sids that start with "G".
                intent.putExtra("isGroup", sidType.equals("G") ? true : false);
                startActivity(intent);
            } else if (sidType.equals("A")) {
                Intent intent = new Intent(MessageNoticeListActivity.this, MessageAppListActivity.class);
                intent.putExtra("sid", myAdapter.getSid(position));
                intent.putExtra("msgType", myAdapter.getMsgType(position));
                intent.putExtra("userId", myAdapter.getUserId(position));
                intent.putExtra("userName", myAdapter.getUserName(position));
                startActivity(intent);
            }
            // Once the row is opened, a visible unread count is reset to "0" locally. Because
            // getNum returns "" for "0", a row that is already read skips the re-render.
            if (myAdapter.getNum(position).length() > 0) {
                messageList.get(position).setNum("0");
                fillAdapter(messageList);
            }
        });
        listView.setOnMenuItemClickListener((position, menu, index) -> {
            // index is the tapped menu item's position: 0 is delete, and 1 is the read item that
            // only unread rows have.
            switch (index) {
                // delete
                case 0:
                    deleteMessageItem(myAdapter.getSid(position), myAdapter.getMsgType(position), position);
                    break;
                case 1:
                    HubConnectionFactory hcf = HubConnectionFactory.getInstance();
                    final HubProxy chub = hcf.getChatHub();
                    // Calls the hub's "SetReaded" method with the sid and type, then clears the
                    // count locally without waiting for any reply.
                    chub.invoke("SetReaded", myAdapter.getSid(position), myAdapter.getMsgType(position));
                    messageList.get(position).setNum("0");
                    fillAdapter(messageList);
                    break;
            }
            // Returning false lets the list view handle the menu close after the tap.
            return false;
        });
    }

    private void getData() {
        // An unset server address leaves the request path as just "/Latest".
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        RequestParams params = new RequestParams();
        // offset and count are both sent as "0".
        params.put("offset", "0");
        params.put("count", "0");
        MyHttpClient.get(this, url + "/Latest", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    refreshToken(statusCode);
                    LogUtil.getLogger().d(response.toString());
                    // The org.json response is converted to text so fastjson can bind it to
                    // MessageEntity, and the result is then narrowed by process.
                    messageList = JSONArray.parseArray(response.toString(), MessageEntity.class);
                    messageList = process(messageList);
                    // getData runs from onResume on the main thread, and the async handler
                    // delivers callbacks on the thread that created it, so fillAdapter is called
                    // directly here.
                    fillAdapter(messageList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable
                    throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * position is captured when the menu is tapped. On success that index is removed from
     * messageList, the list is re-rendered, and a "refresh_message" broadcast tells other screens
     * to reload.
     */
    private void deleteMessageItem(String sid, String msgType, final int position) {
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        params.put("msgType", msgType);
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(this, url + "/Delete", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.getLogger().d(response.toString());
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
     * Holds the same list reference that it is given. Each getter derives one display value for a
     * row and falls back to "" when that row lacks the data.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<MessageEntity> data;

        public MyAdapter(Context context, List<MessageEntity> data) {
            this.mInflater = LayoutInflater.from(context);
            this.data = data;
        }

        public void refreshAdapter(List<MessageEntity> data) {
            this.data = data;
            // Swaps in the new list reference and asks the list view to rebind the visible rows.
            notifyDataSetChanged();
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
            return position;
        }

        /**
         * Builds the preview text: message types "1" to "4" put a media tag in front of the c
         * text, and a null c counts as "". For example, type "2" with an empty c yields only the
         * voice tag.
         */
        public String getC(int position) {
            String content;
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
                } else {
                    return getMsgTypeText(position) + content;
                }
            } else {
                return "";
            }


        }

        /**
         * Types "002" and "005" go through placeholder substitution. In group threads the sender
         * name and a colon come first, e.g. name "A" and text "hi" give "A:hi". A missing or empty
         * name leaves just the preview.
         */
        public String getContent(int position) {
            String content;
            MsgEntity entity = data.get(position).getMsg();
            if (entity != null) {
                if (getMsgType(position).equals("002")) {
                    content = getC002(position);
                } else if (getMsgType(position).equals("005")) {
                    content = getC005(position);
                } else if (getSidType(position).equals("G")) {
                    String name;
                    try {
                        name = entity.getUser().getName();
                    } catch (Exception e) {
                        e.printStackTrace();
                        name = "";
                    }
                    if (StringUtils.isEmpty(name)) {
                        content = getC(position);
                    } else {
                        content = name + ":" + getC(position);
                    }
                } else {
                    content = getC(position);
                }
            } else {
                content = "";
            }
            return content;
        }

        /**
         * Collects the text between pairs of ◎ markers, in order, growing the array by one copy
         * per match. For example, "x◎k1◎y◎k2◎" gives [k1, k2]. Empty content returns null rather
         * than an empty array.
         */
        private String[] getJsonObjectName002(int position) {
            String[] names = null;
            String content = getC(position);
            if (StringUtils.isEmpty(content)) {
                return names;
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
                return names;
            }
        }

        /**
         * Replaces each ◎name◎ with its subject's c when the subject's t is "0", and removes it
         * otherwise. Index i lines up with names[i] because getSubjectList builds one entry per
         * name. With no subjects, the markers stay in the text.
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
         * Same scan as the ◎ version, but each key opens with 〼 and closes with ◎, e.g. "a〼k1◎b"
         * gives [k1].
         */
        private String[] getJsonObjectName005(int position) {
            String[] names = null;
            String content = getC(position);
            if (StringUtils.isEmpty(content)) {
                return names;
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
                return names;
            }
        }

        /**
         * Same substitution as getC002 using the 〼name◎ form, e.g. 〼k1◎ becomes k1's c when its t
         * is "0".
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
         * Media type code of the row's msg, or "" when there is no msg.
         */
        public String getType(int position) {
            MsgEntity entity = data.get(position).getMsg();
            if (entity != null) {
                return entity.getType();
            } else {
                return "";
            }
        }

        public String getTime(int position) {
            MsgEntity entity = data.get(position).getMsg();
            if (entity != null) {
                return entity.getTime();
            } else {
                return "";
            }
        }

        /**
         * Avatar URL chosen by sid type. For a user with gender "1", id "u7" and avatar "p9" it
         * gives the address + "/fs/PlatformAvatar/ao-z1-d1/u7?r=p9". Groups use the group number
         * with the avatar as r, and apps use the icon id as the last path segment.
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

        public String getUserId(int position) {
            String userId;
            try {
                // A null suser throws here and the catch turns it into "".
                userId = data.get(position).getSuser().getId() == null ? "" : data.get(position).getSuser().getId();
            } catch (Exception e) {
                e.printStackTrace();
                userId = "";
            }
            return userId;
        }

        public String getGroupId(int position) {
            String groupId;
            try {
                groupId = data.get(position).getMsg().getGroup().getNo() == null ? "" : data.get(position).getMsg().getGroup().getNo();
            } catch (Exception e) {
                e.printStackTrace();
                groupId = "";
            }
            return groupId;
        }

        /**
         * Row title chosen by sid type. For "F", the sender's name is wrapped in a phrase for
         * message types 001 to 005, and when the sender id matches the stored local "userid" it
         * becomes the matching first-person phrase. Any exception from a missing group, app or
         * user yields "".
         */
        public String getUserName(int position) {
            String name;
            String localUserId = getCoreApplication().getPreferenceConfig().getString("userid", "");
            try {
                if (getSidType(position).equals("G")) {
                    String groupName = data.get(position).getMsg().getGroup().getName();
                    name = groupName == null ? "" : groupName;
                } else if (getSidType(position).equals("S")) {
                    name = data.get(position).getMsg().getGroup().getName();
                } else if (getSidType(position).equals("A")) {
                    String appName = data.get(position).getMsg().getApp().getName();
                    name = appName == null ? "" : appName;
                } else if (getSidType(position).equals("F")) {
                    name = data.get(position).getSuser().getName();
                    String fUserId = data.get(position).getSuser().getId();
                    if (getMsgType(position).equals("001")) {
                        // A null name yields "" unless the local-user check below replaces it.
                        name = name == null ? "" : "来自" + name + "的通知";
                        if (localUserId.equals(fUserId)) {
                            name = "我发送的通知";
                        }
                    } else if (getMsgType(position).equals("002")) {
                        name = name == null ? "" : "来自" + name + "的作业";
                        if (localUserId.equals(fUserId)) {
                            name = "我发送的作业";
                        }
                    } else if (getMsgType(position).equals("003")) {
                        name = name == null ? "" : "来自" + name + "的成绩";
                        if (localUserId.equals(fUserId)) {
                            name = "我发送的成绩";
                        }
                    } else if (getMsgType(position).equals("004")) {
                        name = name == null ? "" : "来自" + name + "的评语";
                        if (localUserId.equals(fUserId)) {
                            name = "我发送的评语";
                        }
                    } else if (getMsgType(position).equals("005")) {
                        name = name == null ? "" : "来自" + name + "的表扬";
                        if (localUserId.equals(fUserId)) {
                            name = "我发送的表扬";
                        }
                    } else {
                        name = name == null ? "" : name;
                    }
                } else if (getSidType(position).equals("U")) {
                    String userName = data.get(position).getSuser().getName();
                    name = userName == null ? "" : userName;
                } else {
                    name = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                name = "";
            }
            return name;
        }

        public String getSex(int position) {
            String sex;
            try {
                sex = data.get(position).getSuser().getGender() == null ? "" : data.get(position).getSuser().getGender();
            } catch (Exception e) {
                e.printStackTrace();
                sex = "";
            }
            return sex;
        }

        /**
         * Apps take the icon id from the app url, groups take the group avatar, and everyone else
         * takes the sender's avatar. Any exception gives "".
         */
        public String getPhotoId(int position) {
            String photoId;
            try {
                if (getSidType(position).equals("A")) {
                    photoId = getAppIconId(position);
                } else if (getSidType(position).equals("G")) {
                    photoId = getGroupIconId(position);
                } else {
                    photoId = data.get(position).getSuser().getAvatar() == null ? "" : data.get(position).getSuser().getAvatar();
                }
            } catch (Exception e) {
                e.printStackTrace();
                photoId = "";
            }
            return photoId;
        }

        public String getGroupIconId(int position) {
            String groupIconId;
            try {
                groupIconId = data.get(position).getMsg().getGroup().getAvatar() == null ? "" : data.get(position).getMsg().getGroup().getAvatar();
            } catch (Exception e) {
                e.printStackTrace();
                groupIconId = "";
            }
            return groupIconId;
        }

        public String getAppIconId(int position) {
            String appIconId;
            if (data.get(position).getMsg().getApp().getUrl() == null) {
                appIconId = "";
            } else {
                appIconId = data.get(position).getMsg().getApp().getUrl();
            }
            // When the url holds commas, the second comma-separated part is used, e.g. "a,b,c"
            // gives "b".
            return appIconId.contains(",") ? appIconId.split(",")[1] : appIconId;
        }

        /**
         * Badge text: the stored count, or "" for null, empty or "0". For example, "0" gives ""
         * and "3" gives "3". This drives the badge, the view type and the reset on click.
         */
        public String getNum(int position) {
            return data.get(position).getNum() != null ?
                    (data.get(position).getNum().length() != 0 && !data.get(position).getNum().equals("0") ? data.get(position).getNum() : "") : "";
        }

        public String getSid(int position) {
            return data.get(position).getSid();
        }

        public String getMsgType(int position) {
            String mt;
            try {
                // A null msg throws here and the catch turns it into "".
                mt = data.get(position).getMsg().getMt();
            } catch (Exception e) {
                e.printStackTrace();
                mt = "";
            }
            return mt;
        }

        public String getMsgTypeText(int position) {

            return "";
        }

        /**
         * Raw JSON array text from msg.d, which getSubjectList parses; null becomes "".
         */
        public String getSubject(int position) {
            return data.get(position).getMsg().getD() == null ? "" : data.get(position).getMsg().getD();
        }

        /**
         * Returns an empty list when msg.d is empty, and null when parsing fails or when d is
         * non-empty but the names array is null. For each name, every array object is scanned, so
         * a later object holding the same key overwrites an earlier one.
         */
        public List<SubjectListEntity> getSubjectList(int position, String[] jsonObjectName) {
            try {
                List<SubjectListEntity> subjectList = new ArrayList<>();
                String subjectJson = getSubject(position);
                if (!"".equals(subjectJson)) {
                    org.json.JSONArray jsonArray = new org.json.JSONArray(subjectJson);
                    JSONObject object;
                    // One entry per name, in the names' order; a name no object holds gets an empty entry.
                    for (int j = 0, length = jsonObjectName.length; j < length; j++) {
                        object = new JSONObject();
                        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                            if (!jsonArray.getJSONObject(i).isNull(jsonObjectName[j])) {
                                object = jsonArray.getJSONObject(i).getJSONObject(jsonObjectName[j]);
                            }
                        }
                        SubjectListEntity subjectListEntity = new SubjectListEntity();
                        SubjectListEntity.SubjectEntity subject = subjectListEntity.new SubjectEntity();
                        // isNull is true both for a missing key and for a JSON null, so an empty
                        // placeholder object gives "" for the text fields and false for f.
                        subject.setC(object.isNull("c") ? "" : object.getString("c"));
                        subject.setT(object.isNull("t") ? "" : object.getString("t"));
                        subject.setF(object.isNull("f") ? false : object.getBoolean("f"));
                        subject.setK(object.isNull("k") ? "" : object.getString("k"));
                        subject.setN(object.isNull("n") ? "" : object.getString("n"));
                        subjectListEntity.setSubject(subject);
                        subjectList.add(subjectListEntity);
                    }
                }
                return subjectList;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Returns the first subject's c, or "". Each getSubjectList call here parses msg.d again.
         */
        public String getSubjectName(int position, String[] jsonObjectName) {
            return ListUtils.isEmpty(getSubjectList(position, jsonObjectName)) ? "" :
                    getSubjectList(position, jsonObjectName).get(0).getSubject().getC() == null ?
                            "" : getSubjectList(position, jsonObjectName).get(0).getSubject().getC();
        }

        public String getSidType(int position) {
            String sid;
            if (data.get(position).getSid() == null) {
                sid = "";
            } else {
                sid = data.get(position).getSid();
            }
            // Only the first character is checked, e.g. "G123" gives "G". A null sid or an unknown
            // prefix gives "".
            return sid.startsWith("G") ? "G"
                    : (sid.startsWith("U") ? "U"
                    : (sid.startsWith("F") ? "F"
                    : (sid.startsWith("A") ? "A"
                    : (sid.startsWith("S") ? "S"
                    : ""))));
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled rows carry their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            MyView holder;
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
            // Rows of message types 001 to 005 get the bule colour resource for the name, and all
            // others get black. The colour is reset every time because rows are recycled.
            if (getMsgType(position).equals("001") ||
                    getMsgType(position).equals("002") ||
                    getMsgType(position).equals("003") ||
                    getMsgType(position).equals("004") ||
                    getMsgType(position).equals("005")) {
                holder.itemName.setTextColor(getResources().getColor(R.color.bule));
            } else {
                holder.itemName.setTextColor(Color.BLACK);
            }
            holder.itemName.setText(getUserName(position));
            holder.itemContent.setText(getContent(position));
            holder.itemTime.setText(getTime(position));
            // mImageLoader comes from the base activity and loads the avatar with round display
            // options.
            mImageLoader.displayImage(getUrl(position), holder.itemIcon, Options.roundOptions);
            // The badge is shown only for a non-empty count other than "0", and it is explicitly
            // hidden otherwise so a recycled row does not keep an old badge.
            if (getNum(position).length() > 0) {
                holder.itemNew.setText(getNum(position));
                holder.itemNew.setVisibility(View.VISIBLE);
            } else {
                holder.itemNew.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the swipe list build one menu layout per type; type 1 marks
            // unread rows, which get the extra read item.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = 0;
            if (getNum(position).length() > 0) {
                viewType = 1;
            }
            return viewType;
        }
    }

    /**
     * View holder that keeps a row's child views after the first lookup, so getView can rebind
     * them without searching the layout again.
     */
    static class MyView {
        private ImageView itemIcon;
        private TextView itemNew, itemName, itemTime, itemDelete;
        private EmojiconTextView itemContent;
        private RelativeLayout frontLayout;
    }
}
