package com.baidu.platformsdk;

/** Told of SDK messages, such as a request that timed out (code = action, text = url). */
public interface MessageListener {
    void onMessageCallback(int code, String message);
}
