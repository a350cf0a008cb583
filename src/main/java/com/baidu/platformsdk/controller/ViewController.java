package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One SDK screen on the host Activity. Its ViewControllerManager shows it: onCreateView and
 * onInitView once, onResume(isReload, bundle) each time it comes to the front (isReload true the
 * first time), onPause when another screen covers it and onDestory when it is dropped.
 */
public abstract class ViewController {

    protected ViewControllerManager manager;
    /**
     * Made once by createViewIfNeeded and kept, so a screen returning from the stack shows the
     * same view.
     */
    private View view;
    /**
     * Null until the first resume and replaced on every resume; back passes null.
     */
    private Bundle bundle;

    public ViewController(ViewControllerManager manager) {
        this.manager = manager;
    }

    public ViewControllerManager getViewControllerManager() {
        return manager;
    }

    public Activity getActivity() {
        return manager.getActivity();
    }

    public Context getContext() {
        // The host Activity serves as the Context.
        return manager.getActivity();
    }

    public View getView() {
        return view;
    }

    /** The bundle this screen was last shown with. */
    public Bundle getBundle() {
        return bundle;
    }

    /** Creates the view once (onCreateView, then onInitView) and returns it. */
    final View createViewIfNeeded() {
        // onInitView runs right after onCreateView, and neither runs again for this screen.
        if (view == null) {
            view = onCreateView(getActivity());
            onInitView(getActivity(), view);
        }
        return view;
    }

    final void resume(boolean isReload, Bundle bundle) {
        // Stored first so getBundle inside onResume already returns the new bundle.
        this.bundle = bundle;
        onResume(isReload, bundle);
    }

    public abstract View onCreateView(Activity activity);

    public void onInitView(Activity activity, View view) {
    }

    public void onResume(boolean isReload, Bundle bundle) {
    }

    public void onPause() {
    }

    public void onDestory() {
    }

    /** True when the screen handled back itself; otherwise the manager goes back a screen. */
    public boolean onBackPressed() {
        return false;
    }

    public void onScreenOrientationChanged() {
    }

    /**
     * The loading view belongs to the manager and is shared by all its screens.
     */
    public void loadStatusShow(int messageId) {
        manager.getLoadingView().loadStatusShow(messageId);
    }

    public void loadStatusShow(String message) {
        manager.getLoadingView().loadStatusShow(message);
    }

    public void loadStatusHide() {
        manager.getLoadingView().loadStatusHide();
    }

    public void showNextFromController(ViewController next, Bundle bundle) {
        manager.showNext(next, bundle);
    }

    public void showNextWithoutStackFromController(ViewController next, Bundle bundle) {
        manager.showNextWithoutStack(next, bundle);
    }

    /**
     * False, with nothing changed, when no screen lies below this one.
     */
    public boolean showPrevious(Bundle bundle) {
        return manager.showPrevious(bundle);
    }

    public boolean canGoBack() {
        return manager.canGoBack();
    }

    public void setActivityCallbackResult(int resultCode, String resultDesc, Object data) {
        manager.setActivityCallbackResult(resultCode, resultDesc, data);
    }

    /**
     * Once the Activity has finished, a new result is stored but never reported.
     */
    public void setFinishActivityCallbackResult(int resultCode, String resultDesc, Object data) {
        manager.setFinishActivityCallbackResult(resultCode, resultDesc, data);
    }

    public void finishActivityFromController() {
        manager.finishActivity();
    }
}
