/*
 * Shows the detail screen for one live lesson. The item passed in the intent supplies a live id, a
 * GET request fetches the lesson details, and the parsed result fills a three-page pager and sets
 * up the video player according to the live state. onCreate binds the views, then initView wires
 * up the tabs and inflates the three page layouts into pageViews, then initData starts the
 * request. The success callback stores videoDetailEntity and calls initDataView, the only place
 * the pager adapter is created. Tapping one of the three tab rows moves the pager and recolours
 * the tabs, while back presses and pausing go through the player's static helpers.
 */
package com.dortatia.ren.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZVideoPlayer;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.GetTraListEntity;
import com.dortatia.ren.entity.VideoDetailEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.widget.CustomJiaoziVideo;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;

/**
 * Package:com.dortatia.ren.activity
 * Description： 直播名师详情
 */

public class MingShiOnlineDetailActivity extends CommonActivity implements View.OnClickListener{
    /**
     * Player widget whose own layout holds the countdown text and the retry layout that
     * initDataView looks up.
     */
    @BindView(R.id.videoplayer)
    CustomJiaoziVideo videoplayer;
    /**
     * Each tab has a text label and a separate background strip; onClick keeps exactly one label
     * and strip pair in the active colour.
     */
    @BindView(R.id.tv_tab1)
    TextView tvTab1;
    @BindView(R.id.tv_back_tab1)
    TextView tvBackTab1;
    @BindView(R.id.tv_tab2)
    TextView tvTab2;
    @BindView(R.id.tv_back_tab2)
    TextView tvBackTab2;
    @BindView(R.id.tv_tab3)
    TextView tvTab3;
    @BindView(R.id.tv_back_tab3)
    TextView tvBackTab3;
    @BindView(R.id.vp_content)
    ViewPager vpContent;
    @BindView(R.id.ll_tab1)
    LinearLayout llTab1;
    @BindView(R.id.ll_tab2)
    LinearLayout llTab2;
    @BindView(R.id.ll_tab3)
    LinearLayout llTab3;
    /**
     * The three inflated pages, at indexes 0 to 2, matching tabs 1 to 3 and the setCurrentItem
     * calls in onClick.
     */
    private ArrayList<View> pageViews;
    private MyPagerAdapter mAdapter;
    /**
     * Null until the request succeeds; initDataView reads it without a check, so initDataView may
     * only run from the success callback.
     */
    private VideoDetailEntity videoDetailEntity;//接口返回的
    /**
     * Read from the "videoDetail" intent extra in initData; only its live id is used in this
     * class.
     */
    private GetTraListEntity.PageData data;//上个界面传过来的

    /**
     * 不修改状态栏
     */
    @Override
    public void setStatusBar(int drawable) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mingshi_online_detail);
        ButterKnife.bind(this);
        // initView must run before initData, because the response handler builds the pager from
        // pageViews and the bound views.
        initView();
        initData();
    }


    /**
     * 请求数据
     */
    private void initData() {
        // The extra is cast directly, so the caller must put a GetTraListEntity.PageData under
        // this key.
        data = (GetTraListEntity.PageData) getIntent().getSerializableExtra("videoDetail");
        // Whichever callback runs, success or failure, hides this progress again.
        showProgress();
        String url = "http://online.live-platform.example/OnlineAPI/getliveinfo?liveId=" + data.getLiveId();
        MyHttpClient.get(getCoreApplication(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The progress is hidden before parsing, so it is still dismissed when the try
                    // block throws.
                    hideProgress();
                    // Decoded with the platform default charset, and every newline and carriage
                    // return is removed before parsing.
                    String dtStr = new String(responseBody).replaceAll("\n", "").replaceAll("\r", "");
                    // DEFFAULT_DATE_FORMAT is a static fastjson field, so this pattern also
                    // applies to every later fastjson parse in the process.
                    JSON.DEFFAULT_DATE_FORMAT = "yyyy-MM-dd";
                    videoDetailEntity = JSON.parseObject(dtStr, VideoDetailEntity.class);
                    // An exception from parsing or from building the views in initDataView lands
                    // in the catch below and shows a single short toast.
                    initDataView();
                } catch (Exception e) {
                    Toast.makeText(MingShiOnlineDetailActivity.this.getApplication(), "getliveinfo数据处理失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgress();
                Toast.makeText(MingShiOnlineDetailActivity.this.getApplication(), "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 初始化控件，设置点击事件
     */
    private void initView() {
        findTitle();
        title.setText("直播详情");
        back.setOnClickListener(v -> finish());

        llTab1.setOnClickListener(this);
        llTab2.setOnClickListener(this);
        llTab3.setOnClickListener(this);

        // The initial highlight is tab 1, matching the pager's default first page; it mirrors the
        // ll_tab1 branch of onClick.
        tvBackTab1.setBackground(getResources().getDrawable(R.color.button_bg_color));
        tvBackTab2.setBackground(getResources().getDrawable(R.color.gray_c2));
        tvBackTab3.setBackground(getResources().getDrawable(R.color.gray_c2));
        tvTab1.setTextColor(getResources().getColor(R.color.button_bg_color));
        tvTab2.setTextColor(getResources().getColor(R.color.message_send_inabled_color));
        tvTab3.setTextColor(getResources().getColor(R.color.message_send_inabled_color));

        //添加view到viewPager中,初始化数据
        pageViews = new ArrayList<View>();
        LayoutInflater li = getLayoutInflater();
        // Pages are inflated without a parent; the pager only receives this list later, when
        // initDataView creates the adapter.
        pageViews.add(li.inflate(R.layout.mingshi_online_view_hudong, null, false));
        pageViews.add(li.inflate(R.layout.mingshi_online_view_zhikanlaoshi, null, false));
        pageViews.add(li.inflate(R.layout.mingshi_online_view_zhibojianjie, null, false));
        //SystemUI信息监听
        videoplayer.setOnSystemUiVisibilityChangeListener(visibility -> {
        });
    }

    /**
     * 数据正常获取，初始化相关viewpager和播放视频
     * 课程直播状态 0为未开始，1为正在直播 2为直播结束，3为直播正在转码，4为直播结束(有点播)，5为所在单位或区域无权限 99为直播不存在
     */
    private void initDataView() {
        // A new adapter is built on each successful response from the three pages and the parsed
        // entity.
        mAdapter = new MyPagerAdapter(pageViews,getApplication(),videoDetailEntity);
        vpContent.setAdapter(mAdapter);

        // Both views are found inside the player's layout, not the activity's.
        TextView tvDaoJiShi = (TextView) videoplayer.findViewById(R.id.tv_zhibao_daojishi);
        LinearLayout llResultWrap = (LinearLayout) videoplayer.findViewById(R.id.retry_layout);
        // Every listed state sets the player title to the live name. A null URL leaves nothing to
        // play and comes with a message in tvDaoJiShi. A state not listed here, such as 6, changes
        // neither the player nor the texts.
        switch (videoDetailEntity.getLiveState()){
            case 0:
                tvDaoJiShi.setText("直播还未开始");
                videoplayer.setUp(null, JZVideoPlayer.SCREEN_WINDOW_NORMAL, videoDetailEntity.getLiveName());
                llResultWrap.setVisibility(View.GONE);
                break;
            case 1:
                tvDaoJiShi.setVisibility(View.GONE);
                // The stream URL is built from the live channel, with a fresh random UUID as the
                // uid parameter, so each call sends a different uid.
                videoplayer.setUp("http://live.live-platform.example:5021/live_hls/"+videoDetailEntity.getLiveChannel()+"/playlist.m3u8?uid="+ UUID.randomUUID().toString(),
                        JZVideoPlayer.SCREEN_WINDOW_NORMAL, videoDetailEntity.getLiveName());
                break;
            case 2:
                // If couldReview is neither 0 nor 1, neither branch runs and the player is not set
                // up for this state.
                if(videoDetailEntity.getCouldReview()==0) {
                    tvDaoJiShi.setText("直播已经结束,当前转码中");
                    videoplayer.setUp(null, JZVideoPlayer.SCREEN_WINDOW_NORMAL, videoDetailEntity.getLiveName());
                    llResultWrap.setVisibility(View.GONE);
                }else if(videoDetailEntity.getCouldReview()==1) {
                    videoplayer.setUp(videoDetailEntity.getLiveVideoURL(),
                            JZVideoPlayer.SCREEN_WINDOW_NORMAL, videoDetailEntity.getLiveName());
                }
                break;
            case 3:
                tvDaoJiShi.setText("直播正在转码中");
                videoplayer.setUp(null, JZVideoPlayer.SCREEN_WINDOW_NORMAL, videoDetailEntity.getLiveName());
                llResultWrap.setVisibility(View.GONE);
                break;
            case 4:
                tvDaoJiShi.setVisibility(View.GONE);
                videoplayer.setUp(videoDetailEntity.getLiveVideoURL(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, videoDetailEntity.getLiveName());
                break;
            case 5:
                tvDaoJiShi.setText("所在区域或单位无权限");
                videoplayer.setUp(null, JZVideoPlayer.SCREEN_WINDOW_NORMAL, videoDetailEntity.getLiveName());
                llResultWrap.setVisibility(View.GONE);
                break;
            case 99:
                tvDaoJiShi.setText("直播不存在");
                videoplayer.setUp(null, JZVideoPlayer.SCREEN_WINDOW_NORMAL, videoDetailEntity.getLiveName());
                llResultWrap.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each branch shows the page whose index matches the tab, gives that tab's label and strip the
     * active colour and greys the other two; any other view id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_tab1:
                vpContent.setCurrentItem(0);
                tvBackTab1.setBackground(getResources().getDrawable(R.color.button_bg_color));
                tvBackTab2.setBackground(getResources().getDrawable(R.color.gray_c2));
                tvBackTab3.setBackground(getResources().getDrawable(R.color.gray_c2));
                tvTab1.setTextColor(getResources().getColor(R.color.button_bg_color));
                tvTab2.setTextColor(getResources().getColor(R.color.message_send_inabled_color));
                tvTab3.setTextColor(getResources().getColor(R.color.message_send_inabled_color));
                break;
            case R.id.ll_tab2:
                vpContent.setCurrentItem(1);
                tvBackTab1.setBackground(getResources().getDrawable(R.color.gray_c2));
                tvBackTab2.setBackground(getResources().getDrawable(R.color.button_bg_color));
                tvBackTab3.setBackground(getResources().getDrawable(R.color.gray_c2));
                tvTab1.setTextColor(getResources().getColor(R.color.message_send_inabled_color));
                tvTab2.setTextColor(getResources().getColor(R.color.button_bg_color));
                tvTab3.setTextColor(getResources().getColor(R.color.message_send_inabled_color));
                break;
            case R.id.ll_tab3:
                vpContent.setCurrentItem(2);
                tvBackTab1.setBackground(getResources().getDrawable(R.color.gray_c2));
                tvBackTab2.setBackground(getResources().getDrawable(R.color.gray_c2));
                tvBackTab3.setBackground(getResources().getDrawable(R.color.button_bg_color));
                tvTab1.setTextColor(getResources().getColor(R.color.message_send_inabled_color));
                tvTab2.setTextColor(getResources().getColor(R.color.message_send_inabled_color));
                tvTab3.setTextColor(getResources().getColor(R.color.button_bg_color));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player handled the press itself, and then the activity
        // stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every player, so playback stops whenever the activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }
}
