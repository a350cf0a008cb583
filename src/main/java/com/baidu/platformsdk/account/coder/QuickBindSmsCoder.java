/*
 * Requests the number and text of an SMS for quick phone binding. The request carries only the
 * access token, sent with action 12 and AES. On code 0, tryResolveError copies the reply's
 * SMSNumber and SMSContent into a QuickBindPhoneNoSMS and places it in result.second.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速绑定手机号短信
 */
public class QuickBindSmsCoder extends ProtocolRequest<QuickBindPhoneNoSMS> {
  public static final short TYPE = 12;

  public String accessToken; // 登录令牌

  public QuickBindSmsCoder(Context context, String url, SessionContext sessionContext) {
    super(context, url, sessionContext);
  }

  public static QuickBindSmsCoder create(Context context, String accessToken) {
    QuickBindSmsCoder coder = new QuickBindSmsCoder(context, SdkConstants.token,
        SessionContext.getInstance());
    coder.setEncryptType(ENCRYPT_AES);
    coder.setAction(TYPE);
    coder.accessToken = accessToken;
    return coder;
  }

  @Override
  public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
    JSONObject json = new JSONObject();
    json.put("AccessToken", accessToken);
    return json;
  }

  @Override
  public boolean tryResolveError(SessionContext context, int errorCode,
      Pair2<String, QuickBindPhoneNoSMS> result, JSONObject content) {
    super.tryResolveError(context, errorCode, result, content);
    if (errorCode == 0) {
      // If either field is missing or empty, result.first gets its absentError text and the method
      // returns false with result.second unset. Non-zero codes skip this block and return true.
      String phoneNo = JsonUtils.getString(content, "SMSNumber");
      if (TextUtils.isEmpty(phoneNo)) {
        result.first = absentError("SMSNumber");
        return false;
      }
      String sms = JsonUtils.getString(content, "SMSContent");
      if (TextUtils.isEmpty(sms)) {
        result.first = absentError("SMSContent");
        return false;
      }

      QuickBindPhoneNoSMS data = new QuickBindPhoneNoSMS();
      data.setPhoneNo(phoneNo);
      data.setContent(sms);
      result.first = "ok";
      result.second = data;
    }
    return true;
  }

  @Override
  public String getUrl() {
    // SdkConstants.token is used when it is non-empty; otherwise the base class supplies the URL.
    if (!TextUtils.isEmpty(SdkConstants.token)) {
      return SdkConstants.token;
    }
    return super.getUrl();
  }

}
