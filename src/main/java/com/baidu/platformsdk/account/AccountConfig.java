/*
 * Supplies configuration values and announcements to the account screens, caching both as JSON
 * files and in settings. Each single-value lookup builds a ConfigRequest and runs it through an
 * HttpTask. That request loads the whole basic config via ConfigLoadTask and then picks one key
 * out of it. ConfigLoadTask serves the stored config when the requested version matches the stored
 * version number; otherwise it fetches the config and stores it with that version.
 * checkAnnouncements first reads the refresh interval through the same lookup, then serves either
 * the cached announcement list or a fresh one, with the stored announce time linking the two.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.api.ContextTask;
import com.baidu.platformsdk.api.HttpTask;
import com.baidu.platformsdk.core.AppConfig;
import com.baidu.platformsdk.core.GetConfigRequest;
import com.baidu.platformsdk.core.HttpRequester;
import com.baidu.platformsdk.core.ServerTimeClock;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.pay.coder.AnnouncementList;
import com.baidu.platformsdk.pay.coder.AnnouncementSummary;
import com.baidu.platformsdk.pay.coder.OrderQueryRequest;
import com.baidu.platformsdk.utils.SettingsStore;

import java.util.List;

import org.json.JSONObject;

public class AccountConfig extends JsonStorage {

	/**
	 * File keys passed to the inherited JSON read and write helpers; the basic config and the
	 * announcement list are each kept under one key.
	 */
	public static final String BASIC_KEY = "bdp_basic";
	public static final String ANNOUNCEMENT_KEY = "bdp_announcement";

	/**
	 * Load basic {@link AppConfig}.
	 */
	private void fetchConfig(Context context, String basicVer, ResultCallback<AppConfig> callback) {
		execute(new ConfigLoadTask(context, basicVer, callback));
	}

	/**
	 * Runnable handed to execute by fetchConfig; key is the version the caller expects, compared
	 * as text against the stored version number.
	 */
	public class ConfigLoadTask implements Runnable {

		public String key;
		public Context context;
		public ResultCallback<AppConfig> callback;

		public ConfigLoadTask(Context context, String key, ResultCallback<AppConfig> callback) {
			this.key = key;
			this.context = context;
			this.callback = callback;
		}

		@Override
		public void run() {
			int cachedVersion = getConfigVersion(context);
			// A stored version of 5 matches only key "5"; an unreadable stored version reads as 0,
			// so key "0" would also try the cache.
			if (key.equals(String.valueOf(cachedVersion))) {
				// A missing cache file falls through to the network fetch instead of reporting an
				// error.
				if (loadFromCache()) {
					return;
				}
			}

			fetchFromNetwork();
		}

		private void fetchFromNetwork() {
			GetConfigRequest configRequest = GetConfigRequest.create(context);
			HttpRequester.create().doRequest(configRequest, new ResultCallback<AppConfig>() {
				@Override
				public void onCallback(int resultCode, String resultMsg, AppConfig config) {
					// Success needs both a zero code and a parsed config; anything else reports
					// the code and message with null data.
					if (resultCode == 0 && config != null) {
						// The version is saved only after the file write succeeds, so a stored
						// version never names a config that was not written; the caller still gets
						// the fresh config when writing fails.
						if (storeBasicConfig(context, config.getJson())) {
							saveConfigVersion(context, key);
						}

						if (callback != null) {
							callback.onCallback(0, "", config);
						}

						return;
					}

					if (callback != null) {
						callback.onCallback(resultCode, resultMsg, null);
					}
				}
			});
		}

		private boolean loadFromCache() {
			JSONObject json = getBasicConfig(context);
			if (json == null) {
				// Resetting the version to "0" keeps a stale version from matching again while the
				// file is missing.
				saveConfigVersion(context, "0");
				return false;
			}

			if (callback != null) {
				callback.onCallback(0, "", new AppConfig(json));
			}

			return true;
		}
	}

	/**
	 * Load announcements, from the cache while the refresh interval has not passed.
	 */
	public void checkAnnouncements(Context context, final ResultCallback<List<AnnouncementSummary>> callback) {
		fetchAnnounceInterval(context, new ResultCallback<Long>() {
			@Override
			public void onCallback(int resultCode, String resultMsg, Long interval) {
				// A failed or unparsable interval arrives as null, and a zero or negative one
				// disables refreshing; both serve the cache.
				if (interval == null || interval <= 0) {
					loadCachedAnnouncements(context, callback);
					return;
				}

				long lastTime = SettingsStore.getAnnounceTime(context);
				// A stored time of 0 means no refresh is on record, so it refreshes. Example: with
				// an interval of 1,800,000 ms and a last refresh 600,000 ms ago on the server
				// clock, the cached list is served.
				if (lastTime != 0 && ServerTimeClock.currentServerTime() - lastTime < interval) {
					loadCachedAnnouncements(context, callback);
				} else {
					refreshAnnouncements(context, callback);
				}
			}
		});
	}

	/**
	 * Load the site url of Baidu Phone Assistant.
	 */
	public void fetchSiteUrl(Context context, ResultCallback<String> callback) {
		ConfigRequest task = new ConfigRequest(context, "BaiduPhoneAssistant_SiteUrl", callback);
		new HttpTask<Void>(context, task).start();
	}

	/**
	 * Load the url for registering a Baidu passport.
	 */
	public void fetchPassportRegisterUrl(Context context, ResultCallback<String> callback) {
		ConfigRequest regReq = new ConfigRequest(context, "BaiduPassportReigster_Url", callback);
		new HttpTask<Void>(context, regReq).start();
	}

	/**
	 * Load the url of the user css.
	 */
	public void fetchUserCssUrl(Context context, ResultCallback<String> callback) {
		ConfigRequest regReq = new ConfigRequest(context, "BaiduUserCssUrl", callback);
		new HttpTask<Void>(context, regReq).start();
	}

	/**
	 * Load url of getting back the user password.
	 */
	public void fetchPasswordUrlForUser(Context context, int accountType, ResultCallback<String> callback) {
		String key = null;
		// Account types 0, 1 and 2 each map to their own config key; any other value throws before
		// a request is made.
		if (accountType == 0) {
			key = "GetPassword_UserBaidu";
		} else if (accountType == 1) {
			key = "GetPassword_UserBridetra";
		} else if (accountType == 2) {
			key = "GetPassword_User91";
		}
		if (TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException(String.format("AccountType %d invalid", accountType));
		}

		ConfigRequest req = new ConfigRequest(context, key, callback);
		new HttpTask<Void>(context, req).start();
	}

	/**
	 * Load url of getting back the pay password.
	 */
	public void fetchPasswordUrlForPay(Context context, int accountType, ResultCallback<String> callback) {
		String key = null;
		// Only account types 0 and 2 have a pay-password key here, so type 1 throws just as
		// unknown types do.
		if (accountType == 0) {
			key = "GetPassword_PayBaidu";
		} else if (accountType == 2) {
			key = "GetPassword_Pay91";
		}
		if (TextUtils.isEmpty(key)) {
			throw new IllegalArgumentException(String.format("AccountType %d invalid", accountType));
		}

		ConfigRequest req = new ConfigRequest(context, key, callback);
		new HttpTask<Void>(context, req).start();
	}

	/**
	 * Load the Baidu service phone.
	 */
	public void fetchServicePhoneUrl(Context context, ResultCallback<String> callback) {
		ConfigRequest req = new ConfigRequest(context, "BaiduServicePhone", callback);
		new HttpTask<Void>(context, req).start();
	}

	/**
	 * Load whether tasks are open.
	 */
	public void fetchTaskOpenState(Context context, final ResultCallback<Boolean> callback) {
		// Accounts whose type is not 0 get false at once, with no request.
		if (AccountApi.getAccountType(context) != 0) {
			if (callback != null) {
				callback.onCallback(0, null, false);
			}
			return;
		}

		ResultCallback<String> config_callback = new ResultCallback<String>() {
			@Override
			public void onCallback(int resultCode, String resultMsg, String data) {
				if (callback == null) {
					return;
				}

				if (resultCode != 0) {
					callback.onCallback(resultCode, resultMsg, null);
					return;
				}

				// Only the exact value "1" counts as open; any other value is closed, and failures
				// keep their code with null data.
				if ("1".equals(data)) {
					callback.onCallback(0, null, true);
				} else {
					callback.onCallback(0, null, false);
				}
			}
		};
		ConfigRequest configReq = new ConfigRequest(context, "Task_IsOpen", config_callback);
		new HttpTask<Void>(context, configReq).start();
	}

	/**
	 * ContextTask that resolves one key of the basic config into a string for its callback.
	 */
	public class ConfigRequest extends ContextTask {

		public String key;
		public ResultCallback<String> callback;

		public ConfigRequest(Context context, String key, ResultCallback<String> callback) {
			super(context);
			this.key = key;
			this.callback = callback;
		}

		@Override
		public void onStart(Context context) {
			// The session's user id is passed as the version key to ConfigLoadTask; when it is
			// empty the lookup stops with -2 and no load starts.
			String ver = SessionContext.getInstance().getUserId();
			if (TextUtils.isEmpty(ver)) {
				if (callback != null) {
					callback.onCallback(-2, "BasicConfigVer : format error", null);
				}
				return;
			}

			fetchConfigFor(AccountConfig.this, context, ver, new ResultCallback<AppConfig>() {
				@Override
				public void onCallback(int resultCode, String resultMsg, AppConfig data) {
					deliverResult(resultCode, resultMsg, data);
				}
			});
		}

		@Override
		public void onStop(Context context) {
			/* do nothing */
		}

		@Override
		public void onResult(Context context, int resultCode, String result) {
			if (callback != null) {
				callback.onCallback(resultCode, result, null);
			}
		}

		@Override
		public void stopSession() {
			/* do nothing */
		}

		private void deliverResult(int resultCode, String resultMsg, AppConfig data) {
			if (callback == null) {
				return;
			}

			if (data == null) {
				// A zero code without a config is rewritten to Integer.MIN_VALUE so callers
				// checking for 0 never see success with null data.
				resultCode = (resultCode == 0) ? Integer.MIN_VALUE : resultCode;
				callback.onCallback(resultCode, resultMsg, null);
			} else {
				String value = data.getString(key);
				// A key missing from the config or holding an empty string gives -2 with a message
				// naming the key.
				if (TextUtils.isEmpty(value)) {
					callback.onCallback(-2, key + ": format error", null);
				} else {
					callback.onCallback(0, "", value);
				}
			}
		}
	}

	/**
	 * Store the version number of the cached basic config.
	 * @param context {@link android.content.Context}
	 * @param configVersion version number of {@link AppConfig}
	 */
	public void saveConfigVersion(Context context, String configVersion) {
		SettingsStore.setBasicConfigVersion(context, configVersion);
	}

	/**
	 * Returns 0 when the stored version is absent or not a whole number, so bad settings never
	 * throw here.
	 */
	public int getConfigVersion(Context context) {
		String ver = SettingsStore.getBasicConfigVersion(context);
		try {
			return Integer.parseInt(ver);
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean storeBasicConfig(Context context, JSONObject json) {
		return writeJsonFile(context, json, BASIC_KEY);
	}

	public static JSONObject getBasicConfig(Context context) {
		return readJsonFile(context, BASIC_KEY);
	}

	public static void refreshAnnouncements(Context context, ResultCallback<List<AnnouncementSummary>> callback) {
		fetchAnnouncements(context, callback);
	}

	public static void loadCachedAnnouncements(Context context, ResultCallback<List<AnnouncementSummary>> callback) {
		deliverCachedAnnouncements(context, callback);
	}

	/**
	 * The callback is invoked without a null check, so callers must pass one. A missing or
	 * unparsable file resets the announce time to 0, which makes the next checkAnnouncements fetch
	 * from the network.
	 */
	public static void deliverCachedAnnouncements(Context context, ResultCallback<List<AnnouncementSummary>> callback) {
		JSONObject json = readJsonFile(context, ANNOUNCEMENT_KEY);
		AnnouncementList data = null;
		if (json != null) {
			data = AnnouncementList.parse(json);
		}
		if (json == null || data == null) {
			SettingsStore.setAnnounceTime(context, 0L);
		}

		if (data != null) {
			// Only announcements active at the current server time are passed on.
			List<AnnouncementSummary> summary = data.getActive(ServerTimeClock.currentServerTime());
			callback.onCallback(0, "", summary);
		} else {
			callback.onCallback(-2, ANNOUNCEMENT_KEY + ": format error", null);
		}
	}

	public static void fetchAnnouncements(final Context context, final ResultCallback<List<AnnouncementSummary>> callback) {
		OrderQueryRequest announceTask = OrderQueryRequest.create(context);
		HttpRequester.create().doRequest(announceTask, new ResultCallback<JSONObject>() {
			@Override
			public void onCallback(int resultCode, String resultMsg, JSONObject json) {
				// Network or parse failures fall back to the cached list rather than reporting the
				// error.
				if (resultCode != 0 || json == null) {
					loadCachedAnnouncements(context, callback);
					return;
				}

				AnnouncementList announcements = AnnouncementList.parse(json);
				if (announcements == null) {
					loadCachedAnnouncements(context, callback);
					return;
				}

				// The announce time is recorded only when the file write succeeds, so the interval
				// check never relies on a list that was not stored.
				if (writeJsonFile(context, json, ANNOUNCEMENT_KEY)) {
					SettingsStore.setAnnounceTime(context, ServerTimeClock.currentServerTime());
				}

				List<AnnouncementSummary> summary = announcements.getActive(ServerTimeClock.currentServerTime());
				callback.onCallback(0, "", summary);
			}
		});
	}

	/**
	 * Static entry that lets ConfigRequest start the private fetchConfig on the given instance.
	 */
	public static void fetchConfigFor(AccountConfig manager, Context context, String key, ResultCallback<AppConfig> callback) {
		manager.fetchConfig(context, key, callback);
	}

	private void fetchAnnounceInterval(Context context, final ResultCallback<Long> callback) {
		ConfigRequest intervalReq = new ConfigRequest(context, "AnnounceTimeInterval", new ResultCallback<String>() {
			@Override
			public void onCallback(int resultCode, String resultMsg, String data) {
				if (callback == null) {
					return;
				}
				parseInterval(data, callback);
			}

			// Example: "5" becomes 5 * 60 * 1000 = 300,000 ms. Empty input, or a value parseLong
			// rejects, reports -2 with null.
			private void parseInterval(String intervalStr, ResultCallback<Long> callback) {
				if (!TextUtils.isEmpty(intervalStr)) {
					try {
						// the interval is given in minutes
						callback.onCallback(0, "", Long.parseLong(intervalStr) * 60 * 1000);
						return;
					} catch (Exception e) {
						// falls through to the format error
					}
				}
				callback.onCallback(-2, "AnnounceTimeInterval: format error", null);
			}
		});

		new HttpTask<Void>(context, intervalReq).start();
	}
}
