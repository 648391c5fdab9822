/*
 * Settings screen fragment. It reads the installed version and the saved push preferences into its
 * views, and wires click handlers that open other screens, switch push modes, check for updates
 * and log out. Push choices are applied through JPushInterface and saved as display strings under
 * "push_setting", "push_setting_note" and "unpush_setting", which fillView reads back the next
 * time the view is created. checkVersion writes the server's version data into static Constants
 * fields, which fillView, updateDialog and downloadAPK then read, so update state is shared across
 * the app. The call order is onCreateView (finds views and binds), then onActivityCreated (fills
 * views and attaches listeners); onDestroyView releases the binding.
 */
package com.dortatia.ren.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.basecore.widget.CustomToast;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.taig.pmc.PopupMenuCompat;
import com.dortatia.ren.R;
import com.dortatia.ren.activity.AboutActivity;
import com.dortatia.ren.activity.DuoYongHuQieHuanActivity;
import com.dortatia.ren.activity.LoginActivity;
import com.dortatia.ren.activity.UpdatePwdActivity;
import com.dortatia.ren.activity.UserInfoActivity;
import com.dortatia.ren.connection.HubConnectionFactory;
import com.dortatia.ren.entity.VersionEntity;
import com.dortatia.ren.http.MyHttpClient;
import com.dortatia.ren.service.DownloadService;
import com.dortatia.ren.utils.Constants;
import com.dortatia.ren.utils.CustomDialog;
import com.dortatia.ren.utils.LogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class HomePageSettingFragment extends CommonFragment {
    /**
     * Set by ButterKnife in onCreateView and set back to null by unbind in onDestroyView, so it
     * can only be used while the view exists.
     */
    @BindView(R.id.rl_duoyonghuqiehuan)
    RelativeLayout rlDuoyonghuqiehuan;
    private RelativeLayout updatePwd;
    private TextView pushInfo;
    private TextView unpushInfo;
    private TextView introduce;
    private RelativeLayout updateLayout;
    private TextView updateVersion;
    private TextView about;
    private RelativeLayout pushLayout;
    private RelativeLayout unpushLayout;
    private RelativeLayout pushWarn;
    private TextView logout;
    /**
     * Installed versionCode, set by fillView. It stays 0 if the package lookup fails, and then any
     * positive server version counts as newer in updateDialog.
     */
    private int localVersion = 0;
    Unbinder unbinder;

    public HomePageSettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page_setting, container, false);
        introduce = view.findViewById(R.id.introduce);
        updateLayout = view.findViewById(R.id.update_layout);
        updateVersion = view.findViewById(R.id.update_version);
        about = view.findViewById(R.id.about);
        pushLayout = view.findViewById(R.id.push_layout);
        unpushLayout = view.findViewById(R.id.unpush_layout);
        pushWarn = view.findViewById(R.id.push_warn);
        pushInfo = view.findViewById(R.id.push_info);
        unpushInfo = view.findViewById(R.id.unpush_info);
        logout = view.findViewById(R.id.logout);
        updatePwd = view.findViewById(R.id.update_pwd);
        // Binds after the manual lookups. The returned Unbinder is kept so onDestroyView can clear
        // the bound field.
        unbinder =ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views exist here because onCreateView has returned. fillView sets the initial texts
        // and hidden states before any handler can change them.
        fillView();
        addListener();
    }

    private void fillView() {
        // Stays empty if the lookup below fails, and the label then reads just "v".
        String version = "";
        try {
            version = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            localVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LogUtil.getLogger().d(Constants.UPDATEURL);
        // UPDATEURL and VERSION hold whatever the last checkVersion response stored. For example,
        // versionCode 10 with VERSION 12 and a non-empty URL shows "发现新版本"; otherwise the label
        // shows the version name, such as "v1.2".
        if (Constants.UPDATEURL.length() > 0 && localVersion < Constants.VERSION) {
            updateVersion.setText("发现新版本");
        } else {
            updateVersion.setText("v" + version);
        }

        // 推送设置
        pushInfo.setText(getCoreApplication().getPreferenceConfig().getString("push_setting", "正常推送模式"));
        // When push is saved as off, the quiet-hours row and its hint are hidden and disabled, the
        // same way showPopup leaves them after turning push off.
        if (pushInfo.getText().equals("关闭推送")) {
            unpushLayout.setEnabled(false);
            unpushInfo.setEnabled(false);
            pushWarn.setVisibility(View.GONE);
            unpushLayout.setVisibility(View.GONE);
        }
        // Defaults to "关闭" when nothing was saved. It is set even while the row is hidden, so it
        // is already current if push is turned back on.
        unpushInfo.setText(getCoreApplication().getPreferenceConfig().getString("unpush_setting", "关闭"));
    }

    private void addListener() {
        rlDuoyonghuqiehuan.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), DuoYongHuQieHuanActivity.class);
            startActivity(intent);
        });
        introduce.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(),
                    UserInfoActivity.class);
            startActivity(intent);
        });
        updateLayout.setOnClickListener(v -> {
            checkVersion();
        });
        // The update row and the version label both start the same server check.
        updateVersion.setOnClickListener(v -> checkVersion());
        about.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        });

        // 接收推送设置
        pushLayout.setOnClickListener(v -> showPopup(pushInfo));
        // The popup is anchored on pushInfo whether the row or the label is tapped, so the menu
        // appears in the same place.
        pushInfo.setOnClickListener(v -> showPopup(v));
        unpushLayout.setOnClickListener(v -> showUnpushPopu(unpushInfo));
        unpushInfo.setOnClickListener(v -> showUnpushPopu(v));
        updatePwd.setOnClickListener(v -> {
            Intent updatePwdIntent = new Intent(getActivity(), UpdatePwdActivity.class);
            startActivity(updatePwdIntent);
        });
        logout.setOnClickListener(v -> logoutDialog());
    }

    /**
     * Menu choices are matched by title text, so the titles in menu_push_setting must equal these
     * literals. Each successful branch updates the label, saves the label and a note to
     * preferences, and shows or hides the quiet-hours row. The handler returns false in every
     * case.
     */
    private void showPopup(View view) {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), view);
        menu.inflate(R.menu.menu_push_setting);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getTitle().equals("正常推送模式")) {
                // 全天推送；夜间防打扰仍开启时保留其 8~22 点
                boolean quiet = unpushInfo.getText().toString().equals("开启");
                // With quiet hours set to "开启", this sets 8 to 22 on days 0 to 6; otherwise it
                // sets 0 to 23.
                JPushInterface.setPushTime(getCoreApplication(), new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6)), quiet ? 8 : 0, quiet ? 22 : 23);
                // Resume is only needed when push was stopped, and a second isPushStopped check
                // confirms it worked. If push is still stopped, nothing is saved and the
                // quiet-hours row stays hidden.
                if (JPushInterface.isPushStopped(getCoreApplication())) {
                    JPushInterface.resumePush(getCoreApplication());
                    if (JPushInterface.isPushStopped(getCoreApplication())) {
                        CustomToast.showToast(getCoreApplication(), "正常推送模式设置失败");
                    } else {
                        CustomToast.showToast(getCoreApplication(), "正常推送模式设置成功");
                        pushInfo.setText("正常推送模式");

                        getCoreApplication().getPreferenceConfig().setString("push_setting", "正常推送模式");
                        getCoreApplication().getPreferenceConfig().setString("push_setting_note", "开启后,全天24小时接收推送消息");
                        unpushLayout.setEnabled(true);
                        unpushInfo.setEnabled(true);
                        pushWarn.setVisibility(View.VISIBLE);
                        unpushLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    CustomToast.showToast(getCoreApplication(), "正常推送模式设置成功");
                    pushInfo.setText("正常推送模式");

                    getCoreApplication().getPreferenceConfig().setString("push_setting", "正常推送模式");
                    getCoreApplication().getPreferenceConfig().setString("push_setting_note", "开启后,全天24小时接收推送消息");
                    unpushLayout.setEnabled(true);
                    unpushInfo.setEnabled(true);
                    pushWarn.setVisibility(View.VISIBLE);
                    unpushLayout.setVisibility(View.VISIBLE);
                }
            } else if (item.getTitle().equals("夜间防打扰模式")) {
                // Resumes first, then sets an 8 to 23 window on all seven days, whatever the
                // quiet-hours row says.
                if (JPushInterface.isPushStopped(getCoreApplication())) {
                    JPushInterface.resumePush(getCoreApplication());
                }
                // 每周七天，0 表示周日
                Set<Integer> days = new HashSet<Integer>();
                days.add(1);
                days.add(2);
                days.add(3);
                days.add(4);
                days.add(5);
                days.add(6);
                days.add(0);
                JPushInterface.setPushTime(getCoreApplication(), days, 8, 23);
                CustomToast.showToast(getCoreApplication(), "夜间防打扰模式设置成功");
                pushInfo.setText("夜间防打扰模式");

                getCoreApplication().getPreferenceConfig().setString("push_setting", "夜间防打扰模式");
                getCoreApplication().getPreferenceConfig().setString("push_setting_note", "开启后,屏蔽23:00~8:00间的推送消息");
            } else if (item.getTitle().equals("关闭推送")) {
                // If push is already stopped, only the label, preferences and row visibility are
                // updated. Otherwise stopPush is called and the result is checked again before
                // saving; on failure everything stays unchanged.
                if (JPushInterface.isPushStopped(getCoreApplication())) {
                    CustomToast.showToast(getCoreApplication(), "关闭推送成功");
                    pushInfo.setText("关闭推送");

                    getCoreApplication().getPreferenceConfig().setString("push_setting", "关闭推送");
                    getCoreApplication().getPreferenceConfig().setString("push_setting_note", "开启后,不接收任何推送消息");
                    unpushLayout.setEnabled(false);
                    unpushInfo.setEnabled(false);
                    pushWarn.setVisibility(View.GONE);
                    unpushLayout.setVisibility(View.GONE);
                } else {
                    JPushInterface.stopPush(getCoreApplication());
                    if (JPushInterface.isPushStopped(getCoreApplication())) {
                        CustomToast.showToast(getCoreApplication(), "关闭推送成功");
                        pushInfo.setText("关闭推送");

                        getCoreApplication().getPreferenceConfig().setString("push_setting", "关闭推送");
                        getCoreApplication().getPreferenceConfig().setString("push_setting_note", "开启后,不接收任何推送消息");
                        unpushLayout.setEnabled(false);
                        unpushInfo.setEnabled(false);
                        pushWarn.setVisibility(View.GONE);
                        unpushLayout.setVisibility(View.GONE);
                    } else {
                        CustomToast.showToast(getCoreApplication(), "关闭推送失败");
                    }
                }
            }
            // Returning false reports the click as not consumed; all changes were already made
            // above.
            return false;
        });
        menu.show();
    }

    /**
     * Counterpart for the quiet-hours row. It stores "开启" or "关闭" under unpush_setting, and
     * showPopup reads that label back to choose its time window.
     */
    private void showUnpushPopu(View view) {
        PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), view);
        menu.inflate(R.menu.menu_unpush_setting);
        menu.setOnMenuItemClickListener(new PopupMenuCompat.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().equals("关闭")) {
                    // 恢复推送设置的时段：夜间防打扰模式 8~23 点，否则全天
                    JPushInterface.setPushTime(getCoreApplication(), new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6)), pushInfo.getText().toString().equals("夜间防打扰模式") ? 8 : 0, 23);
                    // If push was stopped and resuming does not restart it, no toast is shown and
                    // neither the label nor the preference changes.
                    if (JPushInterface.isPushStopped(getCoreApplication())) {
                        JPushInterface.resumePush(getCoreApplication());
                        if (!JPushInterface.isPushStopped(getCoreApplication())) {
                            CustomToast.showToast(getCoreApplication(), "夜间防打扰模式关闭");
                            unpushInfo.setText("关闭");

                            getCoreApplication().getPreferenceConfig().setString("unpush_setting", "关闭");
                        }
                    } else {
                        CustomToast.showToast(getCoreApplication(), "夜间防打扰模式关闭");
                        unpushInfo.setText("关闭");

                        getCoreApplication().getPreferenceConfig().setString("unpush_setting", "关闭");
                    }
                } else if (item.getTitle().equals("开启")) {
                    if (JPushInterface.isPushStopped(getCoreApplication())) {
                        JPushInterface.resumePush(getCoreApplication());
                    }
                    // 每周七天，0 表示周日
                    Set<Integer> days = new HashSet<Integer>();
                    days.add(1);
                    days.add(2);
                    days.add(3);
                    days.add(4);
                    days.add(5);
                    days.add(6);
                    days.add(0);
                    // Sets an 8 to 22 window on all seven days.
                    JPushInterface.setPushTime(getCoreApplication(), days, 8, 22);
                    CustomToast.showToast(getCoreApplication(), "夜间防打扰模式开启");
                    unpushInfo.setText("开启");

                    getCoreApplication().getPreferenceConfig().setString("unpush_setting", "开启");
                }
                return false;
            }
        });
        menu.show();
    }

    /**
     * Forced mode applies when localVersion is below Constants.MINVERSION: the dialog cannot be
     * cancelled, cancel exits the app, and confirm starts the download without dismissing. For
     * example, installed 5, minimum 6 and latest 8 gives the forced message; installed 7 gives a
     * normal, cancellable update.
     */
    public void updateDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setMessage(localVersion >= Constants.MINVERSION ? "版本更新" : "版本强制更新");
        builder.setDialogAutoDismiss(true);
        builder.setCancelable(localVersion >= Constants.MINVERSION);
        builder.setNegativeButton("取 消", (dialog, which) -> {
            if (localVersion < Constants.MINVERSION) {
                getCoreApplication().getAppManager().AppExit(getCoreApplication(), true);
            }
        });
        builder.setPositiveButton("确 定", (dialog, which) -> {
            // The download only starts when the server reported a newer version and a URL; without
            // a URL nothing is downloaded.
            if (localVersion < Constants.VERSION) {
                if (Constants.UPDATEURL.length() > 0) {
                    downloadAPK();
                }
                if (localVersion >= Constants.MINVERSION)
                    dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Confirmation step before logout; cancel only dismisses.
     */
    public void logoutDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle("确定退出吗");
        builder.setMessage("确定退出吗？");
        builder.setDialogAutoDismiss(true);
        builder.setNegativeButton("取 消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("确 定", (dialog, which) -> logout());
        builder.create().show();
    }

    /**
     * Disconnects the hub connection if one exists and asks the message server to drop this
     * device's JPush registration ID. It then clears the stored tokens, exits the app through the
     * app manager, opens LoginActivity and finally resets the JPush alias. The server call is
     * asynchronous and its result is only logged, so logout goes ahead whether it succeeds or
     * fails.
     */
    private void logout() {

        String registId = JPushInterface.getRegistrationID(getCoreApplication());// 获取registId方法
        // With no saved address, the request URL starts with the path alone.
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "");
        HubConnectionFactory hcf = HubConnectionFactory.getInstance();
        if (hcf != null)
            hcf.disconnect();
        url += "/User/delClient" + "?clientId=" + registId;
        MyHttpClient.get(getActivity(), url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i("登出", "成功");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Log.i("登出", "失败");
            }
        });
        getCoreApplication().getPreferenceConfig().setString("access_token", "");
        getCoreApplication().getPreferenceConfig().setString("refresh_token", "");
        getCoreApplication().getAppManager().AppExit(getCoreApplication(), true);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Passes an empty alias with null tags; the callback only prints the response code.
        JPushInterface.setAliasAndTags(getActivity(), "", null, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                System.out.println("=======================================");
                System.out.println(responseCode);
                System.out.println("========================================");
            }
        });
    }

    /**
     * Fetches the latest version record and copies its URL, notes, minimum code and latest code
     * into the static Constants fields. It then compares the installed versionCode: a newer
     * version with a non-empty URL opens updateDialog, and anything else shows the up-to-date
     * toast. Failures are only logged, and a null parsed record shows nothing.
     */
    public void checkVersion() {
        String url = getCoreApplication().getPreferenceConfig().getString("server_message_address", "http://message.server.example");
        try {
            MyHttpClient.getForException(getCoreApplication(), url + "/Version/Latest?must=true", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        LogUtil.getLogger().d(response == null ? "" : response.toString());
                    // A null response throws here and is caught below, so nothing is shown.
                    VersionEntity versionInfo = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), VersionEntity.class);
                        if (versionInfo != null) {
                            // A null URL or null notes become empty strings, so the length checks
                            // after this point do not dereference null.
                            Constants.UPDATEURL = versionInfo.getVersionUrl() == null ? "" : versionInfo.getVersionUrl();
                            Constants.UPDATECONTENT = versionInfo.getVersionInfo() == null ? "" : versionInfo.getVersionInfo();
                            Constants.MINVERSION = versionInfo.getMinVersion();
                            Constants.VERSION = versionInfo.getVersion();
                            int appCode = 0;
                            try {
                                // Read again here rather than taken from localVersion; a failed
                                // lookup leaves 0.
                                appCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            LogUtil.getLogger().d(Constants.UPDATEURL);
                            LogUtil.getLogger().d(Constants.VERSION);
                            LogUtil.getLogger().d(appCode);
                            // For example, VERSION 12 with installed 10 and a URL present opens
                            // the dialog; installed 12, or an empty URL, gives the toast.
                            if (Constants.UPDATEURL.length() > 0 && appCode < Constants.VERSION) {
                                updateDialog();
                            } else {
                                  CustomToast.showToast(getCoreApplication(), "已是最新版本");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    LogUtil.getLogger().d(errorResponse == null ? "" : errorResponse.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife-bound field; rlDuoyonghuqiehuan is null from here until the next
        // onCreateView.
        unbinder.unbind();
    }

    /**
     * Request code used by startActivityForResult in downloadAPK and checked in onActivityResult.
     */
    private static final int REQUEST_CODE_UNKNOWN_APP = 20013;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code is only started from the Android O branch of downloadAPK, so
        // canRequestPackageInstalls is reached only on that API level or higher. If the user did
        // not grant the permission, nothing happens.
        if (requestCode == REQUEST_CODE_UNKNOWN_APP && getContext().getPackageManager().canRequestPackageInstalls()) {
            downloadAPK();
        }
    }

    private void downloadAPK() {
        // Saves to the app's internal files directory, with a trailing separator. The file name
        // comes from the latest version; for example, VERSION 12 gives yhzx_12.apk.
        String mSavePath = getContext().getFilesDir() + File.separator;

        // From Android O, installing another APK needs the unknown-sources permission. Without it,
        // the settings screen opens and the download resumes from onActivityResult once the
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = getContext().getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                DownloadService.start(getContext(), mSavePath, Constants.UPDATEURL, "yhzx_" + Constants.VERSION + ".apk");
            } else {
                //请求安装未知应用来源的权限
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, REQUEST_CODE_UNKNOWN_APP);
            }
        } else {
            DownloadService.start(getContext(), mSavePath, Constants.UPDATEURL, "yhzx_" + Constants.VERSION + ".apk");
        }
    }
}
