/*
 * A plain holder filled through setters and read through its public fields, with no check that the
 * fields match the action type.
 */
package com.bridetra.platform.bean;

/**
 * One action notice: type 1 text (title, content, time, link) or type 2 a page URL.
 */
public class ProductItem {
    /**
     * The type is held as text, so readers compare it as a string such as "1" or "2". The title,
     * content, time and link matter for type 1, and actionNoticeUrl for type 2.
     */
    public String actionType;
    public String title;
    public String content;
    public String time;
    public String link;
    public String actionNoticeUrl;

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setActionNoticeUrl(String actionNoticeUrl) {
        this.actionNoticeUrl = actionNoticeUrl;
    }

}
