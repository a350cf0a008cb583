package com.bridetra.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.bridetra.platform.download.DownloadService;
import com.bridetra.platform.kwdownload.database.DownloadDataBase;
import com.bridetra.platform.stub.PlatformServer;
import com.bridetra.platform.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the platform server stand-in, points the platform's URL settings at it and initialises
 * the platform as the SDK facade does, with a user logged in to the SDK.
 */
public abstract class PlatformTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected PlatformServer server;
    /** The SDK's login the platform reads: a Bridetra account, uid u100. */
    protected final LoginUser user = new LoginUser();
    protected final List<Integer> initResults = new ArrayList<Integer>();

    @Before
    public void startPlatform() throws Exception {
        // Port 0 takes a free port; every URL below comes from the bound address.
        server = new PlatformServer(0).start();
        // These settings are static, so each test repoints them at its own server.
        Constants.DK_OPERATION_URL = server.url("/operation");
        Constants.DK_MOBILE_STATISTIC_URL = server.url("/statistic");
        Constants.BDPLATFORM_BI_ANALYTICS_URL = server.url("/bilog");
        Constants.DK_UPDATE_URL = server.url("/sdkapi/sdkapkup/upgrade");
        DownloadDataBase.mInstance = null; // each test has its own application and files
        // The launcher outlives a test; without clearing it, getContainer could return an earlier
        // test's activity.
        DKPlatformInternal.getInstance().getViewLauncher().clearContainer();
        // sCache is a private static field. If the library renames it, getDeclaredField throws and
        // every test fails here.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear(); // the provider keeps the first test's folders
        // the system binds the download service: Robolectric hands over the service's own binder
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        AutoLoginToken token = new AutoLoginToken();
        token.setAutoLoginUid("u100");
        token.setAutoLoginUidType(1);
        user.setAutoLoginToken(token);
        user.setCpUid("u100");
        user.setBaiduAccessToken("token-100");
        user.setDisplayName("player u100");
        // The login is placed directly on the passport context; stopPlatform sets it back to null.
        BDPlatformPassportContext.getInstance().loginUser = user;
        // App id 13744 and its key match those used by the sign-in server in PlatformJoinTest.
        // Init results collect in initResults for the tests to check.
        DKPlatformInternal.getInstance().init(app, "13744", "app-key-13744", new InitProcessHost() {
            @Override
            public void finishInitProcess(int result) {
                initResults.add(result);
            }
        });
        // Runs the main-looper work init queued. Network answers arrive later and are awaited by
        // the tests.
        idle();
    }

    @After
    public void stopPlatform() {
        server.stop();
        BDPlatformPassportContext.getInstance().loginUser = null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        // Deadline of 10 000 ms of wall time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper clock 20 ms so delayed posts run, then sleeps 10 ms
            // of real time for background threads. The result is false on timeout and callers
            // assert it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
