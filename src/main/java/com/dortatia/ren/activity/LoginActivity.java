/*
 * Logs a user in with the typed name and password, then fetches the user's details, stores them in
 * the shared preferences and opens the home page. login validates the input and posts the token
 * request. On an access token it calls getUserInfo, whose success path saves the user, broadcasts
 * the user type and finishes. Accounts that have logged in before are kept as a JSON list in
 * preferences. names mirrors that list index for index, and the drop-down popup's adapter reports
 * picks and deletions back through handler messages.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.basecore.util.config.PreferenceConfig;
import com.basecore.widget.CustomToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dortatia.ren.R;
import com.dortatia.ren.adapter.OptionsAdapter;
import com.dortatia.ren.entity.UserInfoEntity;
import com.dortatia.ren.http.MyHttpClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录: password grant at {server_oauth_address}/oauth/token, then the user's details are stored.
 */
public class LoginActivity extends CommonActivity {

    private EditText userName;
    private EditText password;
    /**
     * A new popup is created each time showNames runs. The handler dismisses the one shown last.
     */
    private PopupWindow popupWindow;
    /**
     * Saved accounts, most recent login first. They are read from and written back to preference
     * login_all_user_info_s as JSON.
     */
    private List<UserInfoEntity> users;
    /**
     * User names at the same indexes as users. The adapter shows this list, so both lists must
     * change together.
     */
    private List<String> names = new ArrayList<>();
    private OptionsAdapter optionsAdapter;

    // what 1: a saved name was picked; what 2: its delete icon was tapped.
    private Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1) {
            userName.setText(msg.getData().getString("userName"));
            popupWindow.dismiss();
        } else if (msg.what == 2) {
            // Removes the same index from both lists so they stay aligned, saves the shortened
            // list, and closes the popup once nothing is left to pick.
            int index = msg.getData().getInt("index");
            users.remove(index);
            names.remove(index);
            saveUsers();
            optionsAdapter.notifyDataSetChanged();
            if (names.isEmpty()) popupWindow.dismiss();
        }
        // Returning true marks the message as handled here.
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findTitle();
        title.setText("登录");
        back.setOnClickListener(v -> finish());
        userName = (EditText) findViewById(R.id.login_user_name);
        password = (EditText) findViewById(R.id.login_password);

        // An absent or empty preference makes Gson return null, hence the fallback to an empty
        // list below.
        users = new Gson().fromJson(getCoreApplication().getPreferenceConfig().getString("login_all_user_info_s", ""), new TypeToken<List<UserInfoEntity>>() {
        }.getType());
        if (users == null) users = new ArrayList<>();
        for (UserInfoEntity user : users) names.add(user.getUserName());
        optionsAdapter = new OptionsAdapter(names, handler, this);

        if (getIntent().getBooleanExtra("refreshTokenInvalid", false)) {
            CustomToast.showToast(getCoreApplication(), "登录已失效，请重新登录");
        }
        // A passed user_info only pre-fills the name. The password must still be typed.
        UserInfoEntity userInfo = (UserInfoEntity) getIntent().getSerializableExtra("user_info");
        if (userInfo != null) userName.setText(userInfo.getUserName());

        findViewById(R.id.login_user_list).setOnClickListener(v -> showNames());
        findViewById(R.id.login_button).setOnClickListener(v -> login());
        findViewById(R.id.login_server_setting).setOnClickListener(v -> startActivity(new Intent(this, ServerSettingActivity.class)));
        // Without a configured address, the forgotten-password page opens at a built-in default.
        findViewById(R.id.login_forget_password).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getCoreApplication().getPreferenceConfig().getString("server_forget_password_address", "http://login.school-portal.example/account/RetrievePassword")))));
    }

    private void showNames() {
        // With no saved accounts there is nothing to drop down, so no popup is made.
        if (names.isEmpty()) return;
        ListView listView = new ListView(this);
        listView.setAdapter(optionsAdapter);
        // The popup matches the name field's width. focusable true lets a touch outside close it.
        popupWindow = new PopupWindow(listView, userName.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that touching outside dismisses the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.showAsDropDown(userName);
    }

    private void login() {
        // The name is trimmed. The password is not, so leading or trailing spaces are sent as
        // typed.
        String name = userName.getText().toString().trim();
        String pwd = password.getText().toString();
        if (name.length() == 0) {
            CustomToast.showToast(getCoreApplication(), "用户名不能为空");
            return;
        }
        if (pwd.length() == 0) {
            CustomToast.showToast(getCoreApplication(), "密码不能为空");
            return;
        }
        // Hidden again either by loginFailed or by getUserInfo's success handler.
        showProgress();
        RequestParams params = new RequestParams();
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("grant_type", "password");
        params.put("username", name);
        params.put("password", pwd);
        String oauthAddress = getCoreApplication().getPreferenceConfig().getString("server_oauth_address", "");
        MyHttpClient.post(getCoreApplication(), oauthAddress + "/oauth/token", params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                String accessToken = response.optString("access_token");
                // optString yields an empty string when access_token is missing, so a success
                // status without a token is reported as a wrong name or password.
                if (accessToken.length() > 0) {
                    getCoreApplication().getPreferenceConfig().setString("access_token", accessToken);
                    // Both tokens are stored before getUserInfo runs. saveUser later copies
                    // access_token into lejiao_token.
                    getCoreApplication().getPreferenceConfig().setString("refresh_token", response.optString("refresh_token"));
                    getUserInfo();
                } else {
                    loginFailed("用户名或密码错误");
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A JSON error body supplies its error_description when present. No body at all, a
                // null value, is reported as a network problem.
                loginFailed(errorResponse == null ? "登录失败，请检查网络" : errorResponse.optString("error_description", "用户名或密码错误"));
            }

            // Reached when the failed reply is plain text rather than JSON.
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loginFailed("登录失败");
            }
        });
    }

    private void loginFailed(String text) {
        hideProgress();
        CustomToast.showToast(getCoreApplication(), text);
    }

    private void getUserInfo() {
        String oauthAddress = getCoreApplication().getPreferenceConfig().getString("server_oauth_address", "");
        MyHttpClient.get(this, oauthAddress + "/users/detail", new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                hideProgress();
                // response is also passed on, so saveUser can read parents directly from the raw
                // JSON.
                UserInfoEntity entity = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), UserInfoEntity.class);
                saveUser(entity, response);
                // Any receiver registered for action user_type gets the new user's type.
                Intent intentApp = new Intent("user_type");
                intentApp.putExtra("user_type", entity.getUserType());
                sendBroadcast(intentApp);
                startActivity(new Intent(LoginActivity.this, HomePageActivity.class));
                // finish then takes the login screen off the back stack, leaving the home page.
                setAlias(entity.getUserId());
                finish();
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loginFailed("获取用户信息失败");
            }
        });
    }

    /**
     * Stores what the other screens read, and puts the user first in the saved accounts.
     */
    private void saveUser(UserInfoEntity entity, JSONObject response) {
        PreferenceConfig config = getCoreApplication().getPreferenceConfig();
        config.setString("userid", entity.getUserId());
        config.setString("user_type", entity.getUserType());
        // getRoles is stored as its String.valueOf text, so a null roles value is saved as the
        // string null.
        config.setString("user_roles", String.valueOf(entity.getRoles()));
        // A user without an org gets an empty code.
        config.setString("user_code", entity.getOrg() == null ? "" : entity.getOrg().getOrgCode());
        config.setString("user_real_name", entity.getName());
        config.setString("user_parents", response.optString("parents"));
        // The micro-video (LeJiao) calls go out with the same account and token.
        config.setString("lejiao_token", config.getString("access_token", ""));
        config.setString("lejiao_userid", entity.getUserId());
        // Worked example: with file address F, gender code 1, user id 42 and photo value p,
        // user_photo is F/fs/PlatformAvatar/ao-z2-d1/42?r=p. A null gender code or photo leaves
        // its part empty.
        config.setString("user_photo", config.getString("server_file_address", "") + "/fs/PlatformAvatar/ao-z2-d"
                + (entity.getGenderCode() == null ? "" : entity.getGenderCode()) + "/" + entity.getUserId()
                + "?r=" + (entity.getPhotoUrl() == null ? "" : entity.getPhotoUrl()));
        // Walks backwards so a removal does not shift indexes still to be checked, and drops every
        // older entry with this user id.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (String.valueOf(entity.getUserId()).equals(users.get(i).getUserId())) users.remove(i);
        }
        entity.setLastLogin(new Date());
        // Put at index 0 so the newest login heads both the list and the drop-down.
        users.add(0, entity);
        saveUsers();
    }

    /**
     * Overwrites the whole saved list. It is called after each change to users.
     */
    private void saveUsers() {
        getCoreApplication().getPreferenceConfig().setString("login_all_user_info_s", new Gson().toJson(users));
    }
}
