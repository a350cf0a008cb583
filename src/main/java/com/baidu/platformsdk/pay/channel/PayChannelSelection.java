/*
 * Carries the result of PayChannelFilter.loadFilteredChannels: the last used channel as
 * recommended, the BaiduBeanPay channel as other, and the remaining channels. recommended and
 * other are null when no matching channel was found.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

public class PayChannelSelection {

    public List<PayChannel> allChannels;

    public PayChannel getRecommended() {
        return recommended;
    }

    public PayChannel getOther() {
        return other;
    }

    public List<PayChannel> getAllChannels() {
        return allChannels;
    }

    public void setRecommended(PayChannel recommended) {
        this.recommended = recommended;
    }

    public void setOther(PayChannel other) {
        this.other = other;
    }

    public void setAllChannels(List<PayChannel> channels) {
        this.allChannels = channels;
    }

    public PayChannel recommended;

    public PayChannel other;
}
