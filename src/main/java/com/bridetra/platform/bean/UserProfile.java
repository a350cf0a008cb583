package com.bridetra.platform.bean;

/**
 * The float window\'s activity: title, link, dates and how often it pops up.
 */
public class UserProfile {
    public String activityTitle;
    public String activityLink;
    /**
     * Start and end times stay the strings as received; nothing here parses them.
     */
    public String startTime;
    public String endTime;
    /**
     * Both counters are 0 until set.
     */
    public int popupFrequency;
    public int popupInterval;

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public void setActivityLink(String activityLink) {
        this.activityLink = activityLink;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setPopupFrequency(int popupFrequency) {
        this.popupFrequency = popupFrequency;
    }

    public void setPopupInterval(int popupInterval) {
        this.popupInterval = popupInterval;
    }

}
