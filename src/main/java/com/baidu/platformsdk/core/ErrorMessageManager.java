/*
 * Resolves a user-facing message for an error code from three sources, in order. It tries a JSON
 * file written after a network fetch, then the JSON returned by JsonStorage.readJsonResource, and
 * finally a string resource. Within a JSON, the code as a string is the key, with a "Default" key
 * as the fallback. ErrorFetcher runs on JsonStorage's executor and skips the fetch when the
 * requested version equals the stored one. It records the new version only after the fetched JSON
 * is saved, so a failed save leads to another fetch next time.
 */
package com.baidu.platformsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.JsonStorage;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.SettingsStore;

import org.json.JSONObject;

/**
 * 错误消息管理器（错误消息从网络获取，如果失败则采用默认提示信息）
 */
public class ErrorMessageManager extends JsonStorage {

    public static final String ERROR_CACHE_KEY = "bdp_error"; // 错误信息缓存的key

    public ErrorMessageManager() {
    }

    /**
     * 保存错误配置
     *
     * @param context 上下文
     * @param json 要保存的JSON对象
     * @return 保存成功返回true，失败返回false
     */
    public static boolean saveErrorConfig(Context context, JSONObject json) {
        return saveErrorJson(context, json);
    }

    /**
     * 加载错误消息
     *
     * @param context 上下文
     * @param errorCode 错误代码
     * @return 包含错误代码和错误消息的Pair2对象
     */
    public static Pair2<Integer, String> loadErrorMessage(Context context,
            int errorCode) {
        // Returns null when the file is absent or has neither the code nor a Default entry, which
        // lets getErrorMessage try the next source.
        JSONObject errorJson = readErrorJson(context);
        if (errorJson != null) {
            String message = null;
            message = getMessageFromJson(errorJson, errorCode);
            if (!TextUtils.isEmpty(message)) {
                return new Pair2<Integer, String>(errorCode, message);
            }
        }
        return null;
    }

    /**
     * 加载缓存的错误消息
     *
     * @param context 上下文
     * @param errorCode 错误代码
     * @return 包含错误代码和错误消息的Pair2对象
     */
    public static Pair2<Integer, String> loadCachedErrorMessage(
            Context context, int errorCode) {
        // Uses the same lookup as loadErrorMessage, but on the JSON from readJsonResource instead
        // of the fetched file.
        JSONObject errorJson = readCachedErrorJson(context);
        if (errorJson != null) {
            String message = null;
            message = getMessageFromJson(errorJson, errorCode);
            if (!TextUtils.isEmpty(message)) {
                return new Pair2<Integer, String>(errorCode, message);
            }
        }
        return null;
    }

    /**
     * 从JSON对象中获取错误消息
     *
     * @param errorJson 包含错误消息的JSON对象
     * @param errorCode 错误代码
     * @return 错误消息字符串
     */
    public static String getMessageFromJson(JSONObject errorJson,
            int errorCode) {
        String message;
        // For code 1001, key "1001" is tried first. An absent or empty value falls through to
        // "Default", and null is returned if that key is missing too.
        message = errorJson.optString(String.valueOf(errorCode));
        if (!TextUtils.isEmpty(message)) {
            return message;
        }

        message = errorJson.optString("Default", null);
        return message;
    }

    /**
     * 保存错误JSON数据
     *
     * @param context 上下文
     * @param json 要保存的JSON对象
     * @return 保存成功返回true，失败返回false
     */
    public static synchronized boolean saveErrorJson(Context context,
            JSONObject json) {
        // Both this method and readErrorJson are static synchronized, so they share the class lock
        // and a read of the file never overlaps a write made through these methods.
        return JsonStorage.writeJsonFile(context, json, ERROR_CACHE_KEY);
    }

    /**
     * 获取已保存的错误信息版本
     *
     * @param context 上下文
     * @return 错误信息版本，如果无法获取则返回默认值0
     */
    public int getErrorVersion(Context context) {
        // A result of 0 means no usable version, because any parse failure, including one from a
        // null setting, is ignored.
        int version = 0;
        String cache = SettingsStore.getErrorVersion(context);
        try {
            version = Integer.parseInt(cache);

        } catch (Exception e) {

        }
        return version;
    }

    /**
     * 异步保存错误信息
     *
     * @param context 上下文
     * @param version 错误信息版本
     */
    public void saveErrorAsync(Context context, String version) {
        JsonStorage.execute(new ErrorFetcher(context, version));
    }

    /**
     * 读取错误JSON数据
     *
     * @param context 上下文
     * @return 错误JSON对象
     */
    public static synchronized JSONObject readErrorJson(Context context) {
        return JsonStorage.readJsonFile(context, ERROR_CACHE_KEY);
    }

    /**
     * 读取缓存的错误JSON数据
     *
     * @param context 上下文
     * @return 缓存的错误JSON对象
     */
    public static JSONObject readCachedErrorJson(Context context) {
        return JsonStorage.readJsonResource(context, ERROR_CACHE_KEY, false);
    }

    /**
     * 保存错误信息版本
     *
     * @param context 上下文
     * @param version 错误信息版本
     */
    public void saveErrorVersion(Context context, String version) {
        SettingsStore.saveErrorVersion(context, version);
    }

    /**
     * 错误获取内部类
     */
    public class ErrorFetcher implements Runnable {

        public String version; // 错误信息版本
        public Context context; // 上下文

        public ErrorFetcher(Context context, String version) {
            this.version = version;
            this.context = context;
        }

        @Override
        public void run() {
            int storedVersion = getErrorVersion(context);
            // The versions are compared as strings. With a stored 3, version "3" skips the fetch,
            // while "03" or "4" triggers it.
            if (version.equals(String.valueOf(storedVersion))) {
                return;
            }
            fetch();
        }

        /**
         * 从网络获取错误信息
         */
        private void fetch() {

            ErrorDescRequest request = ErrorDescRequest.create(context);
            HttpRequester requester = HttpRequester.create();
            requester.doRequest(request, new ResultCallback() {
                public void handleResult(int resultCode, String resultDesc,
                        JSONObject payload) {
                    // Only result code 0 with a non-null payload is saved. Any other result leaves
                    // both the file and the stored version unchanged, so a later call fetches
                    // again.
                    if (resultCode == 0 && payload != null) {
                        if (saveErrorConfig(context, payload)) {
                            saveErrorVersion(context, version);
                        }
                    }
                }

                @Override
                public void onCallback(int resultCode, String resultDesc,
                        Object payload) {
                    handleResult(resultCode, resultDesc, (JSONObject) payload);
                }
            });
        }
    }

    /**
     * 获取错误消息
     *
     * @param context 上下文
     * @param errorCode 错误代码
     * @return 包含错误代码和错误消息的Pair2对象
     */
    public Pair2<Integer, String> getErrorMessage(Context context,
            int errorCode) {
        // The fetched file is tried first, then the JSON from readJsonResource. Either lookup may
        // return null, which falls through to the next source.
        Pair2<Integer, String> result = loadErrorMessage(context, errorCode);

        if (result != null) {
            return result;
        }
        result = loadCachedErrorMessage(context, errorCode);
        if (result != null) {
            return result;
        }

        // 如果前两个方法都失败，则返回默认的提示信息
        String resStr = context.getString(ResourceUtil.getStringId(context,
                "bdp_request_net_error"));
        // Last resort: always a non-null pair that joins the code to the generic network-error
        // string resource.
        return new Pair2<Integer, String>(errorCode, resStr);
    }

}
