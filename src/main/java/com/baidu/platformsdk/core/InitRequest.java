/*
 * Builds the first handshake with the server and applies its reply to process-wide state.
 * buildRequestJson makes a fresh symmetric key, sends it RSA-encrypted as Sign and uses it to
 * encrypt every device field. It must therefore run before tryResolveError, which reuses that key
 * as the session IV. On code 0, tryResolveError sets up the session and copies many config values
 * into SessionContext, SdkConfig, SdkConstants and SettingsStore. Codes 1002 and 1003, and the
 * first 1004 redirect, set needReload, which sendSessionMetaInfo exposes.
 */
package com.baidu.platformsdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.crypto.AesCipher;
import com.baidu.platformsdk.crypto.BinaryTextCodec;
import com.baidu.platformsdk.crypto.RsaKeyFactory;
import com.baidu.platformsdk.model.AppInfo;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.SettingsStore;
import com.baidu.platformsdk.utils.VersionUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化请求包
 */
public class InitRequest extends ProtocolRequest<Void> {

	public static final short REQUEST_CODE = (short) 1;

	/**
	 * Null until buildRequestJson runs and replaced on every call. getSessionSecret and the IV set
	 * on success therefore use the key of the last body built.
	 */
	public byte[] key;
	/**
	 * Set true by the 1002, 1003 and 1004 branches of tryResolveError and never cleared inside
	 * this class.
	 */
	public boolean needReload = false;
	/**
	 * Seeded by create and set by the 1004 branch, so a request follows at most one redirect.
	 * buildHeader reports it.
	 */
	public boolean redirected = false;

	public InitRequest(Context context, String url, SessionContext session) {
		super(context, url, session);
	}

	/**
	 * 创建一个初始化请求包
	 */
	public static InitRequest create(Context context, boolean redirected) {
		String url = SdkConstants.token;
		InitRequest request = new InitRequest(context, url,
				SessionContext.getInstance());
		request.setEncryptType(0);
		request.setAction(REQUEST_CODE);
		request.redirected = redirected;

		return request;
	}

	@Override
	public byte[] getSessionSecret() {
		return key;
	}

	public boolean sendSessionMetaInfo() {
		return needReload;
	}

	public boolean buildHeader() {
		return redirected;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		// A new key for each build. Sign carries it encrypted with the session's RSA public key,
		// and putEncrypted encrypts the fields below with this same key, so this line must come
		// first.
		key = generateKey();

		JSONObject json = new JSONObject();
		Context context = getContext();

		String sign = BinaryTextCodec.encode(RsaKeyFactory.encrypt(
				session.getPublicKey(getContext()), key));
		json.put("Sign", sign);
		
		String appkey = session.getAppKey();
		// Each identifier goes through putEncrypted, which encrypts an empty string when the value
		// is missing. The key is therefore still sent unless encryption throws.
		putEncrypted(session, json, "AppKey", appkey);

		String imsi = getImsi(context);
		putEncrypted(session, json, "IMSI", imsi);

		String deviceId = getImei(context);
		putEncrypted(session, json, "IMEI", deviceId);

		String adid = getAdId(context);
		putEncrypted(session, json, "AdId", adid);

		String mac1 = getMac1(context);
		putEncrypted(session, json, "MAC1", mac1);

		String mac = getMac(context);
		putEncrypted(session, json, "MAC", mac);

		String icc = getIccid(context);
		putEncrypted(session, json, "ICCID", icc);

		String mcc = DeviceUtils.getMcc(context);
		putEncrypted(session, json, "MCC", mcc);

		String mnc = DeviceUtils.getMnc(context);
		putEncrypted(session, json, "MNC", mnc);

		String cuid = getCuid(context);
		putEncrypted(session, json, "CUID_ENCRYPT", cuid);

		String deviceMngId = DeviceUtils.getDeviceId(context);
		putEncrypted(session, json, "DeviceId", deviceMngId);

		// The account preference and app version fields are sent in plain text, unlike the
		// identifiers.
		json.put("AccountTypePrefer",
				String.valueOf(session.getUidPreferType(context)));

		String veName = VersionUtils.getVersionName(getContext());
		json.put("AppVersionName", veName);
		int veCode = VersionUtils.getVersionCode(getContext());
		json.put("AppVersionCode", veCode);

		String oaid = DeviceUtils.getOaid(context);
		putEncrypted(session, json, "OAID", oaid);

		return json;
	}

	@Override
	public boolean tryResolveError(SessionContext session, int resultCode,
			Pair2<String, Void> result, JSONObject json) {
		super.tryResolveError(session, resultCode, result, json);

		String url = JsonUtils.getString(json, "SdkSysBackCallUrl");
		// Redirects only on 1004 with a non-empty SdkSysBackCallUrl and no earlier redirect. The
		// new URL replaces SdkConstants.token, which getUrl prefers, and true is returned before
		// any session setup. A second 1004 matches none of the branches below and returns true
		// without setting needReload.
		if (resultCode == 1004
				&& (!TextUtils.isEmpty(url)) && (!redirected)) {
			SdkConstants.setToken(url);
			needReload = true;
			redirected = true;
			Logger.info("BaiduPlatformSDK", " sys url redirection.");
			return true;
		}

		if (resultCode == 0) {

			String sessionId = JsonUtils.getString(json, "SessionId");
			if (TextUtils.isEmpty(sessionId)) {
				result.first = absentError("SessionId");
				return false;
			}

			// SessionId must encode to exactly 32 UTF-8 bytes. A 32-character ASCII id passes; a
			// 31-character one, or one whose non-ASCII characters add bytes, fails with
			// formatError.
			byte[] sessionKey = null;
			try {
				sessionKey = sessionId.getBytes("utf-8");

			} catch (Exception e) {
				e.printStackTrace();
			}

			if ((sessionKey == null)
					|| (sessionKey.length != 32)) {
				result.first = formatError("SessionId");
				return false;
			}

			// The session id bytes become the session key, and this request's generated key
			// becomes the IV.
			SessionKeys keySet = new SessionKeys();
			keySet.setKey(sessionKey);
			keySet.setIv(key);

			// appid, appkey and tpl under SdkConfig.sdk_baidu are all required. Without them init
			// fails before the session is set up.
			AppInfo info = parseSdkAuthConfig(session, getContext(), json);
			if (info == null) {
				result.first = formatError("SdkConfig");
				return false;
			}

			session.setAppInfo(info);
			session.startKeepAlive(getContext(), keySet);
			// From here on init has succeeded: none of the steps below returns false, and bad or
			// missing fields are only logged or ignored.
			result.first = "ok";
			
			TagRecorder.retryTag(getContext());

			String target = JsonUtils.getString(json, "GuideUserToBaidu");
			// Any value other than "1", including a missing one, turns the guide off, overriding
			// SdkConfig's true default.
			SdkConfig.getInstance().setGuideUserToBaidu("1".equals(target));

			SdkConstants.setPayUrlOpen("1".equals(JsonUtils.getString(json, "PayUrlState")));

			// Only a positive number replaces the tick interval; a missing value or 0 keeps the
			// previous one.
			Number tick = JsonUtils.getNumber(json, "KeepAliveTime");
			if (tick != null && tick.longValue() > 0) {
				TickScheduler.tickInterval = tick.longValue();
			}

			applyBackCallUrl(session, getContext(), json);
			applySeda(json);

			// Each of these reads the ConfigureVersion node and returns false when the node or its
			// field is missing or unusable. Such a failure only logs a warning.
			if (!applyBasicConfigVersion(session, getContext(), json)) {
				Logger.warn("BaiduPlatformSDK", "format BasicConfigVer");
			}

			if (!applyServerTime(session, json)) {
				Logger.warn("BaiduPlatformSDK", "format ServerTime");
			}

			if (!applyErrorDescVersion(session, getContext(), json)) {
				Logger.warn("BaiduPlatformSDK", "format ErrorDescVer");
			}

			if (!applyPayConfigVersion(session, getContext(), json)) {
				Logger.warn("BaiduPlatformSDK", "format PayConfigVer");
			}

			if (!applyRealNameAuthVersion(session, getContext(), json)) {
				Logger.warn("BaiduPlatformSDK", "format RealNameAuthVer");
			}

			fetchActivityConfig(session, getContext());

			// These read optional SdkConfig sub-nodes. A missing node leaves the stored setting as
			// it was, except the bridetra open flag, which is reset to true first.
			applyBridetraConfig(session, getContext(), json);
			apply91Config(session, getContext(), json);
			applyPerfConfig(session, getContext(), json);
			applyRealNameConfig(getContext(), json);
			applyBindPhoneConfig(getContext(), json);
			applySchemes(getContext(), json);

		} else if (resultCode == 1002) {

			// 1002 carries a replacement public key. Without one the request fails with
			// absentError; with one it is stored and a reload is flagged.
			String pubKey = JsonUtils.getString(json, "PubKey");
			if (TextUtils.isEmpty(pubKey)) {
				result.first = absentError("PubKey");
				return false;
			}

			session.updateRsaKeySource(getContext(), pubKey);
			needReload = true;

		} else if (resultCode == 1003) {

			session.logout(getContext());
			needReload = true;

		}

		// Any other code also returns true, with result as super.tryResolveError left it.
		return true;
	}

	private boolean applyErrorDescVersion(SessionContext session,
			Context context, JSONObject json) {
		JSONObject node = json
				.optJSONObject("ConfigureVersion");
		if (node == null) {
			return false;
		}

		String version = JsonUtils.getString(node,
				"ErrorDescVer");
		if (!TextUtils.isEmpty(version)) {
			session.saveErrorDescVersion(context, version);

		} else {
			return false;
		}

		return true;
	}

	private boolean applyBasicConfigVersion(SessionContext session,
			Context context, JSONObject json) {
		JSONObject node = json
				.optJSONObject("ConfigureVersion");
		if (node == null) {
			return false;
		}

		String version = JsonUtils.getString(node,
				"BasicConfigVer");
		if (!TextUtils.isEmpty(version)) {
			session.setUserId(context, version);

		} else {
			return false;
		}

		return true;
	}

	private boolean applyRealNameAuthVersion(SessionContext session,
			Context context, JSONObject json) {
		JSONObject node = json
				.optJSONObject("ConfigureVersion");
		// A non-numeric RealNameAuthVer is still stored, as 0, and the method still returns true.
		// For example, "v2" stores 0.
		int versionNumber = 0;
		if (node == null) {
			return false;
		}

		String version = JsonUtils.getString(node,
				"RealNameAuthVer");
		if (!TextUtils.isEmpty(version)) {
			try {
				versionNumber = Integer.valueOf(version);

			} catch (Exception e) {
			}
			SettingsStore.setRealNameAuthVersion(context, versionNumber);

		} else {
			return false;
		}

		return true;
	}

	private boolean applyPayConfigVersion(SessionContext session,
			Context context, JSONObject json) {
		JSONObject node = json
				.optJSONObject("ConfigureVersion");
		if (node == null) {
			return false;
		}

		String version = JsonUtils.getString(node,
				"PayConfigVer");
		if (!TextUtils.isEmpty(version)) {
			session.fetchPayChannelConfig(context, version);

		} else {
			return false;
		}

		return true;
	}

	private void fetchActivityConfig(SessionContext session, Context context) {
		session.fetchActivityConfig(context);
	}

	@SuppressLint("SimpleDateFormat")
	private boolean applyServerTime(SessionContext session, JSONObject json) {
		String time = JsonUtils
				.getString(json, "ServerTime");

		if (TextUtils.isEmpty(time)) {
			return false;
		}

		// The time is parsed in the device's default time zone, and its epoch milliseconds feed
		// ServerTimeClock. A string in any other layout returns false and leaves the clock alone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date result = format.parse(time);
			long ms = result.getTime();
			ServerTimeClock.syncServerTime(ms);

		} catch (ParseException e) {
			return false;
		}

		return true;
	}

	/**
	 * Never returns null: a missing or empty IMSI becomes an empty string. getImei and getAdId
	 * follow the same rule.
	 */
	public static String getImsi(Context context) {
		String imsi = DeviceUtils.getImsi(context);
		if (!TextUtils.isEmpty(imsi)) {
			return imsi;
		}

		return "";
	}

	public static String getImei(Context context) {
		String imei = DeviceUtils.getImei(context);
		if (!TextUtils.isEmpty(imei)) {
			return imei;
		}

		return "";
	}

	public static String getAdId(Context context) {
		String adId = DeviceUtils.getAdId(context);
		if (!TextUtils.isEmpty(adId)) {
			return adId;
		}

		return "";
	}

	/**
	 * Keeps only letters and digits, then upper-cases them. For example, "aa:bb:cc:01:02:03"
	 * becomes "AABBCC010203". getMac1 applies the same steps to its own source.
	 */
	public static String getMac(Context context) {
		String mac = DeviceUtils.getMac(context);
		if (!TextUtils.isEmpty(mac)) {
			StringBuilder build = new StringBuilder();
			for (int i = 0; i < mac.length(); i++) {
				char ch = mac.charAt(i);
				if (Character.isLetterOrDigit(ch)) {
					build.append(ch);
				}
			}

			Locale locale = Locale.getDefault();
			return build.toString().toUpperCase(locale);
		}

		return "";
	}

	public static String getMac1(Context context) {
		String mac = DeviceUtils.getMac1(context);
		if (!TextUtils.isEmpty(mac)) {
			StringBuilder build = new StringBuilder();
			for (int i = 0; i < mac.length(); i++) {
				char ch = mac.charAt(i);
				if (Character.isLetterOrDigit(ch)) {
					build.append(ch);
				}
			}

			Locale locale = Locale.getDefault();
			return build.toString().toUpperCase(locale);
		}

		return "";
	}

	public static String getIccid(Context context) {
		String iccid = DeviceUtils.getIccid(context);
		// A null ICCID becomes an empty string; an empty one is returned as is.
		return iccid == null ? "" : iccid;
	}

	public static String getCuid(Context context) {
		return "";
	}

	private boolean applyBackCallUrl(SessionContext session, Context context,
			JSONObject json) {
		String main = JsonUtils.getString(json, "BackCallUrl");

		// The value is trimmed and must be accepted by java.net.URL. Otherwise the current
		// SdkConstants.token is kept and false is returned.
		if (main != null) {
			main = main.trim();
		}

		if (TextUtils.isEmpty(main)) {
			return false;
		}

		try {
			new URL(main);

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}

		SdkConstants.setToken(main);
		return true;
	}

	/**
	 * Requires key to be set by buildRequestJson. A null or empty value is encrypted as an empty
	 * string. If encryption or encoding throws, the field is left out of json and the error is
	 * only printed.
	 */
	private void putEncrypted(SessionContext session, JSONObject json,
			String keyName, String value) {
		try {
			if (TextUtils.isEmpty(value)) {
				value = "";
			}

			byte[] result = AesCipher.encryptWithKey(key,
					value.getBytes("utf-8"));

			String encoded = BinaryTextCodec.encode(result);
			json.put(keyName, encoded);

		} catch (InvalidKeyException e) {
			e.printStackTrace();

		} catch (NoSuchPaddingException e) {
			e.printStackTrace();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		} catch (BadPaddingException e) {
			e.printStackTrace();

		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null unless sdk_baidu has all three of appid, appkey and tpl. tpl is stored as the
	 * app secret.
	 */
	private AppInfo parseSdkAuthConfig(SessionContext session, Context context,
			JSONObject json) {
		try {
			JSONObject node = json
					.optJSONObject("SdkConfig");
			if (node == null) {
				return null;
			}

			String nodeName = "sdk_baidu";
			JSONObject auth = node.optJSONObject(nodeName);
			if (auth == null) {
				return null;
			}

			String appId = JsonUtils.getString(auth, "appid");
			String appKey = JsonUtils.getString(auth, "appkey");
			String tpl = JsonUtils.getString(auth, "tpl");

			if (TextUtils.isEmpty(appId)) {
				return null;
			}
			if (TextUtils.isEmpty(appKey)) {
				return null;
			}
			if (TextUtils.isEmpty(tpl)) {
				return null;
			}

			AppInfo info = new AppInfo();
			info.setAppId(appId);
			info.setAppKey(appKey);
			info.setAppSecret(tpl);
			return info;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Delegates to AesCipher. The result is kept in key, which is used for both field encryption
	 * and the session IV.
	 */
	public static byte[] generateKey() {
		return AesCipher.generateKey();
	}

	/**
	 * Any OpenLogin other than "1" stores false. A missing sdk_91 node leaves the stored value
	 * untouched.
	 */
	private void apply91Config(SessionContext session, Context context,
			JSONObject json) {
		try {
			JSONObject node = json
					.optJSONObject("SdkConfig");
			if (node == null) {
				return;
			}

			String nodeName = "sdk_91";
			JSONObject auth = node.optJSONObject(nodeName);
			if (auth == null) {
				return;
			}

			String openLogin = JsonUtils.getString(auth, "OpenLogin");
			if ("1".equals(openLogin)) {
				SettingsStore.set91LoginOpen(context, true);

			} else {
				SettingsStore.set91LoginOpen(context, false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or empty Seda leaves SdkConstants.loginToken as it was.
	 */
	private boolean applySeda(JSONObject json) {
		String value = JsonUtils.getString(json, "Seda");
		if (TextUtils.isEmpty(value)) {
			return false;
		}

		SdkConstants.loginToken = value;
		return true;
	}

	/**
	 * Open is forced to true first, and only an explicit Open "0" turns it off. OpenLogin is
	 * stored as true only for "1", and only when the sdk_bridetra node exists.
	 */
	private void applyBridetraConfig(SessionContext session, Context context,
			JSONObject json) {
		String nodeName = "sdk_bridetra";
		String enabledName = "Open";
		String loginOpen = "OpenLogin";
		SdkConfig.getInstance().setBridetraOpen(true);

		try {
			JSONObject node = json
					.optJSONObject("SdkConfig");
			if (node == null) {
				return;
			}

			JSONObject auth = node.optJSONObject(nodeName);
			if (auth == null) {
				return;
			}

			String value = JsonUtils.getString(auth, enabledName);
			String direct = JsonUtils.getString(auth, loginOpen);
			if ("0".equals(value)) {
				SdkConfig.getInstance().setBridetraOpen(false);
			}
			SettingsStore.setBridetraLoginOpen(context, "1".equals(direct));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyPerfConfig(SessionContext session, Context context,
			JSONObject json) {
		String nodeName = "sdk_perf";
		String enabledName = "Open";

		try {
			JSONObject node = json
					.optJSONObject("SdkConfig");
			if (node == null) {
				return;
			}

			JSONObject auth = node.optJSONObject(nodeName);
			if (auth == null) {
				return;
			}

			// Any Open value other than "1" disables it, but only when the sdk_perf node exists.
			String value = JsonUtils.getString(auth, enabledName);
			if ("1".equals(value)) {
				SdkConfig.getInstance().setPerfEnabled(true);

			} else {
				SdkConfig.getInstance().setPerfEnabled(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyRealNameConfig(Context context, JSONObject json) {
		String blockNode = "sdk_RealNameAuth";

		try {
			JSONObject b1 = json
					.optJSONObject("SdkConfig");
			if (b1 == null) {
				return;
			}

			JSONObject b2 = b1.optJSONObject(blockNode);
			if (b2 == null) {
				return;
			}

			String valName = "Open";
			String value = JsonUtils.getString(b2, valName);
			SdkConfig.getInstance().setRealNameOpen("1".equals(value));

			String forceName = "Force";
			String forceValue = JsonUtils.getString(b2, forceName);
			SdkConfig.getInstance().setRealNameForce("1".equals(forceValue));

			String checkName = "CheckWay";
			String checkValue = JsonUtils.getString(b2, checkName);
			// Checking stays on unless CheckWay is exactly "2"; a missing CheckWay turns it back
			// on.
			SdkConfig.getInstance().setRealNameCheckEnabled(
					!"2".equals(checkValue));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins non-empty scheme values, each followed by "#". For example,
	 * [{"scheme":"a"},{"scheme":""},{"scheme":"b"}] stores "a#b#". An array element that is not an
	 * object throws, and the catch then leaves the stored schemes unchanged.
	 */
	private void applySchemes(Context context, JSONObject json) {
		String blockNode = "sdk_scheme";
		String keyNode = "scheme";
		StringBuffer buff = new StringBuffer();

		try {
			JSONObject b1 = json
					.optJSONObject("SdkConfig");
			if (b1 == null) {
				return;
			}
			JSONArray b2 = b1.optJSONArray(blockNode);
			if (b2 == null) {
				return;
			}
			for (int i = 0; i < b2.length(); i++) {
				JSONObject o = (JSONObject) b2.get(i);
				String scheme = JsonUtils.getString(o, keyNode);
				if (!TextUtils.isEmpty(scheme)) {
					buff.append(scheme);
					buff.append("#");
				}
			}
			String schemes = buff.toString();
			if (!TextUtils.isEmpty(schemes)) {
				SettingsStore.setSchemes(context, schemes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void applyBindPhoneConfig(Context context, JSONObject json) {
		String blockNode = "sdk_bindPhoneFlag";
		try {
			JSONObject b1 = json.optJSONObject("SdkConfig");
			if (b1 == null) {
				return;
			}
			JSONObject b2 = b1.optJSONObject(blockNode);
			if (b2 == null) {
				return;
			}
			String valName = "isOpen";
			String valOpen = JsonUtils.getString(b2, valName);
			// isOpen "1" enables binding; any other value disables it, but only when the
			// sdk_bindPhoneFlag node exists.
			SdkConfig.getInstance().setBindPhoneOpen("1".equals(valOpen));
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
