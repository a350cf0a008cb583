package com.baidu.platformsdk.callback;

/**
 * SDK标记接口
 */
public interface SdkMarker {

    /**
     * 标记接口，无具体实现
     */
}
