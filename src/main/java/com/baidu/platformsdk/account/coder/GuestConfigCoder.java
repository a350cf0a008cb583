/*
 * Fetches server-side login and guest settings with an empty AES-encrypted request under action 0,
 * and copies them into the SdkConfig singleton. Nothing is returned to the caller. The result is
 * the change to shared SdkConfig state, which other code reads afterwards.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConfig;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public class GuestConfigCoder extends ProtocolRequest<Void> 
{
	public static final short TYPE = 0;

	public GuestConfigCoder(Context context, String url, SessionContext session) 
	{
		super(context, url, session);
	}
	
	public static GuestConfigCoder create(Context aContext)
	{
		GuestConfigCoder coder = new GuestConfigCoder(aContext, SdkConstants.token, SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAction(TYPE);
		return coder; 
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session) 
	{
		// The action alone selects what the server returns, so the body carries no fields.
		return new JSONObject();
	}
	
	@Override
	public boolean tryResolveError(SessionContext session, int code, Pair2<String, Void> result, JSONObject json) 
	{
		super.tryResolveError(session, code, result, json);

		if (code == 0) 
		{
			// If sdk_guest_config is missing or is not an object, SdkConfig stays unchanged and
			// true is still returned.
			JSONObject guestConfigJson = json.optJSONObject("sdk_guest_config");
			if (guestConfigJson != null) {
				// The JSON keys and the setter names are paired by position, not by name. For
				// example, show_login_default goes to setLoginMode and pluginVersion goes to
				// setExitMode, so keep each key with its setter when either side changes.
				String loginMode = JsonUtils.getString(guestConfigJson, "show_login_default");
				String payMode = JsonUtils.getString(guestConfigJson, "support_guest");
				String supportedChannels = JsonUtils.getString(guestConfigJson, "login_list");

				String accountType = JsonUtils.getString(guestConfigJson, "regist_default");
				String loginStyle = JsonUtils.getString(guestConfigJson, "upgrade_default");
				String accountMode = JsonUtils.getString(guestConfigJson, "defaultLoginPage");
				String callbackUrl = JsonUtils.getString(guestConfigJson, "bridetraLoginFlag");

				String shareMode = JsonUtils.getString(guestConfigJson, "isOpenRegister");
				String exitMode = JsonUtils.getString(guestConfigJson, "pluginVersion");
				String extraData = JsonUtils.getString(guestConfigJson, "pluginDownloadUrl");
				String bindInfo = JsonUtils.getString(guestConfigJson, "kKDownloadUrl");

				// Every setter runs once the object is present, so a key missing from it is
				// written as whatever JsonUtils.getString returns for it instead of keeping the
				// earlier value.
				SdkConfig.getInstance().setLoginMode(loginMode);
				SdkConfig.getInstance().setPayMode(payMode);
				SdkConfig.getInstance().setSupportedChannels(supportedChannels);
				SdkConfig.getInstance().setAccountType(accountType);
				SdkConfig.getInstance().setLoginStyle(loginStyle);
				SdkConfig.getInstance().setShareMode(shareMode);
				SdkConfig.getInstance().setExitMode(exitMode);
				SdkConfig.getInstance().setExtraData(extraData);
				SdkConfig.getInstance().setBindInfo(bindInfo);
				SdkConfig.getInstance().setAccountMode(accountMode);
				SdkConfig.getInstance().setCallbackUrl(callbackUrl);
			}
		} 

		return true;
	}
	
}
