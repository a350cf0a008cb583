package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard opens or closes, seen as its height shrinking
 * or growing by more than a quarter while the width stays.
 */
public class ScreenSizeObRelativeLayout extends RelativeLayout {

    public interface OnInputSoftModeListener {
        void onInputSoftMode(boolean shown);
    }

    private OnInputSoftModeListener listener;

    public ScreenSizeObRelativeLayout(Context context) {
        super(context);
    }

    public ScreenSizeObRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInputSoftModeListener(OnInputSoftModeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh 0 means the first layout, with no earlier size to compare. A width change means a
        // rotation, not the keyboard.
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        // Integer arithmetic. oldh 1600 to h 1100 (below 1200) reports shown, and 1100 back to
        // 1600 reports hidden. Smaller changes report nothing.
        if (h < oldh * 3 / 4) {
            listener.onInputSoftMode(true);
        } else if (oldh < h * 3 / 4) {
            listener.onInputSoftMode(false);
        }
    }
}
