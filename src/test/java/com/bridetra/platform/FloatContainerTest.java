/*
 * Checks the platform's float container activity. Logging in starts the container with view id 308
 * and the operations URL, stores the platform user id and records init result 1. The built
 * container registers with the view launcher, loads the URL into its float view and, on back,
 * finishes and broadcasts the H5 close action. A second test starts the container with function
 * code 10002 and expects the reserved view under view id 121.
 */
package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.bridetra.platform.floatview.FloatReservedView;
import com.bridetra.platform.floatview.FloatView;
import com.bridetra.platform.ui.DKContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** After login the float container shows the operations page by its view id. */
@RunWith(RobolectricTestRunner.class)
public class FloatContainerTest extends PlatformTestBase {

    @Test
    public void signOnOpensTheOperationsPageInTheFloatView() throws Exception {
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DKPlatformInternal.getInstance().onLogin(game, user.toPlatformUser(game));
        final Intent[] started = new Intent[1];
        // The started intent is assigned inside the await condition, because
        // getNextStartedActivity consumes it and only the first non-null one would otherwise be
        // seen.
        assertTrue(await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null));
        assertEquals(DKContainerActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(308, started[0].getIntExtra("sdk_view_id", 0));
        String page = server.url("/pages/operate?user=u100");
        assertEquals(page, started[0].getStringExtra("dk_operate_url"));
        // The platform user id must be saved in the shared preferences under dkuserid.
        assertEquals("dk1000", app.getSharedPreferences("bdp_platform_prefs", Context.MODE_PRIVATE)
                .getString("dkuserid", ""));
        // The first entry in initResults must be 1.
        assertEquals(Integer.valueOf(1), initResults.get(0));

        DKContainerActivity container = Robolectric.buildActivity(DKContainerActivity.class, started[0]).setup().get();
        assertSame(container, DKPlatformInternal.getInstance().getViewLauncher().getContainer());
        FloatView view = (FloatView) container.mBaseView;
        assertEquals(page, shadowOf(view.webView).getLastLoadedUrl());

        // Back is sent straight to onKeyDown rather than dispatched through the window.
        container.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(container.isFinishing());
        boolean closed = false;
        // Scans every broadcast, since other intents may have been sent earlier.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            closed |= "com.bridetra.ACTION_H5_CLOSE".equals(sent.getAction());
        }
        assertTrue(closed);
    }

    @Test
    public void reservedFunctionOpensTheReservedView() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(game, DKContainerActivity.class).putExtra("function_code", 10002)
                .putExtra("dk_operate_url", server.url("/pages/reserved"));
        // The activity manager rewrites the intent, so the view id is read from the intent it
        // actually started.
        DKPlatformInternal.getInstance().getActivityManager().startContainerActivity(game, intent, null);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(121, started.getIntExtra("sdk_view_id", 0));
        DKContainerActivity container = Robolectric.buildActivity(DKContainerActivity.class, started).setup().get();
        assertTrue(container.mBaseView instanceof FloatReservedView);
    }
}
