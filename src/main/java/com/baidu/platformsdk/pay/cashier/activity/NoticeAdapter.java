package com.baidu.platformsdk.pay.cashier.activity;

/**
 * The notices a MarqueeTextView scrolls through: how many, and each one's text and link.
 */
public abstract class NoticeAdapter {

    public abstract int getCount();

    public abstract String getUrl(int index);

    public abstract String getContent(int index);

    /**
     * Taps on a notice without content are ignored.
     */
    public abstract boolean hasContent(int index);
}
