/*
 * Carries the content and link of one announcement that AnnouncementList.getActive found inside
 * its window.
 */
package com.baidu.platformsdk.pay.coder;

public class AnnouncementSummary {

    public String content;

    public String url;

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
