package com.bridetra.platform.kwdownload.message;

/**
 * One message of the pump: its type and payload (a game id, a record or a package name).
 */
public class Message {
    public final MessageType mType;
    /**
     * Its type depends on mType and callers cast it. It is null when broadcast without data.
     */
    public final Object mData;

    public Message(MessageType type, Object data) {
        this.mType = type;
        this.mData = data;
    }
}
