package com.bridetra.platform.kwdownload.message;

/**
 * Receives the pump's messages of the types it registered, on the main thread.
 */
public interface MessageCallback {
    /**
     * Runs on the main thread, so it may touch views but should return quickly.
     */
    void onReceiveMessage(Message message);
}
