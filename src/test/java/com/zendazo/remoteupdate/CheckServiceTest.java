package com.zendazo.remoteupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;

/** The update check against a local update server: index, version compare, download, install. */
@RunWith(RobolectricTestRunner.class)
public class CheckServiceTest {
    private Application mApp;
    private LocalUpdateServer mServer;
    private SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = new LocalUpdateServer();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        mPrefs.edit().putString("UpdateServerUrl", mServer.updateUrl())
                .putString("TruckboxAddress", mServer.address()).commit();

        // as on a device, the public directories lie under the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private int installedVersionCode() throws PackageManager.NameNotFoundException {
        return mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionCode;
    }

    private void serveIndex(int versionCode, String downloadUrl) {
        mServer.indexJson = "{\"availableUpdates\":[{\"appId\":\"" + mApp.getPackageName()
                + "\",\"versionName\":\"2.0\",\"versionCode\":" + versionCode
                + ",\"downloadUrl\":\"" + downloadUrl + "\"}]}";
    }

    private void runCheck() throws InterruptedException {
        CheckService service = Robolectric.buildService(CheckService.class).create().startCommand(0, 1).get();
        service.mRunningThread.join(20000);
    }

    private static String sha256Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes()))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Test
    public void newerUpdateIsDownloadedResumingThePartFileAndInstalled() throws Exception {
        byte[] apk = new byte[6000];
        new Random(7).nextBytes(apk);
        mServer.files.put("update.apk", apk);
        String url = mServer.fileUrl("update.apk");
        serveIndex(installedVersionCode() + 1, url);

        // a download broken off after 2500 bytes
        File apks = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "apks");
        apks.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(apks, sha256Hex(url) + ".part"))) {
            out.write(apk, 0, 2500);
        }

        runCheck();

        Intent download = shadowOf(mApp).getNextStartedService();
        assertNotNull("no download started", download);
        assertEquals(new ComponentName(mApp, DownloadService.class), download.getComponent());
        assertEquals(url, download.getStringExtra("url"));

        // what Android does with the started IntentService
        DownloadService downloadService = Robolectric.buildService(DownloadService.class, download).create().get();
        downloadService.onHandleIntent(download);

        assertTrue(mServer.requests.contains("GET /files/update.apk bytes=2500-"));
        assertArrayEquals(apk, Files.readAllBytes(new File(apks, "update.apk").toPath()));

        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertNotNull("no install intent", install);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals(mApp.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertEquals(mApp.getPackageName(), UpdateState.getInstance().getInstallingApkPackageId());
    }

    @Test
    public void indexWithNothingNewerFindsNothing() throws Exception {
        serveIndex(installedVersionCode(), mServer.fileUrl("update.apk"));

        runCheck();

        assertTrue(mServer.requests.toString(), mServer.requests.contains("GET /update/v1//index.json"));
        assertTrue(mPrefs.contains("timestamp_last_update"));
        assertNull(shadowOf(mApp).getNextStartedService());
        assertFalse(mPrefs.getBoolean("update_active", true));
        assertEquals(UpdateState.State.INACTIVE_OR_INSTALLING, UpdateState.getInstance().getState());
    }
}
