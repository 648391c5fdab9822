/*
 * Shows the four stored service addresses in editable fields and writes them back to preferences
 * only when each is non-empty after removing spaces. assignViews fills every field from its
 * preference key, or a built-in default when the key is absent, and addListener wires cancel and
 * save.
 */
package com.dortatia.ren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.basecore.widget.CustomToast;
import com.dortatia.ren.R;

/**
 * 服务器地址配置
 */
public class ServerSettingActivity extends CommonActivity {

    private TextView title;
    private TextView back;
    private TextView go;

    private EditText serverMessage;
    private EditText serverFile;
    private EditText serverOauth;
    private EditText forgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_setting);

        assignViews();
        addListener();
    }

    private void assignViews() {
        title = (TextView) findViewById(R.id.title);
        back = (TextView) findViewById(R.id.back);
        go = (TextView) findViewById(R.id.go);

        serverMessage = (EditText) findViewById(R.id.server_message);
        serverFile = (EditText) findViewById(R.id.server_file);
        serverOauth = (EditText) findViewById(R.id.server_oauth);
        forgetPassword = (EditText) findViewById(R.id.forget_password);

        title.setText("服务器配置");
        back.setText("取消");
        go.setText("保存");

        // Each key read here is the one the save handler writes; server_message_address is also
        // the base SendCommentActivity posts to.
        serverMessage.setText(getCoreApplication().getPreferenceConfig().getString("server_message_address", "http://192.168.11.74:809"));
        serverFile.setText(getCoreApplication().getPreferenceConfig().getString("server_file_address", "http://fs.school-portal.example"));
        serverOauth.setText(getCoreApplication().getPreferenceConfig().getString("server_oauth_address", "http://api.school-portal.example"));
        forgetPassword.setText(getCoreApplication().getPreferenceConfig().getString("server_forget_password_address", "http://login.school-portal.example/account/RetrievePassword"));
    }

    private void addListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without writing, so edits are discarded.
                finish();
            }
        });

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replaceAll removes every space character anywhere in the text, e.g. " a b "
                // becomes "ab"; tabs and other whitespace stay.
                String messageAddress = serverMessage.getText().toString().replaceAll(" ","");
                String fileAddress = serverFile.getText().toString().replaceAll(" ","");
                String oauthAddress = serverOauth.getText().toString().replaceAll(" ","");
                String forgetPasswordAddress = forgetPassword.getText().toString().replaceAll(" ","");

                // Checks run in the order message, file, oauth, forget-password; the first empty
                // one shows its toast and nothing is saved, so all four keys change together or
                // not at all.
                if (messageAddress.length() > 0) {
                    if (fileAddress.length() > 0) {
                        if (oauthAddress.length() > 0) {
                            if (forgetPasswordAddress.length() > 0) {

                                // The write order does not matter, since all four values were
                                // checked before any is stored.
                                getCoreApplication().getPreferenceConfig().setString("server_file_address", fileAddress);
                                getCoreApplication().getPreferenceConfig().setString("server_message_address", messageAddress);
                                getCoreApplication().getPreferenceConfig().setString("server_oauth_address", oauthAddress);
                                getCoreApplication().getPreferenceConfig().setString("server_forget_password_address", forgetPasswordAddress);
                                CustomToast.showToast(getCoreApplication(), "服务地址保存成功");
                                // The screen closes only after a successful save; a failed check
                                // leaves it open for correction.
                                finish();
                            } else {
                                CustomToast.showToast(getCoreApplication(), "找回密码服务地址不能为空");
                            }
                        } else {
                            CustomToast.showToast(getCoreApplication(), "oauth2服务地址不能为空");
                        }
                    } else {
                        CustomToast.showToast(getCoreApplication(), "文件服务地址不能为空");
                    }
                } else {
                    CustomToast.showToast(getCoreApplication(), "消息服务地址不能为空");
                }
            }
        });
    }

}
