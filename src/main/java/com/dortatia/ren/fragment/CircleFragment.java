/*
 * Shows a pull-to-refresh feed of posts, fetched 20 at a time from the message server. Each row
 * has an author, an optional title, an HTML body, a picture grid or attachment link, tags, a like
 * toggle and an inline comment list. onCreateView finds the views, requests the user's details and
 * the first page, adds listeners, and registers a receiver that reloads from offset 0. The shared
 * field start is the paging offset: pull-up adds 20, while pull-down, the broadcast and a return
 * from the detail screen reset it to 0. A row's comment button records its target in shared
 * fields, and the send button's callback inserts the new comment into that row.
 */
package com.dortatia.ren.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.basecore.util.bitmap.Options;
import com.basecore.widget.CustomToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.BlogDetailActivity;
import com.dortatia.ren.activity.OwnerPageActivity;
import com.dortatia.ren.activity.PhotoShowActivity;
import com.dortatia.ren.activity.PhotoWallActivity;
import com.dortatia.ren.activity.SchoolBlogActivity;
import com.dortatia.ren.activity.TaoliuliangActivity;
import com.dortatia.ren.entity.CircleEntity;
import com.dortatia.ren.entity.UserInfoEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.LogUtil;
import com.dortatia.ren.utils.Utility;
import com.dortatia.ren.widget.MyGridView;
import com.dortatia.ren.widget.PhotoWallAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Rows are addressed by their index in datasList_c. The row adapter, the like and comment
 * callbacks and initDatas all read and change that list by position.
 */
public class CircleFragment extends CommonFragment {
    private PullToRefreshListView circle_list;
    /**
     * Posts in display order. initDatas clears this list on a first-page load and appends on later
     * pages. The row adapter is built on this same list object.
     */
    private List<CircleEntity> datasList_c = new ArrayList<CircleEntity>();
    /**
     * Set on each getView call to the bound post's comment list, just before the inner list is
     * bound.
     */
    private List<CircleEntity.Comm> datasList_comm;
    /**
     * Replaced by each getView call for a picture post, so it refers to the grid adapter of the
     * latest picture row bound.
     */
    PhotoWallAdapter adapterForPic;
    /**
     * Offset sent as the start query parameter of /Blog/List. It moves in steps of 20, and 0
     * selects the replace-the-list branch in initDatas.
     */
    private int start = 0;
    ListViewAdapter adapter;
    LinearLayout cricle_top_item;
    LinearLayout circle_zy_button;
    ImageView circle_tx_view;
    LinearLayout message_list_input_layout;
    Button message_send;
    private EditText circle_comm_text;
    TextView top_name,top_s;
    LinearLayout circle_null,circle_xc_button;
    /**
     * Indexed by row position. getView pads this list with nulls up to the row being bound, and
     * the send callback reads it at commPosition to find the comment adapter to refresh.
     */
    List<ListViewAdapterForComm> adapterComms = new ArrayList<ListViewAdapterForComm>();
    /**
     * Indexed like adapterComms. It holds each row's inner comment ListView so its height can be
     * recomputed after a comment is added locally.
     */
    List<ListView> comm_lists = new ArrayList<ListView>();
    private InputMethodManager imm;
    /**
     * Written by a row's comment button and read by the send button's callback: the row index and
     * the post id that the next comment goes to.
     */
    private int commPosition,commCircleId;
    /**
     * Together with the gender, name and rname below, these values become the author of the
     * locally inserted comment after a successful send.
     */
    private String commAvatar;
    private int commGender;
    private String commName;
    private String commRname;
    /**
     * User details parsed by initUserinfo. This is null until that request succeeds, which the
     * header click handlers check before using it.
     */
    private UserInfoEntity entity;
    /**
     * userId is read from preferences in onCreateView. orgId is filled from the org code in the
     * user details and passed to the school page.
     */
    String userId,orgId;
    ImageView taoliuliang;
    /**
     * View holder for one feed row, stored as the row view's tag so that a recycled view skips the
     * findViewById calls. The top-block fields are looked up as well, although getView hides that
     * block.
     */
    public static class MyViewForCircle{
        private ListView circle_comm_view;
        private LinearLayout circle_comm_list_view;
        private LinearLayout circle_z_button_view,circle_fb_bt_view,circle_nr_view,circle_fb_tp_view,
        circle_button_view;
        private LinearLayout cricle_top_item,circle_zy_button,circle_xc_button;
        private RelativeLayout circle_title_view,circle_fj_view;
        private ImageButton circle_z_pic,circle_comm_botton;
        private ImageView circle_tx_view_circle,circle_fj_pic;
        private  MyGridView fb_tp;
        private TextView circle_fj_title;
        private TextView circle_fj_info;
        private TextView fb_name,fb_rq,fb_bt,fb_nr,fb_bq,circle_z_view;
        @SuppressWarnings("unused")
        private ImageView circle_tx_view;
        @SuppressWarnings("unused")
        private TextView top_name,top_s;
    }

    /**
     * View holder for one row of a post's inner comment list, stored as that row's tag.
     */
    public static class MyViewForComm{
        private TextView circle_comm_name,circle_comm_rq,circle_comm_nr;
        private ImageView circle_comm_pic;
    }
    /**
     * Binds posts to feed rows and sets each row's click handlers. The handlers capture the
     * bind-time position and read the post again by that index when clicked.
     */
    public class ListViewAdapter extends BaseAdapter{
        private LayoutInflater mInflater = null;
        List<CircleEntity> datas;
        public ListViewAdapter(List<CircleEntity> datasList){
            mInflater = LayoutInflater.from(getCoreApplication());
            datas = datasList;
        }
        /**
         * Swaps in the given list and redraws. initDatas passes datasList_c, the same object the
         * adapter already holds, so the call's effect is notifyDataSetChanged.
         */
        public void refreshAdapter(List<CircleEntity> msgList) {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewForCircle holder;
            // A final copy of the holder, so the click and HTTP callbacks created below can reach
            // this row's views.
            final MyViewForCircle boundHolder ;
            if (convertView == null) {
                holder = new MyViewForCircle();
                convertView = mInflater.inflate(R.layout.circle_list_iteam,parent, false);
                holder.cricle_top_item = (LinearLayout) convertView
                        .findViewById(R.id.cricle_top_item);
                holder.circle_tx_view = (ImageView) convertView
                        .findViewById(R.id.circle_tx_top_view);
                holder.top_name = (TextView) convertView.findViewById(R.id.top_name);
                holder.top_s = (TextView) convertView.findViewById(R.id.top_s);
                holder.circle_zy_button = (LinearLayout) convertView
                        .findViewById(R.id.circle_zy_button);
                holder.circle_xc_button = (LinearLayout) convertView
                        .findViewById(R.id.circle_xc_button);

                holder.circle_title_view = (RelativeLayout) convertView
                        .findViewById(R.id.circle_title_view);
                holder.circle_button_view = (LinearLayout) convertView
                        .findViewById(R.id.circle_button_view);
                holder.circle_tx_view_circle = (ImageView) convertView
                        .findViewById(R.id.circle_tx_view);
                holder.fb_name = (TextView) convertView.findViewById(R.id.fb_name);
                holder.fb_rq = (TextView) convertView.findViewById(R.id.fb_rq);
                holder.circle_fb_bt_view = (LinearLayout) convertView
                        .findViewById(R.id.circle_fb_bt_view);
                holder.fb_bt = (TextView) convertView.findViewById(R.id.fb_bt);
                holder.circle_nr_view = (LinearLayout) convertView
                        .findViewById(R.id.circle_nr_view);
                holder.fb_nr = (TextView) convertView.findViewById(R.id.fb_nr);
                holder.circle_fb_tp_view = (LinearLayout) convertView
                        .findViewById(R.id.circle_fb_tp_view);
                holder.fb_tp = (MyGridView) convertView.findViewById(R.id.fb_tp);

                holder.circle_fj_view = (RelativeLayout) convertView.findViewById(R.id.circle_fj_view);
                holder.circle_fj_title = (TextView) convertView.findViewById(R.id.circle_fj_title);
                holder.circle_fj_pic=(ImageView) convertView.findViewById(R.id.circle_fj_pic);
                holder.circle_fj_info = (TextView) convertView.findViewById(R.id.circle_fj_info);

                holder.fb_bq = (TextView) convertView.findViewById(R.id.fb_bq);
                holder.circle_z_pic = (ImageButton) convertView.findViewById(R.id.circle_z_pic);
                holder.circle_z_view = (TextView) convertView.findViewById(R.id.circle_z_view);
                holder.circle_comm_list_view = (LinearLayout) convertView
                        .findViewById(R.id.circle_comm_list_view);
                holder.circle_comm_view = (ListView) convertView
                        .findViewById(R.id.circle_comm_view);
                holder.circle_z_button_view = (LinearLayout) convertView
                        .findViewById(R.id.circle_z_button_view);
                holder.circle_comm_botton = (ImageButton) convertView
                        .findViewById(R.id.circle_comm_botton);
                boundHolder = holder;
                convertView.setTag(holder);
            } else {
                boundHolder = holder = (MyViewForCircle) convertView.getTag();
            }
            if (position >= 0) {
                holder.circle_button_view.setVisibility(View.VISIBLE);
                // The per-row top block is hidden. The user's own header is taken from the
                // fragment's root view in onCreateView instead.
                holder.cricle_top_item.setVisibility(View.GONE);
                // The avatar URL comes from getUrl using the author's gender, id and avatar value,
                // and is drawn with round options.
                mImageLoader.displayImage(getUrl(datas.get(position).getUser().getGender(),datas.get(position).getUser().getId(),datas.get(position).getUser().getAvatar()), holder.circle_tx_view_circle, Options.roundOptions);
                holder.fb_name.setText(datas.get(position).getUser().getName());
                holder.fb_rq.setText(datas.get(position).getUt());

                // The title row is shown only for a non-null, non-empty value. The else branch
                // hides it so a recycled view does not keep the previous post's title.
                if(datas.get(position).getT() != null && !"".equals(datas.get(position).getT())){
                    holder.circle_fb_bt_view.setVisibility(View.VISIBLE);
                    holder.fb_bt.setText(datas.get(position).getT());
                }else{
                    holder.circle_fb_bt_view.setVisibility(View.GONE);
                }
                // The body is rendered with Html.fromHtml, so markup in the value is interpreted.
                // An empty or null body hides the view.
                if(datas.get(position).getC() != null && !"".equals(datas.get(position).getC())){
                    holder.fb_nr.setVisibility(View.VISIBLE);
                    holder.fb_nr.setText(Html.fromHtml(datas.get(position).getC()));
                }else{
                    holder.fb_nr.setVisibility(View.GONE);
                }
                //1代表纯文本，2代表图片，6代表附件
                int mtype = datas.get(position).getMtype();
                // For a type other than 1, 2 or 6 no branch runs, so the grid and attachment views
                // keep the visibility the reused view already had.
                if(1 == mtype){
                    holder.circle_fb_tp_view.setVisibility(View.GONE);
                    holder.circle_fj_view.setVisibility(View.GONE);
                }else if(2 == mtype){
                    holder.circle_fj_view.setVisibility(View.GONE);
                    holder.circle_fb_tp_view.setVisibility(View.VISIBLE);
                    // For this type, getMedia is split on commas and each piece becomes
                    // server_file_address plus /fs/RTAlbums/z1/ plus the piece. For example, "a,b"
                    // gives two URLs, ending in /z1/a and /z1/b.
                    String [] picId = datas.get(position).getMedia().split(",");
                    List<String> picUrl = new ArrayList<String>();
                    String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
                    for (int i = 0; i < picId.length; i++) {
                        picUrl.add(url+"/fs/RTAlbums/z1/"+picId[i]);
                    }
                    // A new grid adapter is created for each bind, built on this post's picUrl
                    // list and the grid view itself.
                    adapterForPic = new PhotoWallAdapter(getCoreApplication(),
                            0, picUrl, holder.fb_tp);
                    holder.fb_tp.setAdapter(adapterForPic);
                    holder.fb_tp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // Here position is the tapped grid item, which shadows the row
                            // position. The viewer gets every URL with each "/z1" replaced by
                            // "/z4", so /fs/RTAlbums/z1/a becomes /fs/RTAlbums/z4/a, and it opens
                            // at that index.
                            Intent intent = new Intent(getActivity(), PhotoShowActivity.class);
                            List <String> _tempList=new ArrayList<String>();
                            for(int i=0;i<picUrl.size();i++){
                                _tempList.add(picUrl.get(i).replaceAll("/z1", "/z4"));
                            }
                            intent.putExtra("imageList",(Serializable)_tempList);
                            intent.putExtra("position", position);
                            startActivity(intent);

                        }
                    });
                }else if(6 == mtype){
                    holder.circle_fj_view.setVisibility(View.VISIBLE);
                    holder.circle_fb_tp_view.setVisibility(View.GONE);
                    // For this type, getMedia is a JSON array parsed with fastjson. Its first
                    // element supplies the title under key t, the size under s and the file id
                    // under id.
                    final List<com.alibaba.fastjson.JSONObject> media=JSON.parseArray(datas.get(position).getMedia(), com.alibaba.fastjson.JSONObject.class);
                    holder.circle_fj_title.setText(media.get(0).getString("t"));
                    // The format is the text from the last dot in t to the end, so "report.pdf"
                    // gives ".pdf". If t has no dot, lastIndexOf gives -1 and substring throws,
                    // and the catch leaves the info line empty.
                    try {
                        holder.circle_fj_info.setText("更新时间：" + datas.get(position).getUt() + " 大小：" + media.get(0).getInteger("s") + "  格式：" + media.get(0).getString("t").substring(media.get(0).getString("t").lastIndexOf("."),media.get(0).getString("t").length()));
                    } catch (Exception e) {
                        holder.circle_fj_info.setText("");
                    }
                    // A tap sends a VIEW intent whose data is the file URL built from the first
                    // element's id, so the system chooses the app that opens it.
                    holder.circle_fj_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url+"/fs/rtfiles/"+media.get(0).get("id")+"?dl=true&convertType=mp3");
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });
                }

                // Each tag becomes "#tag " with a trailing space, so [a, b] gives "#a #b ". With
                // no tags the string stays empty, which also clears text left in a recycled view.
                String tags = "";
                if(datas.get(position).getTags()!= null && datas.get(position).getTags().size() > 0){
                    for(int i=0;i<datas.get(position).getTags().size();i++){
                        tags += "#"+datas.get(position).getTags().get(i) + " ";
                    }
                }
                holder.fb_bq.setText(tags);

                // A nonzero pid shows drawable foo and zero shows fop. The click handler below
                // uses the same test to choose between the add and remove requests.
                if(datas.get(position).getPid() != 0){
                    holder.circle_z_pic.setImageDrawable(getResources().getDrawable(R.drawable.foo));
                }else{
                    holder.circle_z_pic.setImageDrawable(getResources().getDrawable(R.drawable.fop));
                }

                holder.circle_z_view.setText(" " +datas.get(position).getPc() +" 人觉得很赞");
                // The icon is swapped as soon as the button is tapped, before the server answers.
                // pid and pc change, and the count text is redrawn, only in onSuccess. For
                // example, pc 4 becomes 5 after a like, and pid is set to 1 or back to 0.
                holder.circle_z_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pid is read at click time, so a tap after a successful like takes the
                        // else branch and sends DelPraise.
                        if(datas.get(position).getPid() == 0){
                            boundHolder.circle_z_pic.setImageDrawable(getResources().getDrawable(R.drawable.foo));
                            String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                            MyHttpClient.get(getCoreApplication(), url + "/Blog/Praise?id=" + datas.get(position).getId(), new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    LogUtil.getLogger().d(new String(responseBody));
                                    // The update goes through datasList_c, the list this adapter
                                    // shows, so the new pid and pc also hold when the row is bound
                                    // again.
                                    datasList_c.get(position).setPid(1);
                                    datasList_c.get(position).setPc(datasList_c.get(position).getPc() + 1);
                                    // boundHolder is the holder captured at bind time; if the view
                                    // has since been recycled for another row, this text lands on
                                    // that row.
                                    boundHolder.circle_z_view.setText(" " +datasList_c.get(position).getPc() +" 人觉得很赞");
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    hideProgress();
                                }
                            });
                        }else{
                            boundHolder.circle_z_pic.setImageDrawable(getResources().getDrawable(R.drawable.fop));
                            String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                            // DelPraise sends both the post id and the pid it holds at click time.
                            MyHttpClient.get(getCoreApplication(), url + "/Blog/DelPraise?id=" + datas.get(position).getId()+"&pid="+datas.get(position).getPid(), new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    LogUtil.getLogger().d(new String(responseBody));
                                    datasList_c.get(position).setPid(0);
                                    datasList_c.get(position).setPc(datasList_c.get(position).getPc() - 1);
                                    boundHolder.circle_z_view.setText(" " +datasList_c.get(position).getPc() +" 人觉得很赞");
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    Log.i("test", String.valueOf(statusCode));
                                }
                            });

                        }
                    }
                });

                // Records the target row and post id in the comm fields that the send handler
                // reads, shows the input bar and opens the keyboard on the text field. Tapping
                // another row's button before sending retargets the comment to that row.
                holder.circle_comm_botton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commPosition = position;
                        commCircleId = datas.get(position).getId();
                        commAvatar = datas.get(position).getUser().getAvatar();
                        commGender = datas.get(position).getUser().getGender();
                        commName = datas.get(0).getTop_name();
                        commRname = datas.get(position).getUser().getRname();
                        message_list_input_layout.setVisibility(View.VISIBLE);
                        // Focusability is set before requestFocus, because requestFocus does
                        // nothing on a view that cannot take focus.
                        circle_comm_text.setFocusable(true);
                        circle_comm_text.setFocusableInTouchMode(true);
                        circle_comm_text.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) circle_comm_text
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(circle_comm_text, 0);
                    }
                });


                // A tap on the author area opens OwnerPageActivity. The author's name, org name,
                // avatar, gender and id go into a Bundle under "datas", with the numbers turned
                // into strings.
                holder.circle_title_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                OwnerPageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", datas.get(position).getUser().getName());
                        bundle.putString("orgname", datas.get(position).getTop_scname());
                        bundle.putString("imgId", datas.get(position).getUser().getAvatar());
                        bundle.putString("gender", String.valueOf(datas.get(position).getUser().getGender()));
                        bundle.putString("uid",String.valueOf(datas.get(position).getUser().getId()));
                        intent.putExtra("datas", bundle);
                        startActivity(intent);
                    }
                });
                // A tap on the row opens the post detail with request code 9. onActivityResult
                // reloads from offset 0 when that code comes back.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        blogPosition =position;
                        Intent intent = new Intent(getActivity(), BlogDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("blogId",datasList_c.get(position).getId());
                        bundle.putString("name", datas.get(0).getTop_name());
                        bundle.putInt("bolgUid",datasList_c.get(position).getUser().getId());
                        intent.putExtra("datas", bundle);
                        startActivityForResult(intent, 9);
                    }
                });

            }
            // The comment part runs for every row. The loop pads both lists with nulls so
            // set(position) is in range; binding row 3 first fills indexes 0 to 3.
            datasList_comm = datas.get(position).getComm();
            while (adapterComms.size() <= position) {
                adapterComms.add(null);
                comm_lists.add(null);
            }
            // With comments, the inner list gets a new adapter, and then Utility sizes the list
            // from that adapter after setAdapter.
            if (datasList_comm != null && datasList_comm.size() > 0) {

                holder.circle_comm_list_view.setVisibility(View.VISIBLE);
                ListViewAdapterForComm adapterComm = new ListViewAdapterForComm(datasList_comm);
                holder.circle_comm_view.setAdapter(adapterComm);
                Utility.setListViewHeightBasedOnChildren(holder.circle_comm_view);
                // Each bind puts the row's entries at index position, so both lists hold one entry
                // per row, the one of its latest bind.
                adapterComms.set(position, adapterComm);
                comm_lists.set(position, holder.circle_comm_view);

            } else {

                // Without comments the block is hidden, but an adapter and the inner ListView are
                // still stored at this position, so the send callback finds entries at
                // commPosition.
                holder.circle_comm_list_view.setVisibility(View.GONE);
                ListViewAdapterForComm adapterComm = new ListViewAdapterForComm(datasList_comm);
                adapterComms.set(position, adapterComm);
                comm_lists.set(position, holder.circle_comm_view);
            }
            return convertView;
        }

    }
    /**
     * Adapter for one post's comments. The list it is given may be null for a post without
     * comments, and the send callback swaps in the updated list through refreshAdapter.
     */
    public class ListViewAdapterForComm extends BaseAdapter{
        private LayoutInflater mInflater = null;
        List<CircleEntity.Comm> datas;
        public ListViewAdapterForComm(List<CircleEntity.Comm> mlistInfo){
            datas = mlistInfo;
            mInflater = LayoutInflater.from(getCoreApplication());
        }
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewForComm holder;
            if (convertView == null) {
                holder = new MyViewForComm();
                convertView = mInflater.inflate(R.layout.cirle_list_comm_iteamforcircle,parent, false);
                holder.circle_comm_name = (TextView) convertView.findViewById(R.id.circle_comm_name);
                holder.circle_comm_nr = (TextView) convertView.findViewById(R.id.circle_comm_nr);

                convertView.setTag(holder);
            } else {
                holder = (MyViewForComm) convertView.getTag();
            }
            String textName = datas.get(position).getCuser().getName() + ": ";
            holder.circle_comm_name.setText(textName);
            String zwf = "";
            // Builds a run of &nbsp; roughly as wide as the bold name prefix so the comment body
            // starts after it on the same line: one space per lowercase Latin letter or full-width
            // colon, three for any other character, including the ASCII ": " appended above.
            for(int i=0;i<textName.length();i++){
                Character _char = textName.charAt(i);
                // Worked example: name "ab" gives textName "ab: ". Each of a and b adds one
                // &nbsp;, and the colon and the space add three each, so zwf holds eight &nbsp;.
                // Uppercase letters, digits and CJK characters add three each.
                if("abcdefghijklmnopqrstuvwxyz：".indexOf(_char) != -1){
                    zwf += "&nbsp;";
                }else{
                    zwf += "&nbsp;&nbsp;&nbsp;";
                }
            }
            // The whole string goes through Html.fromHtml, so the entities become spaces and any
            // markup inside the comment text is interpreted too.
            holder.circle_comm_nr.setText(Html.fromHtml("<font>" +zwf+datas.get(position).getC() + "</font>"));

            return convertView;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_circle_list, container, false);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);//键盘管理器
        userId = getCoreApplication().getPreferenceConfig().getString("userid", "");
        circle_list =  (PullToRefreshListView) rootView.findViewById(R.id.circle_list);
        // BOTH enables pull-down to reload and pull-up for the next page. initDatas switches to
        // DISABLED when the first page comes back empty.
        circle_list.setMode(PullToRefreshBase.Mode.BOTH);
        message_list_input_layout = (LinearLayout) rootView.findViewById(R.id.message_list_input_layout);
        // The input bar stays hidden until a row's comment button shows it. Scrolling and a
        // successful send hide it again.
        message_list_input_layout.setVisibility(View.GONE);
        message_send = (Button) rootView.findViewById(R.id.message_send);
        circle_comm_text = (EditText) rootView
                .findViewById(R.id.circle_comm_text);
        circle_null =  (LinearLayout) rootView.findViewById(R.id.circle_null);

        cricle_top_item = (LinearLayout) rootView
                .findViewById(R.id.cricle_top_item);
        circle_tx_view = (ImageView) rootView.findViewById(R.id.circle_tx_top_view);
        top_name = (TextView) rootView.findViewById(R.id.top_name);
        top_s = (TextView) rootView.findViewById(R.id.top_s);


        circle_zy_button = (LinearLayout) rootView
                .findViewById(R.id.circle_zy_button);
        circle_xc_button = (LinearLayout) rootView
                .findViewById(R.id.circle_xc_button);
        taoliuliang = (ImageView) rootView.findViewById(R.id.taoliuliang);
        // User details and the first page are requested in parallel. Their callbacks update the
        // header and the list independently, in whichever order they arrive.
        initUserinfo();
        initDatas();
        addListener();
        //register broadcast
        getActivity().registerReceiver(refreshCircleReceiver,
                new IntentFilter("init_circle"));
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(refreshCircleReceiver);
    }
    private void addListener() {
        circle_comm_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the trimmed text is non-empty. Clearing
                // the field after a send runs this again and disables it.
                if (s != null && s.toString().trim().length() > 0) {
                    message_send
                            .setBackgroundResource(R.drawable.message_send_button_bg);
                    message_send.setTextColor(getResources().getColor(
                            R.color.message_send_abled_color));
                    message_send.setEnabled(true);
                } else {
                    message_send
                            .setBackgroundResource(R.drawable.message_input_normal);
                    message_send.setTextColor(getResources().getColor(
                            R.color.black_alpha));
                    message_send.setEnabled(false);
                }
            }
        });
        circle_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the input bar and the keyboard. The typed text
                // stays in circle_comm_text for the next time the bar is shown.
                message_list_input_layout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getCoreApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Both pull directions start an AsyncTask that waits two seconds and then calls initDatas
        // on the main thread, after resetting or advancing start.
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
        message_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = circle_comm_text.getText().toString();
                // The trim check repeats the enabled-state rule. The untrimmed text is what gets
                // sent and shown.
                if (!"".equals(text.trim())) {
                    RequestParams params = new RequestParams();
                    params.put("id", commCircleId);
                    params.put("content", text);
                    String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
                    MyHttpClient.get(getCoreApplication(), url + "/Blog/SendComment", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            hideProgress();
                            // On success the comment is built locally, with a fixed time label and
                            // the stored author fields, instead of reloading the post from the
                            // server.
                            CircleEntity.Comm comm = new  CircleEntity.Comm();
                            comm.setC(text);
                            comm.setCid(commCircleId);
                            comm.setCtime("刚刚");

                            CircleEntity.Comm.Cuser cuser = new CircleEntity.Comm.Cuser();
                            cuser.setAvatar(commAvatar);
                            cuser.setGender(commGender);
                            System.out.println("==userId=="+userId);
                            // userId is a preference string. It is parsed only when non-empty, so
                            // otherwise the comment's user id keeps its default. Integer.valueOf
                            // throws on a value that is not numeric.
                            if(userId != null && !"".equals(userId)){
                                cuser.setId(Integer.valueOf(userId));
                            }

                            cuser.setName(commName);
                            cuser.setRname(commRname);
                            comm.setCuser(cuser);
                            // A post whose comm list is null gets a new one for the comment.
                            if(datasList_c.get(commPosition).getComm() == null){
                                datasList_c.get(commPosition).setComm(new ArrayList<CircleEntity.Comm>());
                            }
                            // The comment is inserted at index 0, so it appears first in the
                            // post's inner list.
                            datasList_c.get(commPosition).getComm().add(0, comm);

                            // The comment adapter is looked up by commPosition in adapterComms,
                            // which holds the one of that row's latest getView call.
                            adapterComms.get(commPosition).refreshAdapter(datasList_c.get(commPosition).getComm());

                            // The height is recomputed after the refresh so the inner list grows
                            // to show the added row.
                            Utility.setListViewHeightBasedOnChildren(comm_lists.get(commPosition));
                            // Clearing the text triggers afterTextChanged, which disables the send
                            // button before the bar is hidden.
                            circle_comm_text.setText("");
                            message_list_input_layout
                                    .setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            hideProgress();
                            CustomToast.showToast(getCoreApplication(), "评论失败请稍后重试！");
                        }
                    });
                }
            }
        });
        // The header buttons and the taoliuliang image are wired here, after the feed and input
        // listeners.
        addListenerForTop();
        taoliuliang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(getActivity(),
                        TaoliuliangActivity.class);
                startActivity(startIntent);
            }
        });
    }
    /**
     * Requests one page from /Blog/List at the current start with type=0 and merges it into
     * datasList_c. start is read when the URL is built and again inside the callbacks, so a pull
     * made while a request is pending changes which branch the callback takes.
     */
    private void initDatas() {
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(getCoreApplication(), url+"/Blog/List?start="+start+"&type=0", new AsyncHttpResponseHandler() {

            @SuppressWarnings("static-access")
            @Override
            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
                try {
                    // The refresh indicator is stopped before parsing, so a parse error caught
                    // below still ends the pull animation.
                    circle_list.onRefreshComplete();
                    String dtStr= new String(responseBody);
                    // Newlines and carriage returns are removed from the body before fastjson
                    // parses it.
                    dtStr = dtStr.replaceAll("\n", "").replaceAll("\r", "");
                    List<CircleEntity> _tempList = JSON.parseArray(dtStr, CircleEntity.class);
                    // A first-page load replaces the list. If that page is empty, paging is
                    // disabled and the empty-state view is shown; a first page with posts turns
                    // paging back on.
                    if(start == 0){
                        datasList_c.clear();
                        if (_tempList != null && _tempList.size() > 0) {
                            circle_null.setVisibility(View.GONE);
                            circle_list.setMode(PullToRefreshBase.Mode.BOTH);
                        }else{
                            circle_list.setMode(PullToRefreshBase.Mode.DISABLED);
                            circle_null.setVisibility(View.VISIBLE);
                            if(adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                    for(int i=0;i<_tempList.size();i++){
                        // Posts whose user name is null or empty are skipped. A post with a null
                        // user makes getName throw, and the catch shows the failure toast.
                        if(_tempList.get(i).getUser().getName() != null && !"".equals(_tempList.get(i).getUser().getName())){
                            datasList_c.add(_tempList.get(i));
                        }
                    }
                    if(start != 0){
                        // Later pages redraw the existing adapter, which keeps the list's scroll
                        // position.
                        adapter.refreshAdapter(datasList_c);
                    }else{
                        // A new adapter is set on a first-page load, which rebuilds the list and
                        // returns it to the top.
                        initListView();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or merging the page ends up here and shows the
                    // failure toast.
                    Toast.makeText(getActivity(), "人人通空间动态获取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,byte[] errorResponse, Throwable e) {
                Log.i("failure", String.valueOf(statusCode));
                circle_list.onRefreshComplete();
                // A next page that failed gives its offset back, so the next pull asks for it again.
                if(start != 0){
                    start = start-20;
                }

            }
        });
    };
    /**
     * Fetches /users/detail from the oauth server and parses it into UserInfoEntity. It then fills
     * the header avatar, name and org name, and stores orgId. The gender code and user id arrive
     * as strings and are parsed with Integer.valueOf for getUrl.
     */
    private void initUserinfo() {
        String url =getCoreApplication().getPreferenceConfig().getString("server_oauth_address", "");
        MyHttpClient.get(getCoreApplication(), url + "/users/detail", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.getLogger().d(response.toString());
                entity = com.alibaba.fastjson.JSONObject.parseObject(response.toString(),
                        UserInfoEntity.class);
                mImageLoader.displayImage(getUrl(Integer.valueOf(entity.getGenderCode()),Integer.valueOf(entity.getUserId()),entity.getPhotoUrl()), circle_tx_view, Options.roundOptions);
                top_name.setText(entity.getName());
                top_s.setText(entity.getOrg().getOrgName());
                orgId = entity.getOrg().getOrgCode();
            }


            @Override
            public void onFailure(int statusCode, Header[] headers,

                                  Throwable throwable, JSONObject errorResponse) {
                Log.i("test", String.valueOf(statusCode));
            }
        });
    }
    /**
     * Reloads the first page when the init_circle broadcast arrives, like a pull-down but without
     * the two-second delay.
     */
    public class RefreshCircleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            start = 0;
            initDatas();
        }

    }
    /**
     * Created when the fragment is constructed, so it exists before onCreateView registers it.
     */
    private RefreshCircleReceiver refreshCircleReceiver = new RefreshCircleReceiver();
    /**
     * Builds a new adapter on datasList_c only when the list has posts. With none it just logs,
     * leaving any earlier adapter in place.
     */
    private void initListView() {
        if (datasList_c != null && datasList_c.size() > 0) {
            adapter = new ListViewAdapter(datasList_c);
            circle_list.setAdapter(adapter);
        } else {

            Log.i("m", "暂时没有数据！");
        }
    }

    /**
     * Sleeps two seconds on a background thread, ignoring interruption, and then on the main
     * thread resets start to 0 and reloads. The null result is not used.
     */
    private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]> {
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
            start = 0;
            initDatas();
        }

    }
    /**
     * Has the same two-second delay as HeaderRefreshTask, then requests the next page of 20.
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
            // Moves forward one page of 20 before fetching; initDatas rolls it back if the request
            // fails.
            start = start+20;
            initDatas();
        }

    }
    /**
     * Wires the header buttons. The profile and school-page taps use the user details and return
     * early until they arrive.
     */
    private void addListenerForTop() {
        circle_zy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to open until the user details have arrived.
                if (entity == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(),
                        OwnerPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", entity
                        .getName());
                bundle.putString("orgname", entity.getOrg().getOrgName());
                bundle.putString("imgId", entity.getPhotoUrl());
                bundle.putString("gender", entity.getGenderCode());
                bundle.putString("uid", entity.getUserId());
                intent.putExtra("datas", bundle);
                startActivity(intent);
            }
        });
        // The album button passes userId from preferences rather than the user details, so it
        // works before initUserinfo has answered.
        circle_xc_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        PhotoWallActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userid", userId);
                intent.putExtra("datas", bundle);
                startActivity(intent);
            }
        });
        // Sends the same user fields as the profile button, plus the orgId stored by initUserinfo.
        top_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(),
                        SchoolBlogActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", entity
                        .getName());
                bundle.putString("orgname", entity.getOrg().getOrgName());
                bundle.putString("imgId", entity.getPhotoUrl());
                bundle.putString("gender", entity.getGenderCode());
                bundle.putString("uid", entity.getUserId());
                bundle.putString("orgId", orgId);
                intent.putExtra("datas", bundle);
                startActivity(intent);
            }
        });
    }
    /**
     * Concatenates server_file_address, "/fs/PlatformAvatar/ao-z2-d", the gender, "/", the user id
     * and "?r=" with the avatar value. Gender 1, user 42 and value x give
     * .../fs/PlatformAvatar/ao-z2-d1/42?r=x.
     */
    public String getUrl(int gender,int userid,String tpid) {
        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
        return url+"/fs/PlatformAvatar/ao-z2-d" + gender
                + "/" + userid
                + "?r=" + tpid;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        switch (requestCode) {
            case 9:
                start =0;
                initDatas();
                break;

            default:
                break;
        }
    }
    /**
     * Set to a row's index when that row is tapped to open the detail screen.
     */
    int blogPosition = 0;
}
