package com.bridetra.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ResultCallback;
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
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the platform server stand-in, points the platform's URL settings at it and initialises
 * the platform as the SDK facade does, with a host that records what the platform asks of it.
 */
public abstract class PlatformTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected PlatformServer server;
    protected final TestHost host = new TestHost();
    protected final List<Integer> initResults = new ArrayList<Integer>();

    @Before
    public void startPlatform() throws Exception {
        server = new PlatformServer(0).start();
        Constants.DK_OPERATION_URL = server.url("/operation");
        Constants.DK_MOBILE_STATISTIC_URL = server.url("/statistic");
        Constants.BDPLATFORM_BI_ANALYTICS_URL = server.url("/bilog");
        Constants.DK_UPDATE_URL = server.url("/sdkapi/sdkapkup/upgrade");
        DownloadDataBase.mInstance = null; // each test has its own application and files
        DKPlatformInternal.getInstance().getViewLauncher().clearContainer();
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear(); // the provider keeps the first test's folders
        // the system binds the download service: Robolectric hands over the service's own binder
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        DKPlatformInternal.getInstance().init(app, "13744", "app-key-13744", host, new InitProcessHost() {
            @Override
            public void finishInitProcess(int result) {
                initResults.add(result);
            }
        });
        idle();
    }

    @After
    public void stopPlatform() {
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The SDK facade as the platform sees it: a logged-in guest of Baidu type unless changed. */
    public static class TestHost implements SdkHost {
        public TestUser user = new TestUser("u100", "token-100");
        public final List<String> tags = new ArrayList<String>();
        public final List<Boolean> antiAddictionShowing = new ArrayList<Boolean>();

        @Override
        public String getDeviceID() {
            return "device-1";
        }

        @Override
        public String getOaid() {
            return "";
        }

        @Override
        public PlatformUser getLoginUser(Context context) {
            return user;
        }

        @Override
        public boolean isLogined() {
            return user != null;
        }

        @Override
        public String getLoginUid(Context context) {
            return user == null ? null : user.getUid();
        }

        @Override
        public void onTag(String label, Hashtable<String, String> params) {
            tags.add(label);
        }

        @Override
        public void guestToFullMember(String appId, ResultCallback<Void> callback, int flag) {
        }

        @Override
        public void setAntiAddictionShowing(boolean showing) {
            antiAddictionShowing.add(showing);
        }
    }

    public static class TestUser implements PlatformUser {
        private final String uid;
        private final String token;

        public TestUser(String uid, String token) {
            this.uid = uid;
            this.token = token;
        }

        public String getUid() { return uid; }
        public BDPlatformUser.UserType getUserType() { return BDPlatformUser.UserType.Bridetra; }
        public String getAccessToken() { return token; }
        public boolean isGuest() { return false; }
        public String getDisplayName() { return "player " + uid; }
        public String getBaiduOauthUid() { return ""; }
        public String getBaiduBDUSS() { return ""; }
    }
}
