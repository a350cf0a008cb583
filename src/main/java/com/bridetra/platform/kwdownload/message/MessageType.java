/*
 * Lists the kinds of message sent through the download module: pump shutdown, package install and
 * uninstall broadcasts, download lifecycle states, option results, book updates and network
 * switches.
 */
package com.bridetra.platform.kwdownload.message;

public enum MessageType {

    NONE,
    /**
     * 销毁消息泵
     */
    DESTROY_MESSAGE_PUMP,
    /**
     * 包安装广播
     */
    PACKAGE_INSTALL,
    /**
     * 包卸载广播
     */
    PACKAGE_UNINSTALL,
    /**
     * 下载准备
     */
    DOWNLOAD_PAREPARE,
    /**
     * 下载暂停
     */
    DOWNLOAD_PAUSE,
    /**
     * 下载取消
     */
    DOWNLOAD_CANCEL,
    /**
     * 下载错误
     */
    DOWNLOAD_ERROR,
    /**
     * 正在下载
     */
    DOWNLOAD_DOWNLOADING,
    /**
     * 下载完成
     */
    DOWNLOAD_COMPLETE,

    OPT_TRUE,
    OPT_FALSE,

    BOOK_STATE_UPDATE,
    /**
     * Wifi 链接
     */
    NET_SWITCH_WIFI,
    /**
     * 4G 链接
     */
    NET_SWITCH_4G,
    /**
     * 网络断开
     */
    NET_SWITCH_NON,

    LOGIN_BOOK_UPDATE;

    /**
     * The constructor takes no data, so each constant carries only its identity.
     */
    private MessageType() {
    }
}
