package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.stub.SignInServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import my.alvinex.common.base.GameActivity;

/** The account jobs as the engine starts them from the game activity, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private SignInServer server;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        server = new SignInServer(0).start();
        server.addApp(13744, "app-key-13744", "bdp-tpl");
        SdkConstants.setToken(server.url("/sdk"));
        SdkConstants.STATE_URL = server.url("/bilog");
        SdkConstants.ACTION_URL = server.url("/useraction/call");
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.initSDK();
        assertEquals("0", waitForMessage("OnInitSuc"));
    }

    @After
    public void tearDown() {
        BDPlatformPassportContext.getInstance().setLoginStateInvalid(game);
        server.stop();
    }

    /** Idles the main looper until the engine got method; returns its text. */
    private String waitForMessage(String method) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String m : UnityPlayer.messages) {
                String[] parts = m.split("\\|", 3);
                if (parts[1].equals(method)) {
                    UnityPlayer.messages.remove(m);
                    return parts[2];
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("engine got no " + method + ": " + UnityPlayer.messages);
    }

    private void idle(int millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The engine asks for login: the login screens open. */
    private LoginActivity openLogin() {
        game.login();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private View view(Activity activity, String id) {
        View v = activity.findViewById(ResourceUtil.getId(activity, id));
        assertNotNull(id, v);
        return v;
    }

    private void click(Activity activity, String id) {
        view(activity, id).performClick();
        idle(50);
    }

    private void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    private JSONObject loginAnswer() throws Exception {
        return new JSONObject(waitForMessage("OnAndroidLoginSuccess"));
    }

    @Test
    public void guestLoginThenAutoLoginOfTheSavedGuest() throws Exception {
        LoginActivity login = openLogin();
        click(login, "tv_other_login");
        click(login, "ll_append_login_right");
        JSONObject answer = loginAnswer();
        String uid = answer.getString("userid");
        assertEquals(BDPlatformSDK.getInstance().getLoginAccessToken(), answer.getString("Token"));
        assertTrue(login.isFinishing());
        assertTrue(BDPlatformSDK.getInstance().getLoginUser().isGuest());

        // the next start: nobody logged in, the saved guest logs in by itself
        BDPlatformPassportContext.getInstance().setLoginStateInvalid(game);
        openLogin();
        assertEquals(uid, loginAnswer().getString("userid"));
    }

    @Test
    public void registerLogoutAndPasswordLogin() throws Exception {
        LoginActivity login = openLogin();
        click(login, "tv_duku_login");
        click(login, "btnRegister");
        type(login, "edtAccount", "hero01");
        type(login, "edtPass", "secret1");
        click(login, "btnRegister");
        String uid = loginAnswer().getString("userid");
        assertEquals("hero01", server.findByName("hero01").name);

        game.logout();
        assertEquals("0", waitForMessage("OnLogoutAccount"));
        assertFalse(BDPlatformSDK.getInstance().isLogined());

        login = openLogin(); // logged out: no auto login, the chooser
        click(login, "tv_duku_login");
        type(login, "edtAccount", "hero01");
        type(login, "edtPass", "");
        click(login, "btnLogin");
        idle(300);
        assertEquals(login.getString(ResourceUtil.getString(login, "bdp_error_empty_password")), ShadowToast.getTextOfLatestToast());
        assertFalse(BDPlatformSDK.getInstance().isLogined());

        type(login, "edtPass", "wrong");
        click(login, "btnLogin");
        idle(500);
        assertFalse(BDPlatformSDK.getInstance().isLogined());

        type(login, "edtPass", "secret1");
        click(login, "btnLogin");
        assertEquals(uid, loginAnswer().getString("userid"));
    }

    @Test
    public void phoneAndSmsCodeLogin() throws Exception {
        LoginActivity login = openLogin();
        type(login, "edtPhone", "13800001111");
        click(login, "btnGetVerifycode");
        idle(500);
        String code = server.smsCode("13800001111");
        assertNotNull(code);
        type(login, "edtVerifycode", "000000".equals(code) ? "111111" : "000000");
        click(login, "btnReg");
        idle(500);
        assertFalse(BDPlatformSDK.getInstance().isLogined());
        click(login, "btnGetVerifycode");
        idle(500);
        type(login, "edtVerifycode", server.smsCode("13800001111"));
        click(login, "btnReg");
        assertNotNull(loginAnswer().getString("userid"));
        assertNull(server.smsCode("13800001111"));
    }
}
