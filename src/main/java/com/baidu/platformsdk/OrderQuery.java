package com.baidu.platformsdk;

import com.baidu.platformsdk.pay.coder.PayOrderInfo2;

/**
 * One pending order-status query: its answer reaches the callback unless the query was discarded
 * first (the pay screens discard theirs when the pay center closes).
 */
public class OrderQuery implements ResultCallback<PayOrderInfo2> {

    private final ResultCallback<PayOrderInfo2> callback;
    /**
     * Volatile so that a discard from one thread is seen by an answer arriving on another.
     */
    private volatile boolean discarded;

    private OrderQuery(ResultCallback<PayOrderInfo2> callback) {
        this.callback = callback;
    }

    /**
     * Takes a raw callback so any ResultCallback fits; its data is then treated as PayOrderInfo2.
     */
    @SuppressWarnings("unchecked")
    public static OrderQuery create(ResultCallback callback) {
        return new OrderQuery(callback);
    }

    public void discard() {
        discarded = true;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, PayOrderInfo2 data) {
        // A discarded query drops its answer silently, and a discard cannot be undone.
        if (!discarded && callback != null) {
            callback.onCallback(resultCode, resultDesc, data);
        }
    }
}
