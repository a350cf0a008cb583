/*
 * Works like LoadingDialog but inflates the dk_custom_progress_sh layout, with the same message
 * TextView id and the same window setup. The constructors call initView, and then showMessage or
 * display puts the dialog on screen.
 */
package com.bridetra.platform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;

public class ShLoadingDialog extends Dialog {
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_ALT = 1;

    public TextView messageView;
    public Context context;

    public ShLoadingDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ShLoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout_id = ResourceUtil.getLayoutId(context, "dk_custom_progress_sh");
        View layout = inflater.inflate(layout_id, null);
        messageView = (TextView) layout.findViewById(ResourceUtil.getViewId(context, "dk_tv_loading_msg"));
        // This has to come before setContentView, which is why initView requests it before
        // installing the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
    }

    public void display() {
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The text is set before show, so the dialog appears with the new message; display keeps the
     * previous one.
     */
    public void showMessage(String message) {
        messageView.setText(message);
        super.show();
    }

}
