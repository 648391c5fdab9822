/*
 * Full-screen new-message alert that can appear over the lock screen. One tap target opens
 * HomePageActivity flagged as coming from a message, and the other closes the alert.
 */
package com.dortatia.ren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortatia.ren.R;

public class newMessageActivity extends Activity
{
    RelativeLayout message_check ;
    LinearLayout message_delect ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the alert show on top of the lock screen and dismiss the keyguard when it comes up.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); //这个是亮屏显示
        this.setContentView(R.layout.activity_new_message);

        message_check=(RelativeLayout) findViewById(R.id.message_check);
        message_delect=(LinearLayout) findViewById(R.id.message_delect);


        addListener();

    }

    private void addListener(){
        message_check.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(),HomePageActivity.class);
            // HomePageActivity receives isMsg as the string "1", not a boolean; this alert is not
            // finished and stays behind it.
            intent.putExtra("isMsg", "1");
            startActivity(intent);
        });
        message_delect.setOnClickListener(v -> {
            finish();
        });
    }
}
