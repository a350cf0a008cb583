package com.baidu.platformsdk.callback;

/**
 * 状态变化监听器
 */
public interface OnStateListener {

    /**
     * 状态变化时的回调方法
     *
     * @param state 状态值
     */
    void onStateChanged(boolean state);
}
