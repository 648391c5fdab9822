/*
 * Loads one bestPad response from the micro-video service for the lejiao_userid stored at login,
 * and fills the screen from it. Up to three newest and three recommended videos go onto fixed
 * cards, and the popular ones become banner slides. Cards and slides open ClassVideoDetailActivity
 * with their video. The three "more" links open MicroClassNewMoreActivity with a source code.
 */
package com.dortatia.ren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.annimon.stream.Stream;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.MBestPad;
import com.dortatia.ren.entity.NewestMicroVideos;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.widget.CustomClassVideoView;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 微课堂: the popular micro videos in the banner, three newest and three recommended ones as cards.
 */
public class MicroClassActivity extends CommonActivity {
    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before it.
     */
    @BindView(R.id.tv_new_load_more)
    TextView tvNewLoadMore;
    @BindView(R.id.ccv_new_node1)
    CustomClassVideoView ccvNewNode1;
    @BindView(R.id.ccv_new_node2)
    CustomClassVideoView ccvNewNode2;
    @BindView(R.id.ccv_new_node3)
    CustomClassVideoView ccvNewNode3;
    @BindView(R.id.tv_new_up_more)
    TextView tvNewUpMore;
    @BindView(R.id.ccv_tj_node1)
    CustomClassVideoView ccvTjNode1;
    @BindView(R.id.ccv_tj_node2)
    CustomClassVideoView ccvTjNode2;
    @BindView(R.id.ccv_tj_node3)
    CustomClassVideoView ccvTjNode3;
    @BindView(R.id.class_banner)
    Banner classBanner;
    @BindView(R.id.tv_gengduo_remen)
    TextView tvGengduoRemen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_class);
        ButterKnife.bind(this);
        findTitle();
        title.setText("微课堂");
        back.setOnClickListener(v -> finish());
        // 来源 (sent as type2 by the list screen): 0 newest, 1 recommended, 2 popular
        tvNewLoadMore.setOnClickListener(v -> showMore(0));
        tvNewUpMore.setOnClickListener(v -> showMore(1));
        tvGengduoRemen.setOnClickListener(v -> showMore(2));
        initData();
    }

    private void showMore(int laiYuan) {
        Intent intent = new Intent(getApplicationContext(), MicroClassNewMoreActivity.class);
        // lai_yuan carries the 0, 1 or 2 passed by the click listeners in onCreate.
        intent.putExtra("lai_yuan", laiYuan);
        startActivity(intent);
    }

    private void showDetail(NewestMicroVideos video) {
        Intent intent = new Intent(getApplicationContext(), ClassVideoDetailActivity.class);
        // The whole entity travels in the intent, so NewestMicroVideos must be a type putExtra
        // accepts.
        intent.putExtra("videoInfo", video);
        startActivity(intent);
    }

    private void initData() {
        // Hidden again in both callbacks. onSuccess hides it first, so a parsing exception cannot
        // leave it showing.
        showProgress();
        String url = "http://edu-api.school.example/microvideo/bestPad?userId=" + getCoreApplication().getPreferenceConfig().getString("lejiao_userid", "");
        MyHttpClient.getForLeJiao(getCoreApplication(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    hideProgress();
                    // Line breaks are stripped before fastjson parses the body. The bytes are
                    // decoded with the platform default charset, which is UTF-8 on Android.
                    String dtStr = new String(bytes).replaceAll("\n", "").replaceAll("\r", "");
                    MBestPad bestPad = JSON.parseObject(dtStr, MBestPad.class);
                    // A missing list becomes empty, which hides every card in that row instead of
                    // throwing.
                    fillCards(new CustomClassVideoView[]{ccvNewNode1, ccvNewNode2, ccvNewNode3}, orEmpty(bestPad.getNewestMicroVideos()));
                    fillCards(new CustomClassVideoView[]{ccvTjNode1, ccvTjNode2, ccvTjNode3}, orEmpty(bestPad.getRecommendedMicroVideos()));
                    initBanner(orEmpty(bestPad.getPopularMicroVideos()));
                } catch (Exception e) {
                    Toast.makeText(getApplication(), "微课数据处理失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                hideProgress();
                Toast.makeText(getApplication(), "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns a fresh empty list instead of null, so callers can size and iterate the result
     * without checks.
     */
    private List<NewestMicroVideos> orEmpty(List<NewestMicroVideos> videos) {
        return videos == null ? new ArrayList<>() : videos;
    }

    // Relative media paths are on the micro-video host, as in ClassVideoDetailActivity.
    private String mediaUrl(String path) {
        // Null stays null, and anything starting with http, https included, passes unchanged. Any
        // other path, such as img/1.jpg, gets the host prefix in front.
        return path == null || path.startsWith("http") ? path : "http://edu-api.example/" + path;
    }

    private void fillCards(CustomClassVideoView[] cards, List<NewestMicroVideos> videos) {
        for (int i = 0; i < cards.length; i++) {
            // Cards beyond the list are made INVISIBLE, which keeps their space in the layout.
            // With two videos, only the third card is hidden.
            cards[i].setVisibility(i < videos.size() ? View.VISIBLE : View.INVISIBLE);
            if (i >= videos.size()) continue;
            NewestMicroVideos video = videos.get(i);
            cards[i].setCoverUrl(mediaUrl(video.getCoverUrl()));
            cards[i].setTitle(video.getName());
            cards[i].setTvVideoUser(video.getUploaderName());
            cards[i].setTvBofangNum(String.valueOf(video.getPlayCount()));
            cards[i].setTvXihuanNum(String.valueOf(video.getLikeCount()));
            // Each lambda captures its own video, so a card opens the video it currently shows.
            cards[i].setOnClickListener(v -> showDetail(video));
        }
    }

    private void initBanner(List<NewestMicroVideos> videos) {
        classBanner.setBannerStyle(4);
        // Titles and images are built from the same list in the same order, so slide n shows video
        // n. The click position indexes that same list.
        classBanner.setBannerTitles(Stream.of(videos).map(v -> v.getName()).toList());
        classBanner.setImageLoader(new PicassoImageLoader());
        classBanner.setImages(Stream.of(videos).map(v -> mediaUrl(v.getCoverUrl())).toList());
        // Titles, loader and images are all set before start, which builds the slides from them.
        classBanner.start();
        classBanner.setOnBannerListener(position -> showDetail(videos.get(position)));
    }

    class PicassoImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The banner passes back the strings given to setImages, so the cast to String holds.
            Picasso.with(context).load((String) path).into(imageView);
        }
    }
}
