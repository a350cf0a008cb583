/*
 * Checks the anti-addiction page activity. Launched through the platform, the page loads its URL
 * with an encrypted enter parameter and a Referer header, and closing it finishes the page with a
 * result-code extra. The second test covers a launch with no URL, and a second page launched while
 * the first is still open. The @After reset clears the static created flag so each test starts
 * fresh.
 */
package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.baidu.platformsdk.crypto.SecureCodec;
import com.bridetra.platform.ui.AntiAddictionDialogActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;

/** The anti-addiction page: opened on its URL with the public parameters, closed with a result. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest extends PlatformTestBase {

    @After
    public void reset() {
        AntiAddictionDialogActivity.isCreated = false;
    }

    /**
     * Reads the page's callback code from its result intent, or 0 if the extra is absent.
     */
    private static int resultCode(Activity page) {
        return shadowOf(page).getResultIntent().getIntExtra("intent_key_callback_result_code", 0);
    }

    @Test
    public void pageLoadsItsUrlWithEncryptedParametersAndClosesWithCancel() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String url = server.url("/pages/realname");
        // showAntiAddiction only starts an activity for result, so the test builds the page from
        // that intent itself.
        DKPlatformInternal.getInstance().showAntiAddiction(game, url, 77);
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        ActivityController<AntiAddictionDialogActivity> controller =
                Robolectric.buildActivity(AntiAddictionDialogActivity.class, started).setup();
        AntiAddictionDialogActivity page = controller.get();

        String loaded = shadowOf(page.mWebView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url + "?&enter="));
        assertEquals(url, shadowOf(page.mWebView).getLastAdditionalHttpHeaders().get("Referer"));
        // Takes everything after "&enter=" (7 characters), URL-decodes it and decrypts it into the
        // JSON of public parameters.
        String enter = URLDecoder.decode(loaded.substring(loaded.indexOf("&enter=") + 7), "UTF-8");
        JSONObject params = new JSONObject(SecureCodec.decryptString(enter));
        assertEquals("13744", params.getString("appid"));
        assertEquals("player u100", params.getString("username"));

        // Calls the JS bridge's close method directly, as the web page would.
        page.new JSBridge().closeFloatView();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(-5002, resultCode(page));
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutUrlItContinuesAndASecondPageCancels() {
        AntiAddictionDialogActivity none = Robolectric.buildActivity(AntiAddictionDialogActivity.class,
                new Intent(app, AntiAddictionDialogActivity.class)).setup().get();
        assertTrue(none.isFinishing());
        // With no URL extra the page finishes at once with -5001.
        assertEquals(-5001, resultCode(none));

        Intent withUrl = new Intent(app, AntiAddictionDialogActivity.class)
                .putExtra(AntiAddictionDialogActivity.URL_KEY, server.url("/pages/realname?from=login"));
        AntiAddictionDialogActivity first = Robolectric.buildActivity(AntiAddictionDialogActivity.class, withUrl)
                .setup().get();
        // An existing query string is kept, and enter is appended after an "&".
        assertTrue(shadowOf(first.mWebView).getLastLoadedUrl().contains("?from=login&enter="));
        // Built while the first page is still open, so it finishes straight away with -5002.
        AntiAddictionDialogActivity second = Robolectric.buildActivity(AntiAddictionDialogActivity.class, withUrl)
                .setup().get();
        assertTrue(second.isFinishing());
        assertEquals(-5002, resultCode(second));
    }
}
