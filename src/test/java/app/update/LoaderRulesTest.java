/*
 * Checks the loader's rules under Robolectric: version comparison, parsing the server's version
 * config into URLs and static update settings, choosing a full or incremental asset patch,
 * character substitution, dot-segment padding, and saving and loading version records.
 * UpdateConfig writes into static UpdateState fields, and resolveVersions reads the static
 * UpdateHelper.versionInfo, so tests set that shared state before they use it.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.loader.UpdateHelper;
import app.solraren.DebugFlags;
import app.update.model.UpdateConfig;
import app.update.state.UpdateState;
import app.util.AppUtils2;

@RunWith(RobolectricTestRunner.class)
public class LoaderRulesTest {

    @Test
    public void compareVersionPadsAndRanksEmptyLowest() {
        // The shorter version is padded with zero segments, and segments compare as numbers, so 10
        // ranks above 9.
        assertEquals(0, AppUtils2.compareVersion("1.2", "1.2.0"));
        assertEquals(1, AppUtils2.compareVersion("1.10", "1.9"));
        assertEquals(-1, AppUtils2.compareVersion("1.2.3", "1.3"));
        // Two empty versions rank -1 and not 0, and null ranks below "1.0".
        assertEquals(-1, AppUtils2.compareVersion("", ""));
        assertEquals(1, AppUtils2.compareVersion("1.0", null));
    }

    @Test
    public void versionConfigBuildsUrlsFromResUrlAndCdnVersion() throws Exception {
        UpdateConfig config = new UpdateConfig(new JSONObject("{\"apkVersion\":\"1.0.2\",\"resUrl\":\"http://cdn/\","
                + "\"cdnVersion\":\"?v=7\",\"dex_url\":\"d.zip\",\"patchAssest_version\":\"1.0.5\",\"dllVersion\":\"1.0.6\","
                + "\"libVersion\":\"1.0.1\",\"showUpdateWndSize\":\"20\",\"IsOpenAndroidUpdateTip\":\"0\",\"ApkAssest\":\"true\","
                + "\"restartAfterUpdate\":\"1\",\"unzipcount\":\"1\"}"));
        assertEquals("1.0.2", config.apkVersion);
        assertEquals("http://cdn/d.zip?v=7", config.dexUrl);
        assertEquals("http://cdn/assets.zip?v=7", config.patchAssestUrl);
        assertEquals("http://cdn/dm.zip?v=7", config.dmVersionUrl);
        // The APK name gets the cdnVersion suffix but no resUrl prefix.
        assertEquals("new.apk?v=7", config.newApk);
        // The constructor stores these values in static UpdateState fields, which later tests and
        // code read.
        assertEquals(20, UpdateState.updateWindowSize);
        assertEquals(1, UpdateState.restartAfterUpdate);
        // The JSON has no dexLimitLevel, so 99999 is the value when the key is absent.
        assertEquals(99999, UpdateState.dexLimitLevel);
        // "0" parses as false and "true" as true.
        assertFalse(config.openAndroidUpdateTip);
        assertTrue(config.apkAssest);
        assertEquals(1, config.unzipCount);
    }

    @Test
    public void resolveVersionsChoosesFullOrIncrementalAssetUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // resolveVersions compares against this shared record, so it has to be set before the
        // config resolves.
        UpdateHelper.versionInfo = new VersionRecord(context);
        UpdateHelper.versionInfo.assetsRecord.version = "1.0.5";
        UpdateConfig config = new UpdateConfig(new JSONObject("{\"resUrl\":\"http://cdn/\",\"patchAssest_version\":\"1.0.5\",\"dllVersion\":\"1.0.6\"}"));
        config.resolveVersions();
        // The recorded asset version 1.0.5 equals patchAssest_version, so only the incremental
        // dm.zip is needed, and its target is dllVersion 1.0.6.
        assertFalse(config.fullUpdate);
        assertEquals("1.0.6", config.patchAssestVersion);
        // Without a cdnVersion, the URL has no suffix.
        assertEquals("http://cdn/dm.zip", config.patchAssestUrl);

        UpdateHelper.versionInfo.assetsRecord.version = "1.0.1";
        config = new UpdateConfig(new JSONObject("{\"resUrl\":\"http://cdn/\",\"patchAssest_version\":\"1.0.5\",\"dllVersion\":\"1.0.6\"}"));
        config.resolveVersions();
        // The recorded version 1.0.1 is below 1.0.5, so the full assets.zip is chosen, still
        // targeting 1.0.6.
        assertTrue(config.fullUpdate);
        assertEquals("1.0.6", config.patchAssestVersion);
        assertEquals("http://cdn/assets.zip", config.patchAssestUrl);
    }

    @Test
    public void substituteCharsAndIpPadding() {
        // The substitute table has to be built before substituteChars uses it.
        DebugFlags.initCharSubstitutes();
        assertEquals("A1x", DebugFlags.substituteChars("\u0410\u306fx"));
        assertEquals("", DebugFlags.substituteChars(""));
        // Each segment is left-padded to three digits: 192, 168, 001, 010.
        assertEquals("192168001010", DebugFlags.padDotSegments("192.168.1.10"));
        // An empty segment pads to "000", so "10..0" gives "010" "000" "000".
        assertEquals("010000000", DebugFlags.padDotSegments("10..0"));
        assertEquals("", DebugFlags.padDotSegments(null));
    }

    @Test
    public void versionRecordStartsAtTheAppVersionAndKeepsWhatIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh record starts its dex version at the installed app's version name.
        VersionRecord record = new VersionRecord(context);
        assertEquals(AppUtils2.getVersionName(context), record.dexRecord.version);
        record.dexInfo.version = "9.0.0";
        assertFalse(record.dexInfo.needsUpdate());
        record.dexRecord.version = "9.0.0";
        // save persists the record, so a new VersionRecord built from the same context loads
        // 9.0.0, and its dexInfo takes that same version.
        record.save();
        VersionRecord loaded = new VersionRecord(context);
        assertEquals("9.0.0", loaded.dexRecord.version);
        assertEquals("9.0.0", loaded.dexInfo.version);
        assertTrue(loaded.dexInfo.needsUpdate());
    }
}
