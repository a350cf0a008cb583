package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetra.platform.j.UpdateCheckListener;
import com.bridetra.platform.j.UpdateChecker;
import com.bridetra.platform.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The update check against the stand-in: an update, none, and no answer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends PlatformTestBase {
    /**
     * Collects each onCheckFinished flag. check() clears it first so each call reads only its own
     * answer.
     */
    private final List<Boolean> finished = new ArrayList<Boolean>();

    private boolean check() throws Exception {
        finished.clear();
        DKPlatformInternal.getInstance().checkUpdate(new UpdateCheckListener() {
            @Override
            public void onCheckFinished(boolean answered) {
                finished.add(answered);
            }
        });
        // Waits up to ten seconds for the first report. Its flag tells whether the server
        // answered.
        assertTrue(await(() -> !finished.isEmpty()));
        return finished.get(0);
    }

    private boolean updateOpen() {
        SharedPreferences prefs = app.getSharedPreferences("bdp_platform_prefs", Context.MODE_PRIVATE);
        // Reads with a false default, so true here means the checker itself stored true.
        return prefs.getBoolean(UpdateChecker.updateOpenKey, false);
    }

    @Test
    public void updateOrNoneIsRecorded() throws Exception {
        server.addUpdate(app.getPackageName(), "4.4.7", server.url("/files/sdk-4.4.7.apk"));
        assertTrue(check());
        // An offered update is expected to give status 1, the registered URL, and the open flag
        // set.
        assertEquals(1, UpdateChecker.lastUpdateInfo.getUpdateStatus());
        assertEquals(server.url("/files/sdk-4.4.7.apk"), UpdateChecker.lastUpdateInfo.getUpdateUrl());
        assertTrue(updateOpen());
        // The upgrade request body is expected to carry tag 112 as JSON text.
        assertTrue(server.requests("/sdkapi/sdkapkup/upgrade").get(0).contains("\"tag\":\"112\""));

        server.stop();
        // A new server has no update registered. DK_UPDATE_URL must be repointed because the old
        // URL came from the stopped server.
        server = new com.bridetra.platform.stub.PlatformServer(0).start();
        Constants.DK_UPDATE_URL = server.url("/sdkapi/sdkapkup/upgrade");
        assertTrue(check());
        assertEquals(0, UpdateChecker.lastUpdateInfo.getUpdateStatus());
        // With no update on offer, status is expected to be 0 and the flag cleared.
        assertFalse(updateOpen());
    }

    @Test
    public void noAnswerLeavesTheFeatureOpen() throws Exception {
        // With the server stopped, the check must report no answer. The flag still reads true
        // although the read default is false, so the checker is expected to store "open" here.
        server.stop();
        assertFalse(check());
        assertTrue(updateOpen());
    }
}
