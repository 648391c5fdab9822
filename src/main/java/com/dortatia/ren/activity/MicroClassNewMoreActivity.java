/*
 * Shows a paged, pull-to-refresh list of micro videos, with a right-side drawer holding four
 * single-choice filters: grade, subject, term and version. On creation it chains three requests
 * (grades, then subjects, then the JKS select list), and each one is started only from the
 * previous one's success handler. The last step builds the filter grids, adds a selected "全部"
 * entry to each, and loads page 1. Every later list load builds its query from the current page
 * and the first selected entry of each filter list. Filter taps and pull-down reset to page 1 and
 * replace the list, while pull-up moves to the next page and appends to it.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import com.dortatia.ren.adapter.BanBenJianSuoAdapter;
import com.dortatia.ren.adapter.MicroClassNewMoreListAdapter;
import com.dortatia.ren.adapter.NianJiJianSuoAdapter;
import com.dortatia.ren.adapter.XueKeJianSuoAdapter;
import com.dortatia.ren.adapter.XueQiJianSuoAdapter;
import com.dortatia.ren.entity.GetSchoolGrades;
import com.dortatia.ren.entity.GetSchoolSubjects;
import com.dortatia.ren.entity.MoreMicroVideoPage;
import com.dortatia.ren.entity.NewestMicroVideos;
import com.dortatia.ren.entity.Select;
import com.dortatia.ren.entity.XueQi;
import com.dortatia.ren.http.MyHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MicroClassNewMoreActivity extends CommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @BindView(R.id.pl_new_avi_more)
    PullToRefreshListView plNewAviMore;

    private int start;
    /**
     * One-based page number sent as currentPage. It is set to 1 before every reload that should
     * replace the list, raised by pull-up, and lowered again when a later page fails to load.
     */
    private int pageIndex = 1;

    /**
     * Sent as pageShow, the number of items asked for per page.
     */
    private int pageSize = 20;
    private MoreMicroVideoPage moreMicroVideoPage;
    /**
     * Backs the list adapter. It is only cleared and refilled, never reassigned after onCreate, so
     * the adapter keeps showing this same list.
     */
    List<MoreMicroVideoPage.Result> listDatas;
    private MicroClassNewMoreListAdapter microClassNewMoreListAdapter;
    @BindView(R.id.gv_xueke)
    GridView gvXueke;
    @BindView(R.id.gv_nianji)
    GridView gvNianji;
    @BindView(R.id.gv_banben)
    GridView gvBanben;
    @BindView(R.id.gv_xueqi)
    GridView gvXueqi;
    @BindView(R.id.ll_left_view)
    LinearLayout llLeftView;
    @BindView(R.id.v4_drawerlayout)
    DrawerLayout v4Drawerlayout;
    @BindView(R.id.v4_drawerlayout_frame)
    FrameLayout v4DrawerlayoutFrame;
    private XueKeJianSuoAdapter xueKeAdapter;
    private List<GetSchoolSubjects> getSchoolSubjects;
    private NianJiJianSuoAdapter nianJiAdapter;
    private List<GetSchoolGrades> getSchoolGrades;
    private List<Select> select;
    private XueQiJianSuoAdapter xueQiJianSuoAdapter;
    List<XueQi> xueQiData;
    private BanBenJianSuoAdapter banBenAdapter;
    /**
     * Read from the lai_yuan intent extra (0 when absent) and sent as type2 with every list
     * request.
     */
    private int laiYuan;

    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the adapter so that the adapter and the list response handler share this
        // one list.
        this.listDatas = new ArrayList<>();

        setContentView(R.layout.activity_micro_class_new_more);
        ButterKnife.bind(this);

        microClassNewMoreListAdapter = new MicroClassNewMoreListAdapter(getApplicationContext(), listDatas);
        plNewAviMore.setAdapter(microClassNewMoreListAdapter);
        microClassNewMoreListAdapter.notifyDataSetChanged();

        initView();

        // Starts the request chain; the list stays empty until the chain reaches InitLieBiaoData.
        initJianSuoData();
    }

    private void initView() {
        // Both refresh directions go through AsyncTasks with an empty background step, so the real
        // work happens in onPostExecute on the main thread.
        plNewAviMore.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                new HeaderRefreshTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                new FooterRefreshTask().execute();
            }
        });
        //顶部title栏
        findTitle();
        back.setOnClickListener(v -> finish());
        title.setText("微课列表");
        //筛选图标
        go.setBackgroundResource(R.drawable.folder_search);
        go.setVisibility(View.VISIBLE);
        go.setOnClickListener(this);

        gvNianji.setOnItemClickListener(this);
        gvXueke.setOnItemClickListener(this);
        gvXueqi.setOnItemClickListener(this);
        gvBanben.setOnItemClickListener(this);

        plNewAviMore.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(getApplicationContext(), ClassVideoDetailActivity.class);
            NewestMicroVideos newestMicroVideos = new NewestMicroVideos();
            // The pull-to-refresh list counts its refresh header as position 0, so tapped position
            // i maps to listDatas entry i - 1. Only the video id is passed on to the detail
            // screen.
            newestMicroVideos.setId(listDatas.get(i - 1).getId());
            intent.putExtra("videoInfo", newestMicroVideos);

            startActivity(intent);
        });
    }

    /**
     * First step of the chain: fetches the grade list and, only on success, goes on to subjects. A
     * failed request or a parsing exception at any step stops the chain with a toast, which leaves
     * the filter grids and the video list empty.
     */
    private void initJianSuoData() {
        showProgress();

        //来源
        laiYuan = getIntent().getIntExtra("lai_yuan", 0);

        String url = "http://edu-api.school.example/grade/getSchoolGrades";
        MyHttpClient.getForLeJiao(getCoreApplication(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    hideProgress();

                    // Line breaks are stripped before parsing, and every response in this class is
                    // handled the same way.
                    String dtStr = new String(bytes).replaceAll("\n", "").replaceAll("\r", "");
                    getSchoolGrades = JSON.parseArray(dtStr, GetSchoolGrades.class);
                    InitXueKeData();

                } catch (Exception e) {
                    Toast.makeText(getApplication(), "getSchoolGrades数据处理失败", Toast.LENGTH_SHORT).show();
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
     * Second step of the chain: fetches subjects and, on success, goes on to the version list.
     */
    private void InitXueKeData() {
        showProgress();
        String url = "http://edu-api.school.example/subject/getSchoolSubjects";
        MyHttpClient.getForLeJiao(getCoreApplication(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    hideProgress();
                    String dtStr = new String(bytes).replaceAll("\n", "").replaceAll("\r", "");
                    getSchoolSubjects = JSON.parseArray(dtStr, GetSchoolSubjects.class);

                    InitBanBenData();
                } catch (Exception e) {
                    Toast.makeText(getApplication(), "getSchoolSubjects数据处理失败", Toast.LENGTH_SHORT).show();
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

    private void InitBanBenData() {
        showProgress();
        String url = "http://edu-api.school.example/select?selectstyle=JKS";
        MyHttpClient.getForLeJiao(getCoreApplication(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    hideProgress();
                    String dtStr = new String(bytes).replaceAll("\n", "").replaceAll("\r", "");
                    select = JSON.parseArray(dtStr, Select.class);

                    // This runs synchronously inside the try, so an exception while building the
                    // grids or the first list URL is reported with the selectstyle toast.
                    InitJianSuoTiaoJian();
                } catch (Exception e) {
                    Toast.makeText(getApplication(), "selectstyle数据处理失败", Toast.LENGTH_SHORT).show();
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
     * Fills the four filter grids and starts the first list load. Each list gets a selected "全部"
     * entry whose id is never set. For terms it is the first of three fixed entries. For grades,
     * subjects and versions it is appended after the downloaded entries.
     */
    private void InitJianSuoTiaoJian() {
        //学期
        xueQiData = new ArrayList<>();

        XueQi xueQi = new XueQi();
        xueQi.setSelect(true);
        xueQi.setXueQiName("全部");
        xueQiData.add(xueQi);

        XueQi xueQi1 = new XueQi();
        xueQi1.setSelect(false);
        xueQi1.setXueQiName("上学期");
        xueQiData.add(xueQi1);

        XueQi xueQi2 = new XueQi();
        xueQi2.setSelect(false);
        xueQi2.setXueQiName("下学期");
        xueQiData.add(xueQi2);

        xueQiJianSuoAdapter = new XueQiJianSuoAdapter(getApplicationContext(), xueQiData);
        gvXueqi.setAdapter(xueQiJianSuoAdapter);
        xueQiJianSuoAdapter.notifyDataSetChanged();
        //年级
        GetSchoolGrades allGradesEntry = new GetSchoolGrades();
        allGradesEntry.setGradeName("全部");
        allGradesEntry.setSelect(true);
        // Adding to the parsed list changes the same list that the grade adapter, onItemClick and
        // InitLieBiaoData all read.
        getSchoolGrades.add(allGradesEntry);

        nianJiAdapter = new NianJiJianSuoAdapter(getApplicationContext(), getSchoolGrades);
        gvNianji.setAdapter(nianJiAdapter);
        nianJiAdapter.notifyDataSetChanged();
//        学科
        GetSchoolSubjects allSubjectsEntry = new GetSchoolSubjects();
        allSubjectsEntry.setSubject_name("全部");
        allSubjectsEntry.setSelect(true);
        getSchoolSubjects.add(allSubjectsEntry);

        xueKeAdapter = new XueKeJianSuoAdapter(getApplicationContext(), getSchoolSubjects);
        gvXueke.setAdapter(xueKeAdapter);
        xueKeAdapter.notifyDataSetChanged();
//        版本
        Select allVersionsEntry = new Select();
        allVersionsEntry.setText("全部");
        allVersionsEntry.setSelect(true);
        select.add(allVersionsEntry);

        banBenAdapter = new BanBenJianSuoAdapter(getApplicationContext(), select);
        gvBanben.setAdapter(banBenAdapter);
        banBenAdapter.notifyDataSetChanged();

        //详情列表
        InitLieBiaoData();
    }

    /**
     * Requests page pageIndex with the current filters and applies the result to the list. Every
     * filter list must contain a selected entry, because findFirst().get() is called on each one.
     * InitJianSuoTiaoJian supplies that entry, and onItemClick always leaves exactly one selected.
     */
    private void InitLieBiaoData() {
        showProgress();

        String url = "http://edu-api.school.example/microvideo/moreMicroVideoPage";
        url += "?type1=" + 0;
        url += "&currentPage=" + pageIndex;
        url += "&pageShow=" + pageSize;
        // An empty or missing grade id, as on the "全部" entry, becomes an empty gradeId= value; the
        // subject id below follows the same rule.
        url += "&gradeId=" + ((TextUtils.isEmpty(Stream.of(getSchoolGrades).filter(v -> v.isSelect()).findFirst().get().getGradeId())) ? "" : Stream.of(getSchoolGrades).filter(v -> v.isSelect()).findFirst().get().getGradeId()) + "";   //年级id
        url += "&subjectId=" + ((TextUtils.isEmpty(Stream.of(getSchoolSubjects).filter(v -> v.isSelect()).findFirst().get().getSubject_id())) ? "" : Stream.of(getSchoolSubjects).filter(v -> v.isSelect()).findFirst().get().getSubject_id()) + "";     //学科id
        // Terms are sent by name: with "上学期" selected the query gets term=上学期, while "全部" sends an
        // empty term.
        url += "&term=" + ((Stream.of(xueQiData).filter(v -> v.isSelect()).findFirst().get().getXueQiName().equals("全部")) ? "" : Stream.of(xueQiData).filter(v -> v.isSelect()).findFirst().get().getXueQiName()) + "";        //学期
        String banBenId = Stream.of(select).filter(v -> v.isSelect()).findFirst().get().getId();
        url += "&version=" + ((TextUtils.isEmpty(banBenId)) ? "" : banBenId) + "";      //版本
        // The user id comes from stored preferences and is empty when none has been saved.
        url += "&userId=" + getCoreApplication().getPreferenceConfig().getString("lejiao_userid", "");    //用户id
        url += "&type2=" + laiYuan;    //来源

        MyHttpClient.getForLeJiao(getCoreApplication(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    hideProgress();

                    plNewAviMore.onRefreshComplete();
                    // Mode is reset to BOTH on each success, so a filter change or pull-down turns
                    // pull-up back on after the last page had disabled it.
                    plNewAviMore.setMode(PullToRefreshBase.Mode.BOTH);

                    String dtStr = new String(bytes).replaceAll("\n", "").replaceAll("\r", "");
                    moreMicroVideoPage = JSON.parseObject(dtStr, MoreMicroVideoPage.class);

                    // Page 1 replaces the list; later pages append to it.
                    if (pageIndex == 1) {
                        listDatas.clear();
                    }
                    Stream.of(moreMicroVideoPage.getResult()).forEach(v -> listDatas.add(v));
                    microClassNewMoreListAdapter.notifyDataSetChanged();

                    // The no-data view shows only when the combined list is empty, not when a
                    // later page returns no items.
                    llNoData.setVisibility((listDatas.size() == 0) ? View.VISIBLE : View.GONE);

                    // Once the loaded page reaches the reported total, only pull-down stays on.
                    // For example, with totalPage 3, loading page 3 turns pull-up off; with
                    // totalPage 0, page 1 already does.
                    if (pageIndex >= moreMicroVideoPage.getTotalPage()) {
                        plNewAviMore.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplication(), "moreMicroVideoPage数据处理失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                hideProgress();
                plNewAviMore.onRefreshComplete();
                // A failed next page is asked for again on the next pull-up.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                Toast.makeText(getApplication(), "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Toggles the filter drawer on the right edge: opens it when closed and closes it when open.
     */
    private void showDrawerLayout() {
        if (!v4Drawerlayout.isDrawerOpen(Gravity.RIGHT)) {
            v4Drawerlayout.openDrawer(Gravity.RIGHT);
        } else {
            v4Drawerlayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's filter icon is registered with this listener.
        switch (v.getId()) {
            case R.id.go:
                showDrawerLayout();
                break;
        }
    }

    //item点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tells the four grids apart by the adapter behind the clicked grid; position indexes the
        // same list that adapter was built on. Each branch keeps the choice single by clearing
        // every entry before selecting the tapped one, then reloads the list from page 1 with the
        // new filter.
        if (nianJiAdapter.equals(parent.getAdapter())) {
            Stream.of(getSchoolGrades).forEach(v -> v.setSelect(false));
            getSchoolGrades.get(position).setSelect(true);
            nianJiAdapter.notifyDataSetChanged();

            pageIndex = 1;
            InitLieBiaoData();
        } else if (xueKeAdapter.equals(parent.getAdapter())) {
            Stream.of(getSchoolSubjects).forEach(v -> v.setSelect(false));
            getSchoolSubjects.get(position).setSelect(true);
            xueKeAdapter.notifyDataSetChanged();

            pageIndex = 1;
            InitLieBiaoData();
        } else if (xueQiJianSuoAdapter.equals(parent.getAdapter())) {
            Stream.of(xueQiData).forEach(v -> v.setSelect(false));
            xueQiData.get(position).setSelect(true);
            xueQiJianSuoAdapter.notifyDataSetChanged();

            pageIndex = 1;
            InitLieBiaoData();
        } else if (banBenAdapter.equals(parent.getAdapter())) {
            Stream.of(select).forEach(v -> v.setSelect(false));
            select.get(position).setSelect(true);
            banBenAdapter.notifyDataSetChanged();

            pageIndex = 1;
            InitLieBiaoData();
        }
    }

    /**
     * Runs an empty background step so that the next-page load starts from onPostExecute on the
     * main thread.
     */
    private class FooterRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            showProgress();

            // pageIndex is raised before the request; a failure takes it back.
            pageIndex = pageIndex + 1;
            InitLieBiaoData();
        }
    }

    /**
     * Pull-down counterpart of FooterRefreshTask: reloads page 1, which replaces the list.
     */
    private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            // Until the chained requests have built the filter grids, the chain itself loads page 1.
            if (banBenAdapter == null) {
                plNewAviMore.onRefreshComplete();
                return;
            }
            showProgress();

            pageIndex = 1;
            InitLieBiaoData();
        }
    }
}
