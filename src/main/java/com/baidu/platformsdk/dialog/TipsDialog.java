/*
 * Confirmation dialog that inflates a layout resolved by name through ResourceUtil, shows a
 * message and routes its two buttons to a TipsClickListener. The views are bound once in the
 * constructor, so setMessage works any time after construction. show() then sets the window to 278
 * dp wide with wrapped height.
 */
package com.baidu.platformsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.DeviceUtils;

public class TipsDialog extends Dialog implements View.OnClickListener {

    public TextView messageView;

    public View cancelButton;

    public View okButton;

    public TipsClickListener listener;

    public TipsDialog(Context context) {
        super(context, ResourceUtil.getStyle(context, "bdp_dialog_style"));
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Layout and ids are looked up by name at runtime; if an id is absent, findViewById
        // returns null and the following setOnClickListener throws.
        View root = inflater.inflate(ResourceUtil.getLayout(context, "bdp_tips_dialog"), null);
        messageView = (TextView) root.findViewById(ResourceUtil.getId(context, "bdpContentText"));
        cancelButton = root.findViewById(ResourceUtil.getId(context, "btnCancel"));
        cancelButton
                .setOnClickListener(this);
        okButton = root.findViewById(ResourceUtil.getId(context, "bdpOk"));
        okButton
                .setOnClickListener(this);
        setContentView(root);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setTitle(String title) {
    }

    public void setTipsCancelable(boolean cancelable) {
    }

    public void setOkText(String text) {
    }

    public void setCancelText(String text) {
    }

    @Override
    public void onClick(View v) {
        // Clicks before setOnTipsClickListener are ignored, and neither button dismisses the
        // dialog here, so the listener has to do it.
        if (listener == null) {
            return;
        }
        if (v == cancelButton) {
            listener.onCancelClick();
        } else if (v == okButton) {
            listener.onOkClick();
        }
    }

    public void setOnTipsClickListener(TipsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // The width is applied after super.show(), on every show.
        setDialogWidth();
    }

    public void setDialogWidth() {
        int width = 278; // width in dp
        getWindow().setLayout(
                DeviceUtils.dp2px(getContext(), width),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Exactly one of these runs per button click.
     */
    public interface TipsClickListener {
        void onOkClick();

        void onCancelClick();
    }
}
