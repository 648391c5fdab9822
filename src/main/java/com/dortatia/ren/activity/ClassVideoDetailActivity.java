/*
 * Shows one micro-video: its player, cover, title, subject and version, upload time, play and like
 * counts, plus collect and like toggles. The caller passes a NewestMicroVideos under "videoInfo",
 * and initData uses its id to fetch the detail, parse it into getVideoDetailById and report a
 * play. initWeiKeDetail then fills the views and only then attaches the two toggle listeners.
 * onClick posts to an endpoint chosen from the current collected or liked flag and flips that flag
 * in memory only after the server reports success. Back presses go to the player first, and
 * pausing releases every video.
 */
package com.dortatia.ren.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZVideoPlayer;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.GetVideoDetailById;
import com.dortatia.ren.entity.NewestMicroVideos;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.DateUtils;
import com.dortatia.ren.widget.CustomJiaoziVideo;
import com.youth.banner.loader.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class ClassVideoDetailActivity extends CommonActivity implements View.OnClickListener {
    @BindView(R.id.videoplayer)
    CustomJiaoziVideo videoplayer;
    /**
     * Set from the intent in initData; only its id is read.
     */
    NewestMicroVideos newestMicroVideos;
    @BindView(R.id.tv_video_title)
    TextView tvVideoTitle;
    @BindView(R.id.tv_xueke_banben)
    TextView tvXuekeBanben;
    @BindView(R.id.tv_nianji_xueqi)
    TextView tvNianjiXueqi;
    @BindView(R.id.tv_sc_shijian)
    TextView tvScShijian;
    @BindView(R.id.tv_bofang_num)
    TextView tvBofangNum;
    @BindView(R.id.tv_xihuan_num)
    TextView tvXihuanNum;
    @BindView(R.id.tv_neirong_jianjie)
    TextView tvNeirongJianjie;
    @BindView(R.id.iv_shoucang)
    ImageView ivShoucang;
    @BindView(R.id.iv_xihuan)
    ImageView ivXihuan;
    @BindView(R.id.ll_xihuan_view)
    LinearLayout llXihuanView;
    @BindView(R.id.ll_shoucang_view)
    LinearLayout llShoucangView;
    /**
     * Null until the detail response is parsed; the toggle listeners that read it are attached
     * only after that.
     */
    private GetVideoDetailById getVideoDetailById;

    /**
     * Empty override, so calling setStatusBar on this activity does nothing.
     */
    @Override
    public void setStatusBar(int colorId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_video_detail);
        ButterKnife.bind(this);
        // findTitle must run before title and back are used on the next lines.
        findTitle();
        title.setText("微课详情");
        back.setOnClickListener(view -> finish());
        initData();
    }

    private void initData() {
        showProgress();

        // The starter must put a NewestMicroVideos under "videoInfo"; without it getId throws
        // before any request is sent.
        newestMicroVideos = (NewestMicroVideos) getIntent().getSerializableExtra("videoInfo");

        // The detail request uses a fixed host with the video id as a query value.
        String url = "http://edu-api.example/microvideo/getVideoDetailById?videoId=" + newestMicroVideos.getId();
        MyHttpClient.getForLeJiao(getCoreApplication(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Progress is hidden first so the spinner goes away even when parsing or
                    // filling throws below.
                    hideProgress();

                    // All CR and LF characters are removed from the body before fastjson parses
                    // it, including any inside string values.
                    String dtStr = new String(responseBody).replaceAll("\n", "").replaceAll("\r", "");

                    getVideoDetailById = JSON.parseObject(dtStr, GetVideoDetailById.class);


                    // Records a play for this user and video. The handler overrides nothing, so
                    // the outcome is ignored and the detail is shown without waiting for it. The
                    // user id comes from the saved lejiao_userid preference and is "" when unset.
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("userId", getCoreApplication().getPreferenceConfig().getString("lejiao_userid", ""));
                    requestParams.put("videoId", getVideoDetailById.getId());
                    String url = "http://edu-api.example/microvideo/play";
                    MyHttpClient.postForLeJiao(getCoreApplication(), url, requestParams, new JsonHttpResponseHandler() {

                    });

                    // Inside the try, so any exception while filling the views also ends in the
                    // processing-failed toast.
                    initWeiKeDetail();
                } catch (Exception e) {
                    Toast.makeText(getApplication(), "微课详情数据处理失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                hideProgress();
                Toast.makeText(getApplication(), "数据获取失败", Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void initWeiKeDetail() {
        videoplayer.setUp(getVideoDetailById.getUrl().startsWith("http") ? getVideoDetailById.getUrl() : ("http://edu-api.example/" + getVideoDetailById.getUrl()), JZVideoPlayer.SCREEN_WINDOW_NORMAL, getVideoDetailById.getName());
        new PicassoImageLoader().displayImage(getApplicationContext(), (getVideoDetailById.getCoverUrl().startsWith("http") ? getVideoDetailById.getCoverUrl() : ("http://edu-api.example/" + getVideoDetailById.getCoverUrl())), videoplayer.thumbImageView);
        tvVideoTitle.setText(getVideoDetailById.getName());

        tvXuekeBanben.setText(getVideoDetailById.getSubjectName() + "/" + getVideoDetailById.getVersionName());

        tvScShijian.setText("上传时间：" + DateUtils.ConvertToString(getVideoDetailById.getCreatedAt(), "yyyy年MM月dd日 HH:mm"));

        tvBofangNum.setText(getVideoDetailById.getPlayCount() + "次播放");

        tvXihuanNum.setText(getVideoDetailById.getLikeCount() + "");

        tvNeirongJianjie.setText(getVideoDetailById.getTextBookMenuName());

        // The icons start from the server's collected and liked flags, which onClick later flips
        // locally.
        ivShoucang.setBackground(getResources().getDrawable(getVideoDetailById.isCollected() ? R.drawable.collection_icon_select : R.drawable.collection_icon_nomal));

        llShoucangView.setOnClickListener(this);

        ivXihuan.setBackground(getResources().getDrawable(getVideoDetailById.isLiked() ? R.drawable.icon_heart_select : R.drawable.icon_heart));

        llXihuanView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        String url;
        // Only the two toggle layouts register this listener, so ids other than these two fall
        // through the switch.
        switch (view.getId()) {
            case R.id.ll_shoucang_view:
                showProgress();
                url = "http://edu-api.example";
                // The endpoint is chosen from the current flag: a collected video posts to
                // nocollect, otherwise to collect. The flag and icon change only in onSuccess, so
                // a failed request leaves them as they were.
                url += (getVideoDetailById.isCollected() ? "/microvideo/nocollect" : "/microvideo/collect");
                RequestParams collectParams = new RequestParams();
                collectParams.put("userId", getCoreApplication().getPreferenceConfig().getString("lejiao_userid", ""));
                collectParams.put("videoId", getVideoDetailById.getId());
                MyHttpClient.postForLeJiao(getCoreApplication(), url, collectParams, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                        getVideoDetailById.setCollected(!getVideoDetailById.isCollected());
                        ivShoucang.setBackground(getResources().getDrawable(getVideoDetailById.isCollected() ? R.drawable.collection_icon_select : R.drawable.collection_icon_nomal));
                        hideProgress();
                        Toast.makeText(getBaseContext(), "操作成功", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                        hideProgress();
                        Toast.makeText(getBaseContext(), "操作失败", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.ll_xihuan_view:
                showProgress();
                url = "http://edu-api.example";
                // Uses the same reverse-then-flip pattern as collect; the like count follows the
                // toggle.
                url += (getVideoDetailById.isLiked() ? "/microvideo/nolike" : "/microvideo/like");
                RequestParams likeParams = new RequestParams();
                likeParams.put("userId", getCoreApplication().getPreferenceConfig().getString("lejiao_userid", ""));
                likeParams.put("videoId", getVideoDetailById.getId());
                MyHttpClient.postForLeJiao(getCoreApplication(), url, likeParams, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                        getVideoDetailById.setLiked(!getVideoDetailById.isLiked());
                        // The count follows the flag just flipped: a video with 5 likes that was
                        // not liked shows 6 after a successful like, and back to 5 after a
                        // successful unlike.
                        getVideoDetailById.setLikeCount(getVideoDetailById.getLikeCount() + (getVideoDetailById.isLiked() ? 1 : -1));
                        tvXihuanNum.setText(getVideoDetailById.getLikeCount() + "");
                        ivXihuan.setBackground(getResources().getDrawable(getVideoDetailById.isLiked() ? R.drawable.icon_heart_select : R.drawable.icon_heart));
                        hideProgress();
                        Toast.makeText(getBaseContext(), "操作成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                        hideProgress();
                        Toast.makeText(getBaseContext(), "操作失败", Toast.LENGTH_SHORT).show();

                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself it returns true, and the activity stays
        // open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on every pause stops playback whenever the activity leaves the foreground, not
        // only when it finishes.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Loads through Picasso. The path must be a String, otherwise the cast
     * throws.
     */
    class PicassoImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Picasso.with(context).load((String) path).into(imageView);
        }

    }
}
