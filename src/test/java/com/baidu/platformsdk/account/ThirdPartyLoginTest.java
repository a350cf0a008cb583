/*
 * Drives a third-party OAuth login end to end against a local SignInServer. setUp registers an
 * app, points the SDK's endpoint constants at that server, and initialises the game until Unity
 * has received OnInitSuc. oauthLogin then does four things: it fetches the platform config through
 * AccountApi, starts ThirdPartyLoginActivity for a result, gets the grant redirect from the server
 * over plain HTTP, and hands that redirect to the page's WebViewClient. The test first signs in a
 * password account. It expects an OAuth login to be refused while the identity is unbound, binds
 * the identity on the server, and expects the same login to resolve to that account.
 */
package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.ThirdPartyLoginActivity;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.account.login.LoginView;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.stub.SignInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import my.alvinex.common.base.GameActivity;

/**
 * The third-party OAuth login as LoginView runs it from the login screens: the platform's config
 * (a7), ThirdPartyLoginActivity.showForResult, the OAuth page's redirect, then a47 and the result
 * extras. Nothing in the running program opens LoginView, so the test makes its calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    private SignInServer server;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Every address below comes from this server through url(), so the SDK constants can only
        // be set once start() has returned.
        server = new SignInServer(0).start();
        server.addApp(13744, "app-key-13744", "bdp-tpl");
        // The endpoints are changed before initSDK runs, so the init request and the statistics
        // and action reports all reach the local server.
        SdkConstants.setToken(server.url("/sdk"));
        SdkConstants.STATE_URL = server.url("/bilog");
        SdkConstants.ACTION_URL = server.url("/useraction/call");
        // messages is static and so outlives a test; clearing it stops an earlier OnInitSuc from
        // ending the wait below at once.
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.initSDK();
        idleUntil(() -> UnityPlayer.messages.toString().contains("OnInitSuc"));
    }

    @After
    public void tearDown() {
        // The passport context is a singleton, so marking the login state invalid keeps this
        // test's signed-in user out of the next test.
        BDPlatformPassportContext.getInstance().setLoginStateInvalid(game);
        server.stop();
    }

    /**
     * Idles the main looper in 20 ms steps until done holds, and fails once 10 s of wall time have
     * passed. Callbacks posted to the main thread only run while the looper is idled, so every
     * asynchronous wait in this class goes through here.
     */
    private void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The platform's page as the WebView would run it: the user logs in there, it redirects. */
    private String redirectOfOAuthPage(String loginUrl, String user) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(loginUrl).openConnection();
        assertTrue(new String(page.getInputStream().readAllBytes(), "utf-8").contains("name=\"user\""));
        // Everything after the first "type=" is taken as the type, so the login URL must end with
        // that parameter; a URL ending "?type=5" gives "5".
        String type = loginUrl.substring(loginUrl.indexOf("type=") + 5);
        HttpURLConnection grant = (HttpURLConnection) new URL(server.url("/oauth/grant?type=" + type + "&user=" + user)).openConnection();
        // Redirects are not followed, so the 302 and its Location header, the callback URL with
        // the OAuth result, can be read directly.
        grant.setInstanceFollowRedirects(false);
        assertEquals(302, grant.getResponseCode());
        return grant.getHeaderField("Location");
    }

    /** Runs the OAuth login from the login screen; returns the result Intent it finished with. */
    private Intent oauthLogin(LoginActivity login, String user) throws Exception {
        // A one-element array lets the anonymous callback store the config that the wait below
        // polls for.
        final ThirdPartyConfig[] config = {null};
        AccountApi.getThirdPartyConfig(login, "5", new ResultCallback<ThirdPartyConfig>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, ThirdPartyConfig data) {
                config[0] = data;
            }
        });
        idleUntil(() -> config[0] != null);
        ThirdPartyLoginActivity.showForResult(login, LoginView.REQUEST_CODE_THIRD_PARTY, config[0]);
        // showForResult only records the start on the login Activity's shadow, so the page is
        // built by hand from the recorded Intent.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginView.REQUEST_CODE_THIRD_PARTY, started.requestCode);
        ThirdPartyLoginActivity page = Robolectric.buildActivity(ThirdPartyLoginActivity.class, started.intent).setup().get();
        // The WebView is taken as the first child of the content view, which holds only if the
        // page sets the WebView as its content.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(config[0].getLoginUrl(), shadowOf(web).getLastLoadedUrl());

        // the page goes to the callback URL with the OAuth result: it is taken, not loaded
        String redirect = redirectOfOAuthPage(config[0].getLoginUrl(), user);
        // A return of true means the client consumed the URL instead of letting the WebView load
        // it; the page then finishes with its result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        idleUntil(page::isFinishing);
        return shadowOf(page).getResultIntent();
    }

    @Test
    public void unboundIdentityThenLoginOnceBound() throws Exception {
        // login() starts LoginActivity; its Intent is taken from the game's shadow to build the
        // screen the OAuth calls run from.
        game.login();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        final boolean[] registered = {false};
        // Gives the server a signed-in oauth_owner account, which bindThirdParty later links the
        // identity to.
        AccountApi.login(login, "oauth_owner", "secret1", "", new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                registered[0] = resultCode == 0;
            }
        });
        idleUntil(() -> registered[0]);

        Intent first = oauthLogin(login, "qq_user");
        // Before binding, the page finishes with 37103 rather than 0, so an identity that is not
        // bound does not sign anyone in.
        assertEquals(37103, first.getIntExtra("set_result_intent_key_result_code", -1));

        // Links qq_user, for type "5" (the same type the config was requested with), to
        // oauth_owner.
        server.bindThirdParty("oauth_owner", "5", "qq_user");
        Intent second = oauthLogin(login, "qq_user");
        assertEquals(0, second.getIntExtra("set_result_intent_key_result_code", -1));
        LoginUser user = second.getParcelableExtra("set_result_intent_key_result_data");
        // The login returns the bound account's uid as its cp uid and is flagged as a third-party
        // user.
        assertEquals(server.findByName("oauth_owner").uid, user.getCpUid());
        assertTrue(user.isThirdParty());
    }
}
