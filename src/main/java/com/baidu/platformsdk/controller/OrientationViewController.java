package com.baidu.platformsdk.controller;

/**
 * The landscape or portrait face of an OrientationDispatcherViewController. The dispatcher hands
 * it the data (onLoadData), part operations and the moment it comes to the front after a turn.
 */
public abstract class OrientationViewController extends ViewController {

    protected final OrientationDispatcherViewController dispatcher;

    /**
     * After a turn, the old face gets onExitOldScreenOrientation before onPause; the new one is
     * resumed before onEnterNewScreenOrientation.
     */
    public OrientationViewController(ViewControllerManager manager, OrientationDispatcherViewController dispatcher) {
        super(manager);
        this.dispatcher = dispatcher;
    }

    /** Called when a turn of the screen brings this face to the front. */
    public void onEnterNewScreenOrientation() {
    }

    /** Called on the face a turn of the screen takes away, before the other one is shown. */
    public void onExitOldScreenOrientation() {
    }

    /**
     * Called only while this face is shown; data sent while the other face is shown never reaches
     * this one.
     */
    public <T> void onLoadData(T data) {
    }

    /** A part operation (show retry, show back…) while this face is shown. */
    public void onPartOperation(int operation) {
    }

    /** The same operation, while the other face is shown. */
    public void onPartOperationUnCurrShowViewCtrl(int operation) {
    }
}
