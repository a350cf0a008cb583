/*
 * Holds one announcement's id, text, optional link and active window as epoch milliseconds;
 * AnnouncementList.parse fills it through the setters and getActive reads the window.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * announcement model
 */
public class Announcement {

    public String id;

    public String content;

    public String url;

    public long beginTime;

    public long endTime;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * A null url prints as an empty string, but a null id or content prints as the text "null";
     * the begin and end times are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Announcement [id:").append(id).append(", content:").append(content).append(", url:")
                .append(url != null ? url : "").append("]");
        return builder.toString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
