package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * A dialog whose content a subclass inflates (onInflateView) when it is first shown, and which
 * is told when the screen turns.
 */
public abstract class BaseDialog extends Dialog {

    protected final Context context;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public abstract View onInflateView(LayoutInflater inflater);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with the context the dialog was constructed with.
        setContentView(onInflateView(LayoutInflater.from(context)));
    }

    /**
     * Does nothing by default; subclasses react by overriding it.
     */
    public void onScreenOrientationChanged() {
    }
}
