/*
 * Builds a Robolectric test host for pay flows. The constructor starts a sign-in server with
 * billing, points the SDK's endpoints at it, initialises the session through blocking init
 * requests and installs a logged-in user. After that a test can open the pay center through the
 * game activity. Opening clears the engine's message list and remembers the order, and heard scans
 * that list for the pay answer to fill resultCode and resultOrder. Because waitFor and advance
 * call heard on each step, those fields update while the main looper is driven. The static helpers
 * walk the visible view tree to find, tap, type into and read screens, and stop closes the server
 * and clears the shared login user.
 */
package com.baidu.platformsdk.pay;

import testsupport.Clicks;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.core.HttpRequester;
import com.baidu.platformsdk.core.InitRequest;
import com.baidu.platformsdk.core.SdkConfig;
import com.baidu.platformsdk.core.SdkConstants;
import com.baidu.platformsdk.core.SessionContext;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.stub.BillingServer;
import com.baidu.platformsdk.stub.SignInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import com.unity3d.player.UnityPlayer;

import my.alvinex.common.base.GameActivity;

import org.json.JSONException;
import org.json.JSONObject;
import java.util.concurrent.Callable;

/**
 * Test host for the pay jobs: the sign-in/billing stand-ins, an initialised session, a logged-in
 * user, and the game activity whose pay call opens the pay center and answers the engine.
 */
final class PayServers {

    /**
     * App id registered on the server together with its key and reused for the session init, so
     * both sides agree on it.
     */
    static final int APP_ID = 13744;

    final Context context = RuntimeEnvironment.getApplication();
    final SignInServer server;
    final BillingServer billing;
    /** What the pay center answered: code, then the order, once it closed. */
    int resultCode = Integer.MAX_VALUE;
    PayOrderInfo resultOrder;
    /**
     * The order last passed to open; heard compares each answer's orderId against it and does
     * nothing while it is null.
     */
    PayOrderInfo opened;

    /**
     * Sets the SDK's URLs to the server before any init request is sent, so those requests reach
     * it.
     */
    PayServers() throws Exception {
        server = new SignInServer(0).start();
        server.addApp(APP_ID, "app-key", "bdp-tpl");
        billing = server.billing;
        SdkConstants.setToken(server.url("/sdk"));
        SdkConstants.STATE_URL = server.url("/bilog");
        SdkConstants.ACTION_URL = server.url("/useraction/call");
        SessionContext.getInstance().init(context, APP_ID, "app-key", BDPlatformPassportContext.getInstance());
        SdkConfig.getInstance().setBridetraOpen(false);
        // Each send blocks until its callback fires, so the second init starts only after the
        // first has answered.
        send(InitRequest.create(context, false));
        send(InitRequest.create(context, false));
        LoginUser user = new LoginUser();
        user.setAccessToken("token-10001");
        user.setAccountName("player1");
        user.setDisplayName("player1");
        AutoLoginToken token = new AutoLoginToken();
        token.setAutoLoginUidType(0);
        user.setAutoLoginToken(token);
        // The login user is written straight onto the shared passport singleton, which is why stop
        // has to clear it for later tests.
        BDPlatformPassportContext.getInstance().loginUser = user;
        SessionContext.getInstance().setUserId(context, "10001");
        // the card channels need the device's auth string
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    /**
     * Shuts the server and drops the shared login user; the session and the SDK URL statics stay
     * as the constructor set them.
     */
    void stop() {
        server.stop();
        BDPlatformPassportContext.getInstance().loginUser = null;
    }

    /**
     * Blocks until the requester's callback runs, whatever its result code. The one-element array
     * lets the anonymous callback write the flag, and waitFor keeps the main looper running so a
     * callback posted there can run.
     */
    private void send(InitRequest request) {
        final boolean[] done = {false};
        HttpRequester.create().send(request, new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
    }

    /** Opens the pay center for an order through the game activity's pay call, and returns it. */
    PayCenterActivity open(PayOrderInfo order) {
        // Clearing first keeps heard from reading answers left over from an earlier order.
        UnityPlayer.messages.clear();
        opened = order;
        // A fresh game activity is built on each call, and its pay method takes the order as a
        // JSON string with these five keys.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        try {
            game.pay(new JSONObject().put("orderId", order.getCooperatorOrderSerial())
                    .put("productName", order.getProductName()).put("priceCent", order.getTotalPriceCent())
                    .put("ratio", order.getRatio()).put("cpUid", order.getCpUid()).toString());
        } catch (JSONException e) {
            // The put calls declare JSONException, so it is turned into a test failure.
            throw new AssertionError(e);
        }
        // Runs queued main-thread work so the pay call's activity start is recorded before the
        // shadow is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Robolectric records started activities but does not launch them, so the pay center is
        // built from the captured intent.
        return Robolectric.buildActivity(PayCenterActivity.class, intent).setup().get();
    }

    /** What the engine heard from the game's pay call, if it has answered. */
    void heard() {
        // Every message is scanned on each call, so a later matching answer overwrites earlier
        // results. Each message splits on its first two pipes: part 1 is the method name and part
        // 2 the JSON payload.
        for (String message : UnityPlayer.messages) {
            String[] parts = message.split("\\|", 3);
            if (parts[1].equals("OnPaySuc") && opened != null) {
                try {
                    JSONObject answer = new JSONObject(parts[2]);
                    resultCode = answer.getInt("code");
                    // Holds the opened order only when the answer's orderId equals its cooperator
                    // serial, otherwise null; opening order A and then hearing an answer for B
                    // leaves it null.
                    resultOrder = answer.getString("orderId").equals(opened.getCooperatorOrderSerial()) ? opened : null;
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds (the stand-ins answer on other threads). */
    void waitFor(Callable<Boolean> condition) {
        // The ten-second deadline is measured in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // Each round moves the main looper clock 20 ms, reads any engine answers, then
                // sleeps 5 ms of real time so server threads can post their results.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                heard();
                Thread.sleep(5);
            }
        } catch (AssertionError e) {
            // Timeouts pass through unchanged; any other exception from the condition or the sleep
            // becomes an assertion failure.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the pay center's clock run on (its status polls), in one-second steps. */
    void advance(int seconds) {
        // On each step the clock moves one second, a 30 ms real sleep lets server threads reply,
        // and idle then runs what they posted before heard reads the answers.
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> true);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            heard();
        }
    }

    /** Lets the status polls run out, then taps the result dialog's button; returns its text. */
    String closeResultDialog(int queryTimeSeconds) {
        // Runs four seconds past the query time so the polls can end and the result dialog can
        // appear; a 30-second query time gives 34 steps.
        advance(queryTimeSeconds + 4);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no result dialog");
        }
        // The tip text is read before the button is tapped.
        String text = ((TextView) dialog.findViewById(ResourceUtil.getId(context, "txt_tip"))).getText().toString();
        Clicks.click(dialog.findViewById(ResourceUtil.getId(context, "btn_back")));
        // resultCode leaves its MAX_VALUE start value only once heard has seen an answer.
        waitFor(() -> resultCode != Integer.MAX_VALUE);
        return text;
    }

    /** Opens the pay center for the order and enters the pay password; returns the cashier. */
    PayCenterActivity openCashier(PayOrderInfo order) {
        final PayCenterActivity activity = open(order);
        // The account name appearing on screen marks the password step; the password comes from
        // the billing server.
        waitFor(() -> screen(activity).contains("player1"));
        type(activity, "bdp_paycenter_et_pwd_input", billing.payPassword);
        click(activity, "bdp_paycenter_btn_next");
        // The product name appearing marks the cashier screen.
        waitFor(() -> screen(activity).contains(order.getProductName()));
        return activity;
    }

    /**
     * Returns the first view in the decor tree with the id, or null when there is none.
     */
    static View find(Activity activity, String id) {
        return activity.getWindow().getDecorView().findViewById(ResourceUtil.getId(activity, id));
    }

    /** Every shown view with the id (a screen may hold several, one per part). */
    static java.util.List<View> findAll(Activity activity, String id) {
        java.util.List<View> out = new java.util.ArrayList<View>();
        all(activity.getWindow().getDecorView(), ResourceUtil.getId(activity, id), out);
        return out;
    }

    /**
     * A view that is not VISIBLE is skipped together with all its children, so hidden branches
     * never match.
     */
    private static void all(View view, int id, java.util.List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all(group.getChildAt(i), id, out);
            }
        }
    }

    /** Taps the shown view with the id that the screen listens to. */
    static void click(Activity activity, String id) {
        for (View view : findAll(activity, id)) {
            // Taps the first shown match that has a click listener; matches that are shown but
            // have no listener are passed over.
            if (view.isShown() && view.hasOnClickListeners()) {
                Clicks.click(view);
                return;
            }
        }
        // The failure message carries the screen's text to show what was on display.
        throw new AssertionError("nothing to tap: " + id + " on " + screen(activity));
    }

    /** Types into every field with the id. */
    static void type(Activity activity, String id, String text) {
        // Sets the text on each visible match; a match that is not a TextView throws
        // ClassCastException.
        for (View view : findAll(activity, id)) {
            ((TextView) view).setText(text);
        }
    }

    /** Every text on the screen, for a run to show what the person sees. */
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static String screenOf(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    /**
     * Depth-first over visible views only, appending each non-empty text followed by " | ", so
     * texts A and B give "A | B | ".
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Null when the id is not found or the view is not a TextView.
     */
    static String text(Activity activity, String id) {
        View view = find(activity, id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
