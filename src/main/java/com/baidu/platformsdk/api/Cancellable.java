package com.baidu.platformsdk.api;

/** A running request or task that can be stopped. */
public interface Cancellable {
    /**
     * HttpTask, for one, cancels its task and then posts its stop.
     */
    void cancel();
}
