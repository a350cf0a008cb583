/*
 * Holds the splash screen's views and progress state as one lazily created shared instance, and
 * its view fields must be set elsewhere before any method touches them. LoaderHandler feeds
 * progress through updateProgress, using pendingCodes and currentCode to choose which task's
 * progress is shown, and RetryClickListener resets that queue. getErrorMessage turns numeric error
 * codes into localized text for the error panel, and showProgressView swaps the spinner and
 * content for the progress bar the first time progress arrives.
 */
package app.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import app.solraren.DebugFlags;
import app.update.state.UpdateState;
import app.util.AppLog;
import app.util.task.SizeUtils;
import my.alvinex.common.R;

public class LoadingScreen {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    public static LoadingScreen instance;
    public Activity activity;
    public Context context;
    public Handler handler;
    public ImageView logoView;
    public RelativeLayout splashLayout;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView messageText;
    public ImageView loadingIcon;
    public RelativeLayout contentLayout;
    public RelativeLayout progressLayout;
    public RelativeLayout retryLayout;
    public Button restartButton;
    public Button quitButton;
    /**
     * Task codes waiting to report progress, in arrival order; the head is the one removed when a
     * queued code reaches 100.
     */
    public List<Integer> pendingCodes = new LinkedList();
    /**
     * The task code whose progress is on screen; -1 means none, and any value of 0 or less lets
     * the next new code take over the display.
     */
    public Integer currentCode = -1;
    public TextView errorCodeText;
    public TextView errorMessageText;
    public Button actionButton;
    public RelativeLayout errorLayout;
    public TextView statusText;
    public Button helpButton;
    public int retryCount;
    public RelativeLayout updateTipView;
    public TextView updateSizeText;
    public TextView versionView;

    public static LoadingScreen getInstance() {
        if (instance == null) {
            instance = new LoadingScreen();
        }
        return instance;
    }

    public void showLoadingAnimation() {
        // The spinner starts only once Unity is ready and when debugLevel is not positive.
        if (UpdateState.isUnityReady && DebugFlags.debugLevel <= 0) {
            this.loadingIcon.setVisibility(View.VISIBLE);
            // The pivot is relative to self, so the icon turns about its own center.
            Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // It repeats forever at one turn per second with a linear rate, so the speed stays
            // steady across each loop.
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);
            this.loadingIcon.startAnimation(rotateAnimation);
        }
    }

    /**
     * Any call first switches to the progress view. Values above 100 leave the bar and percent
     * unchanged, so 150 moves nothing, and a null or empty status keeps the previous message.
     */
    public void updateProgress(int progress, String status) {
        showProgressView();
        if (progress <= 100) {
            this.progressBar.setProgress(progress);
            this.progressText.setText(progress + "%");
        }
        if (this.messageText == null) {
            return;
        }
        if (status != null && !status.isEmpty()) {
            this.messageText.setText(status);
        }
    }

    /**
     * Maps error codes onto localized strings in groups: network errors, I/O errors, codes that
     * append errorMsg after the generic tip, two install file codes, and the generic tip for
     * anything else.
     */
    public String getErrorMessage(int errorCode, String errorMsg) {
        int genericTipResId = R.string.error_tips;
        switch (errorCode) {
            case 1003:
            case 3005:
            case 4004:
            case 5005:
            case 6004:
                return this.context.getResources().getString(R.string.COMMON_NET_ERROR);
            case 2001:
            case 3002:
            case 3003:
            case 4002:
            case 4003:
            case 5002:
            case 5003:
            case 6002:
            case 6003:
                // Free space is read twice, once for the log and once for the check.
                Log.e("WZCQ-LOG", "内存剩余：" + SizeUtils.getAvailableSpaceMb(this.context));
                int localizedResId = R.string.UNKNOWN_IO_ERROR;
                // Below 10 MB of free space the I/O error is shown as low memory instead.
                if (SizeUtils.getAvailableSpaceMb(this.context) < 10) {
                    localizedResId = R.string.LOW_MEMORY;
                } else {
                    localizedResId = R.string.UNKNOWN_IO_ERROR;
                }
                return this.context.getResources().getString(localizedResId);

            // these codes show the generic tip followed by the detail message
            case 3006:
            case 4005:
            case 5006:
            case 6005:
                return this.context.getResources().getString(genericTipResId) + "\n" + errorMsg;

            case 7001:
                return this.context.getResources().getString(R.string.NEWAPK_NONEXIST);

            case 7002:
                return this.context.getResources().getString(R.string.NEWAPK_INVALID);

            default:
                return this.context.getResources().getString(genericTipResId);
        }
    }

    public void showProgressView() {
        // The visibility check makes this act only once, when the progress layout first becomes
        // visible.
        if (this.progressLayout.getVisibility() != View.VISIBLE) {
            AppLog.logError("显示加载界面");
            this.loadingIcon.setVisibility(View.INVISIBLE);
            this.contentLayout.setVisibility(View.INVISIBLE);
            this.progressLayout.setVisibility(View.VISIBLE);
        }
    }
}
