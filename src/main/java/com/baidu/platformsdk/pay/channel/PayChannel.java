/*
 * Holds one payment channel as a name, code, priority, extra info string and its list of
 * ChannelOption entries.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

public class PayChannel {


    public String channelCode;

    /**
     * PayChannelFilter matches this name against PayClassNames ignoring case, and SettingsStore
     * keeps it as the last used channel.
     */
    public String channelName;

    /**
     * Any non-zero value moves the channel ahead in sortChannelsByFlag.
     */
    public int priority = 0;

    public String extraInfo;

    /**
     * Amount checks loop over these options; an empty list makes them report no match.
     */
    public List<ChannelOption<?>> items;

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getPriority() {
        return priority;
    }

    public List<ChannelOption<?>> getItems() {
        return items;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setItems(List<ChannelOption<?>> items) {
        this.items = items;
    }
}
