package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.platformsdk.account.AutoLoginController;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.BindMailCheckController;
import com.baidu.platformsdk.account.GuestUpgradeController;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.ModifyPasswordViewController;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.SettingsStore;

/**
 * The SDK's account screens: one Activity whose ViewControllerManager shows the screen the mode
 * asks for (login, guest upgrade, change password, bind phone). When it finishes, the result the
 * screens set goes to the caller's callback (0 is success).
 */
public class LoginActivity extends Activity {

    public static final String EXTRA_MODE = "mode";
    /** Login: auto login of the saved user when there is one, else the login chooser. */
    public static final int MODE_LOGIN = 0;
    /** The login chooser, skipping any auto login (switch account). */
    public static final int MODE_CHOOSE = 1;
    public static final int MODE_GUEST_UPGRADE = 2;
    public static final int MODE_MODIFY_PASSWORD = 3;
    public static final int MODE_BIND_PHONE = 4;

    /** Told once about the result of an activity result (third-party login screens). */
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * A static hand-off from show to onCreate: a second show before onCreate replaces the first
     * callback, and a recreated activity gets none.
     */
    private static ResultCallback<Object> pendingCallback;

    private ViewControllerManager manager;
    private ActivityResultListener activityResultListener;

    /** Opens the screens of mode; callback gets the result when they close. */
    public static void show(Context context, int mode, ResultCallback<Object> callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        if (!(context instanceof Activity)) {
            // Starting an Activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ResultCallback<Object> callback = pendingCallback;
        // Cleared so the callback reaches this instance only.
        pendingCallback = null;
        manager = new ViewControllerManager(this, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                if (callback != null) {
                    callback.onCallback(resultCode, resultDesc, data);
                }
            }
        });
        // A missing mode counts as MODE_LOGIN.
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_LOGIN);
        ViewController first;
        switch (mode) {
            case MODE_GUEST_UPGRADE:
                LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
                // With nobody logged in, the upgrade screen gets type 0.
                int type = user == null ? 0 : user.getAutoLoginToken().getAutoLoginUidType();
                first = new GuestUpgradeController(manager, type);
                break;
            case MODE_MODIFY_PASSWORD:
                first = new ModifyPasswordViewController(manager);
                break;
            case MODE_BIND_PHONE:
                first = new BindMailCheckController(manager);
                break;
            case MODE_LOGIN:
                // Auto login needs both the auto-login setting and a saved passport with its sign;
                // otherwise the chooser opens.
                PassportInfo saved = SettingsStore.isAutoLogin(this)
                        ? BDPlatformPassportContext.getInstance().getAutoLoginPassport(this) : null;
                if (saved != null && saved.hasAutoLoginSign()) {
                    AutoLoginController auto = new AutoLoginController(manager);
                    manager.showNext(auto, null);
                    auto.startAutoLogin(saved);
                    // Returns so the chooser below is not shown over the auto-login screen.
                    return;
                }
                first = new LoginBaiduViewNewControllerFt(manager);
                break;
            // MODE_CHOOSE and any unknown mode open the chooser.
            default:
                first = new LoginBaiduViewNewControllerFt(manager);
                break;
        }
        manager.showNext(first, null);
    }

    public ViewControllerManager getViewControllerManager() {
        return manager;
    }

    public void setOnActivityResultListener(ActivityResultListener listener) {
        // One listener at a time; a new one replaces the old.
        this.activityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is left to the manager instead of finishing the activity.
        manager.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A screen closed by the system still tells the caller (with the result set, or -1).
        manager.finishActivity();
        super.onDestroy();
    }
}
