/*
 * Holds the parsed activity entries and the payment action built from ActivityInfo.
 */
package com.baidu.platformsdk.pay.coder;

import android.text.TextUtils;

import com.baidu.platformsdk.pay.model.PayActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityResult {

	public List<ActivityItem> activities;
	public PayActionInfo paymentInfo;

	public List<ActivityItem> getActivities() {
		return activities;
	}

	/**
	 * Returns null for a null or empty list; otherwise returns a new list of the items with
	 * non-empty content, which may itself be empty.
	 */
	public List<ActivityItem> getVisibleActivities() {

		if (activities == null || activities.isEmpty()) {
			return null;
		}
		List<ActivityItem> results = new ArrayList<ActivityItem>();
		for (ActivityItem item : activities) {
			if (!TextUtils.isEmpty(item.getContent())) {
				results.add(item);
			}
		}
		return results;
	}

    public PayActionInfo getPaymentInfo() {
        return paymentInfo;
    }

    public void setActivities(List<ActivityItem> activities) {
        this.activities = activities;
    }

    public void parsePaymentInfo(JSONObject dic) {
        paymentInfo = PayActionInfo.withExtras(dic);
    }
}
