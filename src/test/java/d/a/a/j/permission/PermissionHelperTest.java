/*
 * Tests PermissionHelper's request flow on a Robolectric activity in three cases. A permission
 * already granted goes straight to the callback. A request with code 2 goes on after the system's
 * answer even though nothing was granted. A denial with code 5 shows a dialog whose positive
 * button opens this app's settings page.
 */
package d.a.a.j.permission;

import testsupport.Clicks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    public int granted;
    /**
     * Each callback run increments granted, so its value counts how many requests went on to the
     * callback.
     */
    public final PermissionCallback callback = () -> granted++;

    @Test
    public void grantedPermissionsNeedNoRequestAndCodes124AlwaysGoOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionHelper helper = new PermissionHelper();
        // RECORD_AUDIO was granted just above, so the callback is expected to run at once, even
        // with code 5.
        helper.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 5, callback);
        assertEquals(1, granted);

        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        helper.requestPermissions(activity, phone, 2, callback);
        assertEquals(phone, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The result method takes no grant results. With code 2, the callback runs although
        // READ_PHONE_STATE was never granted, which raises granted to 2.
        helper.onRequestPermissionsResult(activity, 2, phone);
        assertEquals(2, granted);
    }

    @Test
    public void deniedPermissionWithCode5OffersTheAppSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper helper = new PermissionHelper();
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        helper.requestPermissions(activity, phone, 5, callback);
        // Takes one pending started-for-result entry off the list, so the read after the dialog
        // click returns the settings intent.
        shadowOf(activity).getNextStartedActivityForResult();
        helper.onRequestPermissionsResult(activity, 5, phone);
        // With code 5 and no grant, the callback must not run. An alert dialog is expected
        // instead.
        assertEquals(0, granted);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("获取设备信息权限不可用", shadowOf(dialog).getTitle().toString());
        Clicks.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Runs whatever the positive button's handler posted to the main looper before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is aimed at this app through a package: data URI built from its
        // package name.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
