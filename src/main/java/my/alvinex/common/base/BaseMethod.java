/*
 * Bridges Android-side events to the Unity layer. Each send method pairs a fixed Unity method name
 * with a message string and passes both to UpdateLauncher.sendUnityCallback, while subclasses
 * supply init. onLoginSuccessCallBack packs the login fields into a JSON string and sends it under
 * the same name that sendLoginCallback uses, so both reach the same Unity handler.
 */
package my.alvinex.common.base;

import com.unity3d.player.UnityPlayerActivity;

import app.update.launcher.UpdateLauncher;

import org.json.JSONObject;

public abstract class BaseMethod extends UnityPlayerActivity {

    /**
     * Given a body in subclasses; SystemMethod's version chains to OldMethod's through super.init
     * before its own setup.
     */
    public abstract void init();
    
    public void sendPayCallback(String message)
    {
        UpdateLauncher.sendUnityCallback("OnPaySuc",message);
    }

    public void sendInitCallback(String message)
    {
        UpdateLauncher.sendUnityCallback("OnInitSuc",message);
    }

    public void sendLoginCallback(String message)
    {
        UpdateLauncher.sendUnityCallback("OnAndroidLoginSuccess",message);
    }

    public void sendLogoutCallback(String message)
    {
        UpdateLauncher.sendUnityCallback("OnLogoutAccount",message);
    }

    public void sendOpenQuitWndCallback()
    {
        // A null message is passed on, so the Unity side receives only the QuitGame method name.
        UpdateLauncher.sendUnityCallback("QuitGame", null);
    }

    public void sendCallback(String method, String message) {
        UpdateLauncher.sendUnityCallback(method, message);
    }

    /**
     * The activity is finished first, then the whole process is ended with exit status 0; an
     * exception from either call is silently ignored.
     */
    public void finishGame() {
        try {
            finish();
            System.exit(0);
        } catch (Exception e) {
        }
    }

    public void onLoginSuccessCallBack(String strUserID,
                                       String strSession, String strChannelName, String strAppSession,
                                       String strExtraInfo, String strCode, String strSign) {
        // userid and Token are always put, and the other five keys appear only when their argument
        // is non-null. With org.json, putting a null value removes the key, so a null user ID or
        // session also leaves that key out; all-null input sends "{}".
        JSONObject json = new JSONObject();
        try {
            json.put("userid", strUserID);
            json.put("Token", strSession);
            if (strChannelName != null) {
                json.put("type", strChannelName);
            }
            if (strAppSession != null) {
                json.put("time", strAppSession);
            }
            if (strExtraInfo != null) {
                json.put("ext", strExtraInfo);
            }
            if (strCode != null) {
                json.put("Code", strCode);
            }
            if (strSign != null) {
                json.put("sign", strSign);
            }
        } catch (Exception e) {
        }
        // Sent even if a put threw, carrying whatever keys were added before the failure.
        UpdateLauncher.sendUnityCallback("OnAndroidLoginSuccess", json.toString());
    }

}
