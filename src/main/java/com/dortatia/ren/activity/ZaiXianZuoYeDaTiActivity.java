/*
 * Answer screen for one assigned homework. It reads the homework passed in the zuoye_detail extra,
 * requests its paper by class id, parses the reply into GetPaperAndAnswer and lists its questions
 * through the adapter. The views are bound by ButterKnife before any use, and a toast tells the
 * user that answering is not ready yet.
 */
package com.dortatia.ren.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.adapter.ZaiXianZuoYeDaTiAdapter;
import com.dortatia.ren.entity.GetAssignedHomework;
import com.dortatia.ren.entity.GetPaperAndAnswer;
import com.dortatia.ren.entity.Questions;
import com.dortatia.ren.http.MyHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ZaiXianZuoYeDaTiActivity extends CommonActivity {


    @BindView(R.id.tv_biaoti)
    TextView tvBiaoti;
    @BindView(R.id.tv_zongtimiaoshu)
    TextView tvZongtimiaoshu;
    @BindView(R.id.lv_timu)
    ListView lvTimu;

    private GetPaperAndAnswer getPaperAndAnswer;
    private List<Questions> questions;
    private ZaiXianZuoYeDaTiAdapter zaiXianZuoYeDaTiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zai_xian_zuo_ye_da_ti);
        // Must run before initData, which sets the adapter on lvTimu.
        ButterKnife.bind(this);
        findTitle();
        title.setText("答题");
        back.setOnClickListener(v -> finish());
        initData();
        Toast.makeText(getBaseContext(), "答题功能还在研发中，敬请期待~", Toast.LENGTH_SHORT).show();
    }

    private void initData() {
        showProgress();
        // The adapter receives this same list object, so the reply refills it in place with clear
        // and addAll rather than replacing it.
        questions = new ArrayList<>();
        zaiXianZuoYeDaTiAdapter = new ZaiXianZuoYeDaTiAdapter(getBaseContext(), questions);
        lvTimu.setAdapter(zaiXianZuoYeDaTiAdapter);
        // Expected as a Serializable extra; its homework class id is the only query parameter.
        GetAssignedHomework getAssignedHomework = (GetAssignedHomework) getIntent().getSerializableExtra("zuoye_detail");
        String urlParam = "http://edu-api.school-service.example/homework/getPaperAndAnswer";
        urlParam += "?homeworkClassId=" + getAssignedHomework.getHomework_class_id();
        MyHttpClient.getForLeJiao(getCoreApplication(), urlParam, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // hideProgress comes first so the dialog goes away even when parsing throws.
                    hideProgress();
                    String dtStr = new String(responseBody);
                    // CR and LF are removed from the whole body before fastjson parses it.
                    dtStr = dtStr.replaceAll("\n", "").replaceAll("\r", "");
                    getPaperAndAnswer = JSON.parseObject(dtStr, GetPaperAndAnswer.class);
                    questions.clear();
                    questions.addAll(getPaperAndAnswer.getQuestions());
                    zaiXianZuoYeDaTiAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(getApplication(), "getPaperAndAnswer数据处理失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgress();
                Toast.makeText(getApplication(), "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
