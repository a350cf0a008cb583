/*
 * Tests the permission screen that PermissionUtil.requestAllPermissions starts. Each test opens
 * the screen from a plain Robolectric activity, either answers the system request or lets it be
 * skipped, then checks what reached the callback through the shared answers list.
 * openPermissionScreen must run before any result is fed, because it registers the callback and
 * also builds the screen from the intent the game activity started.
 */
package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bridetra.platform.permission.GamePermissionActivity;
import com.bridetra.platform.util.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The permission screen asks for what is missing and tells its callback, then closes. */
@RunWith(RobolectricTestRunner.class)
public class GamePermissionTest {
    /**
     * Holds each callback answer in call order. JUnit makes a new instance for every test method,
     * so one test's answers never carry into another's.
     */
    private final List<Boolean> answers = new ArrayList<Boolean>();

    private GamePermissionActivity openPermissionScreen() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionUtil.requestAllPermissions(game, new PermissionUtil.PermissionCallback() {
            @Override
            public void onAfterApplyAllPermission(boolean allgranted) {
                answers.add(allgranted);
            }
        });
        // requestAllPermissions is expected to start the screen through an intent rather than ask
        // the system itself. That intent is replayed into a new GamePermissionActivity so the
        // screen gets what the caller put in it.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(GamePermissionActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GamePermissionActivity.class, started).setup().get();
    }

    @Test
    public void askedPermissionsGrantedOrDeniedReachTheCallback() {
        GamePermissionActivity screen = openPermissionScreen();
        // Reads what the screen asked the system for. Only READ_PHONE_STATE is checked, and the
        // same array is passed back as the answered permissions.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        // Feeds the answer as the system would, with one result entry. The screen is expected to
        // report true and close.
        screen.onRequestPermissionsResult(PermissionUtil.REQUEST_PERMISSION_CODE, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());

        // A second screen opened through the same path gets a denial. Each screen adds exactly one
        // entry, so answers must read true, then false.
        GamePermissionActivity again = openPermissionScreen();
        again.onRequestPermissionsResult(PermissionUtil.REQUEST_PERMISSION_CODE, asked,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(true, false), answers);
    }

    @Test
    public void nothingMissingAnswersAtOnce() {
        // With every needed permission already granted, the screen should make no system request
        // (so the last request is null). It should still finish and report a single true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtil.neededPermissions());
        GamePermissionActivity screen = openPermissionScreen();
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList(true), answers);
    }
}
