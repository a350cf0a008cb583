/*
 * Maps local clock readings onto server time with one offset captured at sync. syncServerTime
 * stores the server timestamp together with the elapsed-realtime and wall-clock readings taken at
 * that moment, and each converter adds the time passed since then. Until a nonzero server time is
 * synced, every converter ignores its argument and returns the device's current wall time. All
 * methods are synchronized on the class.
 */
package com.baidu.platformsdk.core;

import android.os.SystemClock;

public class ServerTimeClock {
    public static long serverTime;
    public static long elapsedAtSync;
    public static long wallAtSync;

    public static synchronized void syncServerTime(long serverTime) {
        ServerTimeClock.serverTime = serverTime;
        elapsedAtSync = SystemClock.elapsedRealtime();
        wallAtSync = System.currentTimeMillis();
    }

    public static synchronized long elapsedToServerTime(long elapsed) {
        if (serverTime == 0) {
            return System.currentTimeMillis();
        } else {
            // Example: synced at server time 1,000,000 with elapsedAtSync 500, an elapsed reading
            // of 800 maps to 800 - 500 + 1,000,000 = 1,000,300.
            return elapsed - elapsedAtSync + serverTime;
        }
    }

    public static synchronized long wallToServerTime(long wall) {
        if (serverTime == 0) {
            return System.currentTimeMillis();
        } else {
            return wall - wallAtSync + serverTime;
        }
    }

    public static synchronized long currentServerTime() {
        if (serverTime == 0) {
            return System.currentTimeMillis();
        } else {
            return SystemClock.elapsedRealtime() - elapsedAtSync + serverTime;
        }
    }
}
