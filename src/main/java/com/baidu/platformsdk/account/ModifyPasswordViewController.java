/*
 * Runs the change-password screen: it inflates a layout by resource name, wires two password
 * fields that each have a clear icon, adds a show/hide toggle to the new-password field, and keeps
 * the submit button enabled only while both fields hold text. Submitting rejects identical old and
 * new passwords locally; otherwise it calls AccountApi.modifyPassword and shows a loading status
 * while the request runs. The callback goes to handleModifyResult, which hides the loading status
 * and then either moves to a success screen without keeping this one on the stack or toasts the
 * returned message. onResume may change the new-password hint based on a user passed in the
 * bundle.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * onInitView uses the fields assigned in onCreateView, so onCreateView must run first and each id
 * it looks up must exist in the inflated layout.
 */
public class ModifyPasswordViewController extends ViewController {
    private ImageView closeButton;
    private EditText oldPasswordInput; // 旧密码
    private ImageView oldPasswordClear; // 旧密码清除
    private EditText newPasswordInput; // 新密码
    private ImageView newPasswordClear; // 新密码清除
    private ImageView passwordToggle; // 切换密码显示
    private Button submitButton; // 提交按钮
    /**
     * Flipped on each toggle click; because it starts true, the first click applies the masked
     * password variation and clears the flag.
     */
    private boolean passwordHidden = true; // 新密码输入框内容是否为明文

    public ModifyPasswordViewController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    public View onCreateView(Activity activity) {
        // The layout and view ids are looked up by resource name strings, so these strings must
        // match the names in the resource files.
        View contentView = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(activity, "bdp_view_controller_account_modify_password"), null);

        closeButton = contentView.findViewById(ResourceUtil.getId(getContext(), "imgClose"));
        oldPasswordInput = contentView.findViewById(ResourceUtil.getId(getContext(), "edtOldPwd"));
        oldPasswordClear = contentView.findViewById(ResourceUtil.getId(getContext(), "imgOldPwdDel"));
        newPasswordInput = contentView.findViewById(ResourceUtil.getId(getContext(), "edtNewPwd"));
        newPasswordClear = contentView.findViewById(ResourceUtil.getId(getContext(), "imgNewPwdDel"));
        passwordToggle = contentView.findViewById(ResourceUtil.getId(getContext(), "imgPasswordShow"));
        submitButton = contentView.findViewById(ResourceUtil.getId(getContext(), "btnOk"));

        return contentView;
    }

    @Override
    public void onInitView(Activity activity, View contentView) {

        // 关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivityFromController();
            }
        });

        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and non-empty. The focus
                // listener below handles focus changes and this handles text changes, so deleting
                // the last character hides the icon.
                if (oldPasswordInput.isFocused() && s.length() > 0) {
                    oldPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    oldPasswordClear.setVisibility(View.GONE);
                }

                // 有内容变化，刷新提交按钮
                refreshSubmitButton();
            }
        });
        oldPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Applies the same rule as the text watcher, so moving focus away from a filled
                // field hides its icon and returning to it shows the icon again.
                if (hasFocus && oldPasswordInput.getText().length() > 0) {
                    oldPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    oldPasswordClear.setVisibility(View.GONE);
                }
            }
        });
        // 旧密码清除
        oldPasswordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides this icon and disables
                // submit through refreshSubmitButton.
                oldPasswordInput.setText("");
            }
        });

        // 新密码输入框
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (newPasswordInput.isFocused() && s.length() > 0) {
                    newPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    newPasswordClear.setVisibility(View.GONE);
                }

                // Keeps the button state in step with edits to the new-password field, just as the
                // old-password watcher does.
                refreshSubmitButton();
            }
        });
        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && newPasswordInput.getText().length() > 0) {
                    newPasswordClear.setVisibility(View.VISIBLE);
                } else {
                    newPasswordClear.setVisibility(View.GONE);
                }
            }
        });
        // 新密码清除
        newPasswordClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPasswordInput.setText("");
            }
        });

        // 切换密码显示
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click switches the input type between the masked password variation and the
                // visible password variation and swaps the icon to match; the flag records which
                // branch the next click takes.
                if (passwordHidden) {
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordHidden = false;
                    passwordToggle.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_password_unshow"));
                } else {
                    newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordHidden = true;
                    passwordToggle.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_password_show"));
                }

                // 保持字体为SansSerif
                newPasswordInput.setTypeface(Typeface.SANS_SERIF);
            }
        });

        // 提交按钮
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are normally non-empty here, because refreshSubmitButton enables the
                // button only when both fields hold text.
                String oldPassword = oldPasswordInput.getEditableText().toString();
                String newPassword = newPasswordInput.getEditableText().toString();
                // 请求修改密码，前后密码不能一样
                if (oldPassword.equals(newPassword)) {
                    // Equal passwords stop here with a toast, and no request is sent.
                    ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_error_same_password"));
                    return;
                }

                // 请求修改密码
                boolean ok = AccountApi.modifyPassword(getContext(), oldPassword, newPassword, new ResultCallback<Void>() {
                    @Override
                    public void onCallback(int result, String message, Void data) {
                        handleModifyResult(result, message);
                    }
                });
                // The boolean tells whether the request started. The loading status is shown only
                // then, because only the callback path through handleModifyResult hides it, and a
                // false return is reported as an invalid token.
                if (ok) {
                    loadStatusShow(ResourceUtil.getStringId(getContext(), "bdp_dialog_loading_pwd_modify"));
                } else {
                    ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_error_token_invalid"));
                }
            }
        });

        // Applies the enable rule once before any text change, so the button matches whatever the
        // fields hold when the screen is set up.
        refreshSubmitButton();
    }

    @Override
    public void onResume(boolean isHistoryResume, Bundle bundle) {
        // The hint changes only on a history resume with a bundle that carries a user under
        // bundle_key_user. The hint colour is set for any such user, but a user matching neither
        // check keeps the layout's hint text.
        if (isHistoryResume && bundle != null) {
            ModifyPasswordUser user = bundle.getParcelable("bundle_key_user");
            if (user != null) {
                newPasswordInput.setHintTextColor(ResourceUtils.getColor(getContext(), "bdp_color_text_hint"));
                if (user.isBaiduUser()) { // 91用户
                    newPasswordInput.setHint(ResourceUtil.getStringId(getContext(), "bdp_account_pwd_modify_hint_new_pwd_91"));
                } else if (user.isFullMember()) { // DK用户
                    newPasswordInput.setHint(ResourceUtil.getStringId(getContext(), "bdp_account_pwd_modify_hint_new_pwd_dk"));
                }
            }
        }

        super.onResume(isHistoryResume, bundle);
    }

    // 处理密码修改结果
    private void handleModifyResult(int result, String message) {
        // Runs from the request callback and first hides the loading status that the submit
        // handler showed.
        loadStatusHide();

        // A result of 0 counts as success; any other code shows the returned message as given.
        if (result == 0) { // 修改密码成功，显示成功页面
            Bundle bundle = new Bundle();
            bundle.putString("bundle_key_title", getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_account_pwd_modify_success_title")));
            ModifyPasswordUser user = AccountApi.getModifyPasswordUser();
            // Falls back to an empty account name when no user is available.
            bundle.putString("bundle_key_account", user != null ? user.getDisplayAccountName() : "");
            bundle.putString("bundle_key_tip", getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_account_pwd_modify_success_tip")));
            bundle.putString("bundle_key_remark", getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_account_pwd_modify_success_remark")));
            AccountSuccessViewController next = new AccountSuccessViewController(getViewControllerManager());
            // The success screen replaces this one without a stack entry, and the activity result
            // is then set to 0 with the success string.
            showNextWithoutStackFromController(next, bundle);
            setActivityCallbackResult(0, ResourceUtils.getString(getContext(), "bdp_success"), null);
        } else { // 修改密码失败，显示返回的提示
            ToastUtil.show(getContext(), message);
        }
    }

    private void refreshSubmitButton() {
        String oldPassword = oldPasswordInput.getEditableText().toString();
        String newPassword = newPasswordInput.getEditableText().toString();
        // An empty field in either input disables the button; the button is enabled only when both
        // fields are non-empty.
        if (TextUtils.isEmpty(oldPassword)) {
            submitButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            submitButton.setEnabled(false);
            return;
        }

        submitButton.setEnabled(true);
    }
}
