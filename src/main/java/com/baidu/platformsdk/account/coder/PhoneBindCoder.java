/*
 * Sends a phone-binding request with action 11 and AES, then updates the signed-in user when it
 * succeeds. Three factories go through createInternal and differ only in the security type (none,
 * "1" or "2") and in whether a masked phone is kept. buildRequestJson sends the token, phone
 * number and SMS code plus the security fields. On code 0, tryResolveError marks the current
 * LoginUser as having a phone number. If encodeBody finds that the user's account name fits
 * maskedPhone, it also renames the user to the masked form and saves it through AccountApi.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机绑定
 */
public class PhoneBindCoder extends ProtocolRequest<Void> {

  public static final short TYPE = 11;

  public String accessToken; // 用户登录态凭证
  public String phoneNo; //手机号
  public String phoneCode; //短信验证码
  public String securityType = null; //安全验证方式，为空时按 "0" 发送
  public String securityCode; //安全验证码

  /**
   * Set only by createWithMaskedPhone. When it is null or empty, encodeBody returns false and the
   * account name stays unchanged.
   */
  public String maskedPhone; // 手机号码，可以带*号

  public PhoneBindCoder(Context context, String url, SessionContext sessionContext) {
    super(context, url, sessionContext);
  }

  /**
   * 绑定手机号，不带安全验证码
   * @param context Context
   * @param phoneNumber 手机号
   * @param phoneCode 短信验证码
   */
  public static PhoneBindCoder createWithoutSecurity(Context context, String accessToken,
      String phoneNumber, String phoneCode) {
    return createInternal(context, accessToken, phoneNumber, phoneCode, null, null);
  }

  /**
   * 绑定手机号，安全验证方式为 "1"
   * @param context Context
   * @param phoneNumber 手机号
   * @param phoneCode 短信验证码
   * @param securityPhoneCode 安全验证码
   */
  public static PhoneBindCoder create(Context context, String accessToken, String phoneNumber,
      String phoneCode, String securityPhoneCode) {
    return createInternal(context, accessToken, phoneNumber, phoneCode,
        "1", securityPhoneCode);
  }

  /**
   * 绑定手机号，安全验证方式为 "2"，并记录掩码手机号
   * @param context Context
   * @param phoneNumber 手机号
   * @param phoneCode 短信验证码
   * @param maskedPhone 掩码手机号
   * @param securityPhoneCode 安全验证码
   */
  public static PhoneBindCoder createWithMaskedPhone(Context context, String accessToken,
      String phoneNumber, String phoneCode, String maskedPhone, String securityPhoneCode) {
    PhoneBindCoder coder = PhoneBindCoder.createInternal(context, accessToken, phoneNumber,
        phoneCode, "2", securityPhoneCode);
    coder.maskedPhone = maskedPhone;
    return coder;
  }

  /**
   * Shared by the three factories. A null securityType here makes buildRequestJson send the
   * default type and no SecurityCode.
   */
  public static PhoneBindCoder createInternal(Context context, String accessToken,
      String phoneNumber, String phoneCode, String securityType, String securityPhoneCode) {
    PhoneBindCoder coder = new PhoneBindCoder(context, SdkConstants.token,
        SessionContext.getInstance());
    coder.setEncryptType(ENCRYPT_AES);
    coder.setAction(TYPE);
    coder.accessToken = accessToken;
    coder.phoneNo = phoneNumber;
    coder.phoneCode = phoneCode;
    coder.securityType = securityType;
    coder.securityCode = securityPhoneCode;
    return coder;
  }

  @Override
  public JSONObject buildRequestJson(SessionContext sessionContext) throws JSONException {
    JSONObject json = new JSONObject();
    json.put("AccessToken", accessToken);
    json.put("PhoneNo", phoneNo);
    json.put("PhoneCode", phoneCode);
    // SecurityCode is written only when a type is given. With a null type it is left out even if
    // securityCode holds a value.
    if (securityType == null) {
      json.put("SecurityType", "0");
    } else {
      json.put("SecurityType", securityType);
      json.put("SecurityCode", securityCode);
    }
    return json;
  }

  @Override
  public boolean tryResolveError(SessionContext context, int errorCode,
      Pair2<String, Void> result, JSONObject content) {
    // The base method's boolean is ignored. This method returns true for every code, and only code
    // 0 changes the user or sets result.first to ok.
    super.tryResolveError(context, errorCode, result, content);
    if (errorCode == 0) {
      // Works on the process-wide passport user. If it is null, nothing is updated, but the result
      // is still ok.
      LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
      if (loginUser != null) {
        loginUser.setHasPhoneNum(true);
        // The user is renamed only when the current name fits the mask, and the renamed user is
        // then persisted through AccountApi.
        if (encodeBody(loginUser.getAccountName())) {
          loginUser.setAccountName(maskedPhone);
          loginUser.setLocalAccountName(maskedPhone);
          AccountApi.updateLoginUser(getContext(), loginUser);
        }
      }
      result.first = "ok";
    }
    return true;
  }

  // 判断帐号名在掩码以外的位置是否与掩码手机号一致
  private boolean encodeBody(String bodyOfMaskedPhone) {
    // The lengths must be equal because characters are compared index by index.
    if (TextUtils.isEmpty(maskedPhone) || TextUtils.isEmpty(bodyOfMaskedPhone)
        || (maskedPhone.length() != bodyOfMaskedPhone.length())) {
      return false;
    }
    // Every non-digit becomes 'a', so the masked span runs from the first to the last non-digit.
    // Example: 138****5678 becomes 138aaaa5678 with start 3 and end 6, and 13812345678 matches at
    // indexes 0-2 and 7-10, so the method returns true. With no non-digit, start and end are -1
    // and every index is compared, so an exact match is required.
    String mask = maskedPhone.replaceAll("[^0-9]", "a");
    int startOfMask = mask.indexOf("a");
    int endOfMask = mask.lastIndexOf("a");
    for (int k = 0; k < mask.length(); k++) {
      if (k < startOfMask || k > endOfMask) {
        char currentChar = mask.charAt(k);
        char bodyChar = bodyOfMaskedPhone.charAt(k);
        if (bodyChar != currentChar) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public String getUrl() {
    // A null or empty SdkConstants.token falls back to the base URL.
    if (!TextUtils.isEmpty(SdkConstants.token)) {
      return SdkConstants.token;
    }
    return super.getUrl();
  }

}
