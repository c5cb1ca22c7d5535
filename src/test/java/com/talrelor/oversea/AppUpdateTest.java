package com.talrelor.oversea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;
import com.talrelor.oversea.api.PlBleApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * J36: goToMarket with an APK address downloads it and opens the installer on it through the app's
 * FileProvider; a failed download shows its toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private final byte[] apk = new byte[150 * 1000];
    private HttpServer server;
    private Activity activity;
    private PlBleApi api;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/app.apk", apk);
        serve("/small.apk", new byte[1000]);
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.onHostResume(activity);
        api = new PlBleApi(context);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadedApkGoesToTheInstaller() throws Exception {
        api.goToMarket(url("/app.apk"), "android-apk");
        Intent install = null;
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.talrelor.oversea.fileProvider/download/Ralrirex_TalreLor_To_Server.apk",
                install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Ralrirex_TalreLor_To_Server.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void failedDownloadShowsItsToast() throws Exception {
        api.goToMarket(url("/small.apk"), "android-apk");
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.download_apk_failed), ShadowToast.getTextOfLatestToast());
    }

    private void serve(String path, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
