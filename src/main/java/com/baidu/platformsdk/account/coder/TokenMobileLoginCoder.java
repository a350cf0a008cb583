/*
 * Logs in with a mobile number and verification code using action 71 and AES, and can also send an
 * access token. The two factories differ only in whether accessToken is set, and buildRequestJson
 * adds it only when it is non-null. validateUser requires AccountID and AutoLoginSign in the reply
 * and stores them as a type-1 auto-login token. The mobile number becomes the local account name.
 * getUrl prefers SdkConstants.token when it is non-empty.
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

public class TokenMobileLoginCoder extends BaseLoginCoder {
  public String mobileNo;
  public String code;
  /**
   * Null when built with createWithoutAccessToken, and that null keeps the field out of the
   * request.
   */
  public String accessToken;
  public static final short TYPE = 71;

  public TokenMobileLoginCoder(Context context, String url, SessionContext sessionContext) {
    super(context, url, sessionContext);
  }

  // 手机号和验证码登录，附带登录令牌
  public static TokenMobileLoginCoder createWithAccessToken(Context context, String mobile,
      String code, String accessToken) {
    TokenMobileLoginCoder coder = new TokenMobileLoginCoder(context, SdkConstants.token,
        SessionContext.getInstance());
    coder.setEncryptType(ENCRYPT_AES);
    coder.setAction(TYPE);
    coder.mobileNo = mobile;
    coder.code = code;
    coder.accessToken = accessToken;
    return coder;
  }

  // 手机号和验证码登录，不带登录令牌
  public static TokenMobileLoginCoder createWithoutAccessToken(Context context, String mobile,
      String code) {
    TokenMobileLoginCoder coder = new TokenMobileLoginCoder(context, SdkConstants.token,
        SessionContext.getInstance());
    coder.setEncryptType(ENCRYPT_AES);
    coder.setAction(TYPE);
    coder.mobileNo = mobile;
    coder.code = code;
    return coder;
  }

  @Override
  public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
    JSONObject json = new JSONObject();
    // mobileNo and code are put without checks, so a null value is removed by JSONObject.put and
    // its key is absent.
    json.put("mobileNo", mobileNo);
    json.put("code", code);
    if (accessToken != null) {
      json.put("AccessToken", accessToken);
    }
    return json;
  }

  @Override
  public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
    // The base call's returned pair is discarded; only the checks below decide the result.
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
    autoLoginToken.setAutoLoginUidType(1);
    autoLoginToken.setAutoLoginUid(accountId);
    autoLoginToken.setAutoLoginSign(autoLoginSign);

    // The local name is the mobile number from the request, because nothing in the reply is read
    // for a name.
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
