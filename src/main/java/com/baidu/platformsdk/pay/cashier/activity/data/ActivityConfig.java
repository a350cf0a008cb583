/*
 * Stores an activity configuration JSON object under one key through JsonStorage and returns it as
 * a parsed ActivityList. Both public entry points hand a Runnable to the inherited execute.
 * loadActivities reads the stored object and reports it with result code 0, passing null data when
 * nothing is stored. Fetching requests with the current access token and writes the response under
 * the same key.
 */
package com.baidu.platformsdk.pay.cashier.activity.data;

import android.content.Context;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.JsonStorage;
import com.baidu.platformsdk.core.HttpRequester;
import com.baidu.platformsdk.pay.coder.AccessTokenRequest;

import org.json.JSONObject;

public class ActivityConfig extends JsonStorage {

    /**
     * Read and write use this same key, so a stored fetch result is what later loads return.
     */
    public static final String CONFIG_KEY = "bdp_activity_config";

    // Reads the stored config
    private JSONObject readConfig(Context context) {
        return readJsonFile(context, CONFIG_KEY);
    }

    public void fetchConfig(Context context) {
        execute(new ConfigFetchTask(context));
    }

    public void loadActivities(Context context, ResultCallback<ActivityList> callback) {
        execute(new ConfigLoadTask(context, callback));
    }

    public class ConfigLoadTask implements Runnable {
        public ResultCallback<ActivityList> callback;
        public Context context;

        public ConfigLoadTask(Context context, ResultCallback<ActivityList> callback) {
            super();
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run() {
            JSONObject configObject = readConfig(context);
            if (configObject == null) {
                // A missing config is reported with code 0 and null data, so callbacks must check
                // data for null rather than the code.
                callback.onCallback(0, null, null);
                return;
            }

            deliverConfig(configObject, context, callback);
        }
    }

    private void deliverConfig(JSONObject jsonObject, final Context context,
            ResultCallback<ActivityList> callback) {
        ActivityList activityList = new ActivityList();
        // Parsing leaves the list's activities null when the object has no ActivityList array.
        activityList.parseActivities(jsonObject);

        ActivityList result = activityList;
        callback.onCallback(0, null, result);
    }

    public class ConfigFetchTask implements Runnable {
        public Context context;

        public ConfigFetchTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void run() {
        }

        private void fetchFromServer() {
            final String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
            AccessTokenRequest accessTokenRequest = AccessTokenRequest.create(context, accessToken);

            HttpRequester.create().doRequest(accessTokenRequest, new ResultCallback() {
                public void onResult(int errCode, String msg, JSONObject data) {
                    if (errCode == 0 && data != null) {
                        // Stores only on success with data, so a failed request keeps the
                        // previously stored config.
                        storeConfig(context, data);
                    }
                }

				@Override
				public void onCallback(int resultCode, String resultDesc, Object data) {
					// Casts the untyped callback data; a value that is not a JSONObject throws
					// ClassCastException here.
					onResult(resultCode, resultDesc, (JSONObject)data);
				}
            });
        }
    }

    private boolean storeConfig(Context context, JSONObject jsonObject) {
        return writeJsonFile(context, jsonObject, CONFIG_KEY);
    }
}
