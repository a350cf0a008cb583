/*
 * Builds its layout in code: an optional title, a message, and a row of two equal-width buttons
 * that stay hidden until set. Setters return the dialog for chaining. setButton fills in a
 * button's text, listener and colour and makes it visible. Button A defaults to the not-suggested
 * dark grey, and button B to the suggested orange.
 */
package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with up to two buttons (A on the left, B on the right), such as "install the app?".
 * A button shows once it is set; the suggested one is highlighted.
 */
public class InstallDialog extends Dialog {

    /**
     * The style only chooses the button's text colour in setButton.
     */
    public enum ButtonStyle {
        suggestion, notSuggestion
    }

    private final TextView titleView;
    private final TextView contentView;
    private final Button buttonA;
    private final Button buttonB;

    public InstallDialog(Context context) {
        super(context);
        // This must run before setContentView, because the platform rejects window features
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This is 16 density-independent pixels in pixels, e.g. 32 at density 2.0. The message
        // gets half of it above and all of it below.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setVisibility(View.GONE);
        contentView = new TextView(context);
        contentView.setPadding(0, pad / 2, 0, pad);
        LinearLayout buttons = new LinearLayout(context);
        buttonA = new Button(context);
        buttonB = new Button(context);
        for (Button b : new Button[]{buttonA, buttonB}) {
            b.setVisibility(View.GONE);
            // Width 0 with weight 1 splits the row by visible buttons: one button fills the row,
            // two take half each. Gone views take no space.
            buttons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(titleView);
        root.addView(contentView);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the view instead of leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public InstallDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    public InstallDialog setButtonA(String text, View.OnClickListener listener, ButtonStyle style) {
        setButton(buttonA, text, listener, style);
        return this;
    }

    public InstallDialog setButtonA(String text, View.OnClickListener listener) {
        return setButtonA(text, listener, ButtonStyle.notSuggestion);
    }

    public InstallDialog setButtonB(String text, View.OnClickListener listener, ButtonStyle style) {
        setButton(buttonB, text, listener, style);
        return this;
    }

    public InstallDialog setButtonB(String text, View.OnClickListener listener) {
        return setButtonB(text, listener, ButtonStyle.suggestion);
    }

    private static void setButton(Button button, String text, View.OnClickListener listener, ButtonStyle style) {
        button.setText(text);
        // A click runs only the listener; the dialog stays open unless the listener dismisses it.
        button.setOnClickListener(listener);
        button.setTextColor(style == ButtonStyle.suggestion ? Color.rgb(0xff, 0x66, 0x00) : Color.DKGRAY);
        button.setVisibility(View.VISIBLE);
    }
}
