/*
 * Lists the users saved on this device so one can be picked. A JSON array of UserInfoEntity is
 * read from preferences, parsed with Gson, and inflated as one row per user showing name, roles,
 * last login time and avatar. Tapping a row starts LoginActivity carrying that user's entity. If
 * the parsed list is null or has fewer than two entries, a toast is shown and the screen closes.
 */
package com.dortatia.ren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.UserInfoEntity;
import com.dortatia.ren.utils.DateUtils;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

public class DuoYongHuQieHuanActivity extends CommonActivity {


    @BindView(R.id.ll_all_view)
    LinearLayout llAllView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duo_yonghu_qiehuan);
        // Must run before initData, because llAllView is only assigned by the binding.
        ButterKnife.bind(this);

        initData();

    }

    private void initData() {

        findTitle();
        back.setOnClickListener(v -> finish());
        title.setText("多用户切换");
        Gson gson = new Gson();
        String usersJson = getCoreApplication().getPreferenceConfig().getString("login_all_user_info_s", "");
        List<UserInfoEntity> userInfoEntities = gson.fromJson(usersJson, new TypeToken<List<UserInfoEntity>>() {
        }.getType());

        // With zero or one stored user there is nothing to switch to, so the screen closes.
        if (userInfoEntities != null && userInfoEntities.size() > 1) {
            for (int i = 0; i < userInfoEntities.size(); i++) {
                // Inflated without a parent, so the row's layout parameters come from addView.
                View view = getLayoutInflater().inflate(R.layout.view_duo_yong_hu, null);
                TextView userName = view.findViewById(R.id.tv_user_name);
                userName.setText(userInfoEntities.get(i).getUserName());
                TextView juese = view.findViewById(R.id.tv_juese);
                juese.setText(userInfoEntities.get(i).getRoles().toString());
                TextView zuiHouShiJian = view.findViewById(R.id.tv_kb_shijian);
                // Formats the last login value as, for example, "2024-01-31 09:05".
                zuiHouShiJian.setText(DateUtils.ConvertToString(userInfoEntities.get(i).getLastLogin(),"yyyy-MM-dd HH:mm"));
                ImageView titleImg = view.findViewById(R.id.iv_title_img);

                new PicassoImageLoader().displayImage(getBaseContext(), getUrl(userInfoEntities.get(i)), titleImg);

                // The lambda needs an effectively final copy, because i changes on each pass.
                final int finalI = i;
                view.setOnClickListener(v -> {


                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                    // Hands the whole selected entity to LoginActivity under "user_info".
                    intent.putExtra("user_info", userInfoEntities.get(finalI));

                    startActivity(intent);

                });
                llAllView.addView(view);
            }
        } else {

            Toast.makeText(getBaseContext(), "当前系统只有您一个用户", Toast.LENGTH_SHORT).show();
            finish();
        }


    }

    /**
     * Builds the avatar URL the same way as ContactDetailActivity.getUrl, with null gender, id or
     * photo values as empty segments.
     */
    public String getUrl(UserInfoEntity entity) {
        String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");

        return url + "/fs/PlatformAvatar/ao-z2-d" + getSex(entity) + "/" + getUserId(entity) + "?r=" + getPhotoId(entity);
    }

    public String getUserId(UserInfoEntity entity) {
        return entity.getUserId() == null ? "" : entity.getUserId();
    }

    public String getSex(UserInfoEntity entity) {
        return entity.getGenderCode() == null ? "" : entity.getGenderCode();
    }

    public String getPhotoId(UserInfoEntity entity) {
        return entity.getPhotoUrl() == null ? "" : entity.getPhotoUrl();
    }

    // Loads the avatar image through Picasso
    class PicassoImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The path is cast to String, so only string URLs can be passed in.
            Picasso.with(context).load((String) path).into(imageView);
        }
    }

}
