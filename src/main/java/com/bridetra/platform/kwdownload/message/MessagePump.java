/*
 * Keeps a list of callbacks for each message type. Each broadcast is posted to the main looper, so
 * callbacks run on the main thread in broadcast order, whichever thread broadcasts. Registration
 * and delivery share the callbacks map.
 */
package com.bridetra.platform.kwdownload.message;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands download, install and network messages to the callbacks registered for their type, on the
 * main thread, in the order they were broadcast.
 */
public class MessagePump {
    private final Map<MessageType, List<MessageCallback>> callbacks =
            new ConcurrentHashMap<MessageType, List<MessageCallback>>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void register(MessageType type, MessageCallback callback) {
        List<MessageCallback> list = callbacks.get(type);
        if (list == null) {
            // Copy-on-write lists let a callback register or unregister while a delivery is
            // iterating the same list, without disturbing that delivery.
            list = new CopyOnWriteArrayList<MessageCallback>();
            callbacks.put(type, list);
        }
        // Registering the same callback twice for a type is ignored, so it is called once per
        // message.
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public void unregister(MessageType type, MessageCallback callback) {
        List<MessageCallback> list = callbacks.get(type);
        if (list != null) {
            list.remove(callback);
        }
    }

    public void broadcastMessage(MessageType type) {
        broadcastMessage(type, null);
    }

    public void broadcastMessage(MessageType type, Object data) {
        final Message message = new Message(type, data);
        main.post(new Runnable() {
            @Override
            public void run() {
                // The list is looked up when the posted message runs, not when it is broadcast, so
                // callbacks registered in between receive it and ones removed in between do not.
                List<MessageCallback> list = callbacks.get(message.mType);
                if (list != null) {
                    for (MessageCallback callback : list) {
                        callback.onReceiveMessage(message);
                    }
                }
            }
        });
    }
}
