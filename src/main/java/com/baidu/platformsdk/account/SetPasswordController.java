/*
 * Shows a phone-registration step where the user types a phone number and a password, with clear
 * icons, a password visibility toggle, submit and skip. All clicks go through one onClick that
 * compares the clicked view with the cached widgets and forwards submit, close and skip to the
 * required ActionListener. The controller sends no request itself, and the entered values remain
 * in the public input fields. Text watchers keep the clear icons and the submit button's enabled
 * state in step with the fields.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;

/**
 * 手机号注册时，设置密码
 */
public class SetPasswordController extends ViewController implements View.OnClickListener {
    public ImageView closeView;

    public EditText phoneInput;
    public ImageView phoneClearView;

    public EditText passwordInput;
    public ImageView passwordClearView;
    public ImageView passwordToggleView;

    public Button submitButton;
    public TextView skipView;

    /**
     * Starts true; each togglePasswordVisibility call flips it and swaps the input type and icon.
     */
    public boolean passwordHidden = true;
    public ActionListener actionListener;

    /**
     * A null listener is rejected with IllegalArgumentException; the check runs after
     * super(manager).
     */
    public SetPasswordController(ViewControllerManager manager, ActionListener listener) {
        super(manager);
        actionListener = listener;
        if (actionListener == null) {
            throw new IllegalArgumentException("actionListener can not be null");
        }
    }

    /**
     * Dispatches by identity against the cached widgets; close and skip both end in onClose, and a
     * view that matches none of them is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == closeView) {
            actionListener.onClose();
        } else if (v == phoneClearView) {
            phoneInput.setText("");
        } else if (v == passwordClearView) {
            passwordInput.setText("");
        } else if (v == passwordToggleView) {
            togglePasswordVisibility();
        } else if (v == submitButton) {
            actionListener.onSubmit();
        } else if (v == skipView) {
            actionListener.onClose();
        }
    }

    /**
     * Inflates the layout and caches the widgets; onClick compares against these fields and the
     * watchers read them, so they must be found here first.
     */
    @Override
    public View onCreateView(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(
                ResourceUtil.getLayoutId(context, "bdp_view_controller_account_phonereg_set_pass"),
                null);

        closeView = (ImageView) contentView.findViewById(
                ResourceUtil.getId(context, "imgClose"));

        phoneInput = (EditText) contentView.findViewById(
                ResourceUtil.getId(context, "edtPhone"));
        phoneClearView = (ImageView) contentView.findViewById(
                ResourceUtil.getId(context, "imgPhoneDel"));

        passwordInput = (EditText) contentView.findViewById(
                ResourceUtil.getId(context, "edtPassword"));
        passwordClearView = (ImageView) contentView.findViewById(
                ResourceUtil.getId(context, "imgPasswordDel"));
        passwordToggleView = (ImageView) contentView.findViewById(
                ResourceUtil.getId(context, "imgPasswordShow"));

        submitButton = (Button) contentView.findViewById(
                ResourceUtil.getId(context, "btnOk"));

        skipView = (TextView) contentView.findViewById(
                ResourceUtil.getId(context, "txtSkip"));

        return contentView;
    }

    /**
     * Each field gets a watcher and a focus listener for its clear icon, and the registrations at
     * the end route all six clickable views to onClick.
     */
    @Override
    public void onInitView(Activity context, View contentView) {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon is visible only while the field is focused and holds text, the same
                // rule the focus listener applies.
                if (phoneInput.isFocused() && s.length() > 0) {
                    phoneClearView.setVisibility(View.VISIBLE);
                } else {
                    phoneClearView.setVisibility(View.INVISIBLE);
                }

                updateSubmitState();
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus && phoneInput.getText().length() > 0) {
                    phoneClearView.setVisibility(View.VISIBLE);
                } else {
                    phoneClearView.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordInput.isFocused() && s.length() > 0) {
                    passwordClearView.setVisibility(View.VISIBLE);
                } else {
                    passwordClearView.setVisibility(View.INVISIBLE);
                }

                updateSubmitState();
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClearView.setVisibility(View.VISIBLE);
                } else {
                    passwordClearView.setVisibility(View.INVISIBLE);
                }
            }
        });

        closeView.setOnClickListener(this);
        phoneClearView.setOnClickListener(this);
        passwordClearView.setOnClickListener(this);
        passwordToggleView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
    }

    /**
     * Submit is enabled only when both phone and password are non-empty; for example, a filled
     * phone with a cleared password disables it.
     */
    private void updateSubmitState() {
        String phoneNo = phoneInput.getEditableText().toString();
        String pass = passwordInput.getEditableText().toString();
        if (TextUtils.isEmpty(phoneNo)) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(pass)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Each call flips passwordHidden, switches between the password and visible-password
     * variations of TYPE_CLASS_TEXT, and swaps the icon; the typeface is applied after either
     * branch.
     */
    private void togglePasswordVisibility() {
        if (passwordHidden) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Need to set Typeface again after change input type
            passwordHidden = false;
            passwordToggleView.setImageResource(
                    ResourceUtil.getDrawableId(getContext(), "bdp_icon_password_unshow"));
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordHidden = true;
            passwordToggleView.setImageResource(
                    ResourceUtil.getDrawableId(getContext(), "bdp_icon_password_show"));
        }
        passwordInput.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Callbacks supplied by the host. onSubmit carries no arguments, and onClose serves both the
     * close icon and skip.
     */
    public interface ActionListener {
        public void onSubmit();

        public void onClose();
    }
}
