/*
 * Base for two token logins that can only be made through its factories, because the constructor
 * is private. One is a password login with action 49 and the other an access-token login with
 * action 51. Each is an anonymous subclass that supplies buildRequestBody, and buildRequestJson
 * delegates to it. Both turn off user saving and keep userName for local use. handleLoginCode
 * records the account for codes 41100 and 34100 and builds a guide for those two and for 41101 and
 * 34101. validateUser stores AccountID and AutoLoginSign as a type-1 auto-login token.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TokenLoginBaseCoder extends BaseLoginCoder {
  /**
   * May be null or empty. In that case the guide name, the local account name and the account
   * update are each skipped.
   */
  public String userName; // 帐号

  public static TokenLoginBaseCoder createPasswordLogin(Context context, final String userName,
      final String password) {
    // The parameters are final so the anonymous body can capture them. The password lives only in
    // that captured value, not in a field.
    TokenLoginBaseCoder coder = new TokenLoginBaseCoder(context, SdkConstants.token,
        SessionContext.getInstance()) {

      @Override
      public JSONObject buildRequestBody(SessionContext sessionContext) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("UserName", userName);
        json.put("Password", password);
        return json;
      }
    };
    coder.setEncryptType(ENCRYPT_AES);
    coder.setAction((short) 49);
    coder.userName = userName;
    return coder;
  }

  public static TokenLoginBaseCoder createAccessTokenLogin(Context context, String userName,
      final String accessToken) {
    TokenLoginBaseCoder coder = new TokenLoginBaseCoder(context, SdkConstants.token,
        SessionContext.getInstance()) {

      @Override
      public JSONObject buildRequestBody(SessionContext sessionContext) throws JSONException {
        JSONObject json = new JSONObject();
        // The token is sent under Bridetra_AccessToken and no user name is sent; userName is kept
        // only locally.
        json.put("Bridetra_AccessToken", accessToken);
        return json;
      }
    };
    coder.setEncryptType(ENCRYPT_AES);
    coder.setAction((short) 51);
    coder.userName = userName;
    return coder;
  }

  private TokenLoginBaseCoder(Context context, String url, SessionContext sessionContext) {
    super(context, url, sessionContext);
    // Set in the constructor, so both variants get it without the factories repeating it.
    setShouldSaveUser(false);
  }

  public abstract JSONObject buildRequestBody(SessionContext sessionContext) throws JSONException;

  @Override
  public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
    return buildRequestBody(sessionContext);
  }

  @Override
  public boolean handleLoginCode(SessionContext context, int resultCode,
      Pair2<String, Object> result, JSONObject json) {
    // 41100 and 34100 also record the account with type 1 through AccountApi, while 41101 and
    // 34101 only get the guide.
    if (resultCode == 41100 || resultCode == 34100) {
      if (!TextUtils.isEmpty(userName)) {
        AccountApi.updateLoginAccount(getContext(), 1, userName);
      }
    }

    if (resultCode == 41100 || resultCode == 34100 || resultCode == 41101 || resultCode == 34101) {
      LoginContext guideContext = new LoginContext();
      // The guide's token is read from the reply and its account type is fixed at 1. Every code
      // returns true.
      guideContext.setAccessToken(JsonUtils.getString(json, "AccessToken"));
      if (!TextUtils.isEmpty(userName)) {
        guideContext.setAccountName(userName);
      }
      guideContext.setAccountType(1);
      LoginGuide guide = new LoginGuide();
      guide.setTitle(JsonUtils.getString(json, "AlertMessageTitle"));
      guide.setContent(JsonUtils.getString(json, "AlertMessageBody"));
      guideContext.setGuide(guide);
      result.second = guideContext;
    }
    return true;
  }

  @Override
  public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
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
    // Type 1 matches the account type set on the guide in handleLoginCode.
    autoLoginToken.setAutoLoginUidType(1);
    autoLoginToken.setAutoLoginUid(accountId);
    autoLoginToken.setAutoLoginSign(autoLoginSign);

    if (!TextUtils.isEmpty(userName)) {
      user.setLocalAccountName(userName);
    }
    user.setAutoLoginToken(autoLoginToken);

    return ret;
  }
}
