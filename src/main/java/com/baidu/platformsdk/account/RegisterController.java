/*
 * Drives an account registration screen with a username, a password and an optional verify-code
 * row. onCreateView inflates the layout and looks up each view by resource name, and onInitView
 * then attaches the listeners, so it depends on onCreateView having run. Each input's text watcher
 * toggles its clear button and calls validateInputs, which enables the register button once the
 * form meets its rules. The register click re-checks the fields, shows a loading state and submits
 * through AccountApi.register with a ContextCallback that hides the loading state on either
 * outcome. The agreement link fetches its URL once, caches it in mAgreementUrl and opens it in a
 * WebActivity.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.api.ContextCallback;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;

public class RegisterController extends ViewController implements View.OnTouchListener {

    /**
     * Fallback opened when the agreement lookup fails or returns an empty URL.
     */
    public static final String DEFAULT_AGREEMENT_URL = "http://account.example/passport/agreement";

    public TextView mBackText;
    public ImageView mCloseButton;

    public EditText mAccountInput;
    public ImageView mAccountClearButton;

    public EditText mPasswordInput;
    public ImageView mPasswordClearButton;
    public ImageView mPasswordToggleButton;
    /**
     * Tracks whether the password currently shows as plain text; the toggle flips it and picks the
     * matching input type and icon.
     */
    public boolean mPasswordShown = true;

    public LinearLayout mVerifycodeLayout;
    public EditText mVerifycodeInput;
    public ImageView mVerifycodeClearButton;
    public ImageView mVerifycodeImage;
    public ImageView mVerifycodeLoading;
    public ImageView mVerifycodeRefresh;

    public Button mRegisterButton;
    public TextView mAgreementText;

    /**
     * Null until the agreement link is first tapped; afterwards it holds the fetched or fallback
     * URL, so later taps skip the lookup.
     */
    public String mAgreementUrl;

    public boolean mFormReady = true;

    public RegisterController(ViewControllerManager vcMan) {
        super(vcMan);
    }

    @Override
    public View onCreateView(Activity activity) {
        // The activity passed in supplies inflation and resource lookups; the password toggle
        // instead resolves its id through getContext().
        View contentView = LayoutInflater.from(activity).inflate(
            ResourceUtil.getLayoutId(activity, "bdp_view_controller_account_register_baidu"), null);

        mBackText = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "txtBack"));
        mCloseButton = (ImageView) contentView.findViewById(ResourceUtil.getId(activity, "imgClose"));

        mAccountInput = (EditText) contentView.findViewById(ResourceUtil.getId(activity, "edtAccount"));
        mAccountClearButton = (ImageView) contentView.findViewById(ResourceUtil.getId(activity, "imgAccountDel"));
        mPasswordInput = (EditText) contentView.findViewById(ResourceUtil.getId(activity, "edtPass"));
        mPasswordClearButton = (ImageView) contentView.findViewById(ResourceUtil.getId(activity, "imgPassDel"));
        mPasswordToggleButton = (ImageView) contentView.findViewById(ResourceUtil.getId(getContext(), "imgPasswordShow"));
        mVerifycodeLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId(activity, "linVerifycode"));

        mVerifycodeInput = (EditText) contentView.findViewById(ResourceUtil.getId(activity, "edtVerifycode"));
        mVerifycodeClearButton = (ImageView) contentView.findViewById(ResourceUtil.getId(activity, "imgVerifycodeDel"));
        mVerifycodeImage = (ImageView) contentView.findViewById(ResourceUtil.getId(activity, "imgVerifycode"));
        mVerifycodeLoading = (ImageView) contentView.findViewById(ResourceUtil.getId(activity, "imgVerifycodeLoading"));
        mVerifycodeRefresh = (ImageView) contentView.findViewById(ResourceUtil.getId(activity, "imgChangeVerifycode"));

        mRegisterButton = (Button) contentView.findViewById(ResourceUtil.getId(activity, "btnRegister"));
        mAgreementText = (TextView) contentView.findViewById(ResourceUtil.getId(activity, "txtAgreement"));

        // Listeners are attached later in onInitView, after every field here is assigned.
        return contentView;
    }

    @Override
    public void onInitView(Activity activity, View contentView) {
        // Records a tag, then returns to the previous controller; when showPrevious reports there
        // is none, the whole activity finishes.
        mBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), TagIds.get(81));
                if (!showPrevious(null)) {
                    finishActivityFromController();
                }
            }
        });

        // Close always finishes the activity without trying a previous controller first.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), TagIds.get(82));
                finishActivityFromController();
            }
        });

        mAccountInput.setOnTouchListener(this);
        mAccountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                // The clear button shows only while the field has focus and text, and validation
                // reruns on every edit.
                if (mAccountInput.isFocused() && e.length() > 0) {
                    mAccountClearButton.setVisibility(View.VISIBLE);
                } else {
                    mAccountClearButton.setVisibility(View.GONE);
                }

                validateInputs();
            }
        });
        // Losing focus hides the clear button even when text remains.
        mAccountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mAccountInput.getText().length() > 0) {
                    mAccountClearButton.setVisibility(View.VISIBLE);
                } else {
                    mAccountClearButton.setVisibility(View.GONE);
                }
            }
        });

        mAccountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccountInput.setText("");
            }
        });

        mPasswordInput.setOnTouchListener(this);
        mPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                if (mPasswordInput.isFocused() && e.length() > 0) {
                    mPasswordClearButton.setVisibility(View.VISIBLE);
                } else {
                    mPasswordClearButton.setVisibility(View.GONE);
                }

                validateInputs();
            }
        });
        mPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mPasswordInput.getText().length() > 0) {
                    mPasswordClearButton.setVisibility(View.VISIBLE);
                } else {
                    mPasswordClearButton.setVisibility(View.GONE);
                }
            }
        });
        // Any editor action, such as the keyboard's done key, only hides the keyboard; returning
        // true consumes it so no default action runs.
        mPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        mPasswordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordInput.setText("");
            }
        });

        // mPasswordShown starts true, so the first tap masks the password with the password
        // variation and switches to the hidden icon; the next tap restores plain text and the
        // shown icon.
        mPasswordToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), TagIds.get(101));
                if (mPasswordShown) {
                    mPasswordInput.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordShown = false;
                    mPasswordToggleButton.setImageResource(
                        ResourceUtil.getDrawableId(getContext(), "bdp_account_icon_pwd_hidden"));
                } else {
                    // Showing the password sets TYPE_CLASS_TEXT with the visible-password
                    // variation.
                    mPasswordInput.setInputType(
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordShown = true;
                    mPasswordToggleButton.setImageResource(
                        ResourceUtil.getDrawableId(getContext(), "bdp_account_icon_pwd_shown"));
                }
                // Setting a password input type can switch the field to a monospace face, so
                // SANS_SERIF is reapplied after either branch to keep the font the same.
                mPasswordInput.setTypeface(Typeface.SANS_SERIF);
            }
        });

        mVerifycodeInput.setOnTouchListener(this);
        mVerifycodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                if (mVerifycodeInput.isFocused() && e.length() > 0) {
                    mVerifycodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    mVerifycodeClearButton.setVisibility(View.GONE);
                }

                validateInputs();
            }
        });
        mVerifycodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mVerifycodeInput.getText().length() > 0) {
                    mVerifycodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    mVerifycodeClearButton.setVisibility(View.GONE);
                }
            }
        });

        mVerifycodeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVerifycodeInput.setText("");
            }
        });
        mVerifycodeRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Fields are read at click time, so these checks apply whether or not validateInputs
        // enabled the button.
        mRegisterButton.setOnTouchListener(this);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = mAccountInput.getEditableText().toString();
                final String rawPassword = mPasswordInput.getEditableText().toString();
                final String verifycode = mVerifycodeInput.getEditableText().toString();

                // Checks run in order and stop at the first failure: empty username, then empty
                // password, then an empty code only while the code row is visible. Only emptiness
                // is checked here; the six-character minimum is in validateInputs.
                if (TextUtils.isEmpty(username)) {
                    ToastUtil.show(getContext(),
                        ResourceUtil.getStringId(getContext(), "bdp_error_empty_username"));

                    return;
                }

                if (TextUtils.isEmpty(rawPassword)) {
                    ToastUtil.show(getContext(),
                        ResourceUtil.getStringId(getContext(), "bdp_error_empty_password"));

                    return;
                }

                if (mVerifycodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifycode)) {
                    ToastUtil.show(getContext(),
                        ResourceUtil.getStringId(getContext(), "bdp_error_empty_verifycode"));

                    return;
                }

                TagRecorder.onTag(getContext(), TagIds.get(87));

                // Both outcomes hide the loading state after their own work: failure toasts the
                // message, and success calls onRegisterSuccess first.
                ContextCallback callback = new ContextCallback(getContext()) {
                    @Override
                    public void onFailure(Context context, int code, String msg) {
                        ToastUtil.show(context, msg);
                        loadStatusHide();
                    }

                    @Override
                    public void onSuccess(Context context) {
                        onRegisterSuccess();
                        loadStatusHide();
                    }
                };

                // Loading is shown before the request so it covers the whole call; the verify code
                // is sent even when its row is hidden.
                loadStatusShow(null);
                AccountApi.register(getContext(), username, rawPassword, verifycode, callback);
            }
        });

        mAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), TagIds.get(68));
                // A cached URL opens at once; otherwise the URL is fetched, stored and opened in
                // the callback. A non-zero code or an empty URL falls back to
                // DEFAULT_AGREEMENT_URL, and that fallback is cached too, so later taps do not
                // retry the lookup.
                if (!TextUtils.isEmpty(mAgreementUrl)) {
                    WebActivity.show(getContext(), null, mAgreementUrl);
                } else {
                    AccountApi.getAgreementUrl(getContext(), new ResultCallback<String>() {
                        @Override
                        public void onCallback(int code, String desc, String url) {
                            if (code == 0 && !TextUtils.isEmpty(url)) {
                                mAgreementUrl = url;
                            } else {
                                mAgreementUrl = DEFAULT_AGREEMENT_URL;
                            }

                            WebActivity.show(getContext(), null, mAgreementUrl);
                        }
                    });
                }
            }
        });

        // Runs once after all watchers are in place, so the button reflects any text the fields
        // already hold.
        validateInputs();
    }

    /**
     * Returning false leaves every touch unconsumed, so the inputs and the register button keep
     * their default touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Enables the register button only when every check passes; otherwise it returns early without
     * disabling it, so the button keeps whatever state it had. Example: password "abc12" has 5
     * characters, fails the length check and leaves the button unchanged, while "abc123" with a
     * non-empty username and the code row hidden enables it.
     */
    private void validateInputs() {
        String username = mAccountInput.getEditableText().toString();
        String password = mPasswordInput.getEditableText().toString();
        String verifycode = mVerifycodeInput.getEditableText().toString();

        if (TextUtils.isEmpty(username)) {
            return;
        }

        if (TextUtils.isEmpty(password) || (password.length() < 6)) {
            return;
        }

        if (mVerifycodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifycode)) {
            return;
        }

        mRegisterButton.setEnabled(true);
    }

    /**
     * GONE removes the row from layout; both the register click and validateInputs require a code
     * only while the row is VISIBLE.
     */
    private void setVerifycodeVisible(boolean visible) {
        if (visible) {
            mVerifycodeLayout.setVisibility(View.VISIBLE);
        } else {
            mVerifycodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the code image for the animated loading indicator and back; the loading view's
     * background must be an AnimationDrawable, or the cast throws.
     */
    private void setVerifycodeLoading(boolean loading) {
        if (loading) {
            mVerifycodeImage.setVisibility(View.INVISIBLE);

            mVerifycodeLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) mVerifycodeLoading.getBackground()).start();
        } else {
            mVerifycodeImage.setVisibility(View.VISIBLE);

            mVerifycodeLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) mVerifycodeLoading.getBackground()).stop();
        }
    }

    /**
     * Runs after a successful registration, before the loading state is hidden.
     */
    private void onRegisterSuccess() {
    }
}
