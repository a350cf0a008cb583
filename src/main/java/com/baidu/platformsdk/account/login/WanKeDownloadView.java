/*
 * Shows a download panel with an icon, a hint and an optional progress area, sized for either a
 * compact or a normal mode. startProgress replaces the hint with a percentage text and a spinning
 * image, then starts a DownloadHandler that re-posts message 1 every 200 ms. Once the handler's
 * progress field reaches 1.0, it stops and asks the view to show the succeeded state. The handler
 * reaches the view through a weak reference, so pending messages do not keep the view reachable.
 */
package com.baidu.platformsdk.account.login;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;

import java.lang.ref.WeakReference;

public class WanKeDownloadView {
    public final ViewController controller;
    /**
     * The constructor always builds the normal layout; getView(boolean) applies the requested mode
     * when it is called.
     */
    public final boolean compact;
    public View rootView;
    public TextView progressText;
    public TextView hintText;
    public FrameLayout progressContainer;
    public ImageView wkIcon;
    public ImageView animView;
    public AnimationDrawable animationDrawable;
    public Animation spinAnimation;
    public DownloadHandler progressHandler;
    public TextView statusText;

    public WanKeDownloadView(ViewController controller, boolean compact) {
        super();
        this.controller = controller;
        this.compact = compact;
        initViews(false);
    }

    /**
     * Resets the panel to its hint state: progress text hidden, spinner hidden. It then sizes the
     * icon as a square of 72 dp in compact mode, with no progress area, or 65 dp in normal mode,
     * converted to pixels.
     */
    private void applyDownloadLayout(boolean compact) {
        progressText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        if (controller != null) {
            hintText.setText(ResourceUtil.getStringId(controller.getContext(), "bdp_login_wk_download_hint"));
        }
        animView.setVisibility(View.GONE);
        if (compact) {
            /**
             * 紧凑型，wanke图标72dp,没有进度条
             */
            progressContainer.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = wkIcon.getLayoutParams();
            if (controller != null) {
                // Without a controller the dp value cannot be converted, so the icon keeps its
                // layout size.
                params.height = params.width = DeviceUtils.dpToPx(controller.getContext(), 72);
            }
            // The params are assigned back so the icon picks up the new size.
            wkIcon.setLayoutParams(params);
        } else {
            /**
             * 普通模式，wanke图标65，有进度条
             */
            progressContainer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = wkIcon.getLayoutParams();
            if (controller != null) {
                params.height = params.width = DeviceUtils.dpToPx(controller.getContext(), 65);
            }
            wkIcon.setLayoutParams(params);
        }
    }

    private void setProgressText(String text) {
        if (progressText != null) {
            progressText.setText(text);
        }
    }

    private void initViews(boolean compact) {
        Context context = controller.getContext();
        rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "bdp_controller_account_login_wanke_download"), null);

        hintText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_hint"));
        progressText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_progress"));
        progressContainer = (FrameLayout) rootView.findViewById(ResourceUtil.getId(context, "fl_hint"));
        wkIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "iv_wk_ic"));
        animView = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "iv_anim"));
        applyDownloadLayout(compact);
    }

    /**
     * The UI changes run only when the views and the controller exist, but the polling loop starts
     * in every case.
     */
    public void startProgress() {
        if (progressText != null && controller != null && animView != null) {
            progressText.setText("0%");
            progressText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);
            animView.setVisibility(View.VISIBLE);
            loadAnimation();
            animView.startAnimation(spinAnimation);
        }

        if (progressHandler != null) {
            // Clears the old handler's pending messages before replacing it, so a second call does
            // not leave two loops running.
            progressHandler.removeCallbacksAndMessages(null);
        }
        progressHandler = new DownloadHandler(this);
        // The first tick arrives 200 ms after the call.
        progressHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * Shows the succeeded hint, hides the percentage, stops the spin and swaps in the finished
     * image.
     */
    private void showDownloadSucceed() {
        if (hintText != null && controller != null) {
            hintText.setText(ResourceUtil.getStringId(controller.getContext(),
                                                  "bdp_account_download_succeed"));
            hintText.setVisibility(View.VISIBLE);
        }
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
        if (animView != null & spinAnimation != null && controller != null) {
            animView.clearAnimation();
            animView
                    .setBackgroundResource(ResourceUtil.getDrawableId(controller.getContext(), "bdp_login_wk_download_ok"));
        }
    }

    public static class DownloadHandler extends Handler {
        /**
         * Starts at 0.0; the loop only ends once this reaches 1.0 or the view is no longer
         * reachable.
         */
        public double progress;
        public final WeakReference<WanKeDownloadView> ownerRef;

        public DownloadHandler(WanKeDownloadView owner) {
            super();
            ownerRef = new WeakReference<WanKeDownloadView>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the view is no longer reachable, the handler returns without posting again, which
            // ends the loop.
            if (ownerRef == null || ownerRef.get() == null) {
                return;
            }
            // The next tick is posted before the completion check; removeCallbacksAndMessages
            // below cancels it once progress is done.
            sendEmptyMessageDelayed(1, 200);
            WanKeDownloadView owner = ownerRef.get();
            if (owner.controller != null) {
                if (owner.controller instanceof LoginBaiduViewNewControllerFt) {}
            }
            if (progress >= 1.0) {
                removeCallbacksAndMessages(null);
                owner.showDownloadSucceed();
            }
        }
    }

    /**
     * Before rebuilding, it checks whether a view already exists; an existing view only gets the
     * requested mode applied again, which also resets it to the hint state.
     */
    public View getView(boolean compact) {
        if (rootView == null) {
            initViews(compact);
        } else {
            applyDownloadLayout(compact);
        }
        return rootView;
    }

    /**
     * The animation is loaded once and cached. The linear interpolator keeps the spin at a
     * constant speed instead of easing in and out.
     */
    private void loadAnimation() {
        if (spinAnimation == null) {
            spinAnimation = AnimationUtils.loadAnimation(controller.getContext(),
                    ResourceUtil.getAnimId(controller.getContext(), "download_wk_anim"));
            LinearInterpolator interpolator = new LinearInterpolator();
            spinAnimation.setInterpolator(interpolator);
        }
    }

}
