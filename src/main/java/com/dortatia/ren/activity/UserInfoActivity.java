/*
 * Shows the signed-in user's profile and lets them replace their avatar. onCreate binds views and
 * wires click handlers, then GETs the user detail, parses it into the shared entity field and
 * fills the screen. That same entity later supplies the children for the role popup and the ids
 * used to rebuild the avatar URL after an upload. Tapping the photo opens a camera/album menu; the
 * picked image comes back through onReturnImageUri, is shown at once and is POSTed to the server.
 * Both requests read the server address from preferences, and the avatar URL and master flag are
 * written back to preferences.
 */
package com.dortatia.ren.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basecore.util.bitmap.Options;
import com.basecore.widget.CustomToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taig.pmc.PopupMenuCompat;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.UserInfoEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserInfoActivity extends CommonActivity {

    private RelativeLayout userPhotoLayout ;
    private ImageView userPhoto;
    private TextView userId;
    private TextView userName;
    private TextView userSex;
    private TextView userPhone;
    private TextView userEmail;
    private TextView userSchool;
    private TextView user_type;
    private TextView user_type_arrow ;

    /**
     * Set only when the detail request parses, so until then it is null; the role click handler
     * and the upload reply both read it.
     */
    private UserInfoEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        assignViews();
        addListener();
        // Runs last so every view and listener exists before the asynchronous reply can call
        // fillView.
        getUserInfo();
    }
    private void assignViews(){
        findTitle();
        userPhotoLayout = findViewById(R.id.user_photo_layout);
        userPhoto = findViewById(R.id.user_photo);
        userId = findViewById(R.id.user_id);
        userName = findViewById(R.id.user_name);
        userSex = findViewById(R.id.user_sex);
        userPhone = findViewById(R.id.user_phone);
        userEmail = findViewById(R.id.user_email);
        userSchool = (TextView) findViewById(R.id.user_school);
        user_type = (TextView) findViewById(R.id.user_type);
        user_type_arrow = (TextView) findViewById(R.id.user_type_arrow);

        title.setText("个人简介");
    }
    private void addListener(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The whole row and the photo itself open the same menu, anchored to the photo in both
        // cases.
        userPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(userPhoto);
            }
        });
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });
        user_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView userRole =  (TextView) v;
                // Only role labels containing the parent word offer the children list, which
                // covers the 16, 20 and 17 codes mapped in fillView.
                if (userRole.getText().toString().indexOf("家长") != -1){
                    PopupMenuCompat menu = PopupMenuCompat.newInstance(UserInfoActivity.this, v);
                    menu.inflate(R.menu.menu_push_setting);
                    // The inflated items are cleared straight away, so the menu ends up holding
                    // only the entries added below.
                    menu.getMenu().clear();
                    List<UserInfoEntity.ChildrenInfo> datas = entity.getChildrenInfo();
                    if (datas != null && datas.size() > 0){
                        for (int i = 0; i < datas.size(); i++)
                        {
                            // Each child becomes one entry such as name--school; no item listener
                            // is set, so the menu only displays them.
                            menu.getMenu().add(datas.get(i).getName() + "--" + datas.get(i).getOrgName());
                        }
                        menu.show();
                    }else {
                        CustomToast.showToast(UserInfoActivity.this,"暂未收录子女信息");
                    }
                }
            }
        });
    }

    // 显示个人信息
    private void fillView(UserInfoEntity entity){
        // Stays empty for any code not listed below, and in that case the arrow visibility is left
        // as it was.
        String userType = "";

        if ("8".equals(entity.getUserType())){
            userType = "学生";
            user_type_arrow.setVisibility(View.GONE);
        }else if("16".equals(entity.getUserType())){
            userType = "家长";
            user_type_arrow.setVisibility(View.VISIBLE);
        }else if("1".equals(entity.getUserType())){
            userType = "职工";
            user_type_arrow.setVisibility(View.GONE);
        }else if("4".equals(entity.getUserType())){
            userType = "老师";
            user_type_arrow.setVisibility(View.GONE);
        }else if("20".equals(entity.getUserType())){
            userType = "老师&家长";
            user_type_arrow.setVisibility(View.VISIBLE);
        }else if("17".equals(entity.getUserType())){
            userType = "职工&家长";
            user_type_arrow.setVisibility(View.VISIBLE);
        }
        userId.setText(entity.getUserName());
        userName.setText(entity.getName());
        // Calls the private String overload, which turns the code into a label, not the public
        // overload that returns the raw code.
        userSex.setText(getSex(entity.getGenderCode()));
        userPhone.setText(entity.getMobile());
        userEmail.setText(entity.getEmail());
        userSchool.setText(entity.getOrg().getOrgName());
        user_type.setText(userType);
        LogUtil.getLogger().d(getUrl(entity));
        // The image shown, the logged value and the stored preference are all built from the same
        // entity fields, so they agree.
        mImageLoader.displayImage(getUrl(entity), userPhoto, Options.roundOptions);
        // Cached in preferences under user_photo and ismaster so the values outlive this screen.
        getCoreApplication().getPreferenceConfig().setString("user_photo", getUrl(entity));
        getCoreApplication().getPreferenceConfig().setBoolean("ismaster", entity.isIsMaster());
    }
    // 个人头像地址
    public String getUrl(UserInfoEntity entity){
        // Example: with file address A, gender "1", user id "42" and photo id "p9", the result is
        // A/fs/PlatformAvatar/ao-z2-d1/42?r=p9; null fields become empty strings through the
        // helpers below, so the text null never appears.
        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address","") + "/fs/PlatformAvatar/ao-z2-d"
                + getSex(entity) + "/" + getUserId(entity) + "?r=" + getPhotoId(entity);
        return url;
    }
    /**
     * This and the next two public helpers each turn a null field into "" for getUrl.
     */
    public String getUserId(UserInfoEntity entity){
        return (entity.getUserId() == null) ? "" : entity.getUserId();
    }
    public String getSex(UserInfoEntity entity){
        return (entity.getGenderCode()) == null ? "" : entity.getGenderCode();
    }
    public String getPhotoId(UserInfoEntity entity){
        return (entity.getPhotoUrl()) == null ? "" : entity.getPhotoUrl();
    }
    /**
     * Maps gender code "0" to unknown, "1" to male and "2" to female; any other value, null
     * included, gives the unspecified label.
     */
    private String getSex(String sexCode){
        return "0".equals(sexCode) ? "未知的性别" : "1".equals(sexCode) ? "男" : "2".equals(sexCode) ? "女" : "未说明的性别";
    }

    /**
     * 显示pop
     */
    private void showPopup(View view)
    {
        // Built afresh on each tap, so no menu state is kept between taps.
        PopupMenuCompat menu = PopupMenuCompat.newInstance(UserInfoActivity.this, view);
        menu.inflate(R.menu.menu_user_info);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are matched by their visible title, so renaming them in menu_user_info
                // would stop these branches from firing.
                if (item.getTitle().equals("拍照"))
                {
                    // Camera and album both pass true, 400 and 400 to the base class.
                    doCamera(true,400,400);
                }else if (item.getTitle().equals("相册"))
                {
                    doGallery(true,400,400);
                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
        menu.show();
    }

    @Override
    public void onReturnImageUri(String imageUri) {
        super.onReturnImageUri(imageUri);
        // Null means no image came back, in which case nothing is shown or sent.
        if (imageUri != null){
            LogUtil.getLogger().d(imageUri);
            // Shows the picked image before the upload finishes, so the photo changes even if the
            // upload later fails.
            ImageLoader.getInstance().displayImage(imageUri,userPhoto,Options.roundOptions);
            upload(imageUri);
        }
    }

    /**
     * 获取个人信息
     */
    private void getUserInfo(){
        // The progress dialog is hidden in both callbacks; an exception inside onSuccess is
        // printed and swallowed, leaving the fields blank.
        showProgress();
        String url = getCoreApplication().getPreferenceConfig().getString("server_oauth_address","");
        MyHttpClient.get(this,url + "/users/detail",new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hideProgress();
                try {
                    // refreshToken gets the status code before the body is used.
                    refreshToken(statusCode);
                    LogUtil.getLogger().d(response.toString());
                    // fastjson maps the response onto UserInfoEntity; a parse failure, or a null
                    // org reached in fillView, lands in the catch below.
                    entity = com.alibaba.fastjson.JSONObject.parseObject(response.toString(),UserInfoEntity.class);
                    fillView(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                hideProgress();
            }
        });
    }

    /**
     * 修改用户头像
     */
    private void upload(String imageUri){
        showProgress();
        RequestParams params = new RequestParams();
        try {
            params.put("file",new FileInputStream(imageUri.substring(7,imageUri.length())), UUID.randomUUID().toString() + ".jpg","image/png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        String url = getCoreApplication().getPreferenceConfig().getString("server_oauth_address","");
        // Posted to the same oauth server address as the detail request.
        MyHttpClient.post(this,url + "/users/saveavator",params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hideProgress();
                try {
                    refreshToken(statusCode);
                    LogUtil.getLogger().d(response.toString());
                    // A missing or null avatorid yields an empty photo id, so the rebuilt URL ends
                    // in ?r= with nothing after it.
                    String avatarId = response.isNull("avatorid") ? "" : response.getString("avatorid");
                    entity.setPhotoUrl(avatarId);
                    // The entity is updated first so getUrl picks up the new id and the stored
                    // user_photo URL changes with each new avatar; the on-screen image is not
                    // reloaded here because it already shows the picked file.
                    getCoreApplication().getPreferenceConfig().setString("user_photo",getUrl(entity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                hideProgress();
            }
        });
    }
}
