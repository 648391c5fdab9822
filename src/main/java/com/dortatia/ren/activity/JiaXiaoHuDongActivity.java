/*
 * Shows the home-school interaction screen: five entries that open AppMessageListActivity with a
 * message type code, and a row of send buttons for notices, homework, comments and praise. Which
 * parts show depends on the stored user type and roles, read once in initView and again whenever a
 * user_type broadcast arrives. The intent flag zonghesuzhi hides the notice and homework entries.
 * The receiver is registered in initView and unregistered in onDestroy, so the two calls must stay
 * paired.
 */
package com.dortatia.ren.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortatia.ren.R;

public class JiaXiaoHuDongActivity extends CommonActivity implements View.OnClickListener {
    @BindView(R.id.app_notice)
    TextView appNotice;
    @BindView(R.id.app_homework)
    TextView appHomework;
    @BindView(R.id.app_comment)
    TextView appComment;
    @BindView(R.id.app_praise)
    TextView appPraise;
    @BindView(R.id.app_results)
    TextView appResults;
    @BindView(R.id.app_student)
    LinearLayout appStudent;
    @BindView(R.id.sendNoticeImg)
    ImageButton sendNoticeImg;
    @BindView(R.id.sendNoticeText)
    TextView sendNoticeText;
    @BindView(R.id.sendHomeworkImg)
    ImageButton sendHomeworkImg;
    @BindView(R.id.sendHomeworkText)
    TextView sendHomeworkText;
    @BindView(R.id.sendCommentImg)
    ImageButton sendCommentImg;
    @BindView(R.id.sendCommentText)
    TextView sendCommentText;
    @BindView(R.id.sendPraiseImg)
    ImageButton sendPraiseImg;
    @BindView(R.id.sendPraiseText)
    TextView sendPraiseText;
    @BindView(R.id.app_send_layout)
    LinearLayout appSendLayout;
    /**
     * Created with the activity, so onDestroy unregisters the same instance that initView
     * registered.
     */
    private UserTypeReceiver userTypeReceiver = new UserTypeReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaoxiao_hudong);
        ButterKnife.bind(this);
        initView();
        // Sent after the views are set up, once each time the screen is created.
        sendBroadcast(new Intent("refresh_notice_message"));
    }

    private void initView() {
        // Defaults to false, so without the extra all five message entries show.
        boolean zongHeSuZhi = getIntent().getBooleanExtra("zonghesuzhi", false);
        appHomework.setVisibility(zongHeSuZhi ? View.GONE : View.VISIBLE);
        appNotice.setVisibility(zongHeSuZhi ? View.GONE : View.VISIBLE);

        findTitle();
        title.setText("家校互动");
        back.setOnClickListener(v -> finish());
        // Both preferences default to "4" when unset, which shows both the student section and the
        // send row.
        String userType = getCoreApplication().getPreferenceConfig()
                .getString("user_type", "4");
        String userRoles = getCoreApplication().getPreferenceConfig()
                .getString("user_roles", "4");
        // Type 1 hides the student section and shows the send row only when the roles contain 管理员;
        // types 4, 5 and 20 show both; types 8, 16 and 17 show the student section only. Any other
        // type leaves the layout's own visibility untouched.
        if ("1".equals(userType)) {
            if (userRoles.contains("管理员")) {
                appStudent.setVisibility(View.GONE);
                appSendLayout.setVisibility(View.VISIBLE);
            } else {
                appStudent.setVisibility(View.GONE);
                appSendLayout.setVisibility(View.GONE);
            }

        } else if ("4".equals(userType) || "5".equals(userType)) {
            appStudent.setVisibility(View.VISIBLE);
            appSendLayout.setVisibility(View.VISIBLE);
        } else if ("8".equals(userType) || "16".equals(userType) || "17".equals(userType)) {
            appStudent.setVisibility(View.VISIBLE);
            appSendLayout.setVisibility(View.GONE);
        } else if ("20".equals(userType)) {
            appStudent.setVisibility(View.VISIBLE);
            appSendLayout.setVisibility(View.VISIBLE);
        }
        // Registered after the first layout pass, so later user_type broadcasts apply the same
        // rules to the views already shown.
        registerReceiver(userTypeReceiver, new IntentFilter("user_type"));
        addListener();
    }

    private void addListener() {
        // Each send action has an image and a text that open the same screen.
        sendNoticeImg.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, SendNoticeActivity.class);
            startActivity(intent);
        });
        sendNoticeText.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, SendNoticeActivity.class);
            startActivity(intent);
        });
        sendHomeworkImg.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, SendHomeWorkActivity.class);
            startActivity(intent);
        });
        sendHomeworkText.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, SendHomeWorkActivity.class);
            startActivity(intent);
        });
        sendCommentImg.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, SendCommentActivity.class);
            startActivity(intent);
        });
        sendCommentText.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, SendCommentActivity.class);
            startActivity(intent);
        });
        sendPraiseImg.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, SendPraiseActivity.class);
            startActivity(intent);
        });
        sendPraiseText.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, SendPraiseActivity.class);
            startActivity(intent);
        });
        appNotice.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, AppMessageListActivity.class);
            // The list screen receives its type through msgType: 001 here, 002 for homework, 003
            // for results, 004 for comments and 005 for praise.
            intent.putExtra("msgType", "001");
            startActivity(intent);
        });
        appHomework.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, AppMessageListActivity.class);
            intent.putExtra("msgType", "002");
            startActivity(intent);
        });
        appComment.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, AppMessageListActivity.class);
            intent.putExtra("msgType", "004");
            startActivity(intent);
        });
        appPraise.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, AppMessageListActivity.class);
            intent.putExtra("msgType", "005");
            startActivity(intent);
        });
        appResults.setOnClickListener((View view) -> {
            Intent intent = new Intent(this, AppMessageListActivity.class);
            intent.putExtra("msgType", "003");
            startActivity(intent);
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(userTypeReceiver);
    }

    /**
     * Applies the same visibility rules as initView, but takes the user type from the broadcast's
     * user_type extra while still reading roles from preferences.
     */
    public class UserTypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // A missing user_type extra matches no branch and leaves the views as they are.
            if (null != intent) {
                String userType = intent.getStringExtra("user_type");
                String userRoles = getCoreApplication().getPreferenceConfig()
                        .getString("user_roles", "4");
                // The view changes are posted through runOnUiThread so they happen on the main
                // thread.
                runOnUiThread(() -> {
                    if ("1".equals(userType)) {
                        if (userRoles.contains("管理员")) {
                            appStudent.setVisibility(View.GONE);
                            appSendLayout.setVisibility(View.VISIBLE);
                        } else {
                            appStudent.setVisibility(View.GONE);
                            appSendLayout.setVisibility(View.GONE);
                        }

                    } else if ("4".equals(userType) || "5".equals(userType)) {
                        appStudent.setVisibility(View.VISIBLE);
                        appSendLayout.setVisibility(View.VISIBLE);
                    } else if ("8".equals(userType) || "16".equals(userType) || "17".equals(userType)) {
                        appStudent.setVisibility(View.VISIBLE);
                        appSendLayout.setVisibility(View.GONE);
                    } else if ("20".equals(userType)) {
                        appStudent.setVisibility(View.VISIBLE);
                        appSendLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
