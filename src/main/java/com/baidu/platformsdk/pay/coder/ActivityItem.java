/*
 * Activity entry that adds an id to the content and URL fields inherited from AnnouncementSummary.
 */
package com.baidu.platformsdk.pay.coder;

public class ActivityItem extends AnnouncementSummary {

	public String activityId;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
}
