/*
 * Opens the online homework web app in a Cordova WebView, signed in with the stored access token.
 * onCreate shows a spinner dialog first, then either loads the token callback page or, with no
 * token, shows an error toast and stops the spinner. When the page finishes, the onPageFinished
 * message stops it. The dialog lives in a static field shared by every instance, and both start
 * and stop post their work to the UI thread.
 */
package com.dortatia.ren.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.basecore.util.config.PreferenceConfig;
import com.basecore.widget.CustomToast;

import org.apache.cordova.CordovaActivity;

public class ZaiXianZuoYeActivity extends CordovaActivity
{
    /**
     * Null whenever no spinner is showing; spinnerStop and the cancel listener reset it.
     */
    private static ProgressDialog spinnerDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spinnerStart();

        String token = PreferenceConfig.getPreferenceConfig(this).getString("access_token", "");
        // An absent token reads as "" because of the default passed above.
        if ("".equals(token))
        {
            CustomToast.showToast(this, "认证失败！");
            // No page loads, so no page end stops the spinner.
            spinnerStop();
        }
        else
        {
            Bundle extras = getIntent().getExtras();
            // Honors the cdvStartInBackground launch extra by sending the task to the back while
            // the page still loads.
            if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
                moveTaskToBack(true);
            }
            // The token travels as the token query parameter of the callback page.
            String url = "https://oauth2-client.online-homework.example/yunhai/tokencallback?clientType=android&token="+token;
            loadUrl(url);
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        // super runs first so Cordova still handles every message; this override itself always
        // returns null.
        super.onMessage(id, data);
        if (id == "onPageFinished") {
            spinnerStop();
        }
        return null;
    }


    //-------------------------------------------------------------------------------
    //页面菊花加载
    private void spinnerStart() {
        this.runOnUiThread(new Runnable() {
            public void run() {

                spinnerDialog = new ProgressDialog(ZaiXianZuoYeActivity.this);
                spinnerDialog.setOnCancelListener((new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        spinnerDialog = null;

                    }
                }));
                // Not cancelable, so the cancel listener above runs only if a cancel is made in
                // code.
                spinnerDialog.setCancelable(false);
                spinnerDialog.setIndeterminate(true);
                RelativeLayout centeredLayout = new RelativeLayout(ZaiXianZuoYeActivity.this);
                centeredLayout.setGravity(Gravity.CENTER);
                centeredLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                ProgressBar progressBar = new ProgressBar(ZaiXianZuoYeActivity.this);
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                progressBar.setLayoutParams(layoutParams);
                centeredLayout.addView(progressBar);
                // No dimming and a transparent window leave only the bare spinner visible over the
                // page.
                spinnerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                spinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                spinnerDialog.show();
                // Set after show() because a ProgressDialog builds its own content when first
                // shown; calling it here replaces that content with the centered spinner.
                spinnerDialog.setContentView(centeredLayout);
            }
        });
    }

    //停止菊花
    private void spinnerStop() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                // Checking for null and isShowing makes a repeat call, or one after a cancel, do
                // nothing.
                if ((spinnerDialog != null) && (spinnerDialog.isShowing())) {
                    spinnerDialog.dismiss();
                    spinnerDialog = null;
                }
            }
        });
    }

}
