/*
 * Logs in with a user name and password together with an existing access token, using action 67
 * and AES. create fills all three fields, and buildRequestJson sends them under AccessToken,
 * userName and password. validateUser turns the reply's AccountID and AutoLoginSign into a type-1
 * auto-login token and sets userName as the local account name. getUrl returns SdkConstants.token
 * when it is non-empty and the base URL otherwise.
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

public class TokenPasswordLoginCoder extends BaseLoginCoder {
  public String accessToken;
  public String userName;
  public String password;
  public static final short TYPE = 67;

  public TokenPasswordLoginCoder(Context context, String url,
      SessionContext sessionContext) {
    super(context, url, sessionContext);
  }

  public static TokenPasswordLoginCoder create(Context context, String accessToken,
      String username, String password) {
    TokenPasswordLoginCoder coder = new TokenPasswordLoginCoder(context, SdkConstants.token,
        SessionContext.getInstance());
    coder.setEncryptType(ENCRYPT_AES);
    coder.setAction(TYPE);
    coder.accessToken = accessToken;
    coder.userName = username;
    coder.password = password;
    return coder;
  }

  @Override
  public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
    JSONObject json = new JSONObject();
    // The user fields use lower camel case keys here, unlike the UserName and Password keys of the
    // action-49 login in TokenLoginBaseCoder.
    json.put("AccessToken", accessToken);
    json.put("userName", userName);
    json.put("password", password);
    return json;
  }

  @Override
  public Pair2<Boolean, String> validateUser(LoginUser user, JSONObject json) {
    super.validateUser(user, json);

    Pair2<Boolean, String> ret = new Pair2<Boolean, String>(Boolean.TRUE, null);
    // The checks run in order and stop at the first failure, AccountID before AutoLoginSign. An
    // empty string fails the same way as a missing key because TextUtils.isEmpty covers both.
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

    // The local name comes from the request field, not from the reply.
    user.setLocalAccountName(userName);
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
