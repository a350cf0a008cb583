/*
 * Once a tick intent has set the interval, a runnable on the main-thread handler sends an
 * access-token request for whoever is logged in and posts itself again. When nobody is logged in
 * it sends nothing but still reschedules, so the loop ends only in onDestroy.
 */
package com.baidu.platformsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.core.AccessTokenRequest;
import com.baidu.platformsdk.core.HttpRequester;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.core.TickScheduler;

/**
 * Keeps the login session alive: while it runs, it sends the logged-in user's access token
 * (AccessTokenRequest) every "time" milliseconds of the tick intent.
 */
public class BDPlatformService extends Service {

    private static volatile boolean antiAddictionShowing;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each tick intent replaces this with its "time" extra. The runnable reads it on every run, so
     * a new value applies from the next repost.
     */
    private long interval = TickScheduler.tickInterval;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            SessionContext session = SessionContext.getInstance();
            // passportContext can be null before the session is set up; that counts as nobody
            // logged in.
            LoginUser user = session.passportContext == null ? null
                    : session.passportContext.getLoginUser();
            if (user != null) {
                // The reply is ignored because no callback is passed.
                HttpRequester.create().send(
                        AccessTokenRequest.create(getApplicationContext(), user.getAccessToken()), null);
            }
            handler.postDelayed(this, interval);
        }
    };

    public static void setAntiAddictionShowing(boolean showing) {
        antiAddictionShowing = showing;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && TickScheduler.TICK_ACTION.equals(intent.getAction())) {
            interval = intent.getLongExtra("time", TickScheduler.tickInterval);
            // Removing the pending tick first keeps a single loop; repeated start commands would
            // otherwise stack parallel loops.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, interval);
        }
        // Not sticky: after the process is killed the ticks resume only when a new tick intent
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The main-looper handler outlives the service, so without this the loop would keep
        // posting.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
