package com.bridetra.platform;

import android.util.SparseArray;

/**
 * Keeps callbacks under an int id so the id can travel in an Intent and the receiving screen can
 * find the callback again. A null callback gets id 0 and is not kept.
 */
public final class CallbackRegistry {
    private static final SparseArray<IDKSDKCallBack> callbacks = new SparseArray<IDKSDKCallBack>();
    /**
     * Ids start at 1, so 0 can mean no callback.
     */
    private static int nextId = 1;

    /**
     * Synchronized, so concurrent calls never hand out the same id.
     */
    public static synchronized int register(IDKSDKCallBack callback) {
        if (callback == null) {
            return 0;
        }
        // Ids only ever increase, so each registration gets a fresh id.
        int id = nextId++;
        callbacks.put(id, callback);
        return id;
    }

    public static synchronized IDKSDKCallBack get(int id) {
        return callbacks.get(id);
    }
}
