/*
 * Logs in with a BDUSS value alone, as action 2. createCoder stores the BDUSS and a user name,
 * selects ENCRYPT_AES and uses SdkConstants.token as the URL. After BaseLoginCoder parses the
 * common reply, validateUser requires AccountID and AutoLoginSign and builds a type-0 auto-login
 * token. It then writes the stored user name and BDUSS onto the user, and because shouldSaveUser
 * stays true they are saved with it.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BdussCoder extends BaseLoginCoder {

    public String bduss;
    public String userName;

    public BdussCoder(Context context, String request_url, SessionContext session) {
        super(context, request_url, session);
    }

    public static final short TYPE = 2;

    @Override
    public JSONObject buildRequestJson(SessionContext session) throws JSONException {
        // Only BDUSS is sent; userName stays local and is used once the reply arrives.
        JSONObject data = new JSONObject();
        data.put("BDUSS", bduss);
        return data;
    }

    @Override
    public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
        super.validateUser(user, json);
        // Starts as success; each missing key flips it to false with absentError.
        Pair2<Boolean, String> pair = new Pair2<Boolean, String>(true, null);
        final String kUid = "AccountID";
        final String kSignature = "AutoLoginSign";
        String value;
        value = JsonUtils.getString(json, kUid);
        if (TextUtils.isEmpty(value)) {
            pair.first = false;
            pair.second = absentError(kUid);
            return pair;
        }
        String uid = value;
        value = JsonUtils.getString(json, kSignature);
        if (TextUtils.isEmpty(value)) {
            pair.first = false;
            pair.second = absentError(kSignature);
            return pair;
        }
        String signature = value;

        AutoLoginToken token = new AutoLoginToken();
        // Type 0 keeps the HasEmail_91 check in BaseLoginCoder from running.
        token.setAutoLoginUidType(0);
        token.setAutoLoginUid(uid);
        token.setAutoLoginSign(signature);

        // BD登录,自动登录记录账号名
        user.setLocalAccountName(userName);

        user.setAutoLoginToken(token);

        // The BDUSS sent in the request is stored on the user, so it is saved with the login
        // record.
        user.setBaiduBDUSS(bduss);
        return pair;
    }

    /**
     * Action 2, matching TYPE. userName becomes the local account name after a successful
     * login.
     */
    public static BdussCoder createCoder(Context context, String userName, String bduss) {
        BdussCoder coder = new BdussCoder(context, SdkConstants.token,
                SessionContext.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAction(TYPE);
        coder.bduss = bduss;
        coder.userName = userName;
        return coder;
    }

}
