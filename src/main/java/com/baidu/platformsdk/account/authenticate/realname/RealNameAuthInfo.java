/*
 * Holds the result of a real-name check as strings plus an integer version, and converts part of
 * it to and from a JSON string. fromJson and toJson use the same five keys (realNameAuthVer,
 * IsRealNameAuth, IsEnterCashier, RealNameAuthUrl, AuthInfo), so a round trip keeps only those.
 * The ticket, OAuth id, name, id card and bind-phone flag are filled by callers through the
 * setters.
 */
package com.baidu.platformsdk.account.authenticate.realname;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthInfo {

	private String isEnterCashier; // 是否进入支付
	private String realNameAuthUrl; // 实名认证链接
	
	private String isRealNameAuth;
	private String baiduOauthId;
	private String authInfo;
	private String authTicket;
	private String isBindPhoneFlag; // 绑定手机是否成功标识
	private String realName;
	private String idCard;

	private int authVersion;
	
	/**
	 * Returns null for null or empty input and for text that is not a JSON object. Missing keys
	 * give "" from optString and 0 from optInt, so "{}" yields an object with authVersion 0 and
	 * empty strings.
	 */
	public static RealNameAuthInfo fromJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}

		try {
			JSONObject obj = new JSONObject(json);
			RealNameAuthInfo validateInfo = new RealNameAuthInfo();
            validateInfo.setAuthVersion(obj.optInt("realNameAuthVer"));
            validateInfo.setIsRealNameAuth(obj.optString("IsRealNameAuth"));
            validateInfo.setIsEnterCashier(obj.optString("IsEnterCashier"));
            validateInfo.setRealNameAuthUrl(obj.optString("RealNameAuthUrl"));
            validateInfo.setAuthInfo(obj.optString("AuthInfo"));
			return validateInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public RealNameAuthInfo() {
	}
	
	public String getAuthTicket() {
		return authTicket;
	}

	public String getIsEnterCashier() {
		return isEnterCashier;
	}

	public String getRealNameAuthUrl() {
		return realNameAuthUrl;
	}

	public int getAuthVersion() {
		return authVersion;
	}

	public String getIsRealNameAuth() {
		return isRealNameAuth;
	}

	public String getBaiduOauthId() {
		return baiduOauthId;
	}

	public String getAuthInfo() {
		return authInfo;
	}

	public String getRealName() {
		return realName;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setAuthTicket(String authTicket) {
		this.authTicket = authTicket;
	}

	public void setIsBindPhoneFlag(String isBindPhoneFlag) {
		this.isBindPhoneFlag = isBindPhoneFlag;
	}

	public void setIsEnterCashier(String isEnterCashier) {
		this.isEnterCashier = isEnterCashier;
	}

	public void setRealNameAuthUrl(String realNameAuthUrl) {
		this.realNameAuthUrl = realNameAuthUrl;
	}

	public void setIsRealNameAuth(String isRealNameAuth) {
		this.isRealNameAuth = isRealNameAuth;
	}

	public void setBaiduOauthId(String baiduOauthId) {
		this.baiduOauthId = baiduOauthId;
	}

	public void setAuthInfo(String authInfo) {
		this.authInfo = authInfo;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

	public void setAuthVersion(int authVersion) {
		this.authVersion = authVersion;
	}
	
	/**
	 * Returns null when isRealNameAuth is null or empty, so an object that has only its other
	 * fields set is never serialized. Null values in the other string fields leave their keys out,
	 * because JSONObject.put removes a key when given null.
	 */
	public String toJson() {
		if (TextUtils.isEmpty(isRealNameAuth)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("realNameAuthVer", authVersion);
			obj.put("IsRealNameAuth", isRealNameAuth);
			obj.put("IsEnterCashier", isEnterCashier);
			obj.put("RealNameAuthUrl", realNameAuthUrl);
			obj.put("AuthInfo", authInfo);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
