/*
 * Shows a paged list of reading resources that can be filtered by a three-level category tree held
 * in a right-hand drawer. Each onResume fetches the flat category list and builds the first level
 * from entries whose FC is "1", with an added "全部" entry, then loads page one with an empty code.
 * Clicking a grid entry fills the next level with entries whose P equals the clicked C and reloads
 * page one for that code. Pulling down reloads everything, pulling up fetches the next page for
 * the stored code, and a row click opens MingShiYueDuFileListActivity with that row's data.
 * pageIndex must be set before initYueDuListData runs, because it is read when the request URL is
 * built.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.annimon.stream.Stream;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.adapter.MingShiYueDuCommonJianSuoAdapter;
import com.dortatia.ren.adapter.MingShiYueDuListAdapter;
import com.dortatia.ren.entity.GetCategory;
import com.dortatia.ren.entity.GetContentList;
import com.dortatia.ren.entity.GetContentListPageData;
import com.dortatia.ren.http.MyHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Implements OnClickListener only for the title-bar go button, which toggles the drawer.
 */
public class MingShiYueDuActivity extends CommonActivity implements View.OnClickListener {

    private int pageIndex = 1;//查询记录时显示的当前页
    private int pageSize = 20;//查询记录时显示的页面大小
    private String code = "";//当前选中的分类
    /**
     * 资源列表
     */
    @BindView(R.id.pl_avi_more)
    PullToRefreshListView plAviMore;
    /**
     * 无数据
     */
    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;
    /**
     * First filter level, backed by XueDuanData; it gets its adapter only after the categories
     * load.
     */
    @BindView(R.id.gv_xueduan)
    GridView gvXueduan;
    /**
     * Second filter level, backed by KeMu1Data and empty until a first-level entry with a code is
     * picked.
     */
    @BindView(R.id.gv_kemu)
    GridView gvKemu;
    /**
     * Third filter level, backed by KeMu2Data and filled from the second-level selection.
     */
    @BindView(R.id.gv_kemu2)
    GridView gvKemu2;
    @BindView(R.id.ll_left_view)
    LinearLayout llLeftView;
    /**
     * Drawer that the go button opens and closes from the right edge.
     */
    @BindView(R.id.v4_drawerlayout)
    DrawerLayout v4Drawerlayout;
    @BindView(R.id.v4_drawerlayout_frame)
    FrameLayout v4DrawerlayoutFrame;
    private MingShiYueDuListAdapter mingShiYueDuListAdapter;
    /**
     * Rows of every page fetched so far for the current code; page one replaces them and later
     * pages are appended.
     */
    private List<GetContentListPageData> yueDuData;
    /**
     * Created in the success handler of initDatas, so the first-level click handler relies on the
     * categories having loaded.
     */
    private MingShiYueDuCommonJianSuoAdapter xueDuanAdapter;

    /**
     * Flat list of all categories from getcategory; a child is linked to its parent when its P
     * equals the parent's C.
     */
    List<GetCategory> fenLeiData = new ArrayList<>();
    /**
     * First-level entries (FC "1") plus a trailing "全部" entry with an empty code; it is reassigned
     * on each category load.
     */
    List<GetCategory> XueDuanData = new ArrayList<>();
    /**
     * Children of the selected first-level entry plus a trailing "全部"; it is changed in place and
     * then shown again through kemu1Adapter.
     */
    List<GetCategory> KeMu1Data = new ArrayList<>();
    /**
     * Children of the selected second-level entry plus a trailing "全部", kept the same way as
     * KeMu1Data.
     */
    List<GetCategory> KeMu2Data = new ArrayList<>();
    private MingShiYueDuCommonJianSuoAdapter kemu1Adapter;
    private MingShiYueDuCommonJianSuoAdapter kemu2Adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mingshi_yuedu);
        // Views must be bound before initView, which registers listeners on them.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen, including back from a file list, starts again at page one
        // and reloads the categories.
        pageIndex = 1;
        initDatas();
    }

    private void initView() {
        findTitle();
        back.setOnClickListener(v -> finish());
        title.setText("资源列表");

        /**
         * 设置列表刷新
         */
        plAviMore.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new HeaderRefreshTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new FooterRefreshTask().execute();
            }
        });

        /**
         * 设置列表的Adapter
         */
        yueDuData = new ArrayList<>();
        mingShiYueDuListAdapter = new MingShiYueDuListAdapter(this, yueDuData);
        plAviMore.setAdapter(mingShiYueDuListAdapter);
        // findTitle runs a second time, and the text set here replaces "资源列表" set above, so "名师阅读"
        // is the title shown.
        findTitle();
        back.setOnClickListener(v -> finish());
        title.setText("名师阅读");
        // The go button shows a folder icon, and its click goes to onClick, which toggles the
        // drawer.
        go.setBackgroundResource(R.drawable.folder_search);
        go.setVisibility(View.VISIBLE);
        go.setOnClickListener(this);

        plAviMore.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(getApplicationContext(), MingShiYueDuFileListActivity.class);
            // List positions run one ahead of yueDuData, so position 1 opens yueDuData.get(0).
            intent.putExtra("ex_datas", yueDuData.get(i - 1));
            startActivity(intent);
        });

        gvXueduan.setOnItemClickListener((adapterView, view, i, l) -> {
            // Selection is exclusive: every entry is cleared before the clicked one is marked.
            Stream.of(XueDuanData).forEach(v -> v.setSelected(false));
            // A new filter always starts at page one, so the load below replaces rows instead of
            // appending them.
            pageIndex = 1;
            XueDuanData.get(i).setSelected(true);
            xueDuanAdapter.notifyDataSetChanged();

            // The "全部" entry has an empty code, so the lower levels are emptied and the list
            // reloads with code "", the same request as the first load in initDatas.
            if (TextUtils.isEmpty(XueDuanData.get(i).getC())) {
                KeMu1Data.clear();
                kemu1Adapter.notifyDataSetChanged();
                KeMu2Data.clear();
                kemu2Adapter.notifyDataSetChanged();
                initYueDuListData(XueDuanData.get(i).getC());
            } else {
                KeMu1Data.clear();
                // Example: clicking an entry whose C is "A" keeps every category whose P is "A".
                // The "全部" entry is then appended last and marked selected, so the second level
                // starts with "全部" chosen.
                KeMu1Data.addAll(Stream.of(fenLeiData).filter(v -> v.getP().equals(XueDuanData.get(i).getC())).toList());
                GetCategory getCategory = new GetCategory();
                getCategory.setFC("2");
                getCategory.setN("全部");
                getCategory.setC("");
                getCategory.setSelected(true);
                KeMu1Data.add(getCategory);
                kemu1Adapter.notifyDataSetChanged();
                initYueDuListData(XueDuanData.get(i).getC());
            }
        });

        gvKemu.setOnItemClickListener((adapterView, view, i, l) -> {
            Stream.of(KeMu1Data).forEach(v -> v.setSelected(false));
            pageIndex = 1;
            KeMu1Data.get(i).setSelected(true);
            kemu1Adapter.notifyDataSetChanged();

            if (TextUtils.isEmpty(KeMu1Data.get(i).getC())) {
                KeMu2Data.clear();
                kemu2Adapter.notifyDataSetChanged();
                // "全部" at the second level falls back to the selected first-level code;
                // findFirst().get() needs one first-level entry to be selected, which the handler
                // above keeps true.
                initYueDuListData(Stream.of(XueDuanData).filter(v -> v.isSelected()).findFirst().get().getC());
            } else {
                KeMu2Data.clear();
                KeMu2Data.addAll(Stream.of(fenLeiData).filter(v -> v.getP().equals(KeMu1Data.get(i).getC())).toList());
                GetCategory getCategory = new GetCategory();
                getCategory.setFC("3");
                getCategory.setN("全部");
                getCategory.setC("");
                getCategory.setSelected(true);
                KeMu2Data.add(getCategory);
                kemu2Adapter.notifyDataSetChanged();
                // Loads the list for the clicked second-level code, not its parent's.
                initYueDuListData(KeMu1Data.get(i).getC());
            }
        });

        gvKemu2.setOnItemClickListener((adapterView, view, i, l) -> {
            Stream.of(KeMu2Data).forEach(v -> v.setSelected(false));
            pageIndex = 1;
            KeMu2Data.get(i).setSelected(true);
            kemu2Adapter.notifyDataSetChanged();
            if (TextUtils.isEmpty(KeMu2Data.get(i).getC())) {
                // "全部" at the third level falls back to the selected second-level code in the same
                // way.
                initYueDuListData(Stream.of(KeMu1Data).filter(v -> v.isSelected()).findFirst().get().getC());
            } else {
                initYueDuListData(KeMu2Data.get(i).getC());
            }
        });
    }

    /**
     * Fetches the whole category list, rebuilds the first level and all three grid adapters, then
     * loads the list with an empty code. Callers set pageIndex to 1 first.
     */
    private void initDatas() {
        showProgress();
        llNoData.setVisibility(View.GONE);
        MyHttpClient.get(getCoreApplication(), "http://reading.school.example/api/RSAPI/getcategory", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hideProgress();
                    // Line breaks are stripped from the body before fastjson parses it.
                    String dtStr = new String(responseBody).replaceAll("\n", "").replaceAll("\r", "");
                    fenLeiData = JSON.parseArray(dtStr, GetCategory.class);
                    // Only level "1" entries go to the first grid; deeper levels are filtered out
                    // of fenLeiData on each click.
                    XueDuanData = Stream.of(fenLeiData).filter(v -> v.getFC().equals("1")).toList();
                    GetCategory getCategory = new GetCategory();
                    getCategory.setFC("1");
                    getCategory.setN("全部");
                    getCategory.setC("");
                    getCategory.setSelected(true);
                    // The trailing "全部" entry starts selected, so the level-two fallback in gvKemu
                    // always finds a selected first-level entry.
                    XueDuanData.add(getCategory);
                    xueDuanAdapter = new MingShiYueDuCommonJianSuoAdapter(getBaseContext(), XueDuanData);
                    gvXueduan.setAdapter(xueDuanAdapter);
                    xueDuanAdapter.notifyDataSetChanged();

                    // The lower grids get adapters over the current KeMu1Data and KeMu2Data lists,
                    // which the click handlers later fill in place.
                    kemu1Adapter = new MingShiYueDuCommonJianSuoAdapter(getBaseContext(), KeMu1Data);
                    gvKemu.setAdapter(kemu1Adapter);

                    kemu2Adapter = new MingShiYueDuCommonJianSuoAdapter(getBaseContext(), KeMu2Data);
                    gvKemu2.setAdapter(kemu2Adapter);

                    // Lists content for an empty code at the current pageIndex.
                    initYueDuListData("");
                } catch (Exception e) {
                    // A parse failure only shows a toast, because the progress indicator was
                    // already hidden at the top of the try block.
                    Toast.makeText(MingShiYueDuActivity.this.getApplication(), "getcategory数据处理失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgress();
                // A pull-down refresh also ends here, so its animation must be stopped as well.
                plAviMore.onRefreshComplete();
                llNoData.setVisibility(View.VISIBLE);
                Toast.makeText(MingShiYueDuActivity.this.getApplication(), "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches one page for code at the current pageIndex and merges it into yueDuData. The code is
     * stored so that a later pull-up asks for the next page of the same category.
     */
    public void initYueDuListData(String code) {
        this.code = code;
        showProgress();
        llNoData.setVisibility(View.GONE);
        String urlParam = "http://reading.school.example/api/RSAPI/getcontentlist?page=" + pageIndex;
        // Example: pageIndex 2 and code "A" give getcontentlist?page=2&code=A; an empty code
        // leaves "&code=" at the end.
        urlParam += "&code=" + code;
        MyHttpClient.get(getCoreApplication(), urlParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hideProgress();
                    plAviMore.onRefreshComplete();
                    // Both pull directions are enabled again before each result, and the check
                    // below turns pull-up off on the last page.
                    plAviMore.setMode(PullToRefreshBase.Mode.BOTH);
                    String dtStr = new String(responseBody).replaceAll("\n", "").replaceAll("\r", "");
                    GetContentList contentList = JSON.parseObject(dtStr, GetContentList.class);
                    // Page one replaces the rows; any later page is appended.
                    if (pageIndex == 1) {
                        yueDuData.clear();
                    }

                    Stream.of(contentList.getPageData()).forEach(v -> yueDuData.add(v));
                    mingShiYueDuListAdapter.notifyDataSetChanged();
                    // The no-data view shows only when no rows at all are loaded, not when a later
                    // page is empty.
                    llNoData.setVisibility(yueDuData.size() == 0 ? View.VISIBLE : View.GONE);
                    // Example: with totalPageCount 3, loading page 3 switches to PULL_FROM_START,
                    // so no fourth page can be pulled. A count of 0 disables pull-up already at
                    // page one.
                    if (pageIndex >= contentList.getTotalPageCount()) {
                        plAviMore.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (Exception e) {
                    Toast.makeText(MingShiYueDuActivity.this.getApplication(), "getcontentlist数据处理失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgress();
                // The pull ends, and a failed next page is asked for again on the next pull-up.
                plAviMore.onRefreshComplete();
                // Page one is never decremented, so pageIndex stays at least 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                llNoData.setVisibility(View.VISIBLE);
                Toast.makeText(MingShiYueDuActivity.this.getApplication(), "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go:
                showDrawerLayout();
                break;
        }
    }

    /**
     * Opens the right-hand drawer when it is closed and closes it when it is open.
     */
    private void showDrawerLayout() {
        if (!v4Drawerlayout.isDrawerOpen(Gravity.RIGHT)) {
            v4Drawerlayout.openDrawer(Gravity.RIGHT);
        } else {
            v4Drawerlayout.closeDrawer(Gravity.RIGHT);
        }

    }

    /**
     * 进行刷新
     */
    private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Does no background work; the task only defers the reload to onPostExecute, which runs on
         * the UI thread.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            showProgress();
            // Pull-down starts over at page one: the categories reload and the list returns to an
            // empty code.
            pageIndex = 1;
            initDatas();
        }
    }

    private class FooterRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            showProgress();
            // The next page keeps the chosen category.
            pageIndex += 1;
            initYueDuListData(code);
        }
    }
}
