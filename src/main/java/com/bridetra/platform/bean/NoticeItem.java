/*
 * A plain bean with one getter and setter per field. The time is a string, so it is shown as given
 * rather than parsed.
 */
package com.bridetra.platform.bean;

/**
 * One notice: title, content and time (the notice list rows).
 */
public class NoticeItem {
    public String title;
    public String content;
    public String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
