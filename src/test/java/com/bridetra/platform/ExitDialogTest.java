/*
 * Registers two recommended games on the server and opens the platform's exit dialog. The test
 * checks that the dialog's grid lists both games in order. It also checks that the back button
 * reports a confirm of true exactly once and dismisses the dialog.
 */
package com.bridetra.platform;

import testsupport.Clicks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.bridetra.platform.ui.util.DialogCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The exit dialog lists the stand-in's recommended games and answers exit. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest extends PlatformTestBase {

    @Test
    public void recommendedGamesAreListedAndExitAnswers() throws Exception {
        server.addGame("7", "Seven Kingdoms", "com.example.seven");
        server.addGame("8", "Eight Swords", "com.example.eight");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> answers = new ArrayList<Boolean>();
        DKPlatformInternal.getInstance().showExitDialog(game, new DialogCallBack() {
            @Override
            public void callBack(boolean confirm) {
                answers.add(confirm);
            }
        });
        // The dialog appears asynchronously, so the test polls for it before reading it.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(ResourceUtil.getId(game, "dk_gv_back_game"));
        ListAdapter games = grid.getAdapter();
        assertEquals(2, games.getCount());
        // Position 1 holds the second game added, so the adapter keeps the server's order.
        TextView title = (TextView) games.getView(1, null, grid).findViewById(ResourceUtil.getId(game, "dk_back_tv"));
        assertEquals("Eight Swords", title.getText().toString());

        // The tap calls back synchronously, so answers can be checked right after it.
        Clicks.click(dialog.findViewById(ResourceUtil.getId(game, "dk_btn_dialog_back")));
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        assertFalse(dialog.isShowing());
    }
}
