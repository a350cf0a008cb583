/*
 * Sets up one launch of the loader activity under Robolectric. The constructor clears the loader's
 * static state and fills a folder with a version config and zips. start serves that folder on the
 * port of the configured config URL and builds the activity, and pump drives the main looper while
 * the download threads work. stop ends the server and waits for those threads, and tests read the
 * outcome through launched, shown and texts.
 */
package app.loader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

import app.download.BackgroundTasks;
import app.solraren.DebugFlags;
import app.splash.LoadingScreen;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import my.alvinex.common.R;
import patch.PatchConfig;
import server.UpdateServer;

/**
 * Runs the program from its launcher activity against the update server stand-in, serving a
 * version config and the zips it names from a folder.
 */
public class LoaderRun {
    public final File served;
    public final JSONObject config = new JSONObject();
    public final String baseUrl;
    /** The version config served; "" serves none, so its download fails with 404. */
    public String configText;
    public UpdateServer server;
    public ActivityController<LoaderActivity> controller;
    public LoaderActivity activity;

    public LoaderRun(File folder) throws Exception {
        served = folder;
        resetStatics();
        Context context = RuntimeEnvironment.getApplication();
        URL url = new URL(context.getString(R.string.version_config_url));
        baseUrl = "http://" + url.getHost() + ":" + url.getPort() + "/";
        // resUrl points at this same server, and unityNecessaryResPath names the
        // IndependentRes.zip served below.
        config.put("apkVersion", "1.0.0").put("resUrl", baseUrl).put("libVersion", "1.0.1")
                .put("patchAssest_version", "1.0.1").put("dllVersion", "1.0.1").put("dex_version", "1.0.1")
                .put("specialResVersion", "1.0.1").put("unityNecessaryResPath", "IndependentRes.zip")
                .put("showUpdateWndSize", "100").put("restartAfterUpdate", "0");
        serve("hotLib.zip", zip("libgame.so", "not a real native library"));
        serve("assets.zip", zip("assets/bin/Data/patched.txt", "patched asset"));
        serve("hotdex.zip", zip("classes.dex", "dex patch"));
        serve("IndependentRes.zip", zip("IndependentRes/server.txt", "downloaded engine resources"));
        // new.apk carries the bytes of the test app's own installed package.
        serve("new.apk", Files.readAllBytes(new File(context.getApplicationInfo().sourceDir).toPath()));
    }

    /** The loader keeps its state in statics; each run starts from a fresh process's values. */
    public static void resetStatics() {
        UpdateState.cacheDir = "";
        UpdateState.resRegion = "";
        UpdateState.isSplashShown = false;
        UpdateState.isAssetsReady = false;
        UpdateState.isLoadingRes = false;
        UpdateState.isUnityReady = false;
        UpdateState.hasNewVersion = false;
        UpdateState.currentStatus = UpdateStatus.Version_Loading;
        UpdateState.isDownloading = false;
        UpdateState.isAutoUpdate = true;
        UpdateState.isRestarting = false;
        UpdateState.restartAfterUpdate = 0;
        UpdateState.isPatchLoaded = false;
        UpdateState.updateWindowSize = 5;
        UpdateState.isShowingUpdateTip = false;
        UpdateState.dexLimitLevel = 999;
        UpdateState.localVersion = "";
        UpdateState.remoteVersion = "";
        UpdateState.isRunning = false;
        UpdateChecker.instance = null;
        UpdateChecker.handler = null;
        LoadingScreen.instance = null;
        DebugFlags.debugLevel = 0;
        // onPatchesApplied adds a key only when it is missing, so without clearing, keys from an
        // earlier run would stay recorded.
        PatchConfig.applied.clear();
        UnityPlayer.messages.clear();
    }

    public void serve(String name, byte[] data) throws IOException {
        Files.write(new File(served, name).toPath(), data);
    }

    public static byte[] zip(String name, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    public LoaderRun start() throws Exception {
        // Left null, the config is serialized only here, so edits made to it before start are the
        // ones served.
        if (configText == null) {
            configText = config.toString();
        }
        // version.json is written before the server starts and the activity is built, so it is
        // already in place for both.
        if (!configText.isEmpty()) {
            serve("version.json", configText.getBytes("UTF-8"));
        }
        server = new UpdateServer(served, new URL(baseUrl).getPort());
        // setup() moves the activity through create, start and resume before returning.
        controller = Robolectric.buildActivity(LoaderActivity.class).setup();
        activity = controller.get();
        return this;
    }

    /** Lets the main thread and the download threads run until the condition holds. */
    public boolean pump(BooleanSupplier until, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < end) {
            // Messages that came in meanwhile run one at a time, so a state that a later
            // message ends (the progress of a short download) is still seen.
            while (!looper.isIdle()) {
                looper.runOneTask();
                if (until.getAsBoolean()) {
                    return true;
                }
            }
            // idleFor advances the looper's clock by 100 ms, running delayed messages that fall
            // due in that time.
            looper.idleFor(Duration.ofMillis(100));
            if (until.getAsBoolean()) {
                return true;
            }
            // The short real sleep gives the download threads time to post their next messages.
            Thread.sleep(20);
        }
        // False means the condition never held within timeoutMs of wall-clock time.
        return false;
    }

    public boolean launched() {
        // Peeking leaves the started intent recorded, so later checks still see it.
        return shadowOf(activity).peekNextStartedActivity() != null;
    }

    public boolean shown(int id) {
        View view = activity.findViewById(id);
        // True only when the view and every ancestor up to the root, whose parent is not a View,
        // are VISIBLE; an unknown id gives false.
        while (view != null && view.getVisibility() == View.VISIBLE) {
            if (!(view.getParent() instanceof View)) {
                return true;
            }
            view = (View) view.getParent();
        }
        return false;
    }

    /** The texts a person sees on a screen. */
    public static String texts(View root) {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        return text.toString().trim();
    }

    public static void collect(View view, StringBuilder text) {
        // An INVISIBLE or GONE view hides its whole subtree, so none of its children's text is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts appear depth-first, each in brackets, so a label and a button give "[Loading]
            // [Retry]" once trim drops the last space.
            text.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Stops the server and lets this run's threads end, so none of them reaches the next run. */
    public void stop() throws InterruptedException {
        if (server != null) {
            server.stop();
        }
        // The list is copied so it can change while threads are joined; each join waits at most 10
        // seconds.
        for (Thread thread : new ArrayList<>(BackgroundTasks.tasks)) {
            thread.join(10000);
        }
        // cancelAll runs only after the joins, once every thread has had its chance to end.
        BackgroundTasks.cancelAll();
        UpdateChecker.handler = null;
    }
}
