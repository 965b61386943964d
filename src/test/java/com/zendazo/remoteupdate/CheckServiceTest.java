/*
 * Robolectric tests of the update check against LocalUpdateServer, whose URL and address setUp
 * writes to the default shared preferences. runCheck starts CheckService and joins its worker
 * thread. What the check starts next is read from the shadow application. Robolectric does not run
 * started services, so the tests call DownloadService themselves.
 */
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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import eu.ralvara.stubs.update.LocalUpdateServer;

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

/**
 * The update check against the update server stand-in (stubs/update-data: index.json offers
 * eu.ralvara.app 2.0, beta/index.json the installed 1.0): index, version compare, download, install.
 */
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
        // commit writes the values synchronously, so the service reads them at once.
        mPrefs.edit().putString("UpdateServerUrl", mServer.updateUrl())
                .putString("TruckboxAddress", mServer.address()).commit();

        // as on a device, the public directories lie under the external storage root
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() {
        // A new server is made in every setUp, so each one is stopped after its test.
        mServer.stop();
    }

    private void runCheck() throws InterruptedException {
        // Flags 0 and start id 1. The check runs on mRunningThread and is joined for up to 20
        // seconds. A timed-out join returns quietly, so only the later asserts fail.
        CheckService service = Robolectric.buildService(CheckService.class).create().startCommand(0, 1).get();
        service.mRunningThread.join(20000);
    }

    private static String sha256Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Gives the lowercase hex of the SHA-256 of the string's bytes in the platform charset.
        // For example, the 32 digest bytes give 64 hex characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes()))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Test
    public void newerUpdateIsDownloadedResumingThePartFileAndInstalled() throws Exception {
        byte[] apk = LocalUpdateServer.dataFile("files/eu.ralvara.app-2.0.apk");
        String url = mServer.fileUrl("eu.ralvara.app-2.0.apk");

        // a download broken off after 25 bytes
        File apks = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "apks");
        apks.mkdirs();
        // The part file is named after the hash of the download URL, so the download can find it.
        // Its first 25 bytes should make the download resume at byte 25.
        try (FileOutputStream out = new FileOutputStream(new File(apks, sha256Hex(url) + ".part"))) {
            out.write(apk, 0, 25);
        }

        runCheck();

        // The check starts DownloadService with the URL in the url extra. Nothing is downloaded
        // until that service runs.
        Intent download = shadowOf(mApp).getNextStartedService();
        assertNotNull("no download started", download);
        assertEquals(new ComponentName(mApp, DownloadService.class), download.getComponent());
        assertEquals(url, download.getStringExtra("url"));

        // what Android does with the started IntentService
        DownloadService downloadService = Robolectric.buildService(DownloadService.class, download).create().get();
        // Called directly, because the started IntentService is not run by Robolectric.
        downloadService.onHandleIntent(download);

        // The server records each request as its method, its path and any Range value, so
        // bytes=25- shows the part file was resumed.
        assertTrue(mServer.requests.contains("GET /update/v1/files/eu.ralvara.app-2.0.apk bytes=25-"));
        // The finished file under the APK name must equal the whole served file, byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(new File(apks, "eu.ralvara.app-2.0.apk").toPath()));

        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertNotNull("no install intent", install);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install uses a content URI from the app's fileprovider authority, not a file URI.
        assertEquals("content", install.getData().getScheme());
        assertEquals(mApp.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // UpdateState keeps the package being installed. The PACKAGE_ADDED handling in the next
        // test relies on it.
        assertEquals(mApp.getPackageName(), UpdateState.getInstance().getInstallingApkPackageId());
    }

    @Test
    public void packageAddedOfTheInstallingApkDeletesItAndStartsTheNextCheck() throws Exception {
        File apk = new File(mApp.getFilesDir(), "eu.ralvara.app-2.0.apk");
        assertTrue(apk.createNewFile());
        // as DownloadService leaves it when it starts the install
        UpdateState.getInstance().setInstallingApk(apk.getAbsolutePath(), mApp.getPackageName(), mApp);

        // The broadcast names the same package as setInstallingApk. Idling the main looper
        // delivers it to the receiver.
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + mApp.getPackageName())));
        shadowOf(Looper.getMainLooper()).idle();

        // The installed APK is removed, and CheckService is started again for the next check.
        assertFalse(apk.exists());
        assertEquals(new ComponentName(mApp, CheckService.class), shadowOf(mApp).getNextStartedService().getComponent());
    }

    @Test
    public void indexWithNothingNewerFindsNothing() throws Exception {
        mPrefs.edit().putString("UpdateChannel", "beta").commit();

        runCheck();

        // The expected path has two slashes after beta. The assert message prints every recorded
        // request.
        assertTrue(mServer.requests.toString(), mServer.requests.contains("GET /update/v1/beta//index.json"));
        // Even when nothing is found, the check stores timestamp_last_update and clears
        // update_active. The default true in getBoolean makes a missing key fail.
        assertTrue(mPrefs.contains("timestamp_last_update"));
        assertNull(shadowOf(mApp).getNextStartedService());
        assertFalse(mPrefs.getBoolean("update_active", true));
        assertEquals(UpdateState.State.INACTIVE_OR_INSTALLING, UpdateState.getInstance().getState());
    }
}
