package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayActionInfo;

import java.util.List;

/**
 * Parsed result of ActionInfoRequest. actionType is always 0 to 4, and activityList is never null
 * when filled by that request.
 */
public class ActionInfoResult
{
    public List<AnnouncementSummary> activityList;
    /**
     * Null when the response carried no ActionInfo.
     */
    public PayActionInfo actionInfo;
    /**
     * Unknown values from the server have already been mapped to 0.
     */
    public int actionType;

    /**
     * @return the activityList
     */
    public List<AnnouncementSummary> getActivityList() {
        return activityList;
    }

    /**
     * @return the actionInfo
     */
    public PayActionInfo getActionInfo() {
        return actionInfo;
    }

    /**
     * @return the actionType
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * @param activityList the activityList to set
     */
    public void setActivityList(List<AnnouncementSummary> activityList) {
        this.activityList = activityList;
    }

    /**
     * @param actionInfo the actionInfo to set
     */
    public void setActionInfo(PayActionInfo actionInfo) {
        this.actionInfo = actionInfo;
    }

    /**
     * @param actionType the actionType to set
     */
    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

}
