package my.alvinex.common.base;

import android.os.Bundle;
import android.util.DisplayMetrics;

import app.shared.common.record.ScreenRecordManager;
import d.a.a.j.permission.PermissionHelper;

/**
 * The game activity the loader hands over to: the engine's host with the device and platform calls
 * of SystemMethod.
 */
public class GameActivity extends SystemMethod {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ScreenRecordManager.screenWidth = metrics.widthPixels;
        ScreenRecordManager.screenHeight = metrics.heightPixels;
        ScreenRecordManager.screenDensityDpi = metrics.densityDpi;
        init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions);
    }
}
