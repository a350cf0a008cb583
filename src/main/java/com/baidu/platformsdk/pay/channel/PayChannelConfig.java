/*
 * Caches the payment channel configuration as JSON and turns it into PayChannel lists. Two
 * Runnable tasks are handed to JsonStorage.execute. One fetches the config from the server and
 * saves it, recording the version only after a successful save. The other reads the cached JSON,
 * falls back to a network request when nothing is stored, and passes the parsed list to a
 * callback. The storage key depends on SdkConstants.loggedOut, so each state of that flag keeps
 * its own cached file.
 */
package com.baidu.platformsdk.pay.channel;

import android.content.Context;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.JsonStorage;
import com.baidu.platformsdk.core.HttpRequester;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.pay.coder.ChannelQueryRequest;
import com.baidu.platformsdk.utils.SettingsStore;

import java.util.List;

import org.json.JSONObject;

public class PayChannelConfig extends JsonStorage {

    /**
     * Storage key used while SdkConstants.loggedOut is false; CLOUD_PAY_CONFIG_KEY is used while
     * it is true.
     */
    public static final String PAY_CONFIG_KEY = "bdp_pay";
    public static final String CLOUD_PAY_CONFIG_KEY = "bdp_pay_cloud";

    public void fetchChannelConfig(Context context, String version) {
        execute(new ChannelConfigFetchTask(context, version));
    }

    public void loadChannelList(Context context, ResultCallback<List<PayChannel>> callback) {
        execute(new ChannelListLoadTask(context, callback));
    }

    public static boolean saveChannelConfig(Context context, JSONObject json) {
        return saveChannelConfigForMode(context, json);
    }

    public static JSONObject loadChannelConfig(Context context) {
        return readChannelConfig(context);
    }

    /**
     * Any stored value that Integer.parseInt rejects, including null, yields 0. For example, "12"
     * gives 12 and "v2" gives 0.
     */
    public int getChannelVersion(Context context) {
        String storedVersion = SettingsStore.getPayChannelVersion(context);
        try {
            return Integer.parseInt(storedVersion);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public void storeChannelVersion(Context context, String version) {
        SettingsStore.setPayChannelVersion(context, version);
    }

    public class ChannelConfigFetchTask implements Runnable {
        public Context context;
        public String version;

        public ChannelConfigFetchTask(Context context, String version) {
            this.version = version;
            this.context = context;
        }

        @Override
        public void run() {
            requestConfig();
        }

        /**
         * The version is written only when the request returns code 0 with data and the save
         * succeeds. A failed write leaves the previous version in place.
         */
        private void requestConfig() {
            ChannelQueryRequest request = ChannelQueryRequest.create(context);
            HttpRequester.create().doRequest(request, new ResultCallback<JSONObject>() {
                @Override
                public void onCallback(int resultCode, String msg, JSONObject data) {
                    if (resultCode == 0 && data != null
                            && saveChannelConfig(context, data)) {
                        storeChannelVersion(context, version);
                    }
                }
            });
        }
    }

    public class ChannelListLoadTask implements Runnable {
        public ResultCallback<List<PayChannel>> callback;
        public Context context;

        public ChannelListLoadTask(Context context, ResultCallback<List<PayChannel>> callback) {
            this.callback = callback;
            this.context = context;
        }

        /**
         * With no cached config, the stored version is reset to "0", which getChannelVersion then
         * reports, before the task falls back to the network.
         */
        @Override
        public void run() {
            JSONObject storedConfig = loadChannelConfig(context);
            if (storedConfig == null) {
                storeChannelVersion(context, "0");
                requestChannels();
            } else {
                parseChannels(storedConfig);
            }
        }

        /**
         * On success the response is parsed even if saving it fails. Any other result reports
         * Integer.MIN_VALUE with a null list, which loadFilteredChannels treats as a load failure.
         */
        private void requestChannels() {
            ChannelQueryRequest request = ChannelQueryRequest.create(context);
            HttpRequester.create().doRequest(request, new ResultCallback<JSONObject>() {
                @Override
                public void onCallback(int resultCode, String msg, JSONObject data) {
                    if (resultCode == 0 && data != null) {
                        saveChannelConfig(context, data);
                        parseChannels(data);
                    } else {
                        callback.onCallback(Integer.MIN_VALUE, null, null);
                    }
                }
            });
        }

        /**
         * Parsing is delegated to PaymentChannelFactory, and the result is reported with code 0.
         */
        private void parseChannels(JSONObject configJson) {
            PaymentChannelFactory factory = new PaymentChannelFactory();
            List<PayChannel> channels = factory.parseChannels(context, configJson);
            callback.onCallback(0, null, channels);
        }
    }

    /**
     * readChannelConfig makes the same flag check, so a read only finds data written while the
     * flag had the same value.
     */
    public static boolean saveChannelConfigForMode(Context context, JSONObject json) {
        if (SdkConstants.loggedOut) {
            return writeJsonFile(context, json, CLOUD_PAY_CONFIG_KEY);
        } else {
            return writeJsonFile(context, json, PAY_CONFIG_KEY);
        }
    }

    public static JSONObject readChannelConfig(Context context) {
        if (SdkConstants.loggedOut) {
            return readJsonFile(context, CLOUD_PAY_CONFIG_KEY);
        } else {
            return readJsonFile(context, PAY_CONFIG_KEY);
        }
    }
}
