/*
 * Sets the app icon badge count to 10 via BadgeHelper on launch. The intent data is fetched but
 * not used.
 */
package com.dortatia.ren.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dortatia.ren.utils.badges.BadgeHelper;

public class HMSPushActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取消息内容
        getIntent().getData();

        BadgeHelper helper = new BadgeHelper(this);

        helper.setNum(10);

    }
}
