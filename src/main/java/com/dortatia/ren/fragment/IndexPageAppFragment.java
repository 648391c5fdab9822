/*
 * Builds the home page: a grid of six feature buttons, five shortcut icons, a list of upcoming
 * events and an ad carousel, with the last two filled by two HTTP requests that onCreateView
 * starts. Taps either open an activity directly or are passed to the host through
 * IHomePageOpsForHomePageActivity, which comes from the constructor or, on onAttach, from the
 * context. Each request callback first hides the progress indicator and returns early if the view
 * is already gone. Otherwise it parses the JSON array with fastjson and builds views from it.
 * ButterKnife binds the view fields in onCreateView, and onDestroyView releases them through the
 * saved Unbinder.
 */
package com.dortatia.ren.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.annimon.stream.Stream;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.AppMessageListActivity;
import com.dortatia.ren.activity.HuoDongYuGaoDetailActivity;
import com.dortatia.ren.activity.JiaXiaoHuDongActivity;
import com.dortatia.ren.activity.LoginActivity;
import com.dortatia.ren.activity.MicroClassActivity;
import com.dortatia.ren.activity.MingShiOnlineActivity;
import com.dortatia.ren.activity.MingShiYueDuActivity;
import com.dortatia.ren.activity.ZaiXianZuoYeActivity;
import com.dortatia.ren.adapter.IndexGongNengAdapter;
import com.dortatia.ren.entity.GetaclistEntity;
import com.dortatia.ren.entity.GetfolistEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

/**
 * Acts as the click listener for the shortcut icons and as the adapter's ClickGnButton callback,
 * and clickGnButton decides where each grid tap goes.
 */
public class IndexPageAppFragment extends CommonFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IndexGongNengAdapter.ClickGnButton {
    @BindView(R.id.gv_index_gn)
    GridView gvIndexGn;
    /**
     * Holds the binding created in onCreateView, and unbinding it in onDestroyView sets every
     * bound view field back to null.
     */
    Unbinder unbinder;
    @BindView(R.id.ll_index_huodongyugao)
    LinearLayout llIndexHuodongyugao;
    @BindView(R.id.ib_zonghesuzhi)
    ImageView ibZonghesuzhi;
    @BindView(R.id.ib_zuoye)
    ImageView ibZuoye;
    @BindView(R.id.ib_tongzhi)
    ImageView ibTongzhi;
    @BindView(R.id.ib_qunliao)
    ImageView ibQunliao;
    @BindView(R.id.ib_siliao)
    ImageView ibSiliao;


    /**
     * Holds one map per grid button, each carrying only an "id" from "1" to "6", and clickGnButton
     * reads the id at the tapped position to choose the destination.
     */
    private List<Map<String, String>> gnDatas;
    private IndexGongNengAdapter indexGongNengAdapter;

    /**
     * Receives the circle and message-button taps. It stays null until the constructor or onAttach
     * sets it, and onClick and clickGnButton call it without a null check.
     */
    private IHomePageOpsForHomePageActivity host;
    @BindView(R.id.index_guanggao_banner)
    Banner indexGuanggaoBanner;
    private List<GetfolistEntity> adList;


    /**
     * The system uses this empty constructor when it re-creates the fragment, and onAttach fills
     * in host afterwards.
     */
    public IndexPageAppFragment() {

    }

    /**
     * Takes the host directly, and the lint suppression covers this non-default constructor, which
     * a system restore does not call.
     */
    @SuppressLint("ValidFragment")
    public IndexPageAppFragment(IHomePageOpsForHomePageActivity host) {
        this.host = host;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A page the system restores is made with the empty constructor: its host is the activity.
        if (host == null && context instanceof IHomePageOpsForHomePageActivity) {
            host = (IHomePageOpsForHomePageActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page_new_index, container, false);
        // Binding must happen before initView, because initView sets adapters and listeners on the
        // bound fields.
        unbinder = ButterKnife.bind(this, view);
        initView();
        // Both requests start at once, and each one calls showProgress itself and hides it in its
        // own callback.
        initDataHuoDongYugao();
        initDataGuangGao();
        return view;
    }

    private void initView() {
        // The loop runs for i = 1 through 6, so the grid gets exactly six cells with ids "1" to
        // "6".
        gnDatas = new ArrayList<>();
        for (int i = 1; i < 7; i++) {
            Map<String, String> gnItem = new HashMap<>();
            gnItem.put("id", String.valueOf(i));
            gnDatas.add(gnItem);
        }

        // Passes the fragment as the adapter's ClickGnButton callback, so button taps inside a
        // cell arrive at clickGnButton.
        indexGongNengAdapter = new IndexGongNengAdapter(getContext(), gnDatas, this);
        gvIndexGn.setAdapter(indexGongNengAdapter);
        gvIndexGn.setOnItemClickListener(this);

        ibTongzhi.setOnClickListener(this);
        ibQunliao.setOnClickListener(this);
        ibSiliao.setOnClickListener(this);
        ibZuoye.setOnClickListener(this);
        ibZonghesuzhi.setOnClickListener(this);
    }

    /**
     * Maps each ad to its cover image and its caption in list order, so banner position n refers
     * to adList.get(n), and the tap handler relies on that.
     */
    private void initBanner(Banner adBanner, final List<GetfolistEntity> adList) {
        List photoDatas = Stream.of(adList).map(v -> v.getCoverAnyId()).toList();
        adBanner.setBannerStyle(4);
        // Uses a fixed placeholder caption when an ad's title is null or empty, since
        // TextUtils.isEmpty treats both as empty.
        adBanner.setBannerTitles(Stream.of(adList).map(v -> TextUtils.isEmpty(v.getPicTitle()) ? "暂无简介" : v.getPicTitle()).toList());
        adBanner.setImageLoader(new PicassoImageLoader());
        adBanner.setImages(photoDatas);
        // Calls start only after the style, titles, loader and images are set, so the banner
        // begins with all of them in place.
        adBanner.start();
        // A tap builds a browsable VIEW intent from that ad's jump URL, so a browser or a matching
        // app opens it.
        adBanner.setOnBannerListener(position -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri content_url = Uri.parse(adList.get(position).getJumpUrl());
            intent.setData(content_url);
            startActivity(intent);
        });
    }

    /**
     * 活动预告
     */
    private void initDataHuoDongYugao() {
        // The progress shown here is hidden in both onSuccess and onFailure.
        showProgress();

        String urlParam = "http://online.example/OnlineAPI/getaclist";
        MyHttpClient.get(getCoreApplication(), urlParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hideProgress();
                    // A page closed while the request ran has no views left to fill.
                    if (getView() == null) {
                        return;
                    }

                    // Decodes the body with the platform default charset and strips line breaks
                    // before the JSON parse.
                    String dtStr = new String(responseBody).replaceAll("\n", "").replaceAll("\r", "");
                    List<GetaclistEntity> datas = JSON.parseArray(dtStr, GetaclistEntity.class);
                    initHuodongYugao(datas);

                } catch (Exception e) {
                    Toast.makeText(getActivity(), "活动预告数据解析失败", Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the only action is hiding the progress, so no event rows are added.
                hideProgress();
            }
        });
    }

    /**
     * Inflates one row per event and appends it to the linear layout after whatever the layout
     * already holds.
     */
    private void initHuodongYugao(List<GetaclistEntity> datas) {
        for (int i = 0; i < datas.size(); i++) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_huo_dong_yugao_item, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_yugao_title);
            tvTitle.setText(datas.get(i).getYgTitle());
            TextView tvYuGaoShiJian = (TextView) view.findViewById(R.id.tv_yugao_shijian);
            tvYuGaoShiJian.setText(datas.get(i).getYgIntroduction());

            ImageView iv = (ImageView) view.findViewById(R.id.iv_title_img);
            // Reuses the banner's Picasso loader to show each event's cover image.
            new PicassoImageLoader().displayImage(getContext(), datas.get(i).getCoverAnyId(), iv);
            // Copies the index to a final local so the click lambda can capture it, and a tap then
            // sends that event to the detail activity as the "huodong_detail" extra.
            final int finalI = i;
            view.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), HuoDongYuGaoDetailActivity.class);
                intent.putExtra("huodong_detail", datas.get(finalI));
                startActivity(intent);
            });
            llIndexHuodongyugao.addView(view);
        }
    }

    /**
     * 轮播图广告
     */
    private void initDataGuangGao() {
        showProgress();

        String urlParam = "http://online.example/OnlineAPI/getadlist";
        MyHttpClient.get(getCoreApplication(), urlParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hideProgress();
                    // A page closed while the request ran has no views left to fill.
                    if (getView() == null) {
                        return;
                    }

                    String dtStr = new String(responseBody).replaceAll("\n", "").replaceAll("\r", "");
                    List<GetfolistEntity> adList = JSON.parseArray(dtStr, GetfolistEntity.class);
                    // Passes the parsed list straight to initBanner, whose tap handler keeps its
                    // own reference to it.
                    initBanner(indexGuanggaoBanner, adList);

                } catch (Exception e) {
                    Toast.makeText(getActivity(), "广告图数据解析失败", Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgress();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Routes the five shortcut icons: group chat and private chat go to the host with a type
        // string, and the other three open activities.
        switch (view.getId()) {
            case R.id.ib_qunliao:
                host.clickMessageButton("qunliao");
                break;
            case R.id.ib_siliao:
                host.clickMessageButton("siliao");
                break;
            case R.id.ib_tongzhi:
                Intent intent = new Intent(getActivity(), AppMessageListActivity.class);
                intent.putExtra("msgType", "001");
                startActivity(intent);
                break;
            case R.id.ib_zonghesuzhi:
                Intent intent2 = new Intent(getActivity(), JiaXiaoHuDongActivity.class);
                // Opens the same activity as grid id 4, but with the zonghesuzhi flag set to true.
                intent2.putExtra("zonghesuzhi", true);
                startActivity(intent2);
                break;
            case R.id.ib_zuoye:
                // Opens the same destination as grid id 3.
                Intent intent4 = new Intent(getContext(), ZaiXianZuoYeActivity.class);
                startActivity(intent4);
                break;

            default:
                break;
        }

    }


    @Override
    public void clickGnButton(int i) {
        // Switches on the id stored for position i, not on i itself. For position 0 the id is "1",
        // so ids run one ahead of positions.
        switch (Integer.valueOf(gnDatas.get(i).get("id"))) {
            case 1://微课堂
                Intent intent = new Intent(getActivity(), MicroClassActivity.class);
                startActivity(intent);
                break;
            case 2://名师直播
                Intent intent1 = new Intent(getContext(), MingShiOnlineActivity.class);
                startActivity(intent1);
                break;
            case 3://在线作业
                Intent intent4 = new Intent(getContext(), ZaiXianZuoYeActivity.class);
                startActivity(intent4);
                break;
            case 4://家校互动
                Intent intent2 = new Intent(getActivity(), JiaXiaoHuDongActivity.class);
                startActivity(intent2);
                break;
            case 5://名师阅读
                Intent intent3 = new Intent(getContext(), MingShiYueDuActivity.class);
                startActivity(intent3);
                break;
            case 6://生活圈
                // This is the only grid button that the host handles instead of an activity.
                host.clickCircleButton();
                break;

            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {

        if (indexGongNengAdapter.equals(adapterView.getAdapter())) {

        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, a request that finishes late sees getView() return null and exits
        // before it touches the nulled fields.
        unbinder.unbind();
    }

    /**
     * The hosting activity implements this interface, and both onClick and clickGnButton depend on
     * it.
     */
    public interface IHomePageOpsForHomePageActivity {
        void clickCircleButton();

        void clickMessageButton(String msgType);
    }

    //注销
    private void logout() {
        String registId = JPushInterface.getRegistrationID(getCoreApplication());
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(getActivity(), url + "/User/delClient?clientId=" + registId, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("登出", "成功");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("登出", "失败");
            }
        });
        getCoreApplication().getPreferenceConfig().setString("access_token", "");
        getCoreApplication().getPreferenceConfig().setString("refresh_token", "");
        getCoreApplication().getAppManager().AppExit(getCoreApplication(), true);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        JPushInterface.setAliasAndTags(getActivity(), "", null, new TagAliasCallback() {

            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                System.out.println("=======================================");
                System.out.println(responseCode);
                System.out.println("========================================");
            }
        });

    }

    /**
     * Connects the banner's ImageLoader to Picasso and also loads event covers. The path must be a
     * String, or the cast throws.
     */
    class PicassoImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Picasso.with(context).load((String) path).into(imageView);
        }
    }
}
