package com.baidu.platformsdk.callback;

/**
 * 取消回调监听器
 */
public interface OnCancelListener {

    /**
     * 取消回调方法
     */
    void onCancel();
}
