/*
 * Drives a game download through the platform and checks the stored record, the file and a list
 * row together. Setup serves a 160 KB random apk with a chunk delay, so the transfer stays in
 * progress long enough to interrupt. addGameAndShowRow starts the download, binds a row to game 42
 * and waits for visible progress. Each test interrupts the transfer, either by tapping the row or
 * by dropping the network, and then resumes it. The shared check then waits for completion and
 * verifies the bytes, the install intent and the logged task.
 */
package com.bridetra.platform;

import testsupport.Clicks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.kwdownload.DownloadRecord;
import com.bridetra.platform.kwdownload.bean.DownloadEntity;
import com.bridetra.platform.kwdownload.database.DownloadDataBase;
import com.bridetra.platform.kwdownload.weight.DownloadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** A game download through the platform: the service, the download_list table and a list row. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends PlatformTestBase {
    private static final long GAME = 42;
    /**
     * 160 * 1024 = 163,840 bytes, filled from a Random with a fixed seed so every run serves the
     * same content.
     */
    private final byte[] apk = new byte[160 * 1024];

    @Before
    public void serveGame() {
        new Random(7).nextBytes(apk);
        server.addFile("42.apk", apk);
        // Slows the transfer so a pause or a network loss lands mid-download.
        server.setChunkDelay(200);
    }

    private DownloadingView addGameAndShowRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DownloadingView row = new DownloadingView(activity);
        activity.setContentView(row);
        assertTrue(DKPlatformInternal.getInstance().downLoad("Game", server.url("/files/42.apk"),
                server.url("/files/42.png"), "1.0", "com.example.game", String.valueOf(GAME)));
        // Binds the row to game 42 through a record that holds only its id.
        DownloadRecord id = new DownloadRecord();
        id.setGameId(GAME);
        row.setDownloadEntity(new DownloadEntity(id, false));
        assertTrue("progress shown", await(() -> row.mStatus == DownloadingView.DOWNLOAD_DOWNLOADING
                && row.progressBar.getProgress() > 0));
        return row;
    }

    private static int storedStatus() {
        DownloadRecord r = DownloadDataBase.getInstance().queryDownloadRecord(GAME);
        // Returns -1 when no record exists yet, so the waits simply keep polling.
        return r == null ? -1 : r.getStatus();
    }

    private void assertFinishedAndOfferedForInstall(DownloadingView row) throws Exception {
        assertTrue(await(() -> storedStatus() == DownloadRecord.STATE_COMPLETE
                && row.mStatus == DownloadingView.DOWNLOAD_INSTALL));
        DownloadRecord stored = DownloadDataBase.getInstance().queryDownloadRecord(GAME);
        assertEquals(apk.length, stored.getFileLength());
        // Compares the full content, so a resume that wrote bytes at the wrong offset fails here.
        assertArrayEquals(apk, Files.readAllBytes(new File(stored.getFileDestPath()).toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data URI must use the app's file provider authority.
        assertEquals(app.getPackageName() + ".bdgame.fileprovider", install.getData().getAuthority());
        // The operation log must include a request whose text holds tag 605.
        assertTrue("task logged", await(() -> server.requests("/operation").toString().contains("\"tag\":\"605\"")));
    }

    @Test
    public void rowPausesAndResumesUntilTheApkIsOfferedForInstall() throws Exception {
        final DownloadingView row = addGameAndShowRow();

        Clicks.click(row.ivDownloadStatus); // pause
        assertTrue(await(() -> storedStatus() == DownloadRecord.STATE_STOP
                && row.mStatus == DownloadingView.DOWNLOAD_PAUSE));
        // A partial file, longer than 0 and shorter than the apk, shows that the pause kept the
        // bytes already written.
        long kept = new File(DownloadDataBase.getInstance().queryDownloadRecord(GAME).getFileDestPath()).length();
        assertTrue(kept > 0 && kept < apk.length);

        Clicks.click(row.ivDownloadStatus); // resume from the bytes kept
        assertFinishedAndOfferedForInstall(row);
        // At least two requests for the apk: the first download and the resume.
        assertTrue(server.received.get("/files/42.apk").size() >= 2);
    }

    @Test
    public void networkLossPausesAndWifiResumes() throws Exception {
        final DownloadingView row = addGameAndShowRow();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network followed by the connectivity broadcast simulates losing the
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> storedStatus() == DownloadRecord.STATE_STOP));

        // Connected Wi-Fi info; the broadcast that follows resumes the download.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFinishedAndOfferedForInstall(row);
    }
}
