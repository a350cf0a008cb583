package my.alvinex.common.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;

import app.shared.common.record.ScreenRecordManager;
import d.a.a.j.permission.PermissionHelper;
import my.alvinex.common.screenRecord.ScreenRecordService;

/**
 * The game activity the loader hands over to: the engine's host with the device and platform calls
 * of SystemMethod, and the screen recorder the engine starts and stops.
 */
public class GameActivity extends SystemMethod {
    public static final int RECORD_REQUEST = 110;
    public ScreenRecordService recordService;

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

    /** Asks the person for the screen capture; recording starts once they agree. */
    public void startScreenRecord() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), RECORD_REQUEST);
    }

    public void stopScreenRecord() {
        if (recordService != null) {
            recordService.stopRecording("");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RECORD_REQUEST || resultCode != RESULT_OK) {
            return;
        }
        bindService(new Intent(this, ScreenRecordService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                recordService = ((ScreenRecordService.RecordBinder) binder).getService();
                recordService.projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                recordService.resultCode = resultCode;
                recordService.resultData = data;
                recordService.startRecording();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                recordService = null;
            }
        }, BIND_AUTO_CREATE);
    }
}
