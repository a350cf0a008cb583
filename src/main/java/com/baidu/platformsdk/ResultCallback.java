package com.baidu.platformsdk;

/**
 * The result of an SDK call or request: a result code (0 is success), its description and the data.
 */
public interface ResultCallback<T> {
    /**
     * Runs on whatever thread reports the result unless it is wrapped by CallbackAdapter.wrap.
     */
    void onCallback(int resultCode, String resultDesc, T data);
}
