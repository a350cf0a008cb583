/*
 * Runs the loader end to end under Robolectric: each test builds a fresh LoaderRun over a
 * temporary served folder, adjusts its config or served files, starts it and pumps until a screen,
 * file or launch shows up. Error and prompt tests then click the screen's button and check that
 * the flow continues to launch. The held run is shared with the helpers and stopped after each
 * test. The last test drives GameActivity and ScreenRecordService directly, with a reflective
 * MediaProjection in place of the system's consent.
 */
package app.loader;

import testsupport.Clicks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.loader.UpdateHelper;
import app.solraren.DebugFlags;
import app.update.state.UpdateState;
import app.util.AppUtils2;
import my.alvinex.common.R;
import my.alvinex.common.base.GameActivity;
import my.alvinex.common.screenRecord.ScreenRecordService;
import patch.PatchConfig;

/**
 * The loader's jobs, each run from the launcher activity against the update server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Null until a test calls newRun, which the screen recording test never does.
     */
    public LoaderRun run;

    @After
    public void stop() throws InterruptedException {
        // Skips stopping for tests that never created a run, which would otherwise throw here.
        if (run != null) {
            run.stop();
        }
    }

    public LoaderRun newRun() throws Exception {
        // TemporaryFolder refuses to create a folder that already exists, so each test may call
        // this only once.
        run = new LoaderRun(temp.newFolder("served"));
        return run;
    }

    public String text(int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) run.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void splashThenLoadingScreenWithProgress() throws Exception {
        newRun().start();
        // The splash is checked straight after start, before any pumping lets the flow move past
        // it.
        assertTrue(run.shown(R.id.img_logo));
        assertFalse(run.shown(R.id.loading_container));
        // The progress text must be digits followed by a percent sign, such as "37%".
        assertTrue(run.pump(() -> run.shown(R.id.updateloadingWnd) && text(R.id.tv_progress).matches("\\d+%"), 20000));
        assertFalse(run.shown(R.id.img_logo));
        // The dex download must point into the served folder, so the hot dex is fetched from this
        // run.
        assertEquals(run.baseUrl + "hotdex.zip", UpdateChecker.getInstance().updateTask.config.dexUrl);
        assertTrue(run.pump(run::launched, 20000));
    }

    @Test
    public void brokenConfigShowsParseErrorCode() throws Exception {
        // The JSON is cut off after its first key, so parsing fails rather than the fetch.
        newRun().configText = "{\"apkVersion\": ";
        run.start();
        assertTrue(run.pump(() -> run.shown(R.id.errorTipWnd), 10000));
        assertTrue(text(R.id.errorTip_code).endsWith("(1002)"));
    }

    @Test
    public void unreachableConfigIsReportedShownAndRetried() throws Exception {
        // An empty config text makes the config fetch itself fail, unlike the parse failure above.
        newRun().configText = "";
        run.start();
        assertTrue(run.pump(() -> run.shown(R.id.errorTipWnd), 10000));
        assertTrue(text(R.id.errorTip_code).endsWith("(1001)"));
        assertTrue(run.pump(() -> !run.server.reports.isEmpty(), 5000));
        // The first report must name the config file that could not be fetched.
        assertTrue(run.server.reports.get(0).contains("version.json"));

        // Serving the real config before the click lets the retry succeed and carry on to launch.
        run.serve("version.json", run.config.toString().getBytes("UTF-8"));
        Clicks.click(run.activity.findViewById(R.id.errorTip_btn));
        assertFalse(run.shown(R.id.errorTipWnd));
        assertTrue(run.pump(run::launched, 20000));
    }

    @Test
    public void failedAssetApkDownloadIsShownAndRetried() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        newRun().config.put("ApkAssest", "true");
        // The archive is read before it is deleted so the same bytes can be served again for the
        // retry.
        byte[] assets = java.nio.file.Files.readAllBytes(new File(run.served, "assets.zip").toPath());
        new File(run.served, "assets.zip").delete();
        run.start();
        assertTrue(run.pump(() -> run.shown(R.id.errorTipWnd), 20000));
        assertTrue(text(R.id.errorTip_code).endsWith("(3001404)"));

        run.serve("assets.zip", assets);
        Clicks.click(run.activity.findViewById(R.id.errorTip_btn));
        assertTrue(run.pump(run::launched, 20000));
    }

    @Test
    public void resourceZipsUnpackedBeforeTheSmallPackageUpdate() throws Exception {
        newRun().config.put("hotapk_version", "1.1.0");
        run.start();
        Context context = run.activity;
        File common = new File(AppUtils2.getExternalFilesPath(context), "CommonRes/readme.txt");
        File necessary = new File(AppUtils2.getExternalFilesPath(context), "IndependentRes/readme.txt");
        File downloaded = new File(AppUtils2.getExternalParentPath(context) + "files/IndependentRes/server.txt");
        // All three files and the recorded resource version must hold together in one pump, since
        // extraction and download finish at different times.
        assertTrue(run.pump(() -> common.exists() && necessary.exists() && downloaded.exists()
                && "1.0.1".equals(UpdateChecker.getInstance().updateTask.localConfig.specialResVersion), 20000));
        // Unzipping counts once, not once per resource zip.
        assertEquals(1, UpdateChecker.getInstance().updateTask.localConfig.unzipCount);
    }

    @Test
    public void updateSizePromptShownAndGoneOnFromIt() throws Exception {
        newRun().config.put("showUpdateWndSize", "1");
        // Random bytes with a fixed seed do not compress, and level 0 stores them as they are, so
        // the archive is just over 2 × 1048576 bytes, printed as 2.00MB.
        byte[] big = new byte[2 * 1048576];
        new Random(1).nextBytes(big);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(run.served, "assets.zip")));
        zip.setLevel(0);
        zip.putNextEntry(new ZipEntry("assets/bin/Data/big.bin"));
        zip.write(big);
        zip.close();
        run.start();
        assertTrue(run.pump(() -> run.shown(R.id.updateTipWnd), 20000));
        assertTrue(text(R.id.updateDesc).endsWith("(2.00MB)"));
        // The prompt holds the flow back; launch only follows the update button.
        assertFalse(run.launched());
        Clicks.click(run.activity.findViewById(R.id.btnupdate));
        assertTrue(run.pump(run::launched, 30000));
    }

    @Test
    public void assetSoAndDexPatchesDownloadedAndApplied() throws Exception {
        newRun().start();
        assertTrue(run.pump(run::launched, 30000));
        Context context = run.activity;
        // The patched base apk lives under the package name with suffix -1 and the version 1.0.0.
        File baseApk = new File(context.getDir("assest_patch", 0), context.getPackageName() + "-1/1.0.0/base.apk");
        try (ZipFile apk = new ZipFile(baseApk)) {
            assertNotNull(apk.getEntry("assets/bin/Data/patched.txt"));
        }
        assertTrue(PatchConfig.applied.contains(PatchConfig.assetPatch.key));
        assertTrue(new File(DebugFlags.getPatchLibPath(context), "libgame.so").exists());
        assertTrue(new File(context.getDir("dex_patch", 0), "classes.dex").exists());
        // Reading the record back from the context checks what was stored, not what the running
        // update holds in memory.
        app.update.VersionRecord saved = new app.update.VersionRecord(context);
        assertEquals("1.0.1", saved.assetsRecord.version);
        assertEquals("1.0.1", saved.soRecord.version);
        assertEquals("1.0.1", saved.dexRecord.version);
    }

    @Test
    public void forcedApkUpdateDownloadsAndOpensTheInstaller() throws Exception {
        // A server apk version of 2.0.0 triggers the full apk path instead of patching.
        newRun().config.put("apkVersion", "2.0.0");
        run.start();
        assertTrue(run.pump(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded apk is named after the server version.
        assertTrue(new File(AppUtils2.getExternalFilesPath(run.activity) + "/apk/2.0.0.apk").exists());
    }

    @Test
    public void restartPromptHandsOverToTheGameThatTellsTheEngine() throws Exception {
        newRun().config.put("restartAfterUpdate", "1");
        // A sticky broadcast is kept by the system, so the game gets level 42 and scale 100 as
        // soon as it registers, even though it starts later.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        run.start();
        assertTrue(run.pump(() -> run.shown(R.id.restartTipWnd), 30000));
        assertFalse(run.launched());
        Clicks.click(run.activity.findViewById(R.id.btnrestart));
        assertTrue(run.pump(run::launched, 10000));
        // The restart hands over by starting GameActivity and finishing the loader.
        Intent next = shadowOf(run.activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(run.activity.isFinishing());

        // The game is built from the very intent the loader started, so any extras it carries
        // reach it.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        assertEquals(42, game.getBattery());
        // The engine message is pipe separated: a callback name, the action, then the level and
        // scale as JSON.
        assertTrue(UnityPlayer.messages.contains("(KYsdk_callback)|ACTION_BATTERY_CHANGED|{\"intLevel\":42,\"intScale\":100}"));
    }

    @Test
    public void backShowsTheExitDialog() throws Exception {
        newRun().start();
        run.activity.onBackPressed();
        // Idling the main looper lets the dialog show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(run.activity.getString(R.string.soft_quit_game_title), shadowOf(dialog).getTitle().toString());
        // The negative button must only close the dialog, leaving the activity running.
        Clicks.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(run.activity.isFinishing());
    }

    @Test
    public void screenRecordingStartsAndStopsThroughTheService() throws Exception {
        // Registers an external directory for the recording output.
        ShadowEnvironment.addExternalDir("sdcard");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class).create().get();
        service.projection = grantedProjection(game);
        // Makes bindService to the recording service hand back this very service's binder, so the
        // game talks to the instance being checked.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, ScreenRecordService.class), service.onBind(null));

        game.startScreenRecord();
        // Starting a recording first asks for capture consent; answering RESULT_OK lets it go on.
        Intent consent = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(consent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.recording);
        assertTrue(service.outputPath.endsWith(".mp4"));

        // Five idle seconds on the main looper must advance the counter to exactly 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5, service.elapsedSeconds);
        game.stopScreenRecord();
        assertFalse(service.recording);
        // Stopping resets the elapsed counter to zero.
        assertEquals(0, service.elapsedSeconds);
    }

    /** What the system hands over once the person agrees to the capture. */
    public static MediaProjection grantedProjection(Context context) throws Exception {
        // The projection interface is hidden from the SDK, so both it and the MediaProjection
        // constructor are reached by reflection.
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        // asBinder gets a real Binder; boolean and int methods get false and 0, since a proxy
        // returning null for a primitive return type throws NullPointerException; every other
        // method gets null.
        Object system = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
                method.getName().equals("asBinder") ? new Binder() : method.getReturnType() == boolean.class ? false
                        : method.getReturnType() == int.class ? 0 : null);
        // The constructor takes the context and the proxied system interface.
        return MediaProjection.class.getConstructor(Context.class, type).newInstance(context, system);
    }
}
