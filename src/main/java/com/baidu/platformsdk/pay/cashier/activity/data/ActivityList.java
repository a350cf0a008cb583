/*
 * Turns the ActivityList JSON array inside a config object into ActivityItem entries. Each call
 * that finds the array builds a new list, skips entries without an ActivityId, maps IsExpire to a
 * boolean and copies the time and info strings unchanged. When the array is absent, the list keeps
 * its earlier value, which starts as null.
 */
package com.baidu.platformsdk.pay.cashier.activity.data;

import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityList {

    public List<ActivityItem> activities;

    public List<ActivityItem> getActivities() {
        return activities;
    }

    public void parseActivities(JSONObject jsonObject) {
        // Also rejects the JSONObject.NULL sentinel, which is not a Java null.
        if (null == jsonObject || JSONObject.NULL.equals(jsonObject))
            return;
        JSONArray jsonArray;
        try {
            jsonArray = JsonUtils.getJSONArray(jsonObject, "ActivityList");

            if (jsonArray != null) {
                // A new list replaces any earlier result only when the array exists.
                activities = new ArrayList<ActivityItem>();
                String activityId;
                boolean expired;
                String beginTime;
                String endTime;
                String expire;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.optJSONObject(i);
                    // 查看是否有效活动
                    activityId = JsonUtils.getString(jobj, "ActivityId");
                    if (TextUtils.isEmpty(activityId))
                        continue;

                    // 过期与否
                    expire = JsonUtils.getString(jobj, "IsExpire");
                    // A missing IsExpire counts as not expired.
                    if (TextUtils.isEmpty(expire))
                        expire = "0";

                    beginTime = JsonUtils.getString(jobj, "BeginTime");
                    endTime = JsonUtils.getString(jobj, "EndTime");

                    ActivityItem activity = new ActivityItem();
                    activity.setActivityId(activityId);

                    // Only the exact text "0" means active; "1", "false" or any other value marks
                    // the item expired.
                    if (expire.equals("0"))
                        expired = false;
                    else
                        expired = true;
                    activity.setExpired(expired);

                    activity.setBeginTime(beginTime);
                    activity.setEndTime(endTime);

                    // 该活动信息
                    activity.setActivityInfo(JsonUtils.getString(jobj, "ActivityInfo"));

                    activities.add(activity);
                }
            }
        } catch (Exception e) {
            // A failure partway keeps the items already added to the list.
            e.printStackTrace();
        }

    }
}
