package com.baidu.platformsdk.pay.cashier.activity.data;

/**
 * Holds one parsed activity entry: its id, an expired flag, and begin, end and info strings,
 * filled by ActivityList.parseActivities through the setters. The times are kept as the raw JSON
 * strings with no parsing or checking, and the fields are public as well.
 */
public class ActivityItem {
    public String activityId;
    public boolean expired;
    public String beginTime;
    public String endTime;
    public String activityInfo;

    public String getActivityId() {
        return activityId;
    }

    public boolean isExpired() {
        return expired;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getActivityInfo() {
        return activityInfo;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setActivityInfo(String activityInfo) {
        this.activityInfo = activityInfo;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

}
