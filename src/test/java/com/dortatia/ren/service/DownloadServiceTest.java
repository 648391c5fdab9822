/*
 * Uploads a small file to the test backend as a hand-built multipart request, then starts
 * DownloadService for that file's address. It checks the toast shown at start, the bytes saved in
 * the target directory, and the install intent, which points through the file provider.
 */
package com.dortatia.ren.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dortatia.ren.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void downloadsIntoTheDirThenAsksToInstall() throws Exception {
        AppTestSupport.serve();
        // The nanoTime boundary is also the file content, so the content check cannot match an
        // earlier upload.
        String b = "b" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.url() + "/fs/api/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        c.getOutputStream().write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"ren.apk\"\r\n\r\napk " + b + "\r\n--" + b + "--\r\n").getBytes());
        String id = JSON.parseObject(new String(c.getInputStream().readAllBytes())).getString("id");

        Application app = RuntimeEnvironment.getApplication();
        DownloadService.start(app, app.getFilesDir() + File.separator, Backend.url() + "/fs/file/" + id, "yhzx_9.apk");
        // start only queues the service intent; the test builds and runs the service from that
        // queued intent itself.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("正在下载新版本...", ShadowToast.getTextOfLatestToast());
        // The download finishes off the test thread, so the test waits until an activity start is
        // recorded.
        AppTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("apk " + b, new String(Files.readAllBytes(new File(app.getFilesDir(), "yhzx_9.apk").toPath())));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the app's file provider, not a file path.
        assertEquals("content://com.dortatia.ren.fileprovider/files/yhzx_9.apk", install.getDataString());
    }
}
