/*
 * Started service that downloads one file and then opens the package installer on it. start packs
 * saveDir, url and fileName into the Intent. onStartCommand builds the target File from them,
 * starts an asynchronous GET that streams into that file, and returns at once. Success runs
 * install and then stops the service; failure shows a toast and stops as well. Because it returns
 * START_NOT_STICKY, the system does not restart a download that was killed.
 */
package com.dortatia.ren.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.basecore.widget.CustomToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * Downloads the update into saveDir/fileName, then asks the system to install it.
 */
public class DownloadService extends Service {

    public static void start(Context context, String saveDir, String url, String fileName) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("saveDir", saveDir);
        intent.putExtra("url", url);
        intent.putExtra("fileName", fileName);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        CustomToast.showToast(getApplicationContext(), "正在下载新版本...");
        // The file is the download target handed to the response handler; on success the same file
        // comes back as response.
        File file = new File(intent.getStringExtra("saveDir"), intent.getStringExtra("fileName"));
        new AsyncHttpClient().get(this, intent.getStringExtra("url"), new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                install(response);
                // stopSelf with this startId stops the service only if no later start has arrived,
                // so a second download begun meanwhile keeps running.
                stopSelf(startId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                CustomToast.showToast(getApplicationContext(), "下载失败");
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7 a file:// uri may not leave the app; the FileProvider of the app's files hands it out.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required because a Service has no activity task to start into, and
        // GRANT_READ lets the installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
