/*
 * Starts the loader. onCreate fills the shared static holders (UpdateState, UpdateHelper,
 * UpdateChecker, LoadingScreen) with this activity, its views and one handler, then asks for
 * storage permissions. PermissionHelper calls back onGranted, which checks whether this install is
 * new and builds the version record and UpdateTask. It then schedules the end of the splash and
 * starts the config download. The handler must exist before the loading screen takes it.
 * UpdateHelper.versionInfo must be set before UpdateTask is built, because its constructor reads
 * it.
 */
package app.loader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;

import app.splash.DelayedStartRunnable;
import app.splash.ExitDialogListener;
import app.splash.KillProcessListener;
import app.splash.LoadingScreen;
import app.splash.ReloadClickListener;
import app.splash.RestartClickListener;
import app.update.UpdateTask;
import app.update.VersionRecord;
import app.update.state.UpdateState;
import app.update.status.UpdateStatus;
import app.util.AppUtils2;
import app.util.PrefsWriter;
import d.a.a.j.permission.PermissionCallback;
import d.a.a.j.permission.PermissionHelper;
import my.alvinex.common.R;
import my.alvinex.common.base.GameActivity;

/**
 * The program's start: shows the splash and loading screen, runs the update flow and, on message
 * 18, hands over to the game activity.
 */
public class LoaderActivity extends Activity implements PermissionCallback {
    /**
     * Delay in milliseconds before DelayedStartRunnable runs; 1500 is 1.5 s.
     */
    public static long splashMs = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils2.setFullScreen(this);
        setContentView(R.layout.loadingwnd);
        UpdateState.appContext = getApplicationContext();
        UpdateState.resRegion = getString(R.string.res_region);
        // The first entry of SUPPORTED_ABIS is the device's preferred ABI, for example
        // "arm64-v8a".
        UpdateState.cpuAbi = Build.SUPPORTED_ABIS[0];
        UpdateState.currentStatus = UpdateStatus.Version_Loading;
        UpdateHelper.context = this;
        UpdateHelper.application = getApplication();
        UpdateHelper.sourceApkPath = getApplicationInfo().sourceDir;
        new UpdateInitializer().init(this);

        UpdateChecker checker = UpdateChecker.getInstance();
        checker.context = this;
        checker.gameActivityClass = GameActivity.class;
        UpdateChecker.activity = this;
        // Checker and loading screen share this handler, so messages from either end up in
        // LoaderHandler.
        UpdateChecker.handler = new LoaderHandler(checker, new LoaderCallback(checker));

        LoadingScreen screen = LoadingScreen.getInstance();
        screen.activity = this;
        screen.context = this;
        screen.handler = UpdateChecker.handler;
        screen.logoView = findViewById(R.id.img_logo);
        screen.splashLayout = findViewById(R.id.loading_container);
        screen.loadingIcon = findViewById(R.id.loading_rotate);
        screen.contentLayout = findViewById(R.id.lin_loading);
        screen.progressLayout = findViewById(R.id.updateloadingWnd);
        screen.progressBar = findViewById(R.id.update_progress);
        screen.progressText = findViewById(R.id.tv_progress);
        screen.messageText = findViewById(R.id.tv_message);
        screen.errorLayout = findViewById(R.id.errorTipWnd);
        screen.errorCodeText = findViewById(R.id.errorTip_code);
        screen.errorMessageText = findViewById(R.id.errorTip_desc);
        screen.actionButton = findViewById(R.id.errorTip_btn);
        screen.updateTipView = findViewById(R.id.updateTipWnd);
        screen.updateSizeText = findViewById(R.id.updateDesc);
        screen.helpButton = findViewById(R.id.btnupdate);
        screen.retryLayout = findViewById(R.id.restartTipWnd);
        screen.restartButton = findViewById(R.id.btnrestart);
        screen.quitButton = findViewById(R.id.btnrestartlater);
        screen.statusText = findViewById(R.id.progress_tip);
        screen.versionView = findViewById(R.id.tv_version);
        screen.versionView.setText(AppUtils2.getVersionName(this));
        screen.helpButton.setOnClickListener(new ReloadClickListener(screen));
        screen.restartButton.setOnClickListener(new RestartClickListener(screen));
        screen.quitButton.setOnClickListener(new KillProcessListener(screen));

        // external storage needs asking for only up to Android 9; later the app's own folder is free
        String[] storage = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                : new String[0];
        // Request code 3 ties the system's answer, which comes to onRequestPermissionsResult, back
        // to this request; this activity receives the outcome.
        PermissionHelper.getInstance().requestPermissions(this, storage, 3, this);
    }

    @Override
    public void onGranted() {
        // a first install or an install over an older one unpacks the built-in resources again
        long installed = 0;
        // lastUpdateTime changes with each install or update; if the lookup fails, installed stays
        // 0.
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
        }
        // The default of -1 never equals a real install time, so a first start counts as new. For
        // example, stored 1000 and installed 1000 give false.
        UpdateState.hasNewVersion = getSharedPreferences("loader", MODE_PRIVATE).getLong("installTime", -1) != installed;
        // Saved right away, so the next start compares against this install.
        PrefsWriter.saveToPrefs(this, "loader", "installTime", installed);

        UpdateHelper.versionInfo = new VersionRecord(this);
        UpdateChecker checker = UpdateChecker.getInstance();
        checker.updateTask = new UpdateTask(this);
        // The splash timer runs alongside the config download, and both report through the same
        // handler.
        UpdateChecker.handler.postDelayed(new DelayedStartRunnable(LoadingScreen.getInstance()), splashMs);
        checker.updateTask.downloadConfig(UpdateHelper.versionInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the helper can work out grant or denial and call onGranted when it applies.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation: OK runs ExitDialogListener, and cancel has a null listener,
        // so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.soft_quit_game_title)
                .setMessage(R.string.soft_quit_game_desc)
                .setPositiveButton(android.R.string.ok, new ExitDialogListener(LoadingScreen.getInstance()))
                .setNegativeButton(R.string.soft_quit_game_cancel, null)
                .show();
    }
}
