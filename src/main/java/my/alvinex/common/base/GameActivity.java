package my.alvinex.common.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.LoginStateListener;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.authenticate.realname.RealNameAuthInfo;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.ui.util.DialogCallBack;

import app.shared.common.record.ScreenRecordManager;
import d.a.a.j.permission.PermissionHelper;
import my.alvinex.common.R;
import my.alvinex.common.screenRecord.ScreenRecordService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game activity the loader hands over to: the engine's host with the device and platform calls
 * of SystemMethod, and the screen recorder the engine starts and stops.
 */
public class GameActivity extends SystemMethod {
    /**
     * These differ from each other and from PermissionUtil's 10002, so onActivityResult can tell
     * the answers apart.
     */
    public static final int RECORD_REQUEST = 110;
    public static final int ANTI_ADDICTION_REQUEST = 111;
    public ScreenRecordService recordService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sizes go to the recorder before init() runs, so they are set whatever init starts.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ScreenRecordManager.screenWidth = metrics.widthPixels;
        ScreenRecordManager.screenHeight = metrics.heightPixels;
        ScreenRecordManager.screenDensityDpi = metrics.densityDpi;
        init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is not called, and only the names reach the helper, not the grant results.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions);
    }

    /** Asks the person for the screen capture; recording starts once they agree. */
    public void startScreenRecord() {
        // The intent shows the system's consent dialog. The answer arrives in onActivityResult
        // under RECORD_REQUEST.
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), RECORD_REQUEST);
    }

    public void stopScreenRecord() {
        // The service is null until it connects and after it disconnects. A stop in either window
        // does nothing.
        if (recordService != null) {
            recordService.stopRecording("");
        }
    }

    /** The SDK's app id, key and server (settings in account_strings.xml). */
    public BDPlatformSetting sdkSetting() {
        BDPlatformSetting setting = new BDPlatformSetting();
        // parseInt throws NumberFormatException if the app id string is not a whole number.
        setting.setAppId(Integer.parseInt(getString(R.string.bdp_app_id)));
        setting.setAppKey(getString(R.string.bdp_app_key));
        setting.setServerUrl(getString(R.string.bdp_server_url));
        return setting;
    }

    /** Tells the engine the login is gone when the server finds the session or token invalid (kept here: the SDK holds it weakly). */
    private final LoginStateListener loginStateListener = new LoginStateListener() {
        @Override
        public void onLoginStateInvalid(Context context, String reason) {
            // The engine always hears "0" here, whatever the reason.
            sendLogoutCallback("0");
        }
    };

    /**
     * Engine: init the platform SDK; answers OnInitSuc with the result code ("0" success). A lost
     * session answers OnLogoutAccount, and an account the SDK's screens change to answers as a login.
     */
    public void initSDK() {
        // Both listeners are set before init().
        BDPlatformSDK.getInstance().setLoginStateInvalidListener(loginStateListener);
        BDPlatformSDK.getInstance().setChangeAccountCallback(new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                // The callback carries no user (Void), so the current user is read from the SDK.
                answerLogin(resultCode, BDPlatformSDK.getInstance().getLoginUser());
            }
        });
        BDPlatformSDK.getInstance().init(this, sdkSetting(), new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                sendInitCallback(String.valueOf(resultCode));
            }
        });
    }

    /** Engine: log in (the saved user by itself, else the login screens); answers with the user id and token. */
    public void login() {
        BDPlatformSDK.getInstance().login(this, new ResultCallback<LoginUser>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, LoginUser user) {
                answerLogin(resultCode, user);
            }
        });
    }

    private void answerLogin(int resultCode, LoginUser user) {
        // A failed or cancelled login, or a null user, sends nothing at all to the engine.
        if (resultCode == 0 && user != null) {
            // Only the uid and token are passed. The other five arguments are always null.
            onLoginSuccessCallBack(user.getCpUid(), user.getAccessToken(), null, null, null, null, null);
        }
    }

    /** Engine: log out; answers OnLogoutAccount. */
    public void logout() {
        BDPlatformSDK.getInstance().logout(this);
        // "0" is sent at once, without waiting on any result from the SDK.
        sendLogoutCallback("0");
    }

    /** Engine: switch account; the old one is logged out (OnLogoutAccount), the new one answers as a login. */
    public void switchAccount() {
        // The logout goes to the engine before the switch. If the switch fails or is cancelled, no
        // login follows.
        sendLogoutCallback("0");
        BDPlatformSDK.getInstance().changeAccount(this, new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                answerLogin(resultCode, BDPlatformSDK.getInstance().getLoginUser());
            }
        });
    }

    /** Answers the engine's method with the result code of an account screen. */
    private ResultCallback<Void> answer(final String method) {
        return new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                // Only the code is passed on, as text: 0 becomes "0". resultDesc is dropped.
                sendCallback(method, String.valueOf(resultCode));
            }
        };
    }

    /** Engine: the guest binds a phone or an account (OnGuestUpgrade with the result code). */
    public void guestUpgrade() {
        BDPlatformSDK.getInstance().guestToFullMember(this, answer("OnGuestUpgrade"));
    }

    /** Engine: bind a phone to the account after the mail check (OnBindPhone). */
    public void bindPhone() {
        BDPlatformSDK.getInstance().bindPhone(this, answer("OnBindPhone"));
    }

    /** Engine: change the password (OnModifyPassword). */
    public void modifyPassword() {
        BDPlatformSDK.getInstance().modifyPassword(this, answer("OnModifyPassword"));
    }

    /** Engine: real-name authentication with the name and id card the player typed (OnRealNameAuth: "1" done). */
    public void realNameAuth(String realName, String idCard) {
        BDPlatformSDK.getInstance().realNameAuth(this, realName, idCard, new ResultCallback<RealNameAuthInfo>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, RealNameAuthInfo info) {
                // A failed call or a null info answers "0", the same as not authenticated.
                sendCallback("OnRealNameAuth", resultCode == 0 && info != null ? info.getIsRealNameAuth() : "0");
            }
        });
    }

    /** Engine: whether the player is real-name authenticated (OnRealNameStatus: "1" yes); else the anti-addiction page the answer names. */
    public void queryRealName() {
        BDPlatformSDK.getInstance().queryRealNameStatus(this, new ResultCallback<RealNameAuthInfo>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, RealNameAuthInfo info) {
                sendCallback("OnRealNameStatus", resultCode == 0 && info != null ? info.getIsRealNameAuth() : "0");
                // The page opens only when the query succeeded, the player is not authenticated
                // and a URL came back. Its answer under 111 ends at the early return in
                // onActivityResult.
                if (resultCode == 0 && info != null && !"1".equals(info.getIsRealNameAuth())
                        && !TextUtils.isEmpty(info.getRealNameAuthUrl())) {
                    DKPlatformInternal.getInstance().showAntiAddiction(GameActivity.this, info.getRealNameAuthUrl(), ANTI_ADDICTION_REQUEST);
                }
            }
        });
    }

    /** Engine: the back key / exit; the exit dialog with the recommended games, then the engine opens its quit window. */
    public void exit() {
        DKPlatformInternal.getInstance().showExitDialog(this, new DialogCallBack() {
            public void callBack(boolean exit) {
                // A cancelled dialog sends nothing to the engine.
                if (exit) {
                    sendOpenQuitWndCallback();
                }
            }
        });
    }

    /** Engine: the player confirmed quitting. */
    public void quitGame() {
        // The logout comes before finishGame.
        BDPlatformSDK.getInstance().logout(this);
        finishGame();
    }

    /**
     * Engine: pays an order given as JSON (orderId, productName, priceCent, ratio, cpUid) in the
     * pay center; the result goes back through sendPayCallback as {code, msg, orderId}.
     */
    public void pay(final String orderJson) {
        // The order is parsed and the pay screen opened on the UI thread, whatever thread the
        // engine calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final JSONObject json;
                try {
                    json = new JSONObject(orderJson);
                } catch (JSONException e) {
                    // Malformed JSON answers code -1 with no orderId, and the SDK is not called.
                    sendPayCallback("{\"code\":-1,\"msg\":\"bad order\"}");
                    return;
                }
                // Missing fields become "" or 0, and ratio defaults to 1.
                // {"orderId":"A1","priceCent":600} pays 600 cents with productName "" and cpUid
                // "".
                PayOrderInfo order = new PayOrderInfo(json.optString("orderId"), json.optString("productName"),
                        json.optLong("priceCent"), json.optInt("ratio", 1), json.optString("cpUid"));
                BDPlatformSDK.getInstance().pay(GameActivity.this, order, new ResultCallback<PayOrderInfo>() {
                    @Override
                    public void onCallback(int code, String desc, PayOrderInfo data) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("code", code);
                            result.put("msg", desc == null ? "" : desc);
                            // The orderId echoes the request's, not anything from the SDK's data.
                            result.put("orderId", json.optString("orderId"));
                        } catch (JSONException e) {
                        }
                        sendPayCallback(result.toString());
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted capture request goes on. A refusal, and every other request code
        // including ANTI_ADDICTION_REQUEST, stops here.
        if (requestCode != RECORD_REQUEST || resultCode != RESULT_OK) {
            return;
        }
        bindService(new Intent(this, ScreenRecordService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                recordService = ((ScreenRecordService.RecordBinder) binder).getService();
                recordService.projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                // The consent's code and intent are the capture grant. They must be in place
                // before startRecording.
                recordService.resultCode = resultCode;
                recordService.resultData = data;
                recordService.startRecording();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared so that stopScreenRecord does nothing once the service is gone.
                recordService = null;
            }
        }, BIND_AUTO_CREATE);
    }
}
