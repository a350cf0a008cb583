package com.baidu.platformsdk.callback;

/**
 * 完成回调监听器
 */
public interface OnFinishListener {

    /**
     * 完成回调方法
     */
    void onFinish();
}
