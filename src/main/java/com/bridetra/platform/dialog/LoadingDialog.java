/*
 * Shows a progress dialog with no title and a transparent background, centred vertically and built
 * from the dk_custom_progress layout. Both constructors store the context and call initView, which
 * inflates the layout, keeps its message TextView and sets up the window. Afterwards showMessage
 * sets the text before showing, while display shows whatever text is current.
 */
package com.bridetra.platform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;

public class LoadingDialog extends Dialog {
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_ALT = 1;

    public TextView messageView;
    public Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout_id = ResourceUtil.getLayoutId(context, "dk_custom_progress");
        View layout = inflater.inflate(layout_id, null);
        messageView = (TextView) layout.findViewById(ResourceUtil.getViewId(context, "dk_tv_loading_msg"));
        // The no-title feature must be requested before setContentView, because Android throws if
        // a window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
    }

    public void display() {
        super.show();
    }

    public void showMessage(String message) {
        messageView.setText(message);
        super.show();
    }

}
