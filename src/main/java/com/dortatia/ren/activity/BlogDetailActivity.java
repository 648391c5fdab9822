/*
 * Shows one blog post with its pictures or attached file, tags, like count and comments. onCreate
 * reads the post id and the poster's uid from the "datas" bundle and binds the views. initData
 * then fetches /Blog/Detail, parses it into _circle, and initListView fills the screen. Sending or
 * deleting a comment calls the server, then refreshes the comments and broadcasts "init_circle". A
 * touch on the comment list stores its raw screen position in xy, and a long-click that follows
 * uses that position to place the delete popup. The like button switches between the Praise and
 * DelPraise requests based on _circle's pid.
 */
package com.dortatia.ren.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basecore.util.bitmap.Options;
import com.basecore.widget.CustomToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.CircleEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.LogUtil;
import com.dortatia.ren.widget.MyGridView;
import com.dortatia.ren.widget.PhotoWallAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class BlogDetailActivity extends CommonActivity {
    private ImageButton back;
    private TextView title;
    private LinearLayout circle_fb_tp_view;
    private MyGridView fb_tp;
    private RelativeLayout circle_fj_view;
    private TextView circle_fj_title;
    private TextView circle_fj_info;
    private TextView fb_bq;
    private ImageView circle_z_pic;
    private TextView circle_z_view;
    private LinearLayout circle_z_button_view;
    private TextView fb_name;
    private TextView fb_rq;
    private LinearLayout circle_fb_bt_view;
    private TextView fb_bt;
    private TextView fb_nr;
    private ImageView circle_tx_view;
    private LinearLayout circle_comm_list_view;
    private ListView circle_comm_view;
    private EditText circle_comm_text;
    private Button circle_send_comm;
    /**
     * The parsed post. It stays null until the first detail request succeeds, and every listener
     * set in initListView reads it.
     */
    CircleEntity _circle;
    ListViewAdapterForComm adapterComm;
    PhotoWallAdapter adapterForPic;
    private int blogId;
    private RelativeLayout blog_dial_all;
    private LinearLayout circle_op_all;
    private String plName;
    private View contentView;
    private LinearLayout copy_layout;
    PopupWindow popupWindow;
    TextView art_text;
    /**
     * This is the same list object as _circle.getComm() and the adapter's datas, so removing an
     * entry here and notifying the adapter drops that row from the screen.
     */
    private List<CircleEntity.Comm> datasList_comm;
    /**
     * Raw screen x and y of the latest touch on the comment list. onTouch writes them and
     * makePopupWindow reads them.
     */
    private int[] xy = new int[2];
    /**
     * The poster's uid. It is compared with userId to decide whether the current user may delete
     * any comment on this post.
     */
    int blogUid = 0;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must pass a "datas" bundle. The poster's uid is read under the exact key
        // "bolgUid", so the sender has to use that same key.
        Bundle b = getIntent().getBundleExtra("datas");
        blogId = b.getInt("blogId");
        plName = b.getString("name");
        blogUid = b.getInt("bolgUid");
        // Defaults to "0" when no user id is stored. Integer.valueOf parses it later, so it must
        // stay numeric.
        userId = getCoreApplication().getPreferenceConfig().getString("userid", "0");

        setContentView(R.layout.activity_blog_dial);
        back = (ImageButton) findViewById(R.id.new_back);
        title = (TextView) findViewById(R.id.title);
        title.setText("日志详情");
        circle_fb_tp_view = (LinearLayout) findViewById(R.id.circle_fb_tp_view);
        circle_fj_view = (RelativeLayout) findViewById(R.id.circle_fj_view);
        fb_tp = (MyGridView) findViewById(R.id.fb_tp);
        circle_fj_title = (TextView) findViewById(R.id.circle_fj_title);
        circle_fj_info = (TextView) findViewById(R.id.circle_fj_info);
        fb_bq = (TextView) findViewById(R.id.fb_bq);
        circle_z_pic = (ImageView) findViewById(R.id.circle_z_pic);
        circle_z_view = (TextView) findViewById(R.id.circle_z_view);
        circle_z_button_view = (LinearLayout) findViewById(R.id.circle_z_button_view);
        fb_name = (TextView) findViewById(R.id.fb_name);
        fb_rq = (TextView) findViewById(R.id.fb_rq);
        circle_fb_bt_view = (LinearLayout) findViewById(R.id.circle_fb_bt_view);
        fb_bt = (TextView) findViewById(R.id.fb_bt);
        fb_nr = (TextView) findViewById(R.id.fb_nr);
        circle_tx_view = (ImageView) findViewById(R.id.circle_tx_view);
        circle_comm_list_view = (LinearLayout) findViewById(R.id.circle_comm_list_view);
        circle_comm_view = (ListView) findViewById(R.id.circle_comm_view);
        circle_comm_text = (EditText) findViewById(R.id.circle_comm_text);
        circle_send_comm = (Button) findViewById(R.id.circle_send_comm);
        blog_dial_all = (RelativeLayout) findViewById(R.id.blog_dial_all_2);
        circle_op_all = (LinearLayout) findViewById(R.id.circle_op_all);
        // initData only starts an asynchronous request. The listeners and the popup content are
        // set up before any response arrives, and _circle is filled in later.
        initData();
        addListener();
        initPopuView();

    }

    /**
     * Inflates the popup content once. Every PopupWindow built by makePopupWindow reuses this same
     * contentView, and its label is changed to "delete".
     */
    private void initPopuView() {
        contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_message_list_popu, null);
        copy_layout = (LinearLayout) contentView.findViewById(R.id.copy_layout);
        art_text = (TextView) contentView.findViewById(R.id.art_text);
        art_text.setText("删除");
    }

    private void addListener() {
        circle_comm_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only when the trimmed text is non-empty. For example,
                // "  " disables it and " hi" enables it.
                if (s != null && s.toString().trim().length() > 0) {
                    circle_send_comm.setBackgroundResource(R.drawable.message_send_button_bg);
                    circle_send_comm.setTextColor(getResources().getColor(R.color.message_send_abled_color));
                    circle_send_comm.setEnabled(true);
                } else {
                    circle_send_comm.setBackgroundResource(R.drawable.message_input_normal);
                    circle_send_comm.setTextColor(getResources().getColor(R.color.black_alpha));
                    circle_send_comm.setEnabled(false);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.putExtra("result", "ok");
                // Returns result code 9 with result=ok to the caller.
                setResult(9, in);
                finish();
            }
        });

        circle_send_comm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = circle_comm_text.getText().toString();
                // An empty string sends nothing and gives no feedback.
                if (text == null || "".equals(text)) {
                } else {
                    RequestParams params = new RequestParams();
                    params.put("id", blogId);
                    params.put("content", text);
                    String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                    // Sends the comment as a GET with id and content params. On success it clears
                    // the input, re-fetches the whole post through initData so the new comment
                    // appears, and broadcasts "init_circle".
                    MyHttpClient.get(getCoreApplication(), url + "/Blog/SendComment", params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            hideProgress();
                            circle_comm_text.setText("");
                            initData();
                            Intent intent = new Intent("init_circle");
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            hideProgress();
                            CustomToast.showToast(getCoreApplication(), "评论失败请稍后重试！");
                        }
                    });
                }
            }
        });
        circle_comm_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only the post owner or the comment's author gets the popup, and other users'
                // long-clicks do nothing. The method returns false, so the long-click is not
                // consumed.
                if (blogUid == Integer.valueOf(userId) || datasList_comm.get(position).getCuser().getId() == Integer.valueOf(userId)) {
                    popupWindow = makePopupWindow(getApplicationContext(), view);
                    // The click listener on the shared copy_layout is replaced on every
                    // long-click, so it always deletes the comment at the position most recently
                    // long-clicked.
                    copy_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                            // The comment id comes from the list entry at the captured position,
                            // and the post id is sent alongside it.
                            MyHttpClient.get(getCoreApplication(), url + "/Blog/DelComment?id=" + blogId + "&cid=" + datasList_comm.get(position).getCid(), new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    CustomToast.showToast(getCoreApplication(), "评论删除成功");
                                    // Removes the row locally instead of re-fetching. The position
                                    // was captured when the popup opened, so it must still point
                                    // at the same comment.
                                    datasList_comm.remove(position);
                                    adapterComm.notifyDataSetChanged();
                                    Intent intent = new Intent("init_circle");
                                    sendBroadcast(intent);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    CustomToast.showToast(getCoreApplication(), "评论删除失败");
                                }
                            });
                            // Dismisses the popup right after the request starts, without waiting
                            // for the result.
                            popupWindow.dismiss();
                        }
                    });
                }
                return false;
            }
        });

        circle_comm_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the raw coordinates for the popup. Returning false lets the list keep
                // handling scrolling and item clicks.
                xy[0] = (int) event.getRawX();
                xy[1] = (int) event.getRawY();
                return false;
            }
        });
    }


    private void initData() {
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(getCoreApplication(), url + "/Blog/Detail?id=" + blogId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                blog_dial_all.setVisibility(View.VISIBLE);
                circle_op_all.setVisibility(View.VISIBLE);
                // Strips CR and LF from the response before fastjson parses it into CircleEntity.
                String dtStr = new String(responseBody).replaceAll("\n", "").replaceAll("\r", "");
                _circle = JSON.parseObject(dtStr, CircleEntity.class);
                // Runs after every successful fetch, including the refresh after sending a
                // comment, so all views and listeners are bound again.
                initListView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure both content containers are hidden, leaving only the error toast.
                Log.e("调用日志详情失败", responseBody != null ? new String(responseBody) : "");
                circle_op_all.setVisibility(View.GONE);
                blog_dial_all.setVisibility(View.GONE);
                CustomToast.showToast(getCoreApplication(), "获取日志详情失败！");
            }
        });
    }

    /**
     * setBackground needs API 16, which is the reason for the TargetApi annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initListView() {
        mImageLoader.displayImage(getUrl(_circle.getUser().getGender(), _circle.getUser().getId(), _circle.getUser().getAvatar()), circle_tx_view, Options.roundOptions);
        // The title row is hidden when the title is null or empty. Otherwise the title is shown.
        if (_circle.getT() != null && !"".equals(_circle.getT())) {
            fb_bt.setText(_circle.getT());
        } else {
            circle_fb_bt_view.setVisibility(View.GONE);
        }
        if (_circle.getC() != null && !"".equals(_circle.getC())) {
            // The body is HTML and goes through Html.fromHtml.
            fb_nr.setText(Html.fromHtml(_circle.getC()));
        } else {
            fb_nr.setVisibility(View.GONE);
        }
        fb_name.setText(_circle.getUser().getName());
        fb_rq.setText(_circle.getUt());
        // media type: 1 text only, 2 pictures, 6 attached file
        final int mtype = _circle.getMtype();
        if (1 == mtype) {
            circle_fb_tp_view.setVisibility(View.GONE);
            circle_fj_view.setVisibility(View.GONE);
        } else if (2 == mtype) {
            circle_fj_view.setVisibility(View.GONE);
            circle_fb_tp_view.setVisibility(View.VISIBLE);

            // For picture posts, media is a comma-separated id list. For example, "a,b" yields
            // server+"/fs/RTAlbums/z1/a" and server+"/fs/RTAlbums/z1/b".
            String[] picId = _circle.getMedia().split(",");
            List<String> picUrl = new ArrayList<>();
            String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
            for (int i = 0; i < picId.length; i++) {
                picUrl.add(url + "/fs/RTAlbums/z1/" + picId[i]);
            }
            adapterForPic = new PhotoWallAdapter(getBaseContext(), 0, picUrl, fb_tp);
            fb_tp.setAdapter(adapterForPic);
            fb_tp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(BlogDetailActivity.this, PhotoShowActivity.class);
                    List<String> _tempList = new ArrayList<>();
                    for (int i = 0; i < picUrl.size(); i++) {
                        // Removing "/z1" gives the viewer a different path, for example
                        // .../fs/RTAlbums/z1/a becomes .../fs/RTAlbums/a. replaceAll removes every
                        // "/z1" in the whole URL.
                        _tempList.add(picUrl.get(i).replaceAll("/z1", ""));
                    }
                    intent.putExtra("imageList", (Serializable) _tempList);
                    // The viewer list holds every picture of the grid, so the grid position is the
                    // tapped one.
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        } else if (6 == mtype) {
            circle_fj_view.setVisibility(View.VISIBLE);
            circle_fb_tp_view.setVisibility(View.GONE);

            // For file posts, media is a JSON array and only its first element is used. That
            // element's "t" serves as both the title and the source of the format, "s" is the
            // size, and "id" builds the download URL.
            final List<JSONObject> media = JSON.parseArray(_circle.getMedia(), JSONObject.class);
            circle_fj_title.setText(media.get(0).getString("t"));
            try {
                // The format is the suffix starting at the last dot, for example "report.pdf"
                // gives ".pdf". With no dot, lastIndexOf returns -1 and substring throws, so the
                // catch shows only the update time.
                circle_fj_info.setText("更新时间：" + _circle.getUt() + " 大小：" + media.get(0).getInteger("s") + "  格式：" + media.get(0).getString("t").substring(media.get(0).getString("t").lastIndexOf("."), media.get(0).getString("t").length()));
            } catch (Exception e) {
                circle_fj_info.setText("更新时间：" + _circle.getUt());
            }
            circle_fj_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // ACTION_VIEW with the file URL lets another app on the device open or
                    // download the file.
                    Uri content_url = Uri.parse(url + "/fs/rtfiles/" + media.get(0).get("id"));
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });

        }
        // Tags are joined as "#a #b " with a trailing space. An empty or null tag list leaves the
        // label blank.
        String tags = "";
        if (_circle.getTags() != null && _circle.getTags().size() > 0) {
            for (int i = 0; i < _circle.getTags().size(); i++) {
                tags += "#" + _circle.getTags().get(i) + " ";
            }
        }
        fb_bq.setText(tags);
        // A non-zero pid means the current user has already liked the post, and the foo drawable
        // marks that liked state.
        if (_circle.getPid() == 0) {
        } else {
            circle_z_pic.setBackground(getResources().getDrawable(R.drawable.foo));
        }
        circle_z_view.setText(" " + _circle.getPc() + " 人觉得很赞");
        // The comment section is made visible and given an adapter only when there is at least one
        // comment. Each reload creates a new adapter over the fresh list.
        datasList_comm = _circle.getComm();
        if (datasList_comm != null && datasList_comm.size() > 0) {
            circle_comm_list_view.setVisibility(View.VISIBLE);
            adapterComm = new ListViewAdapterForComm(datasList_comm);
            circle_comm_view.setAdapter(adapterComm);
        }

        circle_z_button_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When pid is 0 the post is not yet liked, so the icon switches to liked before
                // the Praise request is sent. On success, pid becomes 1 and the count goes up by
                // one.
                if (_circle.getPid() == 0) {
                    circle_z_pic.setBackground(getResources().getDrawable(R.drawable.foo));
                    String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                    MyHttpClient.get(getCoreApplication(), url + "/Blog/Praise?id=" + blogId, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            _circle.setPid(1);
                            _circle.setPc(_circle.getPc() + 1);
                            circle_z_view.setText(" " + _circle.getPc() + " 人觉得很赞");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            hideProgress();
                        }
                    });
                } else {
                    // When the post is already liked, the icon switches back right away and
                    // DelPraise is sent with the current pid. On success, pid resets to 0 and the
                    // count goes down by one.
                    circle_z_pic.setBackground(getResources().getDrawable(R.drawable.fop));
                    String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                    // JsonHttpResponseHandler calls this onSuccess overload only when the response
                    // parses as a JSON object.
                    MyHttpClient.get(getCoreApplication(), url + "/Blog/DelPraise?id=" + blogId + "&pid=" + _circle.getPid(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            LogUtil.getLogger().d(response.toString());
                            _circle.setPid(0);
                            _circle.setPc(_circle.getPc() - 1);
                            circle_z_view.setText(" " + _circle.getPc() + " 人觉得很赞");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                            Log.i("test", String.valueOf(statusCode));
                        }
                    });
                }
            }
        });

    }


    /**
     * Builds the avatar URL from the gender, user id and tpid. For example, gender 1, user 42 and
     * tpid "x" give server+"/fs/PlatformAvatar/ao-z2-d1/42?r=x".
     */
    public String getUrl(int gender, int userid, String tpid) {
        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
        url = url + "/fs/PlatformAvatar/ao-z2-d" + gender + "/" + userid + "?r=" + tpid;
        return url;
    }

    /**
     * Places the popup 60px left of and 130px above the last touch point, so a touch at (300,800)
     * shows it at (240,670). The transparent background together with outside-touchable lets a tap
     * outside close it.
     */
    private PopupWindow makePopupWindow(Context cx, View locationView) {
        PopupWindow window = new PopupWindow(cx);
        window.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        window.setContentView(contentView);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        window.showAtLocation(locationView, Gravity.NO_GRAVITY, xy[0] - 60, xy[1] - 130);
        return window;
    }

    /**
     * Caches the two text views of a comment row, so a recycled row skips findViewById.
     */
    public static class MyViewForComm {
        private TextView circle_comm_name;
        private TextView circle_comm_nr;
    }

    /**
     * Reads comments by position from the list it was given. That list is shared with
     * datasList_comm, so outside removals show up after notifyDataSetChanged.
     */
    public class ListViewAdapterForComm extends BaseAdapter {

        private LayoutInflater mInflater = null;
        List<CircleEntity.Comm> datas;

        public ListViewAdapterForComm(List<CircleEntity.Comm> mlistInfo) {
            datas = mlistInfo;
            mInflater = LayoutInflater.from(getBaseContext());
        }

        /**
         * Swaps in a new list and redraws the rows.
         */
        public void refreshAdapter(List<CircleEntity.Comm> msgList) {
            datas = msgList;
            notifyDataSetChanged();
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
            // The item id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewForComm holder;

            // A new row is inflated and given a holder only when there is no recycled view to
            // reuse.
            if (convertView == null) {
                holder = new MyViewForComm();
                convertView = mInflater.inflate(R.layout.circle_list_comm_iteam, parent, false);

                holder.circle_comm_name = (TextView) convertView.findViewById(R.id.circle_comm_name);
                holder.circle_comm_nr = (TextView) convertView.findViewById(R.id.circle_comm_nr);
                convertView.setTag(holder);
            } else {
                holder = (MyViewForComm) convertView.getTag();
            }
            String textName = datas.get(position).getCuser().getName() + ": ";
            holder.circle_comm_name.setText(textName);
            // pad the comment text so it starts after the commenter's name
            String zwf = "";
            for (int i = 0; i < textName.length(); i++) {
                char _char = textName.charAt(i);
                // Each lowercase ASCII letter or full-width colon adds one &nbsp;, and any other
                // character adds three. For example, "Li: " gives 3+1+3+3 = 10 &nbsp;, because
                // 'L', ':' and the space are not in the set.
                if ("abcdefghijklmnopqrstuvwxyz：".indexOf(_char) != -1) {
                    zwf += "&nbsp;";
                } else {
                    zwf += "&nbsp;&nbsp;&nbsp;";
                }
            }

            // The name-length padding and the comment text are passed through Html.fromHtml
            // together, so the &nbsp; entities become spaces and any markup in the comment is
            // interpreted.
            holder.circle_comm_nr.setText(Html.fromHtml("<font>" + zwf + datas.get(position).getC() + "</font>"));
            return convertView;
        }


    }
}
