/*
 * Drives the launcher through a whole update under Robolectric and then the game's first SDK
 * calls, printing what each screen shows. The test writes a 2 MB patch zip into the folder
 * LoaderRun serves, sets config values so both the size prompt and the restart prompt appear, then
 * clicks through them. Between clicks, LoaderRun.pump runs the looper until the next screen shows
 * or the wait ends. After the hand-over it builds GameActivity from the started intent and runs
 * init and a guest login against local sign-in and platform servers. LoaderRun owns the update
 * server and the launcher activity, and stop in the finally block shuts them down even when a wait
 * fails.
 */
package app.loader;

import testsupport.Clicks;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.stub.SignInServer;
import com.bridetra.platform.stub.PlatformServer;

import my.alvinex.common.R;
import my.alvinex.common.base.GameActivity;

/**
 * The program's start, run under Robolectric with the update server stand-in up: the launcher
 * runs the whole update flow and hands over to the game activity. Prints what each screen shows
 * and what the engine received, and writes target/loading-screen.png.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land-mdpi")
public class Start {

    @Test
    public void run() throws Exception {
        // The update server serves from this folder, so the patch zip must be written into it;
        // mkdirs does nothing when the folder already exists.
        File folder = new File("target/update-server");
        folder.mkdirs();
        // Sends android.util.Log output to the console so the loader's logging shows next to the
        // printed screens.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        LoaderRun run = new LoaderRun(folder);
        // an asset patch of 2 MB, above the 1 MB window, so the update-size prompt shows
        byte[] big = new byte[2 * 1048576];
        // The fixed seed gives the same patch bytes on every run.
        new Random(1).nextBytes(big);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "assets.zip")));
        // Level 0 keeps the stored entry at about the full 2 MB, so it stays above the window of 1
        // set below.
        zip.setLevel(0);
        zip.putNextEntry(new ZipEntry("assets/bin/Data/patched.bin"));
        zip.write(big);
        zip.close();
        // A window of 1 against the 2 MB patch makes the size prompt appear, and
        // restartAfterUpdate 1 makes the update end at the restart prompt rather than handing over
        // directly.
        run.config.put("showUpdateWndSize", "1").put("restartAfterUpdate", "1");
        // A sticky broadcast is still delivered to receivers registered later, so the game
        // activity can read a battery level of 76 out of a scale of 100.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 76).putExtra("scale", 100));
        try {
            run.start();
            print("splash", run);
            // Waits up to 20000 ms for the prompt, since the config fetch and the size check run
            // before it appears.
            run.pump(() -> run.shown(R.id.updateTipWnd), 20000);
            print("update-size prompt", run);
            snapshot(run.activity.getWindow().getDecorView(), new File("target/loading-screen.png"));
            Clicks.click(run.activity.findViewById(R.id.btnupdate));
            run.pump(() -> run.shown(R.id.restartTipWnd), 30000);
            print("update done", run);
            Clicks.click(run.activity.findViewById(R.id.btnrestart));
            // Either a queued activity start or the launcher finishing ends the wait, so both ways
            // of handing over are caught.
            run.pump(() -> shadowOf(run.activity).peekNextStartedActivity() != null || run.activity.isFinishing(), 10000);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("== hand-over: " + (next == null ? "none" : next.getComponent().getClassName()));
            if (next != null) {
                // The game activity is built from the hand-over intent itself so that any extras
                // the launcher put on it reach it.
                GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
                System.out.println("== game activity: battery " + game.getBattery() + "%, API " + game.getSelfAPI()
                        + ", wifi " + game.isWifiConnect() + ", language " + game.getSystemLanguage());
                platformSdk(run, game);
            }
            System.out.println("== engine received:");
            for (String message : UnityPlayer.messages) {
                System.out.println("   " + message);
            }
            System.out.println("== error reports at the update server: " + run.server.reports.size());
        } finally {
            // Runs even when a pump times out, so the update server never outlives the test.
            run.stop();
        }
    }

    /** The engine's SDK calls against the sign-in and platform stand-ins on their default ports. */
    public static void platformSdk(LoaderRun run, GameActivity game) throws Exception {
        // Both servers use fixed ports rather than port 0, because the SDK calls here reach them
        // at their default addresses.
        SignInServer signIn = new SignInServer(18600).start();
        PlatformServer platform = new PlatformServer(18700).start();
        try {
            // App 13744 must be registered before initSDK, or init has no app to answer for.
            signIn.addApp(13744, "app-key-13744", "bdp-tpl");
            game.initSDK();
            run.pump(() -> received("OnInitSuc"), 10000);
            System.out.println("== SDK init answered");
            game.login();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            // Opens the other-logins page, and the next click picks the guest login on it.
            Clicks.click(login.findViewById(ResourceUtil.getId(login, "tv_other_login")));
            System.out.println("== login screen: " + LoaderRun.texts(login.getWindow().getDecorView()));
            Clicks.click(login.findViewById(ResourceUtil.getId(login, "ll_append_login_right")));
            run.pump(() -> received("OnAndroidLoginSuccess"), 10000);
            Intent floatView = shadowOf(game).getNextStartedActivity();
            System.out.println("== after the guest login: " + (floatView == null ? "no page" : floatView.getComponent().getShortClassName()
                    + " (view " + floatView.getIntExtra("sdk_view_id", 0) + ")"));
        } finally {
            signIn.stop();
            platform.stop();
        }
    }

    /**
     * Each engine message splits on its first two bars, with the method name in the middle, so
     * "x|OnInitSuc|0" matches "OnInitSuc"; a message with no bar throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean received(String method) {
        for (String message : UnityPlayer.messages) {
            if (message.split("\\|", 3)[1].equals(method)) {
                return true;
            }
        }
        return false;
    }

    public static void print(String phase, LoaderRun run) {
        System.out.println("== " + phase + ": " + LoaderRun.texts(run.activity.getWindow().getDecorView()));
    }

    public static void snapshot(View view, File png) throws Exception {
        // At mdpi one dp is one pixel, so the w800dp-h450dp qualifier gives the decor view its
        // pixel size; createBitmap throws if the view was never laid out and has a width of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== wrote " + png);
    }
}
