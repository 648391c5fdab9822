/*
 * Shows the taoliuliang web page for the stored user in a WebView with JavaScript enabled, keeps
 * link navigation inside the view, and closes on the back button.
 */
package com.dortatia.ren.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortatia.ren.R;

public class TaoliuliangActivity extends CommonActivity {

    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taoliuliang);
        initViews();
        addListener();
        setdata();


    }

    private void addListener(){
        // back and title are inherited from CommonActivity and are only used after initViews has
        // called findTitle.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews(){
        web=(WebView)this.findViewById(R.id.webview);
        //设置WebView不调用系统默认浏览器
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //设置在WebView内部跳转网页
                view.loadUrl(url);
                // Returning true after loading the URL in this view keeps the system from handing
                // the link to an external browser.
                return true;
            }
        });
        //支持javascript
        web.getSettings().setJavaScriptEnabled(true);
        findTitle();
    }

    private void setdata(){
        String userId = getCoreApplication().getPreferenceConfig().getString("userid", "");
        title.setText("淘流量");
        // The stored userid, empty if none, is appended as a query parameter.
        web.loadUrl("http://shop.campus-sample.example/Order/explain?userid="+userId);
    }
}
