package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.platformsdk.OrderQuery;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.widget.LoadingView;

import java.util.LinkedList;

/**
 * The screens of one host Activity: the one shown and the stack of those it covers. When the
 * Activity finishes, the result a screen set (setActivityCallbackResult) goes to the host's
 * callback; with none set it is -1.
 */
public class ViewControllerManager {

    private final Activity activity;
    private final ResultCallback<Object> resultCallback;
    /**
     * Screens below the one shown, top first: push and pop both work at the head.
     */
    private final LinkedList<ViewController> stack = new LinkedList<ViewController>();
    private ViewController current;
    private final LoadingView loading;
    /**
     * Makes finishActivity run once; later calls return at once.
     */
    private boolean finished;

    private final LinkedList<OrderQuery> discardCallbacks = new LinkedList<OrderQuery>();
    private int resultCode = -1;
    private String resultDesc;
    private Object resultData;

    public ViewControllerManager(Activity activity, ResultCallback<Object> resultCallback) {
        this.activity = activity;
        this.resultCallback = resultCallback;
        this.loading = new LoadingView(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    /** Shows next on top; the screen shown now stays below it, for back. */
    public void showNext(ViewController next, Bundle bundle) {
        // Paused, not destroyed: it keeps its view and state for showPrevious.
        if (current != null) {
            current.onPause();
            stack.push(current);
        }
        show(next, bundle, true);
    }

    /** Shows next in place of the screen shown now, which is dropped. */
    public void showNextWithoutStack(ViewController next, Bundle bundle) {
        if (current != null) {
            current.onPause();
            // The replaced screen is destroyed and never stacked, so back skips it.
            current.onDestory();
        }
        show(next, bundle, true);
    }

    /** Drops the screen shown and brings back the one below it; false when there is none. */
    public boolean showPrevious(Bundle bundle) {
        if (stack.isEmpty()) {
            return false;
        }
        if (current != null) {
            current.onPause();
            current.onDestory();
        }
        // isReload false, since the screen comes back with the view it already has.
        show(stack.pop(), bundle, false);
        return true;
    }

    public boolean canGoBack() {
        return !stack.isEmpty();
    }

    private void show(ViewController controller, Bundle bundle, boolean isReload) {
        current = controller;
        View view = controller.createViewIfNeeded();
        // The view becomes the Activity's whole content before onResume runs.
        activity.setContentView(view);
        controller.resume(isReload, bundle);
    }

    /** Back: the screen may take it; else the screen below comes back, or the Activity ends. */
    public void onBackPressed() {
        // The screen sees back first; only when it returns false does the stack move.
        if (current != null && current.onBackPressed()) {
            return;
        }
        if (!showPrevious(null)) {
            finishActivity();
        }
    }

    public void onScreenOrientationChanged() {
        if (current != null) {
            current.onScreenOrientationChanged();
        }
    }

    public void setActivityCallbackResult(int resultCode, String resultDesc, Object data) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
        this.resultData = data;
    }

    public void setFinishActivityCallbackResult(int resultCode, String resultDesc, Object data) {
        setActivityCallbackResult(resultCode, resultDesc, data);
        finishActivity();
    }

    /** Drops every screen, tells the host the result once and finishes the Activity. */
    public void finishActivity() {
        if (finished) {
            return;
        }
        finished = true;
        // Queries are discarded before the host's callback, so none of their answers arrive after
        // the result.
        for (OrderQuery query : discardCallbacks) {
            query.discard();
        }
        discardCallbacks.clear();
        loading.loadStatusHide();
        hideSoftInput();
        // The shown screen is paused then destroyed; stacked ones were paused when covered, so
        // they are only destroyed.
        if (current != null) {
            current.onPause();
            current.onDestory();
            current = null;
        }
        while (!stack.isEmpty()) {
            stack.pop().onDestory();
        }
        // Reached at most once per manager, before activity.finish().
        if (resultCallback != null) {
            resultCallback.onCallback(resultCode, resultDesc, resultData);
        }
        activity.finish();
    }

    /** A query whose answer is dropped once this Activity finishes. */
    public void appendDiscardCallback(OrderQuery query) {
        // A query added after the finish is never discarded.
        discardCallbacks.add(query);
    }

    public void hideSoftInput() {
        View focus = activity.getCurrentFocus();
        // Nothing to hide when no view has focus.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    LoadingView getLoadingView() {
        return loading;
    }
}
