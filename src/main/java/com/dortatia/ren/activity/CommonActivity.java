/*
 * Base activity for the app's screens: it sets up a transparent, tinted status bar, a two-button
 * confirm dialog, a loading spinner built on first use, and helpers for token refresh, file-token
 * fetching and push registration. onCreate registers a local receiver for the push registration id
 * and onDestroy unregisters it, so the two must stay paired. The receiver writes the id into the
 * shared preference config and calls bindJPush when it is non-empty. refreshToken and getFileToken
 * call server addresses read from the same preferences and write the returned tokens back there.
 */
package com.dortatia.ren.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.basecore.activity.BaseFragmentActivity;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dortatia.ren.R;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.CustomDialog;
import com.dortatia.ren.utils.LogUtil;
import com.dortatia.ren.widget.SystemBarTintManager;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonActivity extends BaseFragmentActivity {
    public LinearLayout back;
    public TextView title;
    public ImageButton go;
    private SimpleArcDialog mProgressDialog;

    /**
     * A single receiver instance is kept so that onDestroy unregisters the same object that
     * onCreate registered.
     */
    private BindJPushReceiver bindJPushReceiver = new BindJPushReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From Lollipop on, the window drops translucent status and draws its own system bar
        // background with a transparent status bar color. The layout-stable and layout-fullscreen
        // flags let content extend under the status bar. All of this runs before super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        super.onCreate(savedInstanceState);


        // Paints the status bar area with the title bar color, which is passed as a resource id.
        setStatusBar(R.color.com_titlebar);
        // The registration-id broadcast is the app's own: LocalBroadcastManager keeps it inside the
        // app on every API level, where a system receiver below API 33 is open to other apps.
        LocalBroadcastManager.getInstance(this).registerReceiver(bindJPushReceiver, new IntentFilter("send_registration_id"));

    }

    /**
     * Builds a two-button dialog. A blank title falls back to a fixed default heading, and the
     * custom view and message are added only when given. Cancel just dismisses; confirm hands the
     * dialog and button index to the listener, which is called without a null check, so callers
     * must pass one.
     */
    protected void showCustomDialog(View customView, String titleText,String msg,
                                    boolean autoDismiss,
                                    final OnPositiveButtonClickListener onPositiveButtonClickListener){
        final CustomDialog.Builder builder=new CustomDialog.Builder(this);
        if(!TextUtils.isEmpty(titleText))
            builder.setTitle(titleText);
        else
            builder.setTitle("操作提醒");
        if(customView!=null)
            builder.setContentView(customView);
        builder.setDialogAutoDismiss(autoDismiss);//对话框关闭方式
        if(!TextUtils.isEmpty(msg))
            builder.setMessage(msg);
        builder.setNegativeButton("取 消", (dialog, which) -> dialog.dismiss());

        builder.setPositiveButton("确 定", (dialog, which) -> {
            onPositiveButtonClickListener.positiveButtonClick(dialog,which);
        });
        builder.create().show();
    }

    /**
     * Receives the dialog and button index passed through from the confirm button, so the listener
     * itself decides whether to close the dialog.
     */
    public interface OnPositiveButtonClickListener{
        void positiveButtonClick(DialogInterface dialog, int which);
    }
    /**
     * The spinner is configured once, with a single blue arc and loading text, and then reused on
     * later calls. Any exception while building or showing it is caught and ignored.
     */
    @Override
    public void showProgress(){
        try{
            if(mProgressDialog==null) {
                mProgressDialog = new SimpleArcDialog(this);
                ArcConfiguration arcConfiguration = new ArcConfiguration(this);
                arcConfiguration.setColors(new int[]{Color.parseColor("#1d7ad9")});
                arcConfiguration.setText("正在加载...");
                mProgressDialog.setConfiguration(arcConfiguration);
            }
            mProgressDialog.show();
        }catch (Exception ex){

        }
    }

    /**
     * Does nothing when no spinner was ever created. Exceptions from dismiss are ignored, as in
     * showProgress.
     */
    @Override
    public void hideProgress(){
        try{
            if(mProgressDialog!=null)
                mProgressDialog.dismiss();
        }catch (Exception ex){

        }
    }

    /**
     * Unregisters the receiver from onCreate; otherwise the process-wide local broadcast manager
     * would keep a reference to the destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bindJPushReceiver);
    }

    /**
     * Expects a color resource id, not a color value, because it goes straight to
     * setStatusBarTintResource.
     */
    public void setStatusBar(int color) {
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(color);
    }

    /**
     * Binds the shared title bar views by id. Call it after setContentView, or findViewById
     * returns null.
     */
    public void findTitle() {
        back = (LinearLayout) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        go = (ImageButton) findViewById(R.id.go);
    }

    /**
     * Acts on an HTTP error status. 400 opens the login screen with a flag saying the refresh
     * token is invalid. 401 asks the stored OAuth address for new tokens using the refresh_token
     * grant. Any other status is ignored, and the original request is not repeated here.
     */
    public void refreshToken(int statusCode) {
        if (statusCode == 400) {
            Intent intent=new Intent(this,LoginActivity.class);
            intent.putExtra("refreshTokenInvalid",true);
            startActivity(intent);
        } else if (statusCode == 401) {
            RequestParams params = new RequestParams();
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("client_secret", "YOUR_CLIENT_SECRET");
            // Sends the refresh token saved by the last successful refresh; if none is stored,
            // this is empty.
            params.put("refresh_token", getCoreApplication().getPreferenceConfig().getString("refresh_token", ""));
            params.put("grant_type", "refresh_token");
            String oauthAddress = getCoreApplication().getPreferenceConfig().getString("server_oauth_address", "");
            MyHttpClient.post(getCoreApplication(), oauthAddress + "/oauth/token", params, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    hideProgress();

                    String access_token = "";
                    String refresh_token = "";

                    // isNull is true both for a missing key and for JSON null, so either case
                    // leaves the field as an empty string.
                    try {
                        if (response.isNull("access_token"))
                            access_token = "";
                        else
                            access_token = response.get("access_token").toString();

                        if (response.isNull("refresh_token"))
                            refresh_token = "";
                        else
                            refresh_token = response.get("refresh_token").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The pair is saved only when an access token came back, so an empty response
                    // keeps the old tokens. An access token that arrives without a refresh token
                    // still overwrites the stored refresh token with an empty one.
                    if (access_token.length() > 0) {
                        getCoreApplication().getPreferenceConfig().setString("access_token", access_token);
                        getCoreApplication().getPreferenceConfig().setString("refresh_token", refresh_token);
                    }
                }

                // Failures are only logged; the stored tokens stay as they were.
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (errorResponse != null) LogUtil.getLogger().d(errorResponse);
                }

            });
        }
    }

    /**
     * Requests a file token for the given business key from the message server. The raw response
     * body, decoded with the platform default charset, is stored as file_token. A failed request
     * leaves the previous value in place.
     */
    public void getFileToken(String bizKey) {
        RequestParams params = new RequestParams();
        params.put("bizKey", bizKey);
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        MyHttpClient.get(this, url + "/File/GetToken", params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response != null) {
                    getCoreApplication().getPreferenceConfig().setString("file_token", new String(response));
                }

            }

            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }

        });

    }

    /**
     * Does nothing until a registration id has been stored. A missing user id is replaced with "0"
     * before it is paired with the registration id in the request parameters.
     */
    public void bindJPush() {
        String userId = getCoreApplication().getPreferenceConfig().getString("userid", "");
        final String registrationId = getCoreApplication().getPreferenceConfig().getString("registrationid", "");
        if (registrationId.length() != 0) {
            if (userId.length() == 0) userId = "0";
            LogUtil.getLogger().d(userId);
            LogUtil.getLogger().d(registrationId);
            RequestParams params = new RequestParams();
            params.put("userId", userId);
            params.put("registration_id", registrationId);

            String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        }
    }

    //jpush设置别名
    public void setAlias(String userId) {
        // The callback only prints the result code and alias to standard output.
        JPushInterface.setAlias(this, userId, new TagAliasCallback() {
            public void gotResult(int i, String s, Set<String> tags) {
                System.out.println("=======================================");
                System.out.println("==============userId: " + userId + "================");
                System.out.println(i);
                System.out.println(s);
                System.out.println("========================================");
            }

        });

    }

    /**
     * Handles the app-local send_registration_id broadcast. As an inner class it uses the
     * activity's preference config, so it is registered only while the activity is alive.
     */
    private class BindJPushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra becomes an empty string, so neither the stored value nor the length
            // check below ever sees null.
            String regId = intent.getStringExtra("regId")==null?"":intent.getStringExtra("regId");
            LogUtil.getLogger().d("regId------->"+regId);
            // The id is stored even when it is empty, which overwrites any earlier registration
            // id.
            getCoreApplication().getPreferenceConfig().setString("registrationid", regId);
            if (regId.length()>0)
                bindJPush();
        }
    }
}
