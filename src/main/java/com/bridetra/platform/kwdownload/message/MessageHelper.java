/*
 * Keeps a list of message types and binds one callback to each of them on the message pump that
 * DownloadServiceManager hands out. The callback has to be set before any type is attached.
 * Registering and unregistering walk the same list, so unregistering undoes an earlier
 * registration.
 */
package com.bridetra.platform.kwdownload.message;

import com.bridetra.platform.kwdownload.DownloadServiceManager;

import java.util.ArrayList;
import java.util.List;

public class MessageHelper {
    public MessageCallback mMessageCallback;
    public List<MessageType> messageTypes = new ArrayList<>();

    /**
     * Throws IllegalStateException while no callback is set. Duplicates are kept, and each entry
     * is registered separately.
     */
    public void attachMessage(MessageType messageType) {
        if (mMessageCallback == null) {
            throw new IllegalStateException("mMessageCallback 未初始化");
        }
        messageTypes.add(messageType);
    }

    public void clearMessages() {
        messageTypes.clear();
        messageTypes = null;
        messageTypes = null;
    }

    public void registerMessages() {
        if (mMessageCallback == null) {
            return;
        }
        for (MessageType type : messageTypes) {
            MessagePump messagePump = DownloadServiceManager.getInstance().getMessagePump();
            messagePump.register(type, mMessageCallback);
        }
    }

    public void setMessageCallback(MessageCallback callback) {
        this.mMessageCallback = callback;
    }

    /**
     * Like registerMessages, this quietly does nothing without a callback, and it fetches the pump
     * again for each type.
     */
    public void unregisterMessages() {
        if (mMessageCallback == null) {
            return;
        }
        for (MessageType type : messageTypes) {
            MessagePump messagePump = DownloadServiceManager.getInstance().getMessagePump();
            messagePump.unregister(type, mMessageCallback);
        }
    }
}
