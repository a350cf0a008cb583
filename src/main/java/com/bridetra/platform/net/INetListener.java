package com.bridetra.platform.net;

import com.bridetra.platform.model.BaseModel;

/**
 * Answers of the platform's requests, on the main thread: the parsed model, or an error with the
 * HTTP status and a reason.
 */
public interface INetListener {
    enum DownLoadStatus {
        START, DOWNLOADING, FINISHED, FAILED
    }

    /**
     * NetManager always passes 0 as payload.
     */
    void onNetResponse(int requestCode, BaseModel response, int payload);

    /**
     * requestResult is the HTTP status, or 0 when none arrived. NetManager always sends errorCode
     * -1.
     */
    void onNetResponseErr(int requestCode, int requestResult, int errorCode, String msg);

    void onDownLoadProgressCurSize(long downloadSize, long fileSize, int download);

    void onDownLoadStatus(DownLoadStatus downloadStat, int download);
}
