/*
 * Cycles through an adapter's notices in a single-line TextView that cuts long text with an
 * ellipsis. startScroll shows the next notice at once; when there are two or more, a main-thread
 * Handler reposts the same Runnable every SHOW_MILLIS until stopScroll removes it. Each notice
 * shown is reported to the stop callback with its index and URL. A tap reports the notice on
 * screen to the click callback, as long as it has content.
 */
package com.baidu.platformsdk.pay.cashier.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the notices of its adapter one after another, each for a few seconds; tells when one has
 * been shown (with its link) and when the person taps the one shown.
 */
public class MarqueeTextView extends TextView {

    public interface OnStopTextCallback {
        void onStop(int index, String content);
    }

    public interface OnClickTextCallback {
        void onClick(int index, String content);
    }

    /**
     * Milliseconds each notice stays before the next one replaces it.
     */
    static final long SHOW_MILLIS = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NoticeAdapter adapter;
    private OnStopTextCallback stopCallback;
    private OnClickTextCallback clickCallback;
    /**
     * -1 means nothing has been shown yet; the first showNext turns it into 0, since (-1 + 1) %
     * count is 0.
     */
    private int index = -1;
    /**
     * Keeps startScroll from starting a second chain of posts while one is running.
     */
    private boolean scrolling;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public MarqueeTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is checked against the current count because setAdapter swaps the
                // adapter without resetting it.
                if (clickCallback != null && adapter != null && index >= 0 && index < adapter.getCount()
                        && adapter.hasContent(index)) {
                    // The second argument is the notice's URL from getUrl, not its text.
                    clickCallback.onClick(index, adapter.getUrl(index));
                }
            }
        });
    }

    public void setAdapter(NoticeAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnStopTextCallback(OnStopTextCallback callback) {
        this.stopCallback = callback;
    }

    public void setOnClickTextCallback(OnClickTextCallback callback) {
        this.clickCallback = callback;
    }

    public void startScroll() {
        // Returns while already scrolling, so only one posted chain exists; a missing or empty
        // adapter never starts.
        if (scrolling || adapter == null || adapter.getCount() == 0) {
            return;
        }
        scrolling = true;
        showNext();
    }

    public void stopScroll() {
        scrolling = false;
        // The index is kept, so a later startScroll goes on with the notice after the last one
        // shown.
        handler.removeCallbacks(next);
    }

    private void showNext() {
        if (!scrolling || adapter == null || adapter.getCount() == 0) {
            return;
        }
        // With 3 notices the index runs 0, 1, 2, 0. If the adapter shrank, the modulo brings it
        // back in range: index 4 with count 3 gives 5 % 3 = 2.
        index = (index + 1) % adapter.getCount();
        setText(adapter.getContent(index));
        if (stopCallback != null) {
            stopCallback.onStop(index, adapter.getUrl(index));
        }
        // A single notice stays on screen without reposting. scrolling is checked again because
        // the stop callback may have called stopScroll.
        if (scrolling && adapter.getCount() > 1) {
            handler.postDelayed(next, SHOW_MILLIS);
        }
    }
}
