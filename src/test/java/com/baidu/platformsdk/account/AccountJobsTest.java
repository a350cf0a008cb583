package com.baidu.platformsdk.account;

import testsupport.Clicks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.core.SdkConfig;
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
    private SignInServer.App app;
    /**
     * Read at construction, so tearDown can undo a test's change to the shared singleton.
     */
    private final String channels = SdkConfig.getInstance().supportedChannels;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; the SDK's URLs are pointed at it below.
        server = new SignInServer(0).start();
        app = server.addApp(13744, "app-key-13744", "bdp-tpl");
        SdkConstants.setToken(server.url("/sdk"));
        SdkConstants.STATE_URL = server.url("/bilog");
        SdkConstants.ACTION_URL = server.url("/useraction/call");
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The engine's message list is static, so leftovers from an earlier test would satisfy
        // waitForMessage.
        UnityPlayer.messages.clear();
        // the chooser's click throttle is a static clock reading; each test's clock starts anew
        com.baidu.platformsdk.account.login.ThirdPartyLoginView.lastLoginClickTime = 0;
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Every test starts from an answered init: "0".
        game.initSDK();
        assertEquals("0", waitForMessage("OnInitSuc"));
    }

    @After
    public void tearDown() {
        // SdkConfig is one instance for all tests.
        SdkConfig.getInstance().supportedChannels = channels;
        // Ends the session, so no login state carries into the next test.
        BDPlatformPassportContext.getInstance().setLoginStateInvalid(game);
        server.stop();
    }

    /** Idles the main looper until the engine got method; returns its text. */
    private String waitForMessage(String method) {
        // Bounded by 10 s of wall-clock time, so background threads get real time as well as the
        // looper.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (String m : UnityPlayer.messages) {
                String[] parts = m.split("\\|", 3);
                // parts[2] is the payload. A message without two '|' throws.
                if (parts[1].equals(method)) {
                    // Removed, so a later wait for the same method needs a new message. Returning
                    // straight away keeps the loop from stepping its iterator past the removal.
                    UnityPlayer.messages.remove(m);
                    return parts[2];
                }
            }
            // Each pass runs 20 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("engine got no " + method + ": " + UnityPlayer.messages);
    }

    private void idle(int millis) {
        // Real time bounds the wait, since background requests need it to finish.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The engine asks for login: the login screens open. */
    private LoginActivity openLogin() {
        game.login();
        // Takes the intent off the game's queue of started activities.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private View view(Activity activity, String id) {
        View v = activity.findViewById(ResourceUtil.getId(activity, id));
        assertNotNull(id, v);
        return v;
    }

    /** Clicks v as a person would: only while it is shown. */
    private void click(View v) {
        Clicks.click(v);
        // Lets the click's posted work and quick answers run.
        idle(50);
    }

    private void click(Activity activity, String id) {
        click(view(activity, id));
    }

    private void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /** Sends name and password from the chooser's user-name form. */
    private void nameLogin(LoginActivity login, String name, String password) {
        click(login, "tv_duku_login");
        type(login, "edtAccount", name);
        type(login, "edtPass", password);
        click(login, "btnLogin");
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
        // The engine's Token is the session's access token.
        assertEquals(BDPlatformPassportContext.getInstance().getAccessToken(), answer.getString("Token"));
        assertTrue(login.isFinishing());
        assertTrue(BDPlatformSDK.getInstance().getLoginUser().isGuest());

        // the next start: nobody logged in, the saved guest logs in by itself
        BDPlatformPassportContext.getInstance().setLoginStateInvalid(game);
        openLogin();
        // The auto login brings back the same user.
        assertEquals(uid, loginAnswer().getString("userid"));
    }

    /** The server's guest config closes registration: the chooser's user name form has no register button. */
    @Test
    public void registerButtonFollowsTheGuestConfig() throws Exception {
        // Read at init, so initSDK runs again before the chooser opens.
        app.guestConfig.put("isOpenRegister", "0");
        game.initSDK();
        assertEquals("0", waitForMessage("OnInitSuc"));
        LoginActivity login = openLogin();
        click(login, "tv_duku_login");
        assertFalse(view(login, "btnRegister").isShown());
        assertTrue(view(login, "btnLogin").isShown());
    }

    /** The server no longer knows the token: the next request carrying it is answered 18 and the engine is told of the logout. */
    @Test
    public void lostSessionLogsTheGameOut() throws Exception {
        register("hero08", "secret8");
        server.forgetToken(BDPlatformPassportContext.getInstance().getAccessToken());
        // Any request carrying the token will do; queryRealName is one.
        game.queryRealName();
        assertEquals("0", waitForMessage("OnLogoutAccount"));
        idle(300); // the request's thread logs the user out after telling the listener
        assertFalse(BDPlatformSDK.getInstance().isLogined());
    }

    @Test
    public void registerLogoutAndPasswordLogin() throws Exception {
        LoginActivity login = openLogin();
        click(login, "tv_duku_login");
        // The first press opens the register form; the second, after typing, sends it.
        click(login, "btnRegister");
        type(login, "edtAccount", "hero01");
        type(login, "edtPass", "secret1");
        click(login, "imgPasswordShow"); // hides the password
        click(login, "imgPasswordShow"); // shows it again, still as text
        // After two toggles the field shows the password as text.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) view(login, "edtPass")).getInputType());
        click(login, "btnRegister");
        String uid = loginAnswer().getString("userid");
        assertEquals("hero01", server.findByName("hero01").name);

        game.logout();
        assertEquals("0", waitForMessage("OnLogoutAccount"));
        assertFalse(BDPlatformSDK.getInstance().isLogined());

        login = openLogin(); // logged out: no auto login, the chooser
        // An empty password is refused with a toast, and nobody logs in.
        nameLogin(login, "hero01", "");
        idle(300);
        assertEquals(login.getString(ResourceUtil.getString(login, "bdp_error_empty_password")), ShadowToast.getTextOfLatestToast());
        assertFalse(BDPlatformSDK.getInstance().isLogined());

        type(login, "edtPass", "wrong");
        click(login, "btnLogin");
        // Gives the server time to refuse the wrong password.
        idle(500);
        assertFalse(BDPlatformSDK.getInstance().isLogined());

        type(login, "edtPass", "secret1");
        click(login, "btnLogin");
        assertEquals(uid, loginAnswer().getString("userid"));
    }

    /** The login form's "forgot password" link opens the account site's page from the app config. */
    @Test
    public void forgotPasswordOpensItsPage() throws Exception {
        LoginActivity login = openLogin();
        click(login, "tv_duku_login");
        click(login, "txtFindPass");
        // The page may open later than the click, so this polls for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        Intent page = null;
        while (page == null && System.currentTimeMillis() < end) {
            idle(50);
            page = shadowOf(login).getNextStartedActivity();
        }
        assertNotNull("no page opened", page);
        assertEquals(com.baidu.platformsdk.WebActivity.class.getName(), page.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(com.baidu.platformsdk.WebActivity.class, page).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) find(web.getWindow().getDecorView(), v -> v instanceof android.webkit.WebView);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(server.url("/account/findpass"), url);
        // Fetches the page itself to check that it carries the name field.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "utf-8").contains("name=\"name\""));
        }
    }

    /** The first view under v (v included) that matches. */
    private static View find(View v, java.util.function.Predicate<View> match) {
        // Depth-first, parent before children. Returns null when nothing matches.
        if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A new number is registered by its SMS code and logs in; the number then logs in to that account. */
    @Test
    public void phoneAndSmsCodeLogin() throws Exception {
        LoginActivity login = openLogin();
        type(login, "edtPhone", "13800001111");
        click(login, "btnGetVerifycode");
        idle(500);
        String code = server.smsCode("13800001111");
        assertNotNull(code);
        // Any code but the texted one: "111111" when the texted code is "000000", so the wrong
        // code never matches by chance.
        type(login, "edtVerifycode", "000000".equals(code) ? "111111" : "000000");
        click(login, "btnReg");
        idle(500);
        // The wrong code registers no one.
        assertFalse(BDPlatformSDK.getInstance().isLogined());
        click(login, "btnGetVerifycode");
        idle(500);
        type(login, "edtVerifycode", server.smsCode("13800001111"));
        click(login, "btnReg");
        String uid = loginAnswer().getString("userid");
        // A used code is gone from the server.
        assertNull(server.smsCode("13800001111"));

        idle(300); // the login record is saved on a background thread
        game.logout();
        waitForMessage("OnLogoutAccount");
        smsLogin(openLogin(), "13800001111");
        assertEquals(uid, loginAnswer().getString("userid"));
    }

    /** Sends the phone form (the chooser's, or the guest upgrade's) with the code the stand-in texted to phone. */
    private void smsLogin(LoginActivity login, String phone) {
        type(login, "edtPhone", phone);
        click(login, "btnGetVerifycode");
        idle(500);
        type(login, "edtVerifycode", server.smsCode(phone));
        click(login, "btnReg");
    }

    /** Opens the screens an engine call starts (they open over the game activity). */
    private LoginActivity openedScreens() {
        // Unlike openLogin, this does not call login, because the engine call has already started
        // the screens.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Registers name/password through the login screens; returns the uid the engine got. */
    private String register(String name, String password) throws Exception {
        LoginActivity login = openLogin();
        click(login, "tv_duku_login");
        click(login, "btnRegister");
        type(login, "edtAccount", name);
        type(login, "edtPass", password);
        click(login, "btnRegister");
        return loginAnswer().getString("userid");
    }

    private LoginActivity guestLogin() throws Exception {
        LoginActivity login = openLogin();
        click(login, "tv_other_login");
        click(login, "ll_append_login_right");
        loginAnswer();
        return login;
    }

    @Test
    public void guestUpgradeByPhone() throws Exception {
        guestLogin();
        // The upgrade must keep this user id.
        String uid = BDPlatformSDK.getInstance().getLoginUid(game);
        game.guestUpgrade();
        LoginActivity upgrade = openedScreens();
        smsLogin(upgrade, "13900002222");
        assertEquals("0", waitForMessage("OnGuestUpgrade"));
        assertFalse(BDPlatformSDK.getInstance().getLoginUser().isGuest());
        assertEquals(uid, BDPlatformSDK.getInstance().getLoginUid(game));
    }

    /** The phone has its own account: the upgrade offers to log in with it, which answers as a change of account. */
    @Test
    public void guestUpgradeWithAPhoneThatHasItsOwnAccount() throws Exception {
        // Creates the phone's own account first.
        smsLogin(openLogin(), "13900004444");
        String phoneUid = loginAnswer().getString("userid");
        game.logout();
        waitForMessage("OnLogoutAccount");
        guestLogin();
        game.guestUpgrade();
        LoginActivity upgrade = openedScreens();
        smsLogin(upgrade, "13900004444");
        idle(500);
        // The guest stays a guest while the dialog offers the phone's account.
        assertTrue(BDPlatformSDK.getInstance().getLoginUser().isGuest());
        String loginIt = upgrade.getString(ResourceUtil.getString(upgrade, "bdp_account_tip_login"));
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's button is found by its text.
        click(find(dialog, v -> v instanceof TextView && loginIt.equals(((TextView) v).getText().toString())));
        Intent chooser = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), chooser.getComponent().getClassName());
        smsLogin(Robolectric.buildActivity(LoginActivity.class, chooser).setup().get(), "13900004444");
        assertEquals(phoneUid, loginAnswer().getString("userid"));
    }

    /** The server's guide is on: a user-name login binds a mail or phone with its code, which then logs in. */
    @Test
    public void guideBindsAMailAfterANameLogin() throws Exception {
        String uid = register("hero15", "secret15");
        game.logout();
        waitForMessage("OnLogoutAccount");
        app.guideUserToBaidu = "1";
        game.initSDK();
        assertEquals("0", waitForMessage("OnInitSuc"));
        LoginActivity login = openLogin();
        // With the guide on, the name login goes to the bind screen instead of answering the
        // engine.
        nameLogin(login, "hero15", "secret15");
        idle(500);
        // A plain user name is neither a mail nor a phone, so the code request is refused with a
        // toast.
        type(login, "edtAccount", "hero15");
        click(login, "txtGetVerifycode");
        assertEquals(login.getString(ResourceUtil.getString(login, "bdp_account_visitor_bind_wrong_account")),
                ShadowToast.getTextOfLatestToast());
        type(login, "edtAccount", "hero15@mail.example");
        click(login, "txtGetVerifycode");
        idle(500);
        assertEquals(login.getString(ResourceUtil.getString(login, "bdp_account_visitor_bind_sent_tip_mail")),
                ((TextView) view(login, "txtSentTip")).getText().toString());
        type(login, "edtPassword", "mail15");
        type(login, "edtVerifycode", server.mailCode("hero15@mail.example"));
        click(login, "btnComplete");
        idle(500);
        assertTrue(((TextView) view(login, "txtContent")).getText().toString().contains("hero15@mail.example"));
        click(login, "txtOk"); // back to the chooser
        app.guideUserToBaidu = "0"; // with the guide on, every name login goes to the bind screen
        game.initSDK();
        assertEquals("0", waitForMessage("OnInitSuc"));
        nameLogin(login, "hero15@mail.example", "mail15");
        assertEquals(uid, loginAnswer().getString("userid"));
    }

    @Test
    public void accountScreensNeedALogin() throws Exception {
        // Nobody is logged in, so each call answers "-1" and opens no screen.
        game.guestUpgrade();
        assertEquals("-1", waitForMessage("OnGuestUpgrade"));
        game.modifyPassword();
        assertEquals("-1", waitForMessage("OnModifyPassword"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void changePasswordThenLoginWithTheNewOne() throws Exception {
        String uid = register("hero02", "secret2");
        game.modifyPassword();
        LoginActivity screens = openedScreens();
        // A wrong old password leaves the server's password as it was.
        type(screens, "edtOldPwd", "wrong1");
        type(screens, "edtNewPwd", "secret3");
        click(screens, "btnOk");
        idle(500);
        assertEquals("secret2", server.findByName("hero02").password);
        // The new password is still typed in from the first try.
        type(screens, "edtOldPwd", "secret2");
        click(screens, "btnOk");
        idle(500);
        assertEquals("secret3", server.findByName("hero02").password);
        click(screens, "btnOk"); // the success page
        assertEquals("0", waitForMessage("OnModifyPassword"));

        game.logout();
        waitForMessage("OnLogoutAccount");
        LoginActivity login = openLogin();
        nameLogin(login, "hero02", "secret3");
        assertEquals(uid, loginAnswer().getString("userid"));
    }

    @Test
    public void bindPhoneAfterTheMailCheck() throws Exception {
        register("hero03", "secret3");
        // The mail check needs a mail on the account.
        server.setMail("hero03", "hero03@mail.example");
        game.bindPhone();
        LoginActivity screens = openedScreens();
        // The first code goes to the mail, the second to the new phone.
        click(screens, "btnGetVerifycode");
        idle(500);
        type(screens, "edtVerifycode", server.mailCode("hero03@mail.example"));
        click(screens, "btnNext");
        idle(500);
        type(screens, "edtPhoneNo", "13700003333");
        click(screens, "btnGetVerifycode");
        idle(500);
        type(screens, "edtVerifycode", server.smsCode("13700003333"));
        click(screens, "btnSubmit");
        idle(500);
        assertEquals("13700003333", server.findByName("hero03").phone);
        click(screens, "btnOk");
        assertEquals("0", waitForMessage("OnBindPhone"));
    }

    /** The history row of name in the drop-down (a row: the name, then its delete cross). */
    private ViewGroup historyRow(ViewGroup history, String name) {
        // Returns null when name has no row.
        for (int i = 0; i < history.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) history.getChildAt(i);
            if (name.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void historyChooseAndDelete() throws Exception {
        String first = register("hero04", "secret4");
        game.logout();
        waitForMessage("OnLogoutAccount");
        register("hero05", "secret5");
        game.logout();
        waitForMessage("OnLogoutAccount");

        LoginActivity login = openLogin();
        click(login, "tv_duku_login");
        ViewGroup history = (ViewGroup) view(login, "linHistory");
        // One row per registered account: hero04 and hero05.
        assertEquals(2, history.getChildCount());
        // delete hero05: gone from the list and from the saved accounts
        click(historyRow(history, "hero05").getChildAt(1));
        assertEquals(1, history.getChildCount());
        // The deleted account is gone from the saved logins too.
        assertEquals(1, BDPlatformPassportContext.getInstance().loadManualLoginPassport(game, 1).size());
        // choose hero04: its saved sign logs it in, no password typed
        click(historyRow(history, "hero04"));
        assertEquals("hero04", ((EditText) view(login, "edtAccount")).getText().toString());
        click(login, "btnLogin");
        assertEquals(first, loginAnswer().getString("userid"));
    }

    @Test
    public void realNameAuthentication() throws Exception {
        register("hero06", "secret6");
        game.queryRealName();
        assertEquals("0", waitForMessage("OnRealNameStatus"));
        // A five-digit number answers "0"; the 18-character number answers "1".
        game.realNameAuth("Li Lei", "12345");
        assertEquals("0", waitForMessage("OnRealNameAuth"));
        game.realNameAuth("Li Lei", "11010519491231002X");
        assertEquals("1", waitForMessage("OnRealNameAuth"));
        game.queryRealName();
        assertEquals("1", waitForMessage("OnRealNameStatus"));
    }

    @Test
    public void switchAccountAndExit() throws Exception {
        // The guest's uid, so the next account can be told apart from it.
        String guest = guestLogin() == null ? null : BDPlatformSDK.getInstance().getLoginUid(game);
        // Switching logs out first, then opens the login screens.
        game.switchAccount();
        assertEquals("0", waitForMessage("OnLogoutAccount"));
        assertFalse(BDPlatformSDK.getInstance().isLogined());
        LoginActivity login = openedScreens();
        click(login, "tv_duku_login");
        click(login, "btnRegister");
        type(login, "edtAccount", "hero07");
        type(login, "edtPass", "secret7");
        click(login, "btnRegister");
        String uid = loginAnswer().getString("userid");
        assertFalse(uid.equals(guest));

        game.exit(); // no operations server here: the exit dialog without recommended games
        idle(300);
        // Back on the exit dialog confirms the quit, and the engine gets QuitGame.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(game, "dk_btn_dialog_back")));
        waitForMessage("QuitGame");
    }

    @Test
    public void passportLoginThroughThePassportLibrary() throws Exception {
        com.baidu.sapi2.PassportSDK.getInstance().addAccount("passport01", "pw01");
        // A wrong password leaves the passport library signed out, so the passport click logs no
        // one in.
        com.baidu.sapi2.PassportSDK.getInstance().signIn("passport01", "bad");
        LoginActivity login = openLogin();
        click(login, "tv_other_login");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the chooser takes one login click a second
        click(login, "ll_login_type_one"); // channel 0: the passport
        idle(300);
        assertFalse(BDPlatformSDK.getInstance().isLogined());
        assertFalse(login.isFinishing());

        // Signed in now, so the passport click logs in.
        com.baidu.sapi2.PassportSDK.getInstance().signIn("passport01", "pw01");
        String uid = passportLogin(login);
        assertEquals(BDPlatformSDK.getInstance().getLoginUid(game), uid);
        assertTrue(BDPlatformSDK.getInstance().getLoginUserInternal(game).isBaiduAccount());

        // the same passport account logs in again (a new BDUSS) as the same user; another gets its own
        idle(300);
        game.logout();
        waitForMessage("OnLogoutAccount");
        assertEquals(uid, passportLogin(openLogin()));
        idle(300);
        game.logout();
        waitForMessage("OnLogoutAccount");
        // A second passport account gets a user of its own.
        com.baidu.sapi2.PassportSDK.getInstance().addAccount("passport02", "pw02");
        com.baidu.sapi2.PassportSDK.getInstance().signIn("passport02", "pw02");
        assertFalse(uid.equals(passportLogin(openLogin())));
    }

    /** The chooser's passport login (channel 0); returns the user id the engine got. */
    private String passportLogin(LoginActivity login) throws Exception {
        View passport = login.findViewById(ResourceUtil.getId(login, "ll_login_type_one"));
        // The passport entry sits on the other-logins page, so that page is opened when the entry
        // isn't shown.
        if (passport == null || !passport.isShown()) {
            click(login, "tv_other_login");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the chooser takes one login click a second
        click(login, "ll_login_type_one");
        return loginAnswer().getString("userid");
    }

    /** The device has the messenger app and the wxpay plugin that carries its authorisation. */
    private void installApp(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.versionCode = 10;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registered with the shadow package manager, so installed-app checks find the package.
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /** Picks a login type on the chooser's other-logins page; returns the activity it starts. */
    private Intent otherLogin(LoginActivity login, String typeView) {
        click(login, "tv_other_login");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the chooser takes one login click a second
        click(login, typeView);
        return shadowOf(game).getNextStartedActivity(); // the one queue of started activities
    }

    @Test
    public void messengerLoginThroughTheAuthActivity() throws Exception {
        installApp("com.tencent.mobileqq");
        installApp("com.baidu.platformsdk.wxpay");
        LoginActivity login = openLogin();
        Intent authIntent = otherLogin(login, "ll_login_type_three"); // channel 8: the messenger app
        assertEquals(com.baidu.platformsdk.wxpay.QQAuthActivity.class.getName(), authIntent.getComponent().getClassName());
        com.baidu.platformsdk.wxpay.QQAuthActivity auth =
                Robolectric.buildActivity(com.baidu.platformsdk.wxpay.QQAuthActivity.class, authIntent).setup().get();
        // The auth activity hands off to the plugin's proxy activity for a result.
        Intent proxy = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals("com.baidu.platformsdk.wxpay.ProxyQQAuthActivity", proxy.getComponent().getClassName());
        // the plugin answers with the messenger app's authorisation
        shadowOf(auth).receiveResult(proxy, Activity.RESULT_OK,
                new Intent().putExtra("resultCode", 0).putExtra("authCode", "openid-42").putExtra("token", "qq-token"));
        // The auth activity finishes on the plugin's answer.
        assertTrue(auth.isFinishing());
        String uid = loginAnswer().getString("userid");
        // An authorised login gives the Auth user type.
        assertEquals(com.baidu.platformsdk.BDPlatformUser.UserType.Auth,
                BDPlatformSDK.getInstance().getLoginUserInternal(game).getUserType());

        // the same authorisation is the same account (logout waits for the record save the login
        // screen runs off the main thread, which would turn auto login back on after it)
        idle(300);
        game.logout();
        waitForMessage("OnLogoutAccount");
        login = openLogin();
        authIntent = otherLogin(login, "ll_login_type_three");
        auth = Robolectric.buildActivity(com.baidu.platformsdk.wxpay.QQAuthActivity.class, authIntent).setup().get();
        proxy = shadowOf(auth).getNextStartedActivityForResult().intent;
        shadowOf(auth).receiveResult(proxy, Activity.RESULT_OK,
                new Intent().putExtra("resultCode", 0).putExtra("authCode", "openid-42").putExtra("token", "qq-token"));
        // The same authCode gives the same uid.
        assertEquals(uid, loginAnswer().getString("userid"));
    }

    @Test
    public void kkAppLoginStopsAtTheAuthActivity() throws Exception {
        // Restored in tearDown.
        SdkConfig.getInstance().supportedChannels = "0,6,8"; // the server offers the KK app
        LoginActivity login = openLogin();
        Intent authIntent = otherLogin(login, "ll_login_type_two"); // channel 6: the KK app
        assertEquals(com.baidu.platformsdk.kkauth.KKAuthActivity.class.getName(), authIntent.getComponent().getClassName());
        com.baidu.platformsdk.kkauth.KKAuthActivity auth =
                Robolectric.buildActivity(com.baidu.platformsdk.kkauth.KKAuthActivity.class, authIntent).setup().get();
        // the chooser sends no client id, so the auth activity refuses and the KK install page opens
        assertTrue(auth.isFinishing());
        idle(300);
        assertFalse(BDPlatformSDK.getInstance().isLogined());
        // The chooser now shows the download entry.
        assertNotNull(view(login, "ll_download"));
    }

    @Test
    public void chatAppLoginStopsAtTheAuthActivity() throws Exception {
        installApp("com.tencent.mm");
        installApp("com.baidu.platformsdk.wxpay");
        LoginActivity login = openLogin();
        Intent authIntent = otherLogin(login, "ll_login_type_two"); // channel 7: the chat app
        assertEquals(com.baidu.platformsdk.wxpay.AuthActivity.class.getName(), authIntent.getComponent().getClassName());
        com.baidu.platformsdk.wxpay.AuthActivity auth =
                Robolectric.buildActivity(com.baidu.platformsdk.wxpay.AuthActivity.class, authIntent).setup().get();
        // the chooser passes no params: the auth activity answers at once with no code, which the
        // sign-in server refuses
        assertTrue(auth.isFinishing());
        idle(500);
        assertFalse(BDPlatformSDK.getInstance().isLogined());
        // The server's refusal reaches the person as this toast text.
        assertEquals("no authorisation code", ShadowToast.getTextOfLatestToast());
    }
}
