/*
 * Drives app startup: a fade-in on the splash image, then a version check, then a shunt lookup
 * that sets the service addresses, and then a timed hand-off to the home or login screen. Each
 * step is an asynchronous HTTP callback that calls the next one. Most failure paths fall through
 * to the next step, so an unreachable server does not stop launch. A forced update is the
 * exception: it holds the user on a dialog. Steps share results through static Constants fields
 * and string preferences such as server addresses and tokens, while a crash record saved by an
 * earlier run is uploaded alongside, started from onCreate.
 */
package com.dortatia.ren.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dortatia.ren.R;
import com.dortatia.ren.entity.VersionEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.service.DownloadService;
import com.dortatia.ren.utils.Constants;
import com.dortatia.ren.utils.LogUtil;

import java.io.File;
import java.util.Map;

import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: SplashActivity
 * @Description: 启动页面
 */
public class SplashActivity extends CommonActivity{

	/**
	 * Image that plays the fade animation; the end of that animation triggers checkVersion.
	 */
	private ImageView splashImage;
    private TextView loadtext;
    /**
     * Clickable image that leaves the splash flow for TaoliuliangActivity.
     */
    private ImageView taoliuliang;
    /**
     * Made visible only when the user confirms an update download; hidden again on resume and when
     * the update dialog closes.
     */
    private ProgressBar progressBar;

    /**
     * Request code for the unknown-sources settings page; onActivityResult matches on it to resume
     * the update.
     */
    private static final int REQUEST_CODE_UNKNOWN_APP = 20013;
    /**
     * Assigned at the end of onCreate; downloadAPK reads it, and that is only reached after the
     * animation ends, so it is set by then.
     */
    private Context context;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setStatusBar(R.color.splash_titlebar);
		setContentView(R.layout.activity_splash);
        // The bar starts hidden and only appears once an update download is confirmed.
        progressBar = (ProgressBar)this.findViewById(R.id.loadingimage);
        progressBar.setVisibility(View.INVISIBLE);
        // Registers the Android platform component so the SignalR client library can run on this
        // platform.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());

        // Views must be looked up first because showAnimation and addListener use splashImage and
        // taoliuliang.
        assignViews();
        showAnimation();
        addListener();

       uploadErrorMsg();

        context = this;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached only from the settings page opened by downloadAPK on Android O and later, so
        // canRequestPackageInstalls is available here; once installs are allowed, the download
        // starts.
        if (requestCode == REQUEST_CODE_UNKNOWN_APP) {
            if (getPackageManager().canRequestPackageInstalls()) {
                downloadAPK();
            } else {
                // 未允许安装：非强制更新继续启动，强制更新仍停在更新对话框
                try {
                    // Example: installed versionCode 8 with MINVERSION 6 continues with
                    // getShuntInfo, while with MINVERSION 9 nothing runs here.
                    if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode >= Constants.MINVERSION)
                        getShuntInfo();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /******
     * @description 上传错误信息
     *
     */

    private void uploadErrorMsg(){
        // Reads a crash record stored as a JSON string under error_info; an empty string means
        // there is nothing to send.
        try {
            String jsonStr = getCoreApplication().getPreferenceConfig().getString("error_info","");

            if(!TextUtils.isEmpty(jsonStr)){
                Gson gson = new Gson ();
                // Gson turns the JSON into a generic map, so ErrMessage and TelModel are read back
                // by key and cast to String; any parse or cast error is caught below and the
                // record stays stored.
                Map<String,Object> map = gson.fromJson(jsonStr,Map.class);

                RequestParams requestParams = new RequestParams();
                requestParams.put("ErrMessage",(String)map.get("ErrMessage"));
                // ErrType is sent as the fixed value 1.
                requestParams.put("ErrType",1);
                requestParams.put("TelModel",(String)map.get("TelModel"));

                MyHttpClient.post(getBaseContext(), "http://errlog.campus-sample.example/OnlineAPI/posterror", requestParams, new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Only a successful upload clears error_info; on failure the record is
                        // kept, so it is sent again on the next start.
                        Toast.makeText(getBaseContext(),"上次崩溃信息已上传，攻城狮正火速赶来~",Toast.LENGTH_LONG).show();
                        //清缓存
                        getCoreApplication().getPreferenceConfig().setString("error_info","");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addListener(){
        // Tapping the image opens TaoliuliangActivity and finishes the splash screen.
        taoliuliang.setOnClickListener((v)->{
            Intent startIntent=new Intent(SplashActivity.this,TaoliuliangActivity.class);
            startActivity(startIntent);
            finish();
        });
    }


    @Override
    public void onResume(){
        super.onResume();
        // Resets the bar each time the activity comes back, for example after the
        // install-permission settings page.
        progressBar.setVisibility(View.INVISIBLE);
        // nextToDo runs from here only when canIn is true.
        if(canIn){
            nextToDo();
        }
    }
	/**
	 * 将控件赋值于当前类的成员变量
	 */
	private void assignViews(){
		splashImage = (ImageView)findViewById(R.id.splash_image);
        taoliuliang=(ImageView)findViewById(R.id.taoliuliang);
	}
    /**
     * Gate for the nextToDo call in onResume; starts false.
     */
    private boolean canIn=false;

    /**
     * 下一步
     */
    private void nextToDo(){
        // A non-empty stored access_token is taken as an existing login; both branches wait 1000
        // ms before leaving the splash screen.
        String accessToken = getCoreApplication().getPreferenceConfig().getString("access_token", "");
        if(accessToken.length()>0){

            new Handler().postDelayed(() -> {
                        // 向主app推送客户端类型
                        Intent intentApp = new Intent("user_type");
                        // The stored user_type, "4" when none is stored, is broadcast under the
                        // action user_type for other receivers.
                        intentApp.putExtra("user_type",getCoreApplication().getPreferenceConfig().getString("user_type","4"));
                        sendBroadcast(intentApp);
                        Intent intent = new Intent(SplashActivity.this, HomePageActivity.class);
                        startActivity(intent);
                        finish();
                        // setAlias gets the stored userid after the home screen starts; an empty
                        // string is passed when no userid is stored.
                        String userId = getCoreApplication().getPreferenceConfig().getString("userid", "");
                        setAlias(userId);
                    }
                    , 1000);
        }
        else {
            new Handler().postDelayed(() -> {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                    },
                    1000);
        }
    }

	/**
	 * 闪屏渐出渐入动画
	 */
	private void showAnimation(){
        // The alpha_in resource is played with a linear interpolator so the fade runs at a
        // constant rate.
        Animation alphaOut = AnimationUtils.loadAnimation(SplashActivity.this,R.anim.alpha_in);
		LinearInterpolator linOut = new LinearInterpolator();
		alphaOut.setInterpolator(linOut);
		
		splashImage.startAnimation(alphaOut);
		alphaOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			/**
			 * 动画播放完成后检查新版本
			 */
			@Override
			public void onAnimationEnd(Animation animation) {
                checkVersion();
			}
		});
	}

    /**
     * 查询是否有新版本
     */
    public void checkVersion(){
        // The message-server base address comes from preferences, with a built-in default; the
        // latest-version endpoint is queried with must=true.
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "http://msg.campus-sample.example");
        try {
            MyHttpClient.getForException(getCoreApplication(), url + "/Version/Latest?must=true", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        LogUtil.getLogger().d(response == null ? "" : response.toString());
                        // fastjson maps the reply onto VersionEntity; a parse error drops into the
                        // catch below, which continues with getShuntInfo.
                        VersionEntity versionInfo = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), VersionEntity.class);
                        if (versionInfo != null) {
                            // The update URL, notes, minimum version and latest version go into
                            // static Constants fields, so updateDialog, downloadAPK and
                            // onActivityResult can read them later; null strings become empty.
                            Constants.UPDATEURL = versionInfo.getVersionUrl() == null ? "" : versionInfo.getVersionUrl();
                            Constants.UPDATECONTENT = versionInfo.getVersionInfo() == null ? "" : versionInfo.getVersionInfo();
                            Constants.MINVERSION = versionInfo.getMinVersion();
                            Constants.VERSION = versionInfo.getVersion();

                            // If the package lookup fails, localVersion stays 0, which is below
                            // any positive server version.
                            int localVersion = 0;
                            try {
                                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                localVersion = packageInfo.versionCode;
                            } catch (PackageManager.NameNotFoundException e1) {
                                e1.printStackTrace();
                            }
                            // Example: with a URL present, local 5 and server VERSION 7 open the
                            // update dialog, while local 7 or an empty URL goes straight to
                            // getShuntInfo.
                            if (Constants.UPDATEURL.length() > 0 && localVersion < Constants.VERSION) {
                                updateDialog(localVersion);
                            } else
                                getShuntInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getShuntInfo();
                    }
                }

                // This and every other failure overload, as well as a JSON-array reply, continue
                // startup with getShuntInfo.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    LogUtil.getLogger().d(errorResponse == null ? "" : errorResponse.toString());
                    getShuntInfo();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    getShuntInfo();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    getShuntInfo();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    getShuntInfo();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while issuing the request also fall through to getShuntInfo.
            e.printStackTrace();
            getShuntInfo();
        }
    }


    /**
     * Shows a non-cancelable update dialog; an installed version below MINVERSION makes the update
     * forced, otherwise it is optional.
     */
    public void updateDialog(int currentVersion) {
        LogUtil.getLogger().d("currentVersion=" + currentVersion);
        LogUtil.getLogger().d("minVersion=" + Constants.MINVERSION);
        final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(SplashActivity.this);
        dialogBuilder.getWindow().setDimAmount(0);//设置遮罩层透明度
        dialogBuilder
                .withTitle(currentVersion>=Constants.MINVERSION ? "版本更新" : "版本强制更新")
                .withTitleColor("#ffffff")
                .withDividerColor("#2eb981")
                .withMessage(Constants.UPDATECONTENT)
                .isCancelableOnTouchOutside(false)
                .isCancelable(false)
                .withDuration(700)
                .withEffect(Effectstype.Sidefill)
                .withButton1Text("确定")
                .withButton2Text("取消")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm starts the download and shows the bar, but only when an update
                        // URL is stored.
                        if (Constants.UPDATEURL.length() > 0) {
                            downloadAPK();
                            System.out.println("进程开始");
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        // An optional update closes the dialog and hides the bar, while a forced
                        // one leaves the dialog up so the user cannot move on.
                        if (currentVersion >= Constants.MINVERSION) {
                            dialogBuilder.dismiss();
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    }
                })
                .setButton2Click(                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel exits the app when the update is forced, for example installed 3
                        // with MINVERSION 4; otherwise startup continues with getShuntInfo.
                        if (currentVersion < Constants.MINVERSION) {
                            getCoreApplication().getAppManager().AppExit(getCoreApplication(), true);
                        } else {
                            getShuntInfo();
                        }
                        dialogBuilder.dismiss();
                        System.out.println("进程结束");
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                })
                .show();
    }
    /**
     * 下载apk文件
     */
    private void downloadAPK(){
        //下载文件
        String mSavePath = context.getFilesDir() + File.separator;
        // From Android O on, installing an APK needs the per-app unknown-sources permission;
        // without it the settings page opens, and onActivityResult resumes from there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                // The file goes into the app's internal files directory and is named from the
                // latest version; for example, VERSION 12 gives yhzx_12.apk.
                DownloadService.start(context, mSavePath, Constants.UPDATEURL, "yhzx_" + Constants.VERSION + ".apk");
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, REQUEST_CODE_UNKNOWN_APP);
            }
        } else {
            // Earlier releases need no per-app permission, so the download starts directly.
            DownloadService.start(context, mSavePath, Constants.UPDATEURL, "yhzx_" + Constants.VERSION + ".apk");
        }
    }

    /**
     * Asks the shunt server which service addresses to use and stores them as server_oauth_address
     * and weike_address; each shown callback path ends in nextToDo, either directly or through the
     * buttons of showShunt.
     */
    public void getShuntInfo(){
        // The base address comes from server_shunt_address in preferences, with a built-in
        // default.
        MyHttpClient.get(this, getCoreApplication().getPreferenceConfig().getString("server_shunt_address", "http://203.0.113.61") + "/api/values/getshunturl", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hideProgress();
                try {
                    LogUtil.getLogger().d(response);
                    String responseStr = response.toString();

                    // The raw reply is saved under niantiao before any field is read.
                    getCoreApplication().getPreferenceConfig().setString("niantiao",responseStr);
                    String apiUrl;
                    // isNull is true both for a missing key and for JSON null, so either case
                    // falls back to the built-in address.
                    if(response.isNull("apiUrl"))
                        apiUrl="http://auth.campus-sample.example";
                    else
                        apiUrl = response.getString("apiUrl");

                    String weikeUrl;
                    if(response.isNull("weikeUrl"))
                        weikeUrl="http://course.campus-sample.example";
                    else
                        weikeUrl = response.getString("weikeUrl");

                    // A missing status counts as "0".
                    String status;
                    if(response.isNull("status"))
                        status="0";
                    else
                        status = response.getString("status");

                    // Only status "1" lets the user choose; any other value resets both addresses
                    // to the defaults and proceeds.
                    if(status.equals("1")){
                        showShunt(apiUrl,weikeUrl);
                    }
                    else {
                        getCoreApplication().getPreferenceConfig().setString("server_oauth_address", "http://auth.campus-sample.example");
                        getCoreApplication().getPreferenceConfig().setString("weike_address", "http://course.campus-sample.example");
                        nextToDo();
                    }
                }
                catch (Exception e){
                    // A parse error skips the address updates, so the addresses already stored
                    // stay in use.
                    e.printStackTrace();
                    nextToDo();
                }
            }

            // On failure the stored addresses are left unchanged and startup continues.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                hideProgress();
                nextToDo();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                hideProgress();
                nextToDo();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                hideProgress();
                nextToDo();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                hideProgress();
                nextToDo();
            }
        });
    }

    /**
     * Non-cancelable choice between the default addresses and those from the shunt reply; each
     * button stores its pair and then calls nextToDo, which leaves the splash screen after its
     * delay.
     */
    private void showShunt(final String apiUrl, final String weikeUrl){
        final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(SplashActivity.this);
        dialogBuilder.getWindow().setDimAmount(0);//设置遮罩层透明度
        dialogBuilder
                .withTitle("温馨提示")
                .withTitleColor("#ffffff")
                .withDividerColor("#2eb981")
                .withMessage("如果您在观看微课过程中存在卡顿，播放不畅，您可以关闭APP，重新打开，" +
                        "并根据当前提示切换不同的服务\n\n点击“本站服务”按钮，将保持当前服务！\n\n" +
                        "点击“移动云备用服务”按钮，本系统中微课相关图片、视频将自动迁移至移动云为您服务！")
                .isCancelableOnTouchOutside(false)
                .isCancelable(false)
                .withDuration(700)
                .withEffect(Effectstype.Sidefill)
                .withButton1Text("本站服务")
                .withButton2Text("备用服务")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCoreApplication().getPreferenceConfig().setString("server_oauth_address", "http://auth.campus-sample.example");
                        getCoreApplication().getPreferenceConfig().setString("weike_address", "http://course.campus-sample.example");
                        nextToDo();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The backup button stores the addresses from the reply, which are the
                        // defaults when the reply lacked them.
                        getCoreApplication().getPreferenceConfig().setString("server_oauth_address", apiUrl);
                        getCoreApplication().getPreferenceConfig().setString("weike_address", weikeUrl);
                        nextToDo();
                    }
                })
                .show();

    }
}
