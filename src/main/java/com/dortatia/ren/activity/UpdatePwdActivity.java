/*
 * Lets a signed-in user change their password. The three input fields are checked locally, and the
 * first failed rule shows a toast. The old and new passwords are then posted as JSON to the stored
 * auth address. The Check and ChangeState flags in the reply choose the message shown. On success,
 * logout clears the stored tokens, exits through the app manager, opens the login screen and sets
 * an empty push alias.
 */
package com.dortatia.ren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.basecore.util.core.StringUtils;
import com.basecore.widget.CustomToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dortatia.ren.R;
import com.dortatia.ren.http.MyHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class UpdatePwdActivity extends CommonActivity {
    EditText sourcePwd;//原密码
    EditText pwd;//新密码
    EditText surePwd;//确认密码
    ImageButton back;
    TextView title;
    TextView go;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        // These view fields must be assigned before initView and addListen use them.
        sourcePwd = (EditText) findViewById(R.id.source_pwd);
        pwd = (EditText) findViewById(R.id.pwd);
        surePwd = (EditText) findViewById(R.id.sure_pwd);
        back = (ImageButton) findViewById(R.id.new_back);
        title = (TextView) findViewById(R.id.title);
        go = (TextView) findViewById(R.id.go);
        initView();
        addListen();
    }

    private void addListen() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String _sourcePwd = sourcePwd.getText().toString();
                String _pwd = pwd.getText().toString();
                String _surePwd = surePwd.getText().toString();
                // Checks run in this order: old password present, new password present, new
                // password length 6 to 16, confirmation present, confirmation equal to the new
                // password. Example: a new password abc12 has length 5 and stops at the
                // minimum-length message.
                if (StringUtils.isBlank(_sourcePwd)){
                    CustomToast.showToast(UpdatePwdActivity.this,"请输入原密码");
                }else if (StringUtils.isBlank(_pwd)){
                    CustomToast.showToast(UpdatePwdActivity.this,"请输入新密码");
                }else if (_pwd.length()<6){
                    CustomToast.showToast(UpdatePwdActivity.this,"密码长度最低6位");
                }else if (_pwd.length()>16){
                    CustomToast.showToast(UpdatePwdActivity.this,"密码长度最长16位");
                }else if (StringUtils.isBlank(_surePwd)){
                    CustomToast.showToast(UpdatePwdActivity.this,"请输入确认密码");
                }else if (!_pwd.equals(_surePwd)){
                    CustomToast.showToast(UpdatePwdActivity.this,"两次新密码输入不一致");
                }else if (_pwd.equals(_surePwd)){
                    showProgress();
                    String userid = getCoreApplication().getPreferenceConfig().getString("userid", "");
                    // The auth base address is the one stored under server_oauth_address during
                    // the shunt step of startup.
                    String url = getCoreApplication().getPreferenceConfig().getString("server_oauth_address", "");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userid",userid);
                    jsonObject.put("oldpwd",_sourcePwd);
                    jsonObject.put("newpwd",_pwd);
                    // The fields are cleared before the request is sent, so after a failed change
                    // all three must be entered again.
                    sourcePwd.setText("");
                    pwd.setText("");
                    surePwd.setText("");

                    StringEntity entity = null;
                    try {
                        // The JSON body is encoded as UTF-8 and sent with an application/json
                        // content type.
                        entity = new StringEntity(jsonObject.toJSONString(),"UTF-8");
                    } catch (java.nio.charset.UnsupportedCharsetException e) {
                        e.printStackTrace();
                    }
                    entity.setContentType("application/json");
                    entity.setContentEncoding("UTF-8");

                    MyHttpClient.post(UpdatePwdActivity.this,url+"/users/changepwd",entity,"application/json",new AsyncHttpResponseHandler(){

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                hideProgress();
                                // The reply is decoded with the platform default charset, and CRLF
                                // pairs are removed before fastjson parses it.
                                String resp = new String(responseBody);
                                resp=resp.replaceAll("\r\n","");
                                JSONObject result = JSONObject.parseObject(resp);

                                // Check false means the old password was rejected; ChangeState
                                // false means the server did not apply the change; parse errors
                                // are caught and printed, with no toast.
                                if (!result.getBoolean("Check")){
                                    CustomToast.showToast(UpdatePwdActivity.this,"修改失败，输入原密码错误");
                                }else if (!result.getBoolean("ChangeState")){
                                    CustomToast.showToast(UpdatePwdActivity.this,"修改失败，请稍后重试");
                                }else {
                                    // 修改成功后退出登录
                                    logout();
                                    CustomToast.showToast(UpdatePwdActivity.this,"密码修改成功");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // On any HTTP failure the progress indicator is hidden and a retry
                            // message is shown.
                            hideProgress();
                            CustomToast.showToast(UpdatePwdActivity.this,"修改失败，请稍后重试");
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        title.setText("修改密码");
        go.setText("确定");
    }
    /***
     * @Description  登出
     */
    private void logout() {
        // Both tokens are blanked, so nextToDo in SplashActivity sends the next launch to the
        // login screen.
        getCoreApplication().getPreferenceConfig().setString("access_token", "");
        getCoreApplication().getPreferenceConfig().setString("refresh_token", "");
        // AppExit runs before LoginActivity starts; FLAG_ACTIVITY_CLEAR_TOP removes any activities
        // above an existing login screen.
        getCoreApplication().getAppManager().AppExit(this.getCoreApplication(), true);
        Intent intent = new Intent(this,LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Sets an empty alias with null tags on the push service; the callback only prints the
        // result code.
        JPushInterface.setAliasAndTags(this, "", null, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                System.out.println("=======================================");
                System.out.println(i);
                System.out.println("========================================");
            }
        });
    }
}
