/*
 * Turns the "AnnounceList" JSON array into Announcement objects, then picks those whose time
 * window covers a given instant. parse checks every item and gives up on the whole list at the
 * first bad one, parseTime turns the text times into milliseconds, and getActive reduces matching
 * items to AnnouncementSummary objects holding only content and link.
 */
package com.baidu.platformsdk.pay.coder;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * announcement list
 */
public class AnnouncementList {

    public List<Announcement> announcements;

    /**
     * Returns null when the key is missing or not an array, or when any item is not an object or
     * lacks a non-empty AnnounceId, Content, BeginTime or EndTime; an empty array yields a list
     * with no items. LinkUrl is optional and becomes an empty string when absent.
     */
    public static AnnouncementList parse(JSONObject json) {
        AnnouncementList result = null;
        JSONArray jsonArray = json.optJSONArray("AnnounceList");
        if (null != jsonArray) {
            ArrayList<Announcement> items = new ArrayList<Announcement>();
            for (int j = 0; j < jsonArray.length(); j++) {
                try {
                    JSONObject item = jsonArray.getJSONObject(j);
                    String id = item.optString("AnnounceId");
                    if (TextUtils.isEmpty(id)) {
                        return null;
                    }
                    String content = item.optString("Content");
                    if (TextUtils.isEmpty(content)) {
                        return null;
                    }
                    String url = item.optString("LinkUrl");
                    String begin = item.optString("BeginTime");
                    if (TextUtils.isEmpty(begin)) {
                        return null;
                    }
                    String end = item.optString("EndTime");
                    if (TextUtils.isEmpty(end)) {
                        return null;
                    }

                    Announcement announcement = new Announcement();
                    announcement.setId(id);
                    announcement.setContent(content);
                    announcement.setUrl(url);
                    // An unparseable time becomes 0 here, so a bad BeginTime makes the item start
                    // at the epoch and a bad EndTime makes it end there.
                    announcement.setBeginTime(parseTime(begin));
                    announcement.setEndTime(parseTime(end));

                    items.add(announcement);
                } catch (JSONException e) {
                    return null;
                }
            }
            result = new AnnouncementList();
            result.setAnnouncements(items);
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static long parseTime(String str) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(str);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Both ends of the window are inclusive, so an item whose begin or end equals time is
     * returned; a list with no announcements yields an empty list, not null.
     */
    public List<AnnouncementSummary> getActive(long time) {
        ArrayList<AnnouncementSummary> summaryList = new ArrayList<AnnouncementSummary>(2);
        if (null == this.announcements) {
            return summaryList;
        }
        for (int j = 0; j < this.announcements.size(); j++) {
            Announcement item = this.announcements.get(j);
            if (item.getBeginTime() <= time && item.getEndTime() >= time) {
                AnnouncementSummary summary = new AnnouncementSummary();
                summary.setContent(item.getContent());
                summary.setUrl(item.getUrl());
                summaryList.add(summary);
            }
        }
        return summaryList;
    }

    private void setAnnouncements(List<Announcement> announcements) {
        this.announcements = announcements;
    }
}
