package com.bridetra.platform.floatview;

import android.app.Activity;

import com.bridetra.platform.view.ProcessState;

/**
 * The reserved float view (function 10002): the same operations page in its reserved layout.
 */
public class FloatReservedView extends FloatView {
    public FloatReservedView(Activity activity) {
        super(activity);
    }

    @Override
    protected String layoutName() {
        // Only the layout differs; loading, back and lifecycle handling come from FloatView.
        return "dk_floatview_reserved_h5";
    }

    @Override
    public ProcessState getViewType() {
        return ProcessState.VT_FloatReservedView;
    }
}
