/*
 * Shows one of two lazily made faces, landscape or portrait, inside one FrameLayout that this
 * screen returns as its view. Each turn of the screen pauses the shown face, then attaches and
 * resumes the face for the new orientation. Resume, pause, back, data and part operations go to
 * the face in shown; destroy goes to every face made so far. onCreateView must run before onResume
 * or onPause, which use shown without a null check.
 */
package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A screen with one face for each orientation. It shows the face that fits the screen now, makes
 * the other one when the screen turns, and passes data and part operations to them.
 */
public abstract class OrientationDispatcherViewController extends ViewController {

    private OrientationViewController landscape;
    private OrientationViewController portrait;
    /**
     * The face whose view is in the container now; null until onCreateView.
     */
    private OrientationViewController shown;
    private FrameLayout container;

    public OrientationDispatcherViewController(ViewControllerManager manager) {
        super(manager);
    }

    public abstract OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager);

    public abstract OrientationViewController onCreatePortraitViewController(ViewControllerManager manager);

    private boolean isLandscape() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Makes the face for the current orientation on first need, then returns that same one.
     */
    private OrientationViewController faceForScreen() {
        if (isLandscape()) {
            if (landscape == null) {
                landscape = onCreateLandscapeViewController(manager);
            }
            return landscape;
        }
        if (portrait == null) {
            portrait = onCreatePortraitViewController(manager);
        }
        return portrait;
    }

    private void attach(OrientationViewController face) {
        shown = face;
        View view = face.createViewIfNeeded();
        // A face's view is made once and reused, so it may still sit in a parent; removing it
        // first keeps addView from throwing.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View onCreateView(Activity activity) {
        container = new FrameLayout(activity);
        attach(faceForScreen());
        return container;
    }

    @Override
    public void onResume(boolean isReload, Bundle bundle) {
        shown.resume(isReload, bundle);
    }

    @Override
    public void onPause() {
        shown.onPause();
    }

    @Override
    public void onDestory() {
        // A face that was never made stays null and is skipped.
        if (landscape != null) {
            landscape.onDestory();
        }
        if (portrait != null) {
            portrait.onDestory();
        }
    }

    @Override
    public boolean onBackPressed() {
        return shown != null && shown.onBackPressed();
    }

    /** Turns to the face for the new orientation, if it changed. */
    @Override
    public void onScreenOrientationChanged() {
        // This is read before faceForScreen creates the face, so isReload is true only for a face
        // made by this turn: starting in portrait, the first turn resumes landscape with true, and
        // turning back resumes portrait with false.
        boolean fresh = (isLandscape() ? landscape : portrait) == null;
        OrientationViewController face = faceForScreen();
        if (face != shown) {
            shown.onExitOldScreenOrientation();
            shown.onPause();
            attach(face);
            face.resume(fresh, getBundle());
            face.onEnterNewScreenOrientation();
        }
        // This runs even when the orientation did not change.
        face.onScreenOrientationChanged();
    }

    /** Hands data to the face shown. */
    public <T> void startRefresh(T data) {
        if (shown != null) {
            shown.onLoadData(data);
        }
    }

    public void onPartOperation(int operation) {
        if (shown == null) {
            return;
        }
        shown.onPartOperation(operation);
        // The face not shown is told of the operation too, if it has been made.
        OrientationViewController other = shown == landscape ? portrait : landscape;
        if (other != null) {
            other.onPartOperationUnCurrShowViewCtrl(operation);
        }
    }
}
