/*
 * Opens one file from the "ex_datas_file" extra, either in the video player or in a WebView. The
 * extension chooses the path: video goes to the player, Office formats and text load through an
 * online Office viewer, PDFs through a PDF viewer page, and images load as inline HTML. Any other
 * extension shows a toast and finishes. Every video is released when the screen pauses, and back
 * is first offered to the player.
 */
package com.dortatia.ren.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.JZVideoPlayer;

import com.dortatia.ren.R;
import com.dortatia.ren.entity.Files;
import com.dortatia.ren.widget.CustomJiaoziVideo;

import java.util.UUID;

public class MingShiYueDuFileListReadActivity extends CommonActivity {
  @BindView(R.id.videoplayer)
  CustomJiaoziVideo videoplayer;
  @BindView(R.id.wv_read)
  WebView wvRead;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mingshi_yuedu_file_list_read);
    ButterKnife.bind(this);
    initViews();
    initDatas();
  }

  private void initViews() {
    findTitle();
    back.setOnClickListener(v -> finish());
  }

  private void initDatas() {
    // Callers must pass this extra, because it is used below with no null check.
    Files files = (Files) getIntent().getSerializableExtra("ex_datas_file");
    // The extension test is a substring match: any extension containing "mp" is treated as video,
    // except a bitmap's "bmp".
    boolean video = files.getFileExt().contains("mp") && !files.getFileExt().contains("bmp");
    // Exactly one of the two views is visible.
    wvRead.setVisibility(video ? View.GONE : View.VISIBLE);
    videoplayer.setVisibility(video ? View.VISIBLE : View.GONE);
    title.setText(files.getFileName());
    if (video) {
      wvRead.setVisibility(View.GONE);
      // A random UUID is appended as a uid query parameter, so each opening requests a URL
      // different from every earlier one.
      videoplayer.setUp(files.getFileAddress() + "?uid=" + UUID.randomUUID().toString()
        , JZVideoPlayer.SCREEN_WINDOW_NORMAL, files.getFileName());
    } else {
      String viewerUrl = "";
      // Example: "docx" contains "doc" and "xlsx" contains "xls", so both use the Office viewer;
      // these tests run before the pdf and image tests.
      if (files.getFileExt().contains("xls")
        || files.getFileExt().contains("doc")
        || files.getFileExt().contains("txt") || files.getFileExt().contains("ppt")) {
        // The file address is appended to this prefix in loadUrl below.
        viewerUrl = "https://view.officeapps.live.com/op/embed.aspx?src=";
      } else if (files.getFileExt().contains("pdf")) {
        viewerUrl = "http://view.school.example/web/viewer.html?furl=";
      } else if (files.getFileExt().contains("jpeg") || files.getFileExt().contains("jpg")
        || files.getFileExt().contains("gif") || files.getFileExt().contains("png")
        || files.getFileExt().contains("bmp")) {
        // 图片直接以 HTML 显示
        wvRead.loadData("<img src=\"" + TextUtils.htmlEncode(files.getFileAddress()) + "\" />", "text/html; charset=UTF-8", null);
        // Returning here skips the WebView client, the settings and the progress callback that are
        // set up below.
        return;
      } else {
        Toast.makeText(getBaseContext(), "该格式不受支持", Toast.LENGTH_SHORT).show();
        finish();
      }

      wvRead.loadUrl(viewerUrl + files.getFileAddress());
      wvRead.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          // Every navigation inside the page is loaded into this same WebView.
          view.loadUrl(url);
          return true;
        }
      });
      WebSettings webSettings = wvRead.getSettings();
      webSettings.setJavaScriptEnabled(true);
      // A cached copy is used whenever one exists, even if it is stale, and the network is used
      // only otherwise.
      webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
      wvRead.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
          // The progress indicator stays up until the page reports 100.
          if (newProgress == 100) {
            hideProgress();
          } else {
            showProgress();
          }
        }
      });
    }
  }

  @Override
  public void onBackPressed() {
    // backPress returns true when the player used the key, for example to leave fullscreen, and
    // the screen then stays open.
    if (JZVideoPlayer.backPress()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops and releases every player when the screen leaves the foreground, so playback does not
    // go on behind another screen.
    JZVideoPlayer.releaseAllVideos();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back closes the screen at once, through onBackPressed so the player can leave fullscreen
    // first; other keys keep their own use.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      onBackPressed();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

}
