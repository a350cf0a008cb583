/*
 * Logs in with a mobile number and SMS code while also sending an access token, using action 74
 * and AES. create sets all three fields and buildRequestJson sends them. validateUser requires
 * AccountID and AutoLoginSign, stores them as a type-1 auto-login token and sets the mobile number
 * as the local account name. getUrl uses SdkConstants.token when it is non-empty.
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

public class TokenSmsLoginCoder extends BaseLoginCoder {
  public String accessToken;
  public String mobileNo;
  public String code;

  public TokenSmsLoginCoder(Context context, String url, SessionContext sessionContext) {
    super(context, url, sessionContext);
  }

  public static final short TYPE = 74;

  public static TokenSmsLoginCoder create(Context context, String accessToken, String mobileNo,
      String code) {
    TokenSmsLoginCoder coder = new TokenSmsLoginCoder(context, SdkConstants.token,
        SessionContext.getInstance());
    coder.setEncryptType(ENCRYPT_AES);
    coder.setAction(TYPE);
    coder.accessToken = accessToken;
    coder.mobileNo = mobileNo;
    coder.code = code;
    return coder;
  }

  @Override
  public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
    JSONObject json = new JSONObject();
    // Uses the same mobileNo and code keys as the action-71 login, but AccessToken is always put
    // here. A null token is still removed by JSONObject.put.
    json.put("AccessToken", accessToken);
    json.put("mobileNo", mobileNo);
    json.put("code", code);
    return json;
  }

  @Override
  public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
    // The base call's returned pair is not used; the two required fields below decide the result.
    super.validateUser(user, json);

    Pair2<Boolean, String> ret = new Pair2<Boolean, String>(Boolean.TRUE, null);

    String accountId = JsonUtils.getString(json, "AccountID");
    if (TextUtils.isEmpty(accountId)) {
      ret.first = Boolean.FALSE;
      ret.second = absentError("AccountID");
      return ret;
    }
    String autoLoginSign = JsonUtils.getString(json, "AutoLoginSign");
    if (TextUtils.isEmpty(autoLoginSign)) {
      ret.first = Boolean.FALSE;
      ret.second = absentError("AutoLoginSign");
      return ret;
    }

    AutoLoginToken autoLoginToken = new AutoLoginToken();
    // The uid type is fixed at 1 whatever the reply holds.
    autoLoginToken.setAutoLoginUidType(1);
    autoLoginToken.setAutoLoginUid(accountId);
    autoLoginToken.setAutoLoginSign(autoLoginSign);

    user.setLocalAccountName(mobileNo);
    user.setAutoLoginToken(autoLoginToken);

    return ret;
  }

  @Override
  public String getUrl() {
    if (!TextUtils.isEmpty(SdkConstants.token)) {
      return SdkConstants.token;
    }
    return super.getUrl();
  }
}
