/*
 * Shows one contact's profile, loaded from the server for the user id passed in the launching
 * intent. onCreate starts an asynchronous request to "/users/detail", then finds the views and
 * attaches the click handlers. When the response arrives, it is parsed into a UserInfoEntity and
 * fillView copies its fields into those views. The phone and email rows open the dialer or a mail
 * app with the shown value. The message row opens MessageListActivity with a conversation id built
 * from both user ids, but only once the entity has loaded.
 */
package com.dortatia.ren.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basecore.util.bitmap.Options;
import com.basecore.widget.CustomToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.UserInfoEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ContactDetailActivity extends CommonActivity {

	private ImageView userPhoto;
	private TextView userPhone;
	private TextView userEmail;
	private TextView userSex;
	private TextView userName;
	private TextView user_type_arrow;
	private TextView userSchool;
	private TextView userType_view;
	private LinearLayout messageSendLayout;
	private TextView messageSend;
	/**
	 * Never null, because onCreate replaces a missing extra with "". It is compared with the
	 * logged-in id and parsed as an int in getSid.
	 */
	private String userId = "";
	/**
	 * Stays null until a request succeeds; the message row click checks this before using it.
	 */
	private UserInfoEntity entity;
	private RelativeLayout userPhoneLayout;
	private RelativeLayout userEmailLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		userId = getIntent().getStringExtra("userId") == null ? "" : getIntent()
				.getStringExtra("userId");
		// The request starts before assignViews runs, so fillView depends on the view fields
		// having been assigned by the time the response handler is called.
		getUserInfo();
		assignViews();
		addListener();
	}

	private void assignViews() {
		findTitle();
		userPhoto = (ImageView) findViewById(R.id.user_photo);
		userPhone = (TextView) findViewById(R.id.user_phone);
		userEmail = (TextView) findViewById(R.id.user_email);
		userSex = (TextView) findViewById(R.id.user_sex);
		userName = (TextView) findViewById(R.id.user_name);
		userSchool = (TextView) findViewById(R.id.user_school);
		userType_view = (TextView) findViewById(R.id.user_type);
		user_type_arrow = (TextView) findViewById(R.id.user_type_arrow);
		messageSendLayout = (LinearLayout) findViewById(R.id.message_send_layout);
		messageSend = (TextView) findViewById(R.id.message_send);
		userPhoneLayout = (RelativeLayout) findViewById(R.id.user_phone_layout);
		userEmailLayout = (RelativeLayout) findViewById(R.id.user_email_layout);
		title.setText("个人简介");
		String meUserId = getCoreApplication().getPreferenceConfig().getString("userid", "");
		// Viewing your own profile hides the message row, so you cannot message yourself.
		if (userId.equals(meUserId)) {
			messageSendLayout.setVisibility(View.GONE);
		} else {
			messageSendLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Orders the two ids so both users get the same conversation id: the larger number comes
	 * first. For example, a contact of "5" and a logged-in user of "7" gives "U7:5", and a contact
	 * of "42" with "7" gives "U42:7".
	 */
	public String getSid() {
		String sid = "";
		try {
			String meUserId = getCoreApplication().getPreferenceConfig().getString("userid", "");
			if (Integer.parseInt(this.userId) < Integer.parseInt(meUserId)) {
				sid = "U" + meUserId + ":" + this.userId;
			} else {
				sid = "U" + this.userId + ":" + meUserId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sid;
	}
	private void addListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userPhoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Does nothing when the profile has no phone number.
					if (userPhone.getText().toString().length() > 0) {
						TelephonyManager tem = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						// Devices without telephony get a toast instead of an intent that nothing
						// could handle.
						if (tem.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							CustomToast.showToast(getCoreApplication(), "您使用的设备无电话功能");
						} else {
							String phoneNum = "tel:" + userPhone.getText().toString();
							Uri uri = Uri.parse(phoneNum);
							// ACTION_DIAL opens the dialer with the number filled in, but does not
							// place the call.
							Intent it = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(it);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		userEmailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (userEmail.getText().toString().length() > 0) {
						String email = "mailto:" + userEmail.getText().toString();
						Uri uri = Uri.parse(email);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						startActivity(intent);
					}
				} catch (ActivityNotFoundException a) {
					CustomToast.showToast(getApplicationContext(), "无邮箱应用");
				}
			}
		});
		messageSendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the profile loads, the tap does nothing, so the name passed on is never
				// read from a null entity.
				if (entity != null) {
					Intent intent = new Intent(ContactDetailActivity.this, MessageListActivity.class);
					intent.putExtra("sid", getSid());
					// The message type code "000" and isGroup false are passed through unchanged
					// to MessageListActivity.
					intent.putExtra("msgType", "000");
					intent.putExtra("userId", userId);
					intent.putExtra("userName",
							entity.getName() == null ? "" : entity.getName());
					intent.putExtra("isGroup", false);
					startActivity(intent);
				}
			}
		});
	}

	private void showPhoto(List<String> imgurl) {
		Intent intent = new Intent(this, PhotoShowActivity.class);
		intent.putExtra("imageList", (Serializable) imgurl);
		startActivity(intent);
	}

	private void fillView(UserInfoEntity entity) {
		String userType = "";
		// Maps the user type code to a label; 20 and 17 get combined labels. An unmatched or null
		// code leaves the label empty.
		if ("8".equals(entity.getUserType()))
			userType = "学生";
		else if ("16".equals(entity.getUserType()))
			userType = "家长";
		else if ("1".equals(entity.getUserType()))
			userType = "职工";
		else if ("4".equals(entity.getUserType()))
			userType = "老师";
		else if ("20".equals(entity.getUserType()))
			userType = "老师&家长";
		else if ("17".equals(entity.getUserType()))
			userType = "职工&家长";
		userPhone.setText(entity.getMobile());
		userEmail.setText(entity.getEmail());
		userSex.setText(getSex(entity.getGenderCode()));
		// A null org throws here, and onSuccess catches it, so the type, name and photo are not
		// filled in.
		userSchool.setText(entity.getOrg().getOrgName());
		userType_view.setText(userType);
		userName.setText(entity.getName());
		mImageLoader.displayImage(getUrl(entity), userPhoto, Options.roundOptions);
		// A one-element list, so PhotoShowActivity can receive it as its image list.
		final List<String> imgurl = new ArrayList<String>();
		imgurl.add(getUrl(entity));
		userPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhoto(imgurl);
			}
		});
	}

	/**
	 * Concatenates the configured file server base, the gender code, the user id and the photo
	 * value. For example, gender "1", id "42" and photo "p9" give base +
	 * "/fs/PlatformAvatar/ao-z2-d1/42?r=p9"; null fields become empty segments.
	 */
	public String getUrl(UserInfoEntity entity) {
		String url = getCoreApplication().getPreferenceConfig().getString("server_file_address", "");
		return url + "/fs/PlatformAvatar/ao-z2-d" + getSex(entity) + "/" + getUserId(entity)
				+ "?r=" + getPhotoId(entity);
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

	/**
	 * Maps "0", "1" and "2" to labels; anything else, null too, gets the unspecified label.
	 */
	private String getSex(String sexCode) {
		return "0".equals(sexCode) ? "未知的性别" : ("1".equals(sexCode) ? "男" : ("2"
				.equals(sexCode) ? "女" : "未说明的性别"));
	}

	/**
	 * Shows the progress indicator until either callback hides it, and sends the contact id as the
	 * "Id" query parameter.
	 */
	private void getUserInfo() {
		showProgress();
		String url = getCoreApplication().getPreferenceConfig().getString("server_oauth_address","");
		RequestParams params = new RequestParams();
		params.put("Id",userId);
		MyHttpClient.get(ContactDetailActivity.this, url + "/users/detail", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				hideProgress();
				try {
					// Passes the status code to refreshToken before parsing. Any exception from
					// parsing or from filling the views is caught and printed.
					refreshToken(statusCode);
					LogUtil.getLogger().d(response.toString());
					entity = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), UserInfoEntity.class);
					fillView(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// On failure only the spinner is hidden, so the views stay empty and the message
				// row stays inert.
				hideProgress();
			}
		});
	}
}
