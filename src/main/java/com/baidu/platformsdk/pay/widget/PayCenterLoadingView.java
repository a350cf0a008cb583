/*
 * Switches between a spinner and an error text with a button. Its child views are built lazily by
 * setup(), which each state and text method calls first, so the methods can be called in any
 * order. The error flag records which state was last set, and the button forwards clicks to
 * whichever retry listener is set at that moment.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pay pages' loading area: a spinner while data loads, or an error text with a retry (or
 * back) button when loading failed.
 */
public class PayCenterLoadingView extends LinearLayout {

    public interface OnRetryListener {
        void onRetry();
    }

    private ProgressBar progress;
    private TextView errorText;
    private Button button;
    private OnRetryListener retryListener;
    /**
     * True only after showError(). showLoading() and hideLoading() clear it.
     */
    private boolean error;

    public PayCenterLoadingView(Context context) {
        super(context);
    }

    public PayCenterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the spinner, the error text and the button. */
    public void setup() {
        // A non-null spinner means the views already exist, which makes repeated setup() calls
        // harmless.
        if (progress != null) {
            return;
        }
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(getContext());
        errorText = new TextView(getContext());
        button = new Button(getContext());
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        addView(progress);
        addView(errorText);
        addView(button);
        // A freshly built view starts in the loading state.
        showLoading();
    }

    /** Shows the view in its loading state. */
    public void start() {
        setup();
        // showLoading() only switches the children. start() also makes the whole view visible
        // again after hideLoading().
        setVisibility(VISIBLE);
        showLoading();
    }

    public void showLoading() {
        setup();
        error = false;
        progress.setVisibility(VISIBLE);
        errorText.setVisibility(GONE);
        button.setVisibility(GONE);
    }

    public void hideLoading() {
        setup();
        error = false;
        // Hides the whole view. The children keep whatever state they had.
        setVisibility(GONE);
    }

    public void showError() {
        setup();
        error = true;
        setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
        button.setVisibility(VISIBLE);
    }

    public boolean isError() {
        return error;
    }

    public void setErrorText(String text) {
        setup();
        errorText.setText(text);
    }

    public void setBtnText(String text) {
        setup();
        button.setText(text);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        // Can be set before or after setup(), because the click handler reads this field at click
        // time.
        this.retryListener = listener;
    }
}
