/*
 * Queries activity announcements with action 374, sending only the access token. The reply's
 * ActivityList becomes ActivityItem entries, and ActivityInfo becomes payment info on an
 * ActivityResult. As a side effect of parsing, AdImg and AdUrl are written to SettingsStore.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.core.Pair2;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCoder extends ProtocolRequest<ActivityResult> {

	public ActivityCoder(Context context, String url, SessionContext session) {
		super(context, url, session);
	}

	public String accessToken;

	public static ActivityCoder createActivityQuery(Context context,
			String accessToken) {
		ActivityCoder coder = new ActivityCoder(context, SdkConstants.token,
				SessionContext.getInstance());
		coder.setEncryptType(ENCRYPT_AES);
		coder.setAction((short) 374);
		coder.accessToken = accessToken;
		return coder;
	}

	@Override
	public JSONObject buildRequestJson(SessionContext session)
			throws JSONException {
		JSONObject dic = new JSONObject();
		dic.put("AccessToken", accessToken);
		return dic;
	}

	@Override
	public boolean tryResolveError(SessionContext session, int flag,
			Pair2<String, ActivityResult> result, JSONObject data) {

		if (flag != 0) {
			return true;
		}
		ActivityResult value = new ActivityResult();
		// ActivityList
		final List<ActivityItem> activityList = new ArrayList<ActivityItem>();
		JSONArray jsonArray = JsonUtils.getJSONArray(data, "ActivityList");
		// Without an ActivityList the result's activities stay null, while an empty array yields
		// an empty list. Entries that are not objects or lack an ActivityId are skipped rather
		// than failing the parse.
		if (jsonArray != null) {

			int len = jsonArray.length();
			for(int i = 0; i < len; i++) {
				JSONObject dic = jsonArray.optJSONObject(i);
				if (dic == null) {
					continue;
				}
				String activityID = JsonUtils.getString(dic, "ActivityId");
				if (TextUtils.isEmpty(activityID)) {
					continue;
				}
				String activityMsg = JsonUtils.getString(dic, "ActivityMsg");
				String activityUrl = JsonUtils.getString(dic, "ActivityUrl");
				ActivityItem activityItem = new ActivityItem();
				activityItem.setActivityId(activityID);
				activityItem.setContent(activityMsg);
				activityItem.setUrl(activityUrl);
				activityList.add(activityItem);
			}
			value.setActivities(activityList);
		}
		JSONObject temp = JsonUtils.getJsonObject(data, "ActivityInfo");
		// This runs even when ActivityInfo is absent, so withExtras receives whatever
		// getJsonObject returns in that case.
		value.parsePaymentInfo(temp);

		// AdImage
		String string;
		string = JsonUtils.getString(data, "AdImg");
		// An absent or empty value stores an empty string, which clears any image saved from an
		// earlier reply.
		if (!TextUtils.isEmpty(string)) {
			SettingsStore.saveAdImage(getContext(), string);
		} else {
			SettingsStore.saveAdImage(getContext(), "");
		}

		string = JsonUtils.getString(data, "AdUrl");
		if (!TextUtils.isEmpty(string)) {
			// A URL without a question mark gets one appended, so "promo" is stored as "promo?"; a
			// URL that already contains one is stored as it is, and an absent one is stored as an
			// empty string.
			if (!string.contains("?")) {
				StringBuffer sb = new StringBuffer(string).append("?");
				SettingsStore.saveAdUrl(getContext(), sb.toString());
			} else {
				SettingsStore.saveAdUrl(getContext(), string);
			}
		} else {
			SettingsStore.saveAdUrl(getContext(), "");
		}

		result.second = value;

		return true;
	}

	@Override
	public String getUrl() {
		if (!TextUtils.isEmpty(SdkConstants.secret)) {
			return SdkConstants.secret;
		}
		return super.getUrl();
	}

}
