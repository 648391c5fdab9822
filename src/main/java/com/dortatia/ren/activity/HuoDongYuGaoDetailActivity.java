/*
 * Shows the details of one announced activity that the caller passes in: its code, title,
 * introduction, and start and end times formatted as yyyy-MM-dd HH:mm.
 */
package com.dortatia.ren.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortatia.ren.R;
import com.dortatia.ren.entity.GetaclistEntity;
import com.dortatia.ren.utils.DateUtils;

public class HuoDongYuGaoDetailActivity extends CommonActivity {
    @BindView(R.id.tv_bian_ma)
    TextView tvBianMa;
    @BindView(R.id.tv_biao_ti)
    TextView tvBiaoTi;
    @BindView(R.id.tv_jian_jie)
    TextView tvJianJie;
    @BindView(R.id.tv_kai_shi_shijian)
    TextView tvKaiShiShijian;
    @BindView(R.id.tv_jie_shi_shijian)
    TextView tvJieShiShijian;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huo_dong_yu_gao_detail);
        // Binding has to come before initData, which writes to these fields.
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        // The progress indicator only wraps the synchronous filling of the fields below.
        showProgress();
        findTitle();
        title.setText("预告详情");
        back.setOnClickListener(v -> finish());
        // The caller must put a GetaclistEntity under the huodong_detail extra; the texts below
        // read from it directly.
        GetaclistEntity getaclistEntity = (GetaclistEntity) getIntent().getSerializableExtra("huodong_detail");
        tvBianMa.setText("活动编码：" + getaclistEntity.getYgCode());
        tvBiaoTi.setText("活动标题：" + getaclistEntity.getYgTitle());
        tvJianJie.setText("活动简介：" + getaclistEntity.getYgIntroduction());
        tvKaiShiShijian.setText("开始时间：" + DateUtils.ConvertToString(getaclistEntity.getYgBegin(), "yyyy-MM-dd HH:mm"));
        tvJieShiShijian.setText("结束时间：" + DateUtils.ConvertToString(getaclistEntity.getYgEnd(), "yyyy-MM-dd HH:mm"));
        hideProgress();
    }
}
