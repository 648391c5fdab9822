/*
 * Builds a home page of app shortcuts with a send panel and an app panel, shown or hidden by the
 * stored user_type and user_roles. onCreateView inflates the layout, initView sets panel
 * visibility and registers UserTypeReceiver for "user_type" broadcasts, and then a
 * "refresh_notice_message" broadcast is sent. addListener gives each shortcut a listener that
 * starts its activity, the app items passing a msgType code. Later "user_type" broadcasts rerun
 * the same visibility choice with the type carried by the intent. onDestroy unregisters the
 * receiver registered in initView, so the two calls must stay paired.
 */
package com.dortatia.ren.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatia.ren.R;
import com.dortatia.ren.activity.AppMessageListActivity;
import com.dortatia.ren.activity.SendCommentActivity;
import com.dortatia.ren.activity.SendHomeWorkActivity;
import com.dortatia.ren.activity.SendNoticeActivity;
import com.dortatia.ren.activity.SendPraiseActivity;

public class HomePageAppFragment extends CommonFragment implements View.OnClickListener {

    private TextView sendHomeworkText;
    private TextView sendNoticeText;
    private TextView sendCommentText;
    private TextView sendPraiseText;

    private ImageButton sendNotice;
    private LinearLayout sendLinearLayout;
    private LinearLayout appLinearLayout;
    private ImageButton sendHomework;

    private TextView appNotice;
    private TextView appHomework;
    private TextView appComment;
    private TextView appPraise;
    private TextView appResults;
    private TextView appMsg;


    private ImageButton sendComment;

    private ImageButton sendPraise;

    /**
     * One receiver per fragment; this same object is registered in initView and unregistered in
     * onDestroy.
     */
    private UserTypeReceiver userTypeReceiver = new UserTypeReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page_app, container, false);
        initView(view);

        // Sent each time the view is created, after the panels are set up.
        Intent reintent = new Intent("refresh_notice_message");
        getActivity().sendBroadcast(reintent);
        return view;
    }

    private void initView(View view) {
        sendNotice = (ImageButton) view.findViewById(R.id.sendNoticeImg);
        sendHomework = (ImageButton) view.findViewById(R.id.sendHomeworkImg);
        sendNoticeText = (TextView) view.findViewById(R.id.sendNoticeText);
        sendHomeworkText = (TextView) view.findViewById(R.id.sendHomeworkText);
        sendComment = (ImageButton) view.findViewById(R.id.sendCommentImg);
        sendCommentText = (TextView) view.findViewById(R.id.sendCommentText);
        sendPraise = (ImageButton) view.findViewById(R.id.sendPraiseImg);
        sendPraiseText = (TextView) view.findViewById(R.id.sendPraiseText);
        sendLinearLayout = (LinearLayout) view.findViewById(R.id.app_send_layout);

        appLinearLayout = (LinearLayout)view.findViewById(R.id.app_student);
        appNotice = (TextView) view.findViewById(R.id.app_notice);
        appHomework = (TextView) view.findViewById(R.id.app_homework);
        appComment = (TextView) view.findViewById(R.id.app_comment);
        appPraise = (TextView) view.findViewById(R.id.app_praise);
        appResults = (TextView) view.findViewById(R.id.app_results);
        appMsg = (TextView) view.findViewById(R.id.app_msg);

        // Both values default to "4" when unset, so a user with no stored type gets the branch
        // that shows both panels.
        String user_type = getCoreApplication().getPreferenceConfig().getString("user_type", "4");
        String userRoles = getCoreApplication().getPreferenceConfig().getString("user_roles", "4");
        // "1" hides the app panel and shows the send panel only when the roles text contains the
        // fixed role string; "4", "5" and "20" show both; "8", "16" and "17" show only the app
        // panel. Any other type leaves both panels as inflated.
        if ("1".equals(user_type)) {
            if (userRoles.contains("管理员")) {
                appLinearLayout.setVisibility(View.GONE);
                sendLinearLayout.setVisibility(View.VISIBLE);
            } else {
                appLinearLayout.setVisibility(View.GONE);
                sendLinearLayout.setVisibility(View.GONE);
            }
        } else if ("4".equals(user_type) || "5".equals(user_type)) {
            appLinearLayout.setVisibility(View.VISIBLE);
            sendLinearLayout.setVisibility(View.VISIBLE);
        } else if ("8".equals(user_type) || "16".equals(user_type) || "17".equals(user_type)) {
            appLinearLayout.setVisibility(View.VISIBLE);
            sendLinearLayout.setVisibility(View.GONE);
        } else if ("20".equals(user_type)) {
            appLinearLayout.setVisibility(View.VISIBLE);
            sendLinearLayout.setVisibility(View.VISIBLE);
        }

        // On Android 13 and later the receiver is registered as not exported, so broadcasts from
        // other apps don't reach it; earlier versions take no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(userTypeReceiver, new IntentFilter("user_type"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(userTypeReceiver, new IntentFilter("user_type"));
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views found in initView during onCreateView are set by now, so listeners can be
        // attached.
        addListener();
    }

    private void addListener() {
        // Each send action has an image and a text view, and both open the same activity.
        sendNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SendNoticeActivity.class);
                startActivity(intent);
            }
        });
        sendNoticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SendNoticeActivity.class);
                startActivity(intent);
            }
        });

        sendHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SendHomeWorkActivity.class);
                startActivity(intent);
            }
        });
        sendHomeworkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SendHomeWorkActivity.class);
                startActivity(intent);
            }
        });

        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SendCommentActivity.class);
                startActivity(intent);
            }
        });
        sendCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SendCommentActivity.class);
                startActivity(intent);
            }
        });

        sendPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SendPraiseActivity.class);
                startActivity(intent);
            }
        });
        sendPraiseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SendPraiseActivity.class);
                startActivity(intent);
            }
        });

        appNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each app item opens the same list activity and differs only by msgType: "001"
                // here, "002" homework, "004" comment, "005" praise, "003" results.
                Intent intent = new Intent(getActivity(), AppMessageListActivity.class);
                intent.putExtra("msgType", "001");
                startActivity(intent);
            }
        });
        appHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AppMessageListActivity.class);
                intent.putExtra("msgType", "002");
                startActivity(intent);
            }
        });
        appComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AppMessageListActivity.class);
                intent.putExtra("msgType", "004");
                startActivity(intent);
            }
        });
        appPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AppMessageListActivity.class);
                intent.putExtra("msgType", "005");
                startActivity(intent);
            }
        });
        appResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AppMessageListActivity.class);
                intent.putExtra("msgType", "003");
                startActivity(intent);
            }
        });

        appMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is implicit, built only from a URI with a custom scheme, so another
                // installed app must handle it.
                Intent intent = new Intent();
                String userid = getCoreApplication().getPreferenceConfig().getString("userid", "");
                String userRoles = getCoreApplication().getPreferenceConfig().getString("user_roles", "");
                String user_parents = getCoreApplication().getPreferenceConfig().getString("user_parents", "");
                // When the roles text equals that fixed string exactly, the stored parents value
                // is sent as the username instead of the user's own id.
                if ("[学生]".equals(userRoles)) {
                    userid = user_parents;
                }
                intent.setData(Uri.parse("looedu://?username=" + userid + "&isExternal=true&baseUrl=http://edu-api.example/"));
                // If no app handles the scheme, ActivityNotFoundException is caught and the tap
                // does nothing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initView.
        getActivity().unregisterReceiver(userTypeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Reruns the visibility choice from initView, taking the type from the intent's "user_type"
     * extra and the roles from preferences. A missing extra matches no branch, so both panels stay
     * as they are.
     */
    public class UserTypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String user_type = intent.getStringExtra("user_type");
                // Roles are read before moving to the main thread, where runOnUiThread applies the
                // visibility changes.
                String userRoles = getCoreApplication().getPreferenceConfig().getString("user_roles", "4");
                getActivity().runOnUiThread(() -> {
                    if ("1".equals(user_type)) {
                        if (userRoles.contains("管理员")) {
                            appLinearLayout.setVisibility(View.GONE);
                            sendLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            appLinearLayout.setVisibility(View.GONE);
                            sendLinearLayout.setVisibility(View.GONE);
                        }
                    } else if ("4".equals(user_type) || "5".equals(user_type)) {
                        appLinearLayout.setVisibility(View.VISIBLE);
                        sendLinearLayout.setVisibility(View.VISIBLE);
                    } else if ("8".equals(user_type) || "16".equals(user_type) || "17".equals(user_type)) {
                        appLinearLayout.setVisibility(View.VISIBLE);
                        sendLinearLayout.setVisibility(View.GONE);
                    } else if ("20".equals(user_type)) {
                        appLinearLayout.setVisibility(View.VISIBLE);
                        sendLinearLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

}
