/*
 * Shows a list of messages fetched from a server for one sid and message type, with pull-down to
 * reload it and pull-up to add more rows. onCreate reads the intent extras, starts the first
 * request, then binds views and listeners. getMessageList sends the request, and on success either
 * replaces or extends msgsList and passes it to the adapter through fillAdapter. Each pull
 * direction runs an AsyncTask that waits two seconds before calling getMessageList. The offset for
 * the next page is read from the adapter's row count, so the adapter's list and msgsList must stay
 * the same list.
 */
package com.dortatia.ren.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.basecore.util.core.ListUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.MessageListEntity;
import com.dortatia.ren.entity.MsgEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MessageAppListActivity  extends CommonActivity{

    private String sid = "";
    private String msgType = "";
    private String userId = "";
    private String userName = "";
    /**
     * Increases by one for each non-empty response and goes back to 0 on pull-down; requests never
     * read it.
     */
    private int currentPage = 0;
    private PullToRefreshListView listView;
    private MyAdapter myAdapter;
    private List<MsgEntity> msgsList = new ArrayList<>();
    /**
     * Holds the page just received while msgsList is joined onto its front, then becomes the new
     * msgsList.
     */
    private List<MsgEntity> msgsListMore = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_app_list);
        // A missing extra becomes an empty string, except msgType, which falls back to "000".
        sid = getIntent().getStringExtra("sid") == null ? "" : getIntent().getStringExtra("sid");
        msgType = getIntent().getStringExtra("msgType") == null ? "000" : getIntent().getStringExtra("msgType");
        userId = getIntent().getStringExtra("userId") == null ? "" : getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName") == null ? "" : getIntent().getStringExtra("userName");

        LogUtil.getLogger().d("sid---->" + sid);
        LogUtil.getLogger().d("msgType---->" + msgType);
        LogUtil.getLogger().d("userId---->" + userId);
        LogUtil.getLogger().d("userName---->" + userName);
        // The response handler uses listView, which assignViews sets later in this same call. This
        // works because the response callback runs on the main thread only after onCreate returns.
        getMessageList(false);
        assignViews();
        addListener();
    }

    private void assignViews() {

        // title and back are not declared in this class and come from the base activity; title is
        // filled here and back is wired in addListener.
        findTitle();
        listView = (PullToRefreshListView) findViewById(R.id.main_pull_refresh_view);
        title.setText(userName);

    }

    /**
     * The first non-empty result creates the adapter and attaches it to the list. Later results
     * only swap the adapter's list reference and notify it, so scroll position and recycled rows
     * are kept.
     */
    private void fillAdapter(List<MsgEntity> msgsList) {
        if (myAdapter != null) {
            myAdapter.refreshAdapter(msgsList);
        } else {
            myAdapter = new MyAdapter(this, msgsList);
            listView.setAdapter(myAdapter);
        }
    }

    private void addListener() {
        back.setOnClickListener((v) -> finish());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new HeaderRefreshTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new FooterRefreshTask().execute();
            }
        });


    }


    /**
     * isMore selects append (pull-up) or replace (first load or pull-down); the same flag picks
     * the offset and the success branch.
     */
    private void getMessageList(final boolean isMore) {
        // Only fresh loads show the progress dialog; a pull-up already shows the list's own
        // loading footer.
        if (!isMore)
            showProgress();
        RequestParams params = new RequestParams();
        params.put("sid", sid);
        params.put("msgType", msgType);
        // The offset is the number of rows the adapter already holds, not currentPage. A fresh
        // load (the first one, or a pull-down refresh) starts at 0.
        params.put("offset", myAdapter == null || !isMore ? 0 : myAdapter.getCount());
        // Page size is fixed at 20 and sent as a string.
        params.put("count", "20");
        // The base address comes from preferences with an empty default; in that case the request
        // goes to "/Chat/List" alone.
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(this, url + "/Chat/List", params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hideProgress();
                // The refresh indicator is cleared before parsing, so a parse error below still
                // ends the pull gesture.
                listView.onRefreshComplete();
                refreshToken(statusCode);
                try {
                    LogUtil.getLogger().d(response.toString());
                    MessageListEntity entity = JSONArray.parseObject(response.toString(), MessageListEntity.class);
                    if (isMore) {
                        // An empty page leaves msgsList as it was. For example, with 20 rows shown
                        // and 15 returned, msgsListMore ends with 35 rows, the first 20 being the
                        // old ones, and the next offset sent is 35.
                        if (!ListUtils.isEmpty(entity.getMsgs())) {
                            currentPage += 1;
                            msgsListMore = entity.getMsgs();
                            // Older messages from the server go after the rows already shown. The
                            // combined list replaces msgsList, so the adapter receives a new list
                            // reference.
                            msgsListMore.addAll(0, msgsList);
                            msgsList = msgsListMore;
                        }

                        // The adapter is refilled even when the page was empty, which only calls
                        // notifyDataSetChanged on the unchanged list.
                        if (!ListUtils.isEmpty(msgsList))
                            fillAdapter(msgsList);
                    } else {
                        // A fresh load that returns no messages keeps the previously shown list
                        // instead of clearing it.
                        if (!ListUtils.isEmpty(entity.getMsgs())) {
                            currentPage += 1;
                            msgsList = entity.getMsgs();
                        }
                        if (!ListUtils.isEmpty(msgsList))
                            fillAdapter(msgsList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listView.onRefreshComplete();
                hideProgress();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listView.onRefreshComplete();
                hideProgress();
            }
        });


    }

    /**
     * Runs the two-second wait on a background thread. onPostExecute then runs on the main thread,
     * where the request and its UI callbacks can start.
     */
    private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Ignore
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // currentPage is set back to 0 before a fresh load.
            currentPage = 0;
            getMessageList(false);
        }
    }

    /**
     * Same delay as the header task, but it appends by calling getMessageList(true).
     */
    private class FooterRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Ignore
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            getMessageList(true);

        }
    }


    /**
     * Row view holder stored in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class MyView {
        private TextView itemContent;
        private TextView itemTime;
        private TextView itemAttachment;
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        /**
         * This is the adapter's own reference. refreshAdapter replaces it, and getCount on it
         * supplies the next request's offset.
         */
        private List<MsgEntity> msgsList;

        public MyAdapter(Context context, List<MsgEntity> listItem) {
            this.mInflater = LayoutInflater.from(context);
            this.msgsList = listItem;
        }

        public void refreshAdapter(List<MsgEntity> msgsList) {
            this.msgsList = msgsList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return msgsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each getter turns a null field into "", so getView can call length() without a null
         * check.
         */
        public String getContent(int position) {
            return msgsList.get(position).getC() == null ? "" : msgsList.get(position).getC();
        }

        public String getTitle(int position) {
            return msgsList.get(position).getT() == null ? "" : msgsList.get(position).getT();
        }

        public String getMedia(int position) {
            return msgsList.get(position).getMedia() == null ? "" : msgsList.get(position).getMedia();
        }

        public String getTime(int position) {
            return msgsList.get(position).getTime() == null ? "" : msgsList.get(position).getTime();
        }




        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyView holder;
            if (convertView == null) {
                holder = new MyView();
                convertView = mInflater.inflate(R.layout.activity_message_app_list_item, parent, false);

                holder.itemContent = ((TextView) convertView.findViewById(R.id.item_content));
                holder.itemTime = ((TextView) convertView.findViewById(R.id.item_time));
                holder.itemAttachment = ((TextView) convertView.findViewById(R.id.item_attachment));

                // The holder is kept on the view, so a recycled convertView reuses the same three
                // TextViews.
                convertView.setTag(holder);
            } else {
                holder = (MyView) convertView.getTag();
            }

            holder.itemTime.setText(getTime(position));
            // Shows the title and content joined by one space when either is non-empty. For
            // example, an empty title and content "hi" display " hi". When both are empty the row
            // hides the text view.
            if (getContent(position).length() > 0 || getTitle(position).length() > 0) {
                holder.itemContent.setText(getTitle(position) + " " + getContent(position));
                holder.itemContent.setVisibility(View.VISIBLE);
            } else
                holder.itemContent.setVisibility(View.GONE);


            // Rows with no media hide the attachment view, so its click listener cannot fire for
            // them.
            if (getMedia(position).length() > 0) {
                holder.itemAttachment.setText(getMedia(position));
                holder.itemAttachment.setVisibility(View.VISIBLE);
            } else
                holder.itemAttachment.setVisibility(View.GONE);

            // A new listener is set on every bind. This replaces the one left on a recycled view,
            // so a click opens the media string of the row now shown. The string is parsed as a
            // URI and handed to ACTION_VIEW.
            holder.itemAttachment.setOnClickListener((v) -> {
                Intent intent= new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(getMedia(position));
                intent.setData(content_url);
                startActivity(intent);
            });

            return convertView;
        }


    }
}
