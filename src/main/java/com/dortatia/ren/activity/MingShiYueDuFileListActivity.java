/*
 * Lists the files of one content entry passed in the "ex_datas" extra and opens a chosen file in
 * MingShiYueDuFileListReadActivity through the "ex_datas_file" extra. A missing entry or an empty
 * file list ends the screen with a toast. A single file skips the list and goes straight to the
 * reader, while two or more files each get an inflated row whose click opens that file.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortatia.ren.R;
import com.dortatia.ren.entity.Files;
import com.dortatia.ren.entity.GetContentListPageData;

import java.util.List;

public class MingShiYueDuFileListActivity extends CommonActivity {
  @BindView(R.id.ll_file_list)
  LinearLayout llFileList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mingshi_yuedu_file_list);
    ButterKnife.bind(this);
    initViews();
    initDatas();
  }

  private void initViews() {
    findTitle();
    title.setText("文件列表");
    back.setOnClickListener(v -> finish());
  }

  private void initDatas() {
    GetContentListPageData getContentListPageData = (GetContentListPageData) getIntent().getSerializableExtra("ex_datas");
    if (getContentListPageData == null || getContentListPageData.getFiles() == null || getContentListPageData.getFiles().size() == 0) {
      Toast.makeText(getBaseContext(), "当前阅读文件异常，请联系管理员", Toast.LENGTH_SHORT).show();
      finish();
      // The return is needed because finish() does not stop this method from running on.
      return;
    }
    List<Files> files = getContentListPageData.getFiles();
    if (files.size() == 1) {
      Intent intent = new Intent(this, MingShiYueDuFileListReadActivity.class);
      intent.putExtra("ex_datas_file", files.get(0));
      startActivity(intent);
      // The screen finishes after starting the reader, so back from the reader returns to the
      // resource list rather than to an empty file list.
      finish();
    } else {
      for (int i = 0; i < files.size(); i++) {
        // Each row is inflated without a parent and attached to llFileList by addView below.
        View view = getLayoutInflater().inflate(R.layout.item_mingshi_yuedu_file_list, null);
        ImageView ivTitleImg = (ImageView) view.findViewById(R.id.iv_title_img);
        TextView tvVideoTitle = (TextView) view.findViewById(R.id.tv_video_title);
        tvVideoTitle.setText(files.get(i).getFileName());
        // finalI copies the loop index because the click lambda can only capture an effectively
        // final variable; this way each row opens its own file.
        int finalI = i;
        view.setOnClickListener(v -> {
          Intent intent = new Intent(getBaseContext(), MingShiYueDuFileListReadActivity.class);
          intent.putExtra("ex_datas_file", files.get(finalI));
          startActivity(intent);
        });
        llFileList.addView(view);
      }
    }

  }

}
