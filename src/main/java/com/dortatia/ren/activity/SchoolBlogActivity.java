/*
 * Shows one school's blog posts in a pull-to-refresh list, loaded from the message server one page
 * at a time. The request, the two refresh tasks and the success and failure handlers all share the
 * offset and datasList fields. When offset is zero, the success handler treats the response as a
 * first page: it clears the list and attaches a new adapter. Otherwise it appends to the list and
 * notifies the existing adapter. Each row is drawn according to its mtype: text only, text with an
 * image grid, or a file attachment that opens in an outside viewer.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basecore.widget.CustomToast;
import com.dortatia.ren.widget.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.CircleEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.widget.MyGridView;
import com.dortatia.ren.widget.PhotoWallAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Needs a Bundle under "datas" in the starting intent, carrying at least orgname and orgId;
 * onCreate dereferences it directly.
 */
public class SchoolBlogActivity extends CommonActivity {

    private ImageButton back;
    private TextView title;
    private TextView go;
    private PullToRefreshListView circle_list;
    /**
     * Empty-state view, shown only when the first page comes back with no posts.
     */
    LinearLayout circle_null;
    HorizontalListView circle_cat_list;
    /**
     * The adapter holds this same list, not a copy, so any clear or append here shows after
     * notifyDataSetChanged.
     */
    private List<CircleEntity> datasList = new ArrayList<CircleEntity>();
    /**
     * Start index sent with the next request. Pull-down resets it to 0, pull-up adds 20, and a
     * failure with offset above 0 takes 20 back off.
     */
    private int offset = 0;
    private int count = 20;
    private String name;
    private String orgname;
    private String picId;
    private String gender;
    String uid;
    String orgId;

    /**
     * Stays null until the first successful load that has posts, which is why the empty-page
     * branch checks it before notifying.
     */
    ListViewAdapter adapter=null;

    /**
     * Replaced each time an image row is bound, so it only ever refers to the adapter of the last
     * image row drawn.
     */
    PhotoWallAdapter adapterForPic=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_school_blog);

        userId = getCoreApplication().getPreferenceConfig()
                .getString("userid", "");

        title = (TextView) findViewById(R.id.title);
        go = (TextView) findViewById(R.id.go);
        back = (ImageButton) findViewById(R.id.new_back);
        // Later lines call methods on this bundle directly, so it must be present.
        Bundle bundle = getIntent().getBundleExtra("datas");
        name = bundle.getString("name");
        orgname=bundle.getString("orgname");
        title.setText(orgname+"主页");
        picId = bundle.getString("imgId");
        gender = bundle.getString("gender");
        uid=bundle.getString("uid");
        orgId=bundle.getString("orgId");
        circle_list = (PullToRefreshListView) findViewById(R.id.circle_list);
        // BOTH turns on pull-down refresh and pull-up load-more; initDatas switches it to DISABLED
        // when the first page is empty.
        circle_list.setMode(PullToRefreshBase.Mode.BOTH);
        circle_null = (LinearLayout) findViewById(R.id.circle_null);
        circle_cat_list = (HorizontalListView) findViewById(R.id.circle_cat_list);

        // offset is still 0 at this point, so this request loads the first page and builds the
        // adapter.
        initDatas();
        addListener();
    }

    private void addListener(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // OnRefreshListener2 gives a separate callback for each pull direction, so each direction
        // can start its own task.
        circle_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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

    String userId;
    /**
     * Fires an asynchronous GET and returns straight away. Its result only appears in the
     * callbacks, which update the views, datasList and offset.
     */
    private void initDatas() {

        String url=getCoreApplication().getPreferenceConfig() .getString(
                "server_message_address", "");
        // The request carries the local offset and count, so each call returns one page of 20.
        MyHttpClient.get(getCoreApplication(),url+"/Blog/school?schoolCode="+orgId+"&start="+offset+"&count="+count, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Runs before any parsing, so the pull indicator stops on every success path,
                // including the early return for an empty page.
                circle_list.onRefreshComplete();
                String dtStr = new String(responseBody);
                // Line breaks are stripped from the body before it is parsed as JSON.
                dtStr = dtStr.replaceAll("\n", "");
                dtStr = dtStr.replaceAll("\r", "");

                JSONObject schoolblog=JSON.parseObject(dtStr);

                JSONArray bloginfo=schoolblog.getJSONArray("BlogInfos");

                List<CircleEntity> tempList=null;

                // A response without a BlogInfos array gives a null page, which a first load
                // treats the same as an empty one.
                if(bloginfo==null)
                {
                    tempList=null;
                }else
                {
                    // Converts the array back to text and parses it again into CircleEntity
                    // objects.
                    tempList= JSON.parseArray(schoolblog.getJSONArray("BlogInfos").toJSONString(),CircleEntity.class);
                }


                // Clearing here lets a pull-down replace the list rather than add to it.
                if (0 == offset) {
                    datasList.clear();
                    if (tempList == null || tempList.size() <= 0) {
                        // After an empty first page both pull gestures are switched off and the
                        // empty view is shown. The adapter is notified so that cleared rows
                        // disappear.
                        circle_list.setMode(PullToRefreshBase.Mode.DISABLED);
                        circle_null.setVisibility(View.VISIBLE);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }else{
                        circle_null.setVisibility(View.GONE);
                    }
                }
                // Adds the page in the order the server sent it; for example, a second page with
                // offset 20 adds items 21 to 40 after the first 20.
                for (int i = 0; i < tempList.size(); i++) {
                    datasList.add(tempList.get(i));
                }
                // A first page gets a new adapter over the same list; later pages only notify the
                // adapter built earlier.
                if (0 == offset) {
                    initListView();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                circle_list.onRefreshComplete();
                // A failed next page is asked for again on the next pull-up.
                if (offset > 0) {
                    // For example, a failed pull-up from 20 to 40 sets offset back to 20, so the
                    // next pull-up asks for start=40 again.
                    offset = offset - 20;
                }
                CustomToast.showToast(getCoreApplication(), "数据获取失败");
            }
        });

    }

    /**
     * Called for every first page, so each refresh puts a new adapter on the list.
     */
    private void initListView() {
        adapter = new ListViewAdapter(datasList);
        circle_list.setAdapter(adapter);
    }


    /**
     * Builds an avatar URL from the file server address, with gender placed into the path; for
     * example, gender "1", user "u" and tpid "p" give base + "/fs/PlatformAvatar/ao-z2-d1/u?r=p".
     */
    public String getUrl(String gender, String userid, String tpid) {
        String url = getCoreApplication().getPreferenceConfig().getString(
                "server_file_address", "");
        return url + "/fs/PlatformAvatar/ao-z2-d" + gender + "/" + userid + "?r="
                + tpid;
    }



    /**
     * 博客列表适配器，重写getView方法
     */
    public class ListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        List<CircleEntity> datas;

        /**
         * Keeps the caller's list by reference, which is how appends in initDatas reach the rows.
         */
        public ListViewAdapter(List<CircleEntity> mlistInfo) {
            mInflater = LayoutInflater.from(SchoolBlogActivity.this.getBaseContext());
            datas = mlistInfo;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            MyViewForCircle holder;
            // View-holder pattern: views are looked up once, when a row is first inflated, and
            // recycled rows get their holder back from the tag.
            if (null == convertView) {
                holder = new MyViewForCircle();
                convertView = mInflater.inflate(R.layout.circle_list_iteam_school,
                        parent, false);
                holder.fb_rq = (TextView) convertView.findViewById(R.id.fb_rq);
                holder.circle_fb_bt_view = (LinearLayout) convertView
                        .findViewById(R.id.circle_fb_bt_view);
                holder.fb_bt = (TextView) convertView.findViewById(R.id.fb_bt);
                holder.fb_nr = (TextView) convertView.findViewById(R.id.fb_nr);
                holder.circle_fb_tp_view = (LinearLayout) convertView
                        .findViewById(R.id.circle_fb_tp_view);
                holder.fb_tp = (MyGridView) convertView.findViewById(R.id.fb_tp);
                holder.circle_fj_view = (RelativeLayout) convertView.findViewById(R.id.circle_fj_view);
                holder.circle_fj_title = (TextView) convertView
                        .findViewById(R.id.circle_fj_title);
                holder.circle_fj_info = (TextView) convertView
                        .findViewById(R.id.circle_fj_info);
                convertView.setTag(holder);
            } else {
                holder = (MyViewForCircle) convertView.getTag();
            }

            holder.fb_rq.setText(datas.get(position).getUt());

            // Every branch sets visibility explicitly, so a recycled row does not keep the title
            // state of the post it showed before.
            if(datas.get(position).getT()==null||"".equals(datas.get(position).getT())
                    )
            {
                holder.circle_fb_bt_view.setVisibility(View.GONE);
            }else
            {
                holder.circle_fb_bt_view.setVisibility(View.VISIBLE);
                holder.fb_bt.setText(datas.get(position).getT());
            }

            if(datas.get(position).getC()==null||"".equals(datas.get(position).getC()))
            {
                holder.fb_nr.setVisibility(View.GONE);
            }else
            {
                holder.fb_nr.setVisibility(View.VISIBLE);
                // Content is treated as HTML and rendered as styled text.
                holder.fb_nr.setText(Html.fromHtml(datas.get(position).getC()));
            }

            /**
             * 获取文件类型
             */
            int mtype = datas.get(position).getMtype();
            // Type 1 hides both the image and the attachment sections; types 2 and 6 each show one
            // section and hide the other.
            if (1 == mtype) {// 发帖
                holder.circle_fb_tp_view.setVisibility(View.GONE);
                holder.circle_fj_view.setVisibility(View.GONE);
            } else if (2 == mtype) {// 发帖+图片
                holder.circle_fj_view.setVisibility(View.GONE);
                holder.circle_fb_tp_view.setVisibility(View.VISIBLE);
                // Media holds comma-separated image ids; for example, "a,b" gives two URLs ending
                // in "/fs/RTAlbums/z1/a" and "/fs/RTAlbums/z1/b".
                String []picId=datas.get(position).getMedia().split(",");
                final List<String> picUrl=new ArrayList<>();
                String url = getCoreApplication().getPreferenceConfig().getString(
                        "server_file_address", "");
                for(int i=0;i<picId.length;i++)
                {
                    picUrl.add(url+"/fs/RTAlbums/z1/"+picId[i]);
                }
                adapterForPic=new PhotoWallAdapter(getBaseContext(),0,picUrl,holder.fb_tp);
                holder.fb_tp.setAdapter(adapterForPic);


                // Here position is the index of the tapped image and hides the row position; it
                // tells the photo viewer which image to open first.
                holder.fb_tp.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Intent intent = new Intent(SchoolBlogActivity.this, PhotoShowActivity.class);
                        List<String> tempList=new ArrayList<>();
                        for(int i=0;i<picUrl.size();i++)
                        {
                            // Drops "/z1" from each URL before passing it on, for example
                            // ".../RTAlbums/z1/a" becomes ".../RTAlbums/a".
                            tempList.add(picUrl.get(i).replaceAll("/z1",""));
                        }
                        // The cast works because ArrayList implements Serializable.
                        intent.putExtra("imageList", (Serializable) tempList);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                });
            } else if(6==mtype){
                holder.circle_fj_view.setVisibility(View.VISIBLE);
                holder.circle_fb_tp_view.setVisibility(View.GONE);
                // For type 6, media is a JSON array and only its first object is read, using the
                // keys "t" for the name, "s" for the size and "id" for the download id.
                final List<JSONObject> media=JSON.parseArray(datas.get(position).getMedia(),JSONObject.class);
                holder.circle_fj_title.setText(media.get(0).getString("t"));
                // The format is the name from its last dot on, e.g. "plan.docx" gives ".docx"; a
                // name with no dot shows no format.
                holder.circle_fj_info.setText("更新时间："+datas.get(position).getUt()+" "+"大小："+media.get(0).getInteger("s")+"  格式："+media.get(0).getString("t").substring(media.get(0).getString("t").lastIndexOf(".") < 0 ? media.get(0).getString("t").length() : media.get(0).getString("t").lastIndexOf("."),media.get(0).getString("t").length()));
                holder.circle_fj_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = getCoreApplication().getPreferenceConfig()
                                .getString("server_file_address", "");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // ACTION_VIEW on the file URL lets the system pick an app to open the
                        // attachment.
                        Uri content_url = Uri.parse(url + "/fs/rtfiles/"+media.get(0).get("id"));
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });

            }


            // Set again on every bind, so a recycled row always opens the post it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getCoreApplication(),
                            BlogDetailActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("blogId",datas.get(position).getId());
                    bundle.putString("name",datas.get(position).getT());
                    intent.putExtra("datas",bundle);
                    // Opens the post detail with its id and title, using request code 9.
                    startActivityForResult(intent, 9);
                }
            });

            return convertView;
        }

    }

    /**
     * 刷新
     */
    private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Waits two seconds on a background thread and ignores any interruption. The real work
         * happens in onPostExecute on the UI thread.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // With offset back at 0, the success handler clears the list and rebuilds the adapter
            // instead of appending.
            offset = 0;
            count = 20;
            initDatas();
        }
    }

    /**
     * 加载更多
     */
    private class FooterRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // Moves to the next page of 20.
            offset = offset + 20;
            // Reuses the same request as a first load; because offset is now above 0, the response
            // is appended.
            initDatas();


        }

    }


    /**
     * Static holder that keeps a row's child views, stored as the row's tag.
     */
    public static class MyViewForCircle {
        /**
         * 发帖日期
         */
        private TextView fb_rq;
        /**
         * 发帖标签
         */
        private TextView fb_bq;
        /**
         * 帖子标题
         */
        private LinearLayout circle_fb_bt_view;

        private TextView fb_bt;
        /**
         * 帖子内容
         */
        private TextView fb_nr;
        /**
         * 帖子图片
         */
        private LinearLayout circle_fb_tp_view;
        private MyGridView fb_tp;
        /**
         * 帖子附件
         */
        private RelativeLayout circle_fj_view;
        /**
         * 附件名称
         */
        private TextView circle_fj_title;
        /**
         * 附件信息
         */
        private TextView circle_fj_info;


    }

}
