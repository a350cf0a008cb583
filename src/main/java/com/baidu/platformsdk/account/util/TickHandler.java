/*
 * Handler-based repeating timer that calls onTick once per interval with a rising count, holding
 * its target only through a WeakReference. start posts the first tick and calls onStart; each
 * handled tick reposts itself; stop clears the flag, removes pending ticks and calls onStop.
 */
package com.baidu.platformsdk.account.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class TickHandler<T> extends Handler {
    public WeakReference<T> targetRef;
    public long intervalMillis = 1 * 1000; // 1 second by default
    public boolean running;
    public int tickCount = 0;
    public static final int WHAT_TICK = 0;

    public abstract void onStart(T target);

    public abstract void onTick(T target, int tick);

    public abstract void onStop(T target);

    public TickHandler(T target) {
        targetRef = new WeakReference<T>(target);
    }

    /**
     * 启动计时
     */
    public void start() {
        T target = targetRef.get();
        if (target == null) {
            return;
        }
        running = true;
        // The first tick fires one interval after start with arg1 equal to tickCount; for example,
        // tickCount 5 and 1000 ms give onTick(target, 5) after one second, then 6, 7 and so on.
        Message msg = obtainMessage();
        msg.what = WHAT_TICK;
        msg.arg1 = tickCount;
        sendMessageDelayed(msg, intervalMillis);
        onStart(target);
    }

    public void stop() {
        running = false;
        removeMessages(WHAT_TICK);
        T target = targetRef.get();
        if (target == null) {
            return;
        }
        onStop(target);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void handleMessage(Message msg) {
        T target = targetRef.get();
        // Once the target is collected the chain ends, because no new tick is posted.
        if (target == null) {
            return;
        }
        // Drops a tick that is delivered after stop cleared the flag.
        if (!running) {
            return;
        }
        onTick(target, msg.arg1);
        msg.arg1 = msg.arg1 + 1;
        // A fresh message is sent because the Looper recycles the handled one after dispatch, and
        // sending a message still in use throws.
        Message clonedMsg = obtainMessage();
        clonedMsg.copyFrom(msg);
        sendMessageDelayed(clonedMsg, intervalMillis);
    }

    /**
     * 设置计时器起始的计数
     */
    public void setTickCount(int tickCount) {
        // This only takes effect on the next start; a running timer keeps its own count.
        this.tickCount = tickCount;
    }

    /**
     * 两次计数时间间隔
     */
    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }
}
