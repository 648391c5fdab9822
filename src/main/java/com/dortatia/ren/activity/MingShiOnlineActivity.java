/*
 * Shows a paged list of training items fetched from GetTraList, filtered by state, categoryId and
 * a year and month picked in a right-hand drawer. Every load goes through initDatas, which builds
 * the query from the shared fields pageIndex, pageSize, state, categoryId, year and month. On
 * success it replaces the list for page 1 or appends to it for later pages. Pull-down, filter taps
 * and onResume start again at page 1, and only pull-up moves to the next page. Tapping a row opens
 * MingShiOnlineDetailActivity with that row's entry.
 */
package com.dortatia.ren.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.annimon.stream.Stream;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.adapter.MingShiOnlineListAdapter;
import com.dortatia.ren.entity.GetTraListEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/**
 * 名师在线-视频学习
 */
public class MingShiOnlineActivity extends CommonActivity implements View.OnClickListener {
    @BindView(R.id.pl_avi_more)
    PullToRefreshListView plAviMore;
    @BindView(R.id.ll_left_view)
    LinearLayout llLeftView;
    @BindView(R.id.v4_drawerlayout)
    DrawerLayout v4Drawerlayout;//侧滑菜单
    @BindView(R.id.tv_online_sj)
    TextView tvOnlineSj;
    @BindView(R.id.v4_drawerlayout_frame)
    FrameLayout v4DrawerlayoutFrame;
    @BindView(R.id.tv_zt_zzzb)
    TextView tvZtZzzb;
    @BindView(R.id.tv_zt_qb)
    TextView tvZtQb;
    @BindView(R.id.tv_zt_wb)
    TextView tvZtWb;
    @BindView(R.id.tv_zt_yjs)
    TextView tvZtYjs;
    @BindView(R.id.tv_xd_qb)
    TextView tvXdQb;
    @BindView(R.id.tv_xd_xx)
    TextView tvXdXx;
    @BindView(R.id.tv_xd_cz)
    TextView tvXdCz;
    @BindView(R.id.tv_xd_gz)
    TextView tvXdGz;
    @BindView(R.id.ll_no_data)
    LinearLayout llNoData;
    @BindView(R.id.tv_sj_qb)
    TextView tvSjQb;

    /**
     * Filled in place by initDatas and read by the item click handler. The adapter gets this same
     * instance and hears of each change through notifyDataSetChanged, and the field is never
     * reassigned after initView.
     */
    private List<GetTraListEntity.PageData> mingShiData;
    private MingShiOnlineListAdapter mingShiOnlineListAdapter;
    private TimePicker timePicker;
    private DatePicker datePicker;
    /**
     * Both stay 0 until the time filter is used, and tv_sj_qb sets them back to 0. Otherwise month
     * holds 1 to 12. Both are sent in every request as they are.
     */
    private int year, month;
    /**
     * 1-based page sent to the server. Only a pull-up raises it, and every other load sets it back
     * to 1 first.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Set to 0, 1, 2 or 3 by the four state buttons and sent unchanged.
     */
    private int state = 0;//培训状态-全部
    /**
     * Set to 0, 2, 4 or 8 by the four categoryId buttons and sent unchanged.
     */
    private int categoryId = 0;//所属学段-全部学段

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, which looks up every bound view in the
        // inflated layout, and initView runs last because it uses those fields.
        setContentView(R.layout.activity_mingshi_online);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume from page 1 with the current filters, so coming back from the
        // detail screen repeats no rows.
        pageIndex = 1;
        initDatas();
    }

    private void initView() {
        // Both pull directions go through an AsyncTask whose onPostExecute starts the load, so
        // initDatas runs on the main thread only after this callback has returned.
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
        mingShiData = new ArrayList<>();
        mingShiOnlineListAdapter = new MingShiOnlineListAdapter(this, mingShiData);
        plAviMore.setAdapter(mingShiOnlineListAdapter);
        findTitle();
        back.setOnClickListener(v -> {
            finish();
        });
        title.setText("名师在线");
        go.setBackgroundResource(R.drawable.folder_search);
        go.setVisibility(View.VISIBLE);
        go.setOnClickListener(this);
        // The position given here is one more than the index into mingShiData, so position 1 opens
        // mingShiData.get(0).
        plAviMore.setOnItemClickListener((adapterView, view, position, id) -> {
            Intent intent = new Intent(getApplicationContext(), MingShiOnlineDetailActivity.class);
            intent.putExtra("videoDetail", mingShiData.get(position - 1));
            startActivity(intent);
        });
        tvOnlineSj.setOnClickListener(this);
        tvZtQb.setOnClickListener(this);
        tvZtZzzb.setOnClickListener(this);
        tvZtWb.setOnClickListener(this);
        tvZtYjs.setOnClickListener(this);
        tvXdQb.setOnClickListener(this);
        tvXdXx.setOnClickListener(this);
        tvXdCz.setOnClickListener(this);
        tvXdGz.setOnClickListener(this);
        tvSjQb.setOnClickListener(this);
    }

    /**
     * Sends one GET for the current filters and page. The empty-state view is hidden while the
     * request runs, and onSuccess or onFailure shows it again when needed.
     */
    private void initDatas() {
        showProgress();
        llNoData.setVisibility(View.GONE);
        // With the defaults the query carries pageIndex=1, pageSize=20, state=0, categoryId=0,
        // year=0 and month=0.
        String urlParam = "http://online.training.example/OnlineAPI/GetTraList?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        urlParam += "&state=" + state;
        urlParam += "&categoryId=" + categoryId;
        urlParam += "&year=" + year;
        urlParam += "&month=" + month;
        MyHttpClient.get(this.getCoreApplication(), urlParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Progress and the pull indicator end before parsing, so they stop even when
                    // parsing throws into the catch below.
                    hideProgress();
                    plAviMore.onRefreshComplete();
                    // BOTH turns pull-up back on after an earlier last page turned it off.
                    plAviMore.setMode(PullToRefreshBase.Mode.BOTH);
                    // Carriage returns and line feeds are removed from the body before fastjson
                    // parses it.
                    String dtStr = new String(responseBody).replaceAll("\n", "").replaceAll("\r", "");
                    GetTraListEntity tempList = JSON.parseObject(dtStr, GetTraListEntity.class);
                    // Page 1 replaces the list and later pages append to it. With 20 rows a page
                    // and full pages, page 3 leaves 60 rows in the list.
                    if (pageIndex == 1) {
                        mingShiData.clear();
                    }
                    Stream.of(tempList.getPageData()).forEach(v -> mingShiData.add(v));
                    mingShiOnlineListAdapter.notifyDataSetChanged();
                    llNoData.setVisibility(mingShiData.size() == 0 ? View.VISIBLE : View.GONE);
                    // On the last page pull-up is switched off. With totalPageCount 3, page 3
                    // leaves only pull-down, and a count of 0 also stops at page 1 because 1 >= 0.
                    if (pageIndex >= tempList.getTotalPageCount()) {
                        plAviMore.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (Exception e) {
                    // A parsing or update failure only shows a toast, and the pull mode set to
                    // BOTH above stays as it is.
                    Toast.makeText(getApplication(), "GetTraList数据处理失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure leaves the list data as it was, ends the pull and takes back the page
                // a pull-up moved to, so the next pull-up asks for it again.
                hideProgress();
                plAviMore.onRefreshComplete();
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // The empty-state view is shown on any failure, even when rows from earlier pages
                // are still in the list.
                llNoData.setVisibility(View.VISIBLE);
                Toast.makeText(getApplication(), "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A filter tap starts from page 1; the time filter does so once its dialog is confirmed.
        if (view.getId() != R.id.go && view.getId() != R.id.tv_online_sj) {
            pageIndex = 1;
        }
        // Each filter case marks its own button with the _yes background and the other buttons of
        // its group with _no, sets one field and reloads. The other filters keep their values.
        switch (view.getId()) {
            case R.id.go: {
                // go only toggles the drawer and starts no load.
                showDrawerLayout();
                break;
            }
            case R.id.tv_zt_zzzb: {
                tvZtQb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvZtZzzb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_yes));
                tvZtWb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvZtYjs.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                state = 1;
                initDatas();
                break;
            }
            case R.id.tv_zt_wb: {
                tvZtQb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvZtZzzb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvZtWb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_yes));
                tvZtYjs.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                state = 2;
                initDatas();
                break;
            }
            case R.id.tv_zt_yjs: {
                tvZtQb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvZtZzzb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvZtWb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvZtYjs.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_yes));
                state = 3;
                initDatas();
                break;
            }
            case R.id.tv_zt_qb: {
                tvZtQb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_yes));
                tvZtZzzb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvZtWb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvZtYjs.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                state = 0;
                initDatas();
                break;
            }
            case R.id.tv_online_sj: {
                // year and month are set to the current month and shown before the dialog opens.
                // They are already in the fields for any later request, even if the dialog is
                // closed without confirming.
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                // Calendar months are 0-based; month is kept 1-based
                month = c.get(Calendar.MONTH) + 1;
                // This label has no zero padding, so a month of 3 shows as 3, while onDateChanged
                // writes 03.
                tvOnlineSj.setText(year + "年" + month + "月");
                final CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("请选择时间");
                final View dialogView = getLayoutInflater().inflate(R.layout.common_datetime, null);
                datePicker = (DatePicker) dialogView.findViewById(R.id.datepicker);
                timePicker = (TimePicker) dialogView.findViewById(R.id.timepicker);
                timePicker.setVisibility(View.GONE);
                // hide the day column of the date picker
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                // The picker takes a 0-based month, so month - 1 is passed. For March, month is 3
                // and the picker gets 2. The day is fixed at 1 because only year and month are
                // used.
                datePicker.init(year, month - 1, 1, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        Calendar calendar = Calendar.getInstance();
                        // calendar.set takes the picker's 0-based month directly, so the label
                        // needs no adjustment.
                        calendar.set(selectedYear, selectedMonth, selectedDay);
                        // MM pads the month to two digits, so picker month 2 shows as 03.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
                        tvOnlineSj.setText(format.format(calendar.getTime()));
                        year = selectedYear;
                        // Stores the month 1-based again, so a picker month of 11 becomes month 12
                        // (December) in the request.
                        month = selectedMonth + 1;
                    }
                });
                builder.setContentView(dialogView);
                builder.setDialogAutoDismiss(true);
                builder.setPositiveButton("确 定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Confirming reloads from page 1 with the year and month last
                                // stored by onDateChanged, or with the current month if the picker
                                // was not changed.
                                pageIndex = 1;
                                initDatas();
                            }

                        });
                builder.create().show();
                // The time button is marked as chosen as soon as the dialog is shown, not on
                // confirm.
                tvOnlineSj.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_yes));
                tvSjQb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                break;
            }
            case R.id.tv_sj_qb: {
                tvOnlineSj.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvSjQb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_yes));
                // A year and month of 0 are the values the activity starts with, so this returns
                // the query to its initial time filter.
                year = 0;
                month = 0;
                initDatas();
                break;
            }
            case R.id.tv_xd_qb: {
                tvXdQb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_yes));
                tvXdXx.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvXdCz.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvXdGz.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                categoryId = 0;
                initDatas();
                break;
            }
            case R.id.tv_xd_xx: {
                tvXdQb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvXdXx.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_yes));
                tvXdCz.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvXdGz.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                categoryId = 2;
                initDatas();
                break;
            }
            case R.id.tv_xd_cz: {
                tvXdQb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvXdXx.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvXdCz.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_yes));
                tvXdGz.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                categoryId = 4;
                initDatas();
                break;
            }
            case R.id.tv_xd_gz: {
                tvXdQb.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvXdXx.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvXdCz.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_no));
                tvXdGz.setBackground(getResources().getDrawable(R.drawable.selected_goods_package_yes));
                categoryId = 8;
                initDatas();
                break;
            }
        }
    }

    //侧滑菜单
    private void showDrawerLayout() {
        // Opens the right-hand drawer when it is closed and closes it when it is open, so the go
        // button works as a toggle.
        if (!v4Drawerlayout.isDrawerOpen(Gravity.RIGHT)) {
            v4Drawerlayout.openDrawer(Gravity.RIGHT);
        } else {
            v4Drawerlayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Its doInBackground does no work. The task only serves to run onPostExecute, which reloads
     * page 1 in a later main-thread pass.
     */
    private class HeaderRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            showProgress();
            pageIndex = 1;
            initDatas();
        }
    }

    /**
     * Has the same empty background step as HeaderRefreshTask, but its onPostExecute asks for the
     * next page.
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
            // Moves to the next page before the request; a failure takes it back.
            pageIndex++;
            initDatas();
        }
    }
}
