/*
 * Logs in with a BDUSS value plus the access token from a caller-supplied LoginContext, using
 * action TYPE and AES. handleLoginCode turns result code 35100 into a guide context built from the
 * reply's AccessToken. validateUser requires AccountID, AutoLoginSign and an AccountIDType of 0 or
 * 1, and stores them as the user's auto-login token. onSuccess then builds a guide from that user
 * and, for type 0, records the login account from the supplied LoginContext. loginContext is
 * dereferenced without a null check in buildRequestJson, so it must be set first.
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

public class BdussLoginCoder extends BaseLoginCoder {
  public static final short TYPE = 50;
  /**
   * The caller's context. It supplies the access token sent in the request, and the account name
   * and type used for the guide and the account update.
   */
  public LoginContext loginContext;
  /**
   * May be null at creation. buildRequestJson replaces null with an empty string, and that value
   * is what validateUser stores for type 0.
   */
  public String bduss;

  public BdussLoginCoder(Context context, String url, SessionContext sessionContext) {
    super(context, url, sessionContext);
  }

  public static BdussLoginCoder create(Context context, LoginContext loginContext, String bduss) {
    BdussLoginCoder coder = new BdussLoginCoder(context, SdkConstants.token,
        SessionContext.getInstance());
    coder.setEncryptType(ENCRYPT_AES);
    coder.setAction(TYPE);
    coder.loginContext = loginContext;
    coder.bduss = bduss;
    return coder;
  }

  @Override
  public boolean handleLoginCode(SessionContext context, int resultCode,
      Pair2<String, Object> result, JSONObject json) {
    // Only 35100 gets a guide here. Its account type is fixed at 1 and its name comes from
    // loginContext rather than the reply. Every code returns true.
    if (resultCode == 35100) {
      LoginContext guideContext = new LoginContext();
      guideContext.setAccessToken(JsonUtils.getString(json, "AccessToken"));
      guideContext.setAccountName(loginContext.getAccountName());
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
  public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
    JSONObject json = new JSONObject();
    // Writing back to the field means a later validateUser stores the empty string, not null.
    if (bduss == null) {
      bduss = "";
    }
    json.put("BDUSS", bduss);
    json.put("AccessToken", loginContext.getAccessToken());
    return json;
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
    // Checked after the two strings. A null number gives an absent error, and a present value
    // outside the accepted pair gives illegalParamError, for example 2. The comparison uses
    // intValue(), so 1.7 truncates to 1 and passes.
    Number accountIdType = JsonUtils.getNumber(json, "AccountIDType"); // 只接受 0 或 1
    if (accountIdType == null) {
      ret.first = Boolean.FALSE;
      ret.second = absentError("AccountIDType");
      return ret;
    }
    if (accountIdType.intValue() != 0
        && accountIdType.intValue() != 1) {
      ret.first = Boolean.FALSE;
      ret.second = illegalParamError("AccountIDType");
      return ret;
    }
    autoLoginToken.setAutoLoginUidType(accountIdType.intValue());
    autoLoginToken.setAutoLoginUid(accountId);
    autoLoginToken.setAutoLoginSign(autoLoginSign);

    user.setAutoLoginToken(autoLoginToken);

    // Type 1 uses the caller's account name as the local name, and type 0 instead keeps the BDUSS
    // on the user. Only one of the two branches runs.
    if (accountIdType.intValue() == 1) {
      user.setLocalAccountName(loginContext.getAccountName());
    }

    if (accountIdType.intValue() == 0) {
      user.setBaiduBDUSS(bduss);
    }
    return ret;
  }

  @Override
  public void onSuccess(SessionContext sessionContext, int resultCode,
      Pair2<String, Object> result, Object data, JSONObject json) {
    super.onSuccess(sessionContext, resultCode, result, data, json);
    // The token's uid type, set in validateUser, becomes the guide's account type, so it is 0 or
    // 1.
    LoginUser loginUser = (LoginUser) data;
    LoginContext guideContext = new LoginContext();
    guideContext.setAccessToken(loginUser.getAccessToken());
    guideContext.setAccountName(loginUser.getAccountName());
    guideContext.setAccountType(loginUser.getAutoLoginToken().getAutoLoginUidType());
    LoginGuide guide = new LoginGuide();
    guide.setTitle(JsonUtils.getString(json, "AlertMessageTitle"));
    guide.setContent(JsonUtils.getString(json, "AlertMessageBody"));
    guideContext.setGuide(guide);
    // The login account is updated only for type 0, using the type and name from the caller's
    // loginContext rather than from the reply.
    if (guideContext.getAccountType() == 0) {
      AccountApi.updateLoginAccount(getContext(), loginContext.getAccountType(),
          loginContext.getAccountName());
    }
    // The guide context replaces result.second on every success; there is no flag to skip it as
    // AccountBindCoder has.
    result.second = guideContext;
  }
}
