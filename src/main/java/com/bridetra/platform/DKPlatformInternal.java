package com.bridetra.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.bridetra.platform.download.DownloadService;
import com.bridetra.platform.j.UpdateCheckListener;
import com.bridetra.platform.j.UpdateChecker;
import com.bridetra.platform.kwdownload.DownloadServiceManager;
import com.bridetra.platform.model.BaseModel;
import com.bridetra.platform.model.OrderInfo;
import com.bridetra.platform.net.INetListener;
import com.bridetra.platform.net.NetManager;
import com.bridetra.platform.parser.RequestManager;
import com.bridetra.platform.ui.AntiAddictionDialogActivity;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.util.DKDialogUtil;
import com.bridetra.platform.ui.util.DialogCallBack;
import com.bridetra.platform.util.Constants;
import com.bridetra.platform.util.PrefsStore;
import com.bridetra.platform.view.ViewLauncher;

/**
 * The platform layer's entry: the SDK facade initialises it with the app, reports each login to it
 * (operations sign-on, then the float view with the operations page) and reaches the update check,
 * exit dialog, anti-addiction page and downloads through it; it reads the login from the SDK.
 */
public class DKPlatformInternal {
    /**
     * Created eagerly, and the same instance serves every caller.
     */
    private static final DKPlatformInternal instance = new DKPlatformInternal();

    private Context context;
    private String appId;
    private String appKey;
    private final ViewLauncher viewLauncher = new ViewLauncher();
    private final DKActivityManager activityManager = new DKActivityManager();

    public static DKPlatformInternal getInstance() {
        return instance;
    }

    /** Called by the SDK's init; initHost is told the result (PlatformCallbackHandler.onInit). */
    public void init(Context ctx, String appId, String appKey, InitProcessHost initHost) {
        // The Application is kept rather than the caller's context, so the platform holds no
        // activity.
        Application app = (Application) ctx.getApplicationContext();
        // true only for a new Application. Repeated init with the same app skips the one-time
        // setup below.
        boolean first = this.context != app;
        this.context = app;
        this.appId = appId;
        this.appKey = appKey;
        // The app id is saved under "mAppid" in PrefsStore.
        PrefsStore.getInstance(app).putString("mAppid", appId);
        // initSdk runs on every init call, not only the first.
        viewLauncher.initSdk(app);
        if (first) {
            // Registered once per Application, so lifecycle events are not delivered twice.
            app.registerActivityLifecycleCallbacks(activityManager);
            DownloadServiceManager.getInstance().init(app);
        }
        // The helper's view opens on every init, and initHost is told the outcome.
        viewLauncher.getHelper().openView(app, initHost);
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public ViewLauncher getViewLauncher() {
        return viewLauncher;
    }

    public DKActivityManager getActivityManager() {
        return activityManager;
    }

    /**
     * After a login: signs the user on with the operations server (tag 600), keeps the platform user
     * id and session it gives, and opens the float view on the operations page it names.
     */
    public void onLogin(final Activity activity, BDPlatformUser user) {
        // The login type string is derived from the user's type.
        String logintype = RequestManager.getRequestBuilder().getLoginType(user.getUserType(), user);
        String req = RequestManager.getRequestBuilder().buildAuthRequest(user.getUid(), logintype,
                user.getAccessToken(), DeviceUtils.getScreenOrientation(activity));
        // Tag 600 returns as requestCode, and the reply is read as OrderInfo. Failures reach only
        // the empty onNetResponseErr.
        NetManager.getHttpConnect().sendRequest(Constants.DK_OPERATION_URL, 600, req, new Listener() {
            @Override
            public void onNetResponse(int requestCode, BaseModel response, int payload) {
                OrderInfo info = (OrderInfo) response;
                // A nonzero error code saves no ids and opens no float view.
                if (info.getErrorCode() != 0) {
                    return;
                }
                // Uses the context saved by init, so init must have run first.
                PrefsStore prefs = PrefsStore.getInstance(context);
                // The reply's fields carry other values here: product name holds the platform user
                // id, order id holds the session, and cp order id holds the operations URL.
                prefs.putString("dkuserid", info.getProductName());
                prefs.putString("91sessionId", info.getOrderId());
                showFloatView(activity, info.getCpOrderId());
            }
        });
    }

    /** The operations page in the container's float view (function 10001). */
    public void showFloatView(Activity activity, String operateUrl) {
        Intent intent = new Intent(activity, DKContainerActivity.class);
        intent.putExtra("function_code", 10001);
        // A null or empty URL leaves the extra out of the intent.
        if (operateUrl != null && operateUrl.length() > 0) {
            intent.putExtra("dk_operate_url", operateUrl);
        }
        // An activity context is passed, so no NEW_TASK flag is added, and no callback is
        // registered.
        activityManager.startContainerActivity(activity, intent, null);
    }

    public void checkUpdate(UpdateCheckListener listener) {
        // A new checker on each call, using the application context from init.
        new UpdateChecker(context, listener).checkUpdate();
    }

    /** The real-name / anti-addiction page; its result comes back to the activity under requestCode. */
    public void showAntiAddiction(Activity activity, String url, int requestCode) {
        Intent intent = new Intent(activity, AntiAddictionDialogActivity.class);
        intent.putExtra(AntiAddictionDialogActivity.URL_KEY, url);
        // The activity receives the result in onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The exit dialog: asks the operations server for its recommended games (tag 601) and shows them
     * with the exit and cancel buttons; without an answer it shows the buttons alone.
     */
    public void showExitDialog(final Activity activity, final DialogCallBack onExit) {
        // With nobody logged in, empty strings are sent for the uid, the login type and the token.
        BDPlatformUser user = BDGameSDK.getLoginUser(activity);
        String req = RequestManager.getRequestBuilder().buildLoginRequest(
                user == null ? "" : user.getUid(),
                user == null ? "" : RequestManager.getRequestBuilder().getLoginType(user.getUserType(), user),
                user == null ? "" : user.getAccessToken());
        NetManager.getHttpConnect().sendRequest(Constants.DK_OPERATION_URL, 601, req, new Listener() {
            @Override
            public void onNetResponse(int requestCode, BaseModel response, int payload) {
                // The reply to tag 601 is read as a BackAdResponse.
                DKDialogUtil.getInstance().showExitDialog(activity,
                        (com.bridetra.platform.ui.data.BackAdResponse) response, onExit);
            }

            @Override
            public void onNetResponseErr(int requestCode, int requestResult, int errorCode, String msg) {
                // On any error the dialog still shows, with only the exit and cancel buttons.
                DKDialogUtil.getInstance().showExitDialog(activity, null, onExit);
            }
        });
    }

    /** Adds a game download to the download service (the exit dialog's install button, BDGameSDK.downLoad). */
    public boolean downLoad(String name, String url, String icon, String versionName, String packageName,
            String createSpecialId) {
        DownloadService service = DownloadServiceManager.getInstance().getDownloadService();
        // false, and nothing is queued, while the download service is not available.
        if (service == null) {
            return false;
        }
        service.addDownloadTask(name, url, icon, versionName, packageName, createSpecialId);
        return true;
    }

    /** A listener that only needs the answer. */
    private abstract static class Listener implements INetListener {
        /**
         * Errors are ignored unless a subclass overrides this.
         */
        @Override
        public void onNetResponseErr(int requestCode, int requestResult, int errorCode, String msg) {
        }

        /**
         * These requests carry no downloads, so progress and status reports are ignored.
         */
        @Override
        public void onDownLoadProgressCurSize(long downloadSize, long fileSize, int download) {
        }

        @Override
        public void onDownLoadStatus(DownLoadStatus downloadStat, int download) {
        }
    }
}
