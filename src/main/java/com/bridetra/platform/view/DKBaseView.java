package com.bridetra.platform.view;

import android.app.Activity;
import android.view.View;

/**
 * One screen of the container activity: built from its data, shown in the container, told the
 * activity's lifecycle and updated by id (its hash code).
 */
public abstract class DKBaseView {
    protected final Activity activity;

    protected DKBaseView(Activity activity) {
        this.activity = activity;
    }

    public abstract void initWithData(Object data);

    public abstract View getView();

    public abstract ProcessState getViewType();

    public int getViewId() {
        // This is the identity hash unless a subclass overrides hashCode. It is unique only among
        // live views and changes from run to run.
        return hashCode();
    }

    /**
     * The default ignores updates. The lifecycle hooks below are no-ops too, so subclasses
     * override only what they need.
     */
    public void updateWithData(ProcessType type, Object data) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
