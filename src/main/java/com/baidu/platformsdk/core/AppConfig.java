/*
 * Wraps a configuration JSONObject and reads string values from it through JsonUtils.optString. A
 * separate static check confirms that a candidate JSON has a non-empty value for each of six
 * required keys. The check uses no AppConfig instance, so a JSON can be validated before it is
 * wrapped.
 */
package com.baidu.platformsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 应用配置信息类，用于存储和管理应用配置数据
 */
public class AppConfig {

    /**
     * Key names looked up in the configuration JSON. Of these constants,
     * KEY_GET_PASSWORD_PAY_BAIDU, KEY_BAIDU_SERVICE_PHONE, KEY_BAIDU_USER_CSS_URL,
     * KEY_TASK_IS_OPEN and KEY_BAIDU_PHONE_ASSISTANT_SITE_URL are not among the keys that
     * checkRequiredKeys requires.
     */
    public static final String KEY_GET_PASSWORD_USER_BAIDU = "GetPassword_UserBaidu";
    public static final String KEY_GET_PASSWORD_USER_BRIDETRA = "GetPassword_UserBridetra";
    public static final String KEY_GET_PASSWORD_USER_91 = "GetPassword_User91";
    public static final String KEY_GET_PASSWORD_PAY_BAIDU = "GetPassword_PayBaidu";
    public static final String KEY_GET_PASSWORD_PAY_91 = "GetPassword_Pay91";
    // 服务电话 Key
    public static final String KEY_BAIDU_SERVICE_PHONE = "BaiduServicePhone";
    // 公告时间间隔 Key
    public static final String KEY_ANNOUNCE_TIME_INTERVAL = "AnnounceTimeInterval";
    // 用户CSS URL Key
    public static final String KEY_BAIDU_USER_CSS_URL = "BaiduUserCssUrl";
    // 任务是否开放 Key
    public static final String KEY_TASK_IS_OPEN = "Task_IsOpen";
    // 手机助手站点URL Key
    public static final String KEY_BAIDU_PHONE_ASSISTANT_SITE_URL = "BaiduPhoneAssistant_SiteUrl";
    // 通行证注册URL Key
    public static final String KEY_BAIDU_PASSPORT_REGISTER_URL = "BaiduPassportReigster_Url";

    // 存储配置数据的JSON对象
    public JSONObject json;

    /**
     * 构造函数
     *
     * @param json 配置数据JSON对象
     */
    public AppConfig(JSONObject json) {
        this.json = json;
    }

    /**
     * 获取配置数据JSON对象
     *
     * @return 配置数据JSON对象
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * 根据键获取字符串值
     *
     * @param key 键名
     * @return 对应的字符串值
     */
    public String getString(String key) {
        return JsonUtils.optString(json, key);
    }

    /**
     * 检查必需的配置键是否存在
     *
     * @param context 上下文对象
     * @param json 配置数据JSON对象
     * @return Pair对象，第一个元素表示是否所有必需键都存在，第二个元素表示缺失或无效的键名
     */
    public static Pair2<Boolean, String> checkRequiredKeys(Context context,
            JSONObject json) {
        ArrayList<String> keys = new ArrayList<String>(6);

        keys.add(KEY_GET_PASSWORD_USER_BAIDU);
        keys.add(KEY_GET_PASSWORD_USER_BRIDETRA);
        keys.add(KEY_GET_PASSWORD_USER_91);
        keys.add(KEY_GET_PASSWORD_PAY_91);
        keys.add(KEY_ANNOUNCE_TIME_INTERVAL);
        keys.add(KEY_BAIDU_PASSPORT_REGISTER_URL);

        String currentKey = "";
        String value = "";
        // Keys are checked in list order and the loop stops at the first empty value, so only one
        // missing key is reported. For example, if both KEY_GET_PASSWORD_USER_91 and
        // KEY_ANNOUNCE_TIME_INTERVAL are absent, the result is (false, KEY_GET_PASSWORD_USER_91).
        for (int i = 0; i < keys.size(); i++) {
            currentKey = keys.get(i);
            value = JsonUtils.optString(json, currentKey);
            if (TextUtils.isEmpty(value)) {
                return new Pair2<Boolean, String>(false, currentKey);
            }
        }

        // Reached only when every required key had a non-empty value, so the second element is
        // null.
        return new Pair2<Boolean, String>(true, null);
    }

}
