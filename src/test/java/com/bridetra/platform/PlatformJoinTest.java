package com.bridetra.platform;

import testsupport.Clicks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.stub.SignInServer;
import com.bridetra.platform.ui.DKContainerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import my.alvinex.common.base.GameActivity;

/** The platform as the game activity reaches it through the SDK: init, the float view after login, exit. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJoinTest extends PlatformTestBase {

    private static boolean engineGot(String method) {
        for (String m : UnityPlayer.messages) {
            // Splits each message on '|' into at most three parts and compares the second part
            // with the method name. For example, "a|OnInitSuc|b" gives ["a", "OnInitSuc", "b"] and
            // matches OnInitSuc.
            if (m.split("\\|", 3)[1].equals(method)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initLoginAndExitFromTheGameActivity() throws Exception {
        SignInServer signIn = new SignInServer(0).start();
        GameActivity game = null;
        try {
            // Registers the same app id and key that the base class initialised the platform with,
            // so the sign-in server accepts this app.
            signIn.addApp(13744, "app-key-13744", "bdp-tpl");
            SdkConstants.setToken(signIn.url("/sdk"));
            SdkConstants.STATE_URL = signIn.url("/bilog");
            SdkConstants.ACTION_URL = signIn.url("/useraction/call");
            UnityPlayer.messages.clear();
            game = Robolectric.buildActivity(GameActivity.class).setup().get();
            game.initSDK();
            assertTrue(await(() -> engineGot("OnInitSuc")));
            // Init is also expected to send an update request to the base class's platform server,
            // which records it under this path.
            assertTrue(await(() -> !server.requests("/sdkapi/sdkapkup/upgrade").isEmpty()));

            // a guest login: the operations server signs it on and the float view opens its page
            game.login();
            Intent next = shadowOf(game).getNextStartedActivity();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            // Clicks.click fails the test unless the view is shown, so both views must be visible
            // on the login screen at the moment they are clicked.
            Clicks.click(login.findViewById(ResourceUtil.getId(login, "tv_other_login")));
            Clicks.click(login.findViewById(ResourceUtil.getId(login, "ll_append_login_right")));
            final GameActivity g = game;
            final Intent[] started = new Intent[1];
            // Polls until the game activity has started something. The one-element array lets the
            // lambda hand the intent out, since a lambda can only capture effectively final
            // locals.
            assertTrue(await(() -> (started[0] = shadowOf(g).getNextStartedActivity()) != null));
            assertEquals(DKContainerActivity.class.getName(), started[0].getComponent().getClassName());
            assertEquals(308, started[0].getIntExtra("sdk_view_id", 0));
            assertTrue(engineGot("OnAndroidLoginSuccess"));

            // the game's exit: the recommended games, then the engine's quit window
            server.addGame("7", "Seven Kingdoms", "com.example.seven");
            game.exit();
            final int gridId = ResourceUtil.getId(game, "dk_gv_back_game");
            // await keeps idling the main looper until the latest dialog contains the grid view.
            assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(gridId) != null));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(1, ((GridView) dialog.findViewById(gridId)).getAdapter().getCount());
            // Pressing this button is expected to end with QuitGame sent to the engine.
            Clicks.click(dialog.findViewById(ResourceUtil.getId(game, "dk_btn_dialog_back")));
            assertTrue(engineGot("QuitGame"));
        } finally {
            if (game != null) {
                // Only invalidated when the activity was built, since it serves as the context.
                BDPlatformPassportContext.getInstance().setLoginStateInvalid(game);
            }
            signIn.stop();
        }
    }
}
