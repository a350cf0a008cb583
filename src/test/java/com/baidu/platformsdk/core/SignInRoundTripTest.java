/*
 * Sends InitRequest through HttpRequester to a local SignInServer and checks what the answer
 * writes into SessionContext, SdkConfig and TickScheduler. send blocks by idling the main looper
 * until the callback stores a code, and returns Integer.MAX_VALUE if none arrives within 10
 * seconds. The first test shows that init takes two rounds: the first request is refused and flags
 * session meta info, and the second obtains session keys, app info and config. The second test
 * registers a different app key and expects no session, plus error reports sent to the statistics
 * endpoint.
 */
package com.baidu.platformsdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.stub.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The init request through HttpRequester to the sign-in stand-in and its answer back into the session. */
@RunWith(RobolectricTestRunner.class)
public class SignInRoundTripTest {

    private static final int APP_ID = 13744;
    private static final String APP_KEY = "app-key-13744";

    private final Context context = RuntimeEnvironment.getApplication();
    private SignInServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignInServer(0).start();
        server.addApp(APP_ID, APP_KEY, "bdp-tpl");
        SdkConstants.setToken(server.url("/sdk"));
        SdkConstants.STATE_URL = server.url("/bilog");
        // The session starts with APP_KEY, which the server holds until the second test
        // re-registers the app with another key.
        SessionContext.getInstance().init(context, APP_ID, APP_KEY, BDPlatformPassportContext.getInstance());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends one request the way the SDK does and waits for its answer on the main thread. */
    private <T> int send(ProtocolRequest<T> request) {
        // MAX_VALUE marks "no answer yet" and is returned unchanged on timeout; no test expects it
        // as a real code.
        final int[] code = {Integer.MAX_VALUE};
        HttpRequester.create().send(request, new ResultCallback<T>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, T data) {
                code[0] = resultCode;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (code[0] == Integer.MAX_VALUE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return code[0];
    }

    @Test
    public void initGetsTheServerKeyThenASessionAndConfig() throws Exception {
        // Set to false first, so that the later assertion shows the init response switching it on.
        SdkConfig.getInstance().setBridetraOpen(false);
        InitRequest first = InitRequest.create(context, false);
        // signed with the built-in key, which the stand-in does not hold: it hands out its own
        assertEquals(1002, send(first));
        // After the refusal, the request reports that it sends session meta info, and no session
        // keys are stored yet.
        assertTrue(first.sendSessionMetaInfo());
        assertNull(SessionContext.getInstance().getSessionKeys());

        // A new request built after the refusal gets code 0 and fills the session.
        InitRequest second = InitRequest.create(context, false);
        assertEquals(0, send(second));
        SessionKeys keys = SessionContext.getInstance().getSessionKeys();
        assertNotNull(keys);
        // The session key is 32 bytes long, and its IV equals the request's own key field,
        // compared byte by byte.
        assertEquals(32, keys.getKey().length);
        assertArrayEquals(second.key, keys.getIv());
        assertEquals(String.valueOf(APP_ID), SessionContext.getInstance().getAppInfo().getAppId());
        assertEquals("bdp-tpl", SessionContext.getInstance().getAppInfo().getAppSecret());
        assertTrue(SdkConfig.getInstance().isBridetraOpen());
        assertFalse(SdkConfig.getInstance().isRealNameOpen());
        // The tick interval and the user id are also taken from the init response.
        assertEquals(600000L, TickScheduler.tickInterval);
        assertEquals("1", SessionContext.getInstance().getUserId());
    }

    @Test
    public void aWrongAppKeyGetsNoSession() throws Exception {
        // SessionContext is a singleton, so keys left over from another test are cleared before
        // this one runs.
        SessionContext.getInstance().setSessionKeys(null);
        // Re-registers app 13744 with a key other than APP_KEY, which the session still signs
        // with.
        server.addApp(APP_ID, "another-key", "bdp-tpl");
        assertEquals(1002, send(InitRequest.create(context, false)));
        // The first attempt is refused with 1002, as in the first test, but the retry now gets
        // 1001 instead of 0.
        assertEquals(1001, send(InitRequest.create(context, false)));
        assertNull(SessionContext.getInstance().getSessionKeys());
        // each refusal is also reported to the statistics server (okhttp, SdkConstants.STATE_URL)
        for (int i = 0; i < 100 && server.statistics.size() < 2; i++) {
            Thread.sleep(50);
        }
        // The second statistics entry must be an sdkErrV event; if it is not, the whole list is
        // printed.
        assertTrue(server.statistics.toString(), server.statistics.get(1).contains("\"event\":\"sdkErrV\""));
    }
}
