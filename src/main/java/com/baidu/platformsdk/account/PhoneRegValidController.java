/*
 * Drives a phone-verification form that starts filled with a given phone number. As soon as
 * onInitView has wired its listeners, it asks the PhoneRegValidListener for a code for that number
 * with a null captcha. The host can show or hide a captcha panel through showCaptcha and
 * hideCaptcha. While the panel is visible, the get-code button will not fire until captcha text is
 * entered. Clear icons and the submit button follow focus and text state. A nested
 * PhoneRegValidCountdown, driven by TickHandler, disables and relabels the get-code button over 60
 * steps between requests.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;

public class PhoneRegValidController extends ViewController implements View.OnClickListener {

    /**
     * Host callbacks. The code request carries the captcha text: null on the automatic first
     * request and the field's text on clicks. Submit carries the phone and the code, and onClose
     * reports the close icon.
     */
    public interface PhoneRegValidListener {
        void onGetVerifyCode(String phoneNumber, String captchaInput);
        void onSubmit(String phoneNumber, String pinInput);
        void onClose();
    }

    /**
     * These view references are null until onCreateView. onInitView and the countdown callbacks
     * need them to be set first.
     */
    public ImageView closeImage;
    public EditText phoneEdit;
    public ImageView phoneDelImage;
    public EditText verifyCodeEdit;
    public ImageView verifyCodeDelImage;
    public Button verifyCodeButton;
    public LinearLayout captchaLayout;
    public EditText captchaEdit;
    public ImageView captchaDelImage;
    public ImageView captchaImage;
    public ImageView captchaLoadingImage;
    public ImageView changeCaptchaImage;
    public Button submitButton;

    /**
     * The number given at construction. onInitView copies it into phoneEdit and sends it, not the
     * field's text, with the first code request.
     */
    public String phoneNumber;

    public PhoneRegValidListener listener;
    /**
     * Built in the constructor before the views exist. Start it only after onCreateView, because
     * its callbacks write to verifyCodeButton.
     */
    public PhoneRegValidCountdown countdown;

    public PhoneRegValidController(ViewControllerManager viewManager, String phoneNumber,
            PhoneRegValidListener listener) {
        super(viewManager);
        // A null listener is rejected here because onInitView calls it without a check.
        if (listener == null)
            throw new IllegalArgumentException("actionListener can not be null");
        this.phoneNumber = phoneNumber;
        this.listener = listener;
        this.countdown = new PhoneRegValidCountdown(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this.phoneDelImage) {
            this.phoneEdit.setText("");
        } else if (v == this.verifyCodeDelImage) {
            this.verifyCodeEdit.setText("");
        } else if (v == this.verifyCodeButton) {
            // While the captcha panel is showing, an empty captcha blocks the request with a toast
            // and records no tag. When the panel is hidden, the field's text is still sent, and
            // after hideCaptcha that text is an empty string.
            if (this.captchaLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(this.captchaEdit.getEditableText())) {
                ToastUtil.show(getContext(),
                        ResourceUtil.getStringId(getContext(), "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
            TagRecorder.onTag(getContext(), TagIds.get(66));
            this.listener.onGetVerifyCode(this.phoneEdit.getEditableText().toString(),
                    this.captchaEdit.getEditableText().toString());
        } else if (v == this.captchaDelImage) {
            this.captchaEdit.setText("");
        } else if (v == this.changeCaptchaImage) {
            // changing the captcha needs no action here
        } else if (v == this.submitButton) {
            // Submit passes only the phone and the code; the captcha field is not included.
            TagRecorder.onTag(getContext(), TagIds.get(67));
            this.listener.onSubmit(this.phoneEdit.getEditableText().toString(), this.verifyCodeEdit.getEditableText()
                    .toString());
        } else if (v == this.closeImage) {
            // Unlike the other actions, closing records no analytics tag.
            this.listener.onClose();
        }
    }

    @Override
    public View onCreateView(Activity hostActivity) {
        // tj
        TagRecorder.onTag(hostActivity, TagIds.get(65));
        int layoutId = ResourceUtil.getLayoutId(hostActivity, "bdp_view_controller_account_phonereg_valid");
        View contentView = LayoutInflater.from(hostActivity).inflate(layoutId, null);

        this.closeImage = (ImageView) contentView.findViewById(ResourceUtil.getId(hostActivity, "imgClose"));
        this.phoneEdit = (EditText) contentView.findViewById(ResourceUtil.getId(hostActivity, "edtPhone"));
        this.phoneDelImage = (ImageView) contentView.findViewById(ResourceUtil.getId(hostActivity, "imgPhoneDel"));
        this.verifyCodeEdit = (EditText) contentView.findViewById(ResourceUtil.getId(hostActivity, "edtVerifycode"));
        this.verifyCodeDelImage = (ImageView) contentView.findViewById(ResourceUtil.getId(hostActivity, "imgVerifycodeDel"));
        this.verifyCodeButton = (Button) contentView.findViewById(ResourceUtil.getId(hostActivity, "btnGetVerifycode"));
        this.captchaLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getId(hostActivity, "linCaptcha"));
        this.captchaEdit = (EditText) contentView.findViewById(ResourceUtil.getId(hostActivity, "edtCaptcha"));
        this.captchaDelImage = (ImageView) contentView.findViewById(ResourceUtil.getId(hostActivity, "imgCaptchaDel"));
        this.captchaImage = (ImageView) contentView.findViewById(ResourceUtil.getId(hostActivity, "imgCaptcha"));
        this.captchaLoadingImage = (ImageView) contentView.findViewById(ResourceUtil.getId(hostActivity,
                "imgCaptchaLoading"));
        this.changeCaptchaImage = (ImageView) contentView.findViewById(ResourceUtil.getId(hostActivity,
                "imgChangeCaptcha"));
        this.submitButton = (Button) contentView.findViewById(ResourceUtil.getId(hostActivity, "btnSubmit"));

        return contentView;
    }

    @Override
    public void onInitView(Activity hostActivity, View contentView) {
        // The number is filled in before the text watcher is attached. So afterTextChanged does
        // not run for it, and the submit button's enabled state is not worked out from this
        // initial text.
        this.phoneEdit.setText(this.phoneNumber);
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon shows only while the field is focused and non-empty. INVISIBLE here
                // keeps its space, whereas the code and captcha icons use GONE.
                if (PhoneRegValidController.this.phoneEdit.isFocused() && s.length() > 0) {
                    PhoneRegValidController.this.phoneDelImage.setVisibility(View.VISIBLE);
                } else {
                    PhoneRegValidController.this.phoneDelImage.setVisibility(View.INVISIBLE);
                }
                PhoneRegValidController.this.updateSubmitButton();
            }
        });
        this.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focus change does not trigger afterTextChanged, so the icon is checked again
                // here. Losing focus hides it even if text remains.
                if (hasFocus && PhoneRegValidController.this.phoneEdit.getText().length() > 0) {
                    PhoneRegValidController.this.phoneDelImage.setVisibility(View.VISIBLE);
                } else {
                    PhoneRegValidController.this.phoneDelImage.setVisibility(View.INVISIBLE);
                }
            }
        });
        this.verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (PhoneRegValidController.this.verifyCodeEdit.isFocused() && s.length() > 0) {
                    PhoneRegValidController.this.verifyCodeDelImage.setVisibility(View.VISIBLE);
                } else {
                    PhoneRegValidController.this.verifyCodeDelImage.setVisibility(View.GONE);
                }
                PhoneRegValidController.this.updateSubmitButton();
            }
        });
        this.verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && PhoneRegValidController.this.verifyCodeEdit.getText().length() > 0) {
                    PhoneRegValidController.this.verifyCodeDelImage.setVisibility(View.VISIBLE);
                } else {
                    PhoneRegValidController.this.verifyCodeDelImage.setVisibility(View.GONE);
                }
            }
        });
        this.captchaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (PhoneRegValidController.this.captchaEdit.isFocused() && s.length() > 0) {
                    PhoneRegValidController.this.captchaDelImage.setVisibility(View.VISIBLE);
                } else {
                    PhoneRegValidController.this.captchaDelImage.setVisibility(View.GONE);
                }
                // Captcha edits run updateSubmitButton again, but that method checks only the
                // phone and the code. So captcha text never changes whether submit is enabled.
                PhoneRegValidController.this.updateSubmitButton();
            }
        });
        this.captchaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && PhoneRegValidController.this.captchaEdit.getText().length() > 0) {
                    PhoneRegValidController.this.captchaDelImage.setVisibility(View.VISIBLE);
                } else {
                    PhoneRegValidController.this.captchaDelImage.setVisibility(View.GONE);
                }
            }
        });
        this.phoneDelImage.setOnClickListener(this);
        this.verifyCodeDelImage.setOnClickListener(this);
        this.verifyCodeButton.setOnClickListener(this);
        this.captchaDelImage.setOnClickListener(this);
        this.changeCaptchaImage.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.closeImage.setOnClickListener(this);

        // Runs last, after every listener is attached, so the automatic request happens once per
        // view initialization. The captcha argument is null here, not a string, so the listener
        // has to accept null.
        this.listener.onGetVerifyCode(this.phoneNumber, null);
    }

    @Override
    public boolean onBackPressed() {
        // 持有该Controller不允许back
        return true;
    }

    /**
     * Enabled only when the phone and the code are both non-empty. For example, phone "5" with
     * code "" stays disabled, and adding one code character enables it.
     */
    private void updateSubmitButton() {
        String phone = this.phoneEdit.getEditableText().toString();
        String verifycode = this.verifyCodeEdit.getEditableText().toString();

        if (TextUtils.isEmpty(phone)) {
            this.submitButton.setEnabled(false);
            return;
        } else if (TextUtils.isEmpty(verifycode)) {
            this.submitButton.setEnabled(false);
            return;
        }
        this.submitButton.setEnabled(true);
    }

    /**
     * Stopping first means start never runs on a live countdown, so each new request restarts the
     * label from 60.
     */
    public void restartCountdown() {
        if (this.countdown.isRunning()) {
            this.countdown.stop();
        }
        this.countdown.start();
    }

    /**
     * Does nothing when no countdown is running.
     */
    public void stopCountdown() {
        if (this.countdown.isRunning()) {
            this.countdown.stop();
        }
    }

    /**
     * Clearing the text as well as hiding the panel means later get-code clicks send an empty
     * captcha, not stale input.
     */
    public void hideCaptcha() {
        this.captchaLayout.setVisibility(View.GONE);
        this.captchaEdit.setText("");
    }

    /**
     * Moving focus to the captcha field puts the cursor where the user must type next. Its focus
     * listener then shows the clear icon if the field already holds text.
     */
    public void showCaptcha() {
        this.captchaLayout.setVisibility(View.VISIBLE);
        this.captchaEdit.requestFocus();
    }

    /**
     * Swaps the captcha image and the loading image. The cast requires captchaLoadingImage's
     * background to be an AnimationDrawable, which is started while loading and stopped otherwise.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            this.captchaImage.setVisibility(View.INVISIBLE);
            this.captchaLoadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) this.captchaLoadingImage.getBackground()).start();
        } else {
            this.captchaImage.setVisibility(View.VISIBLE);
            this.captchaLoadingImage.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) this.captchaLoadingImage.getBackground()).stop();
        }
    }

    /**
     * A static nested class. TickHandler keeps the controller as its owner, and each callback
     * casts it back and hands off to a typed method.
     */
    public static class PhoneRegValidCountdown extends TickHandler {

        public PhoneRegValidCountdown(PhoneRegValidController owner) {
            super(owner);
        }

        @Override
        public void onStart(Object owner) {
            PhoneRegValidController controller = (PhoneRegValidController) owner;
            onCountdownStarted(controller);
        }

        @Override
        public void onStop(Object owner) {
            PhoneRegValidController controller = (PhoneRegValidController) owner;
            onCountdownFinished(controller);
        }

        @Override
        public void onTick(Object owner, int tick) {
            PhoneRegValidController controller = (PhoneRegValidController) owner;
            onCountdownTick(controller, tick);
        }

        /**
         * The format resource takes the seconds remaining, so starting shows 60. Disabling the
         * button blocks a second request during the countdown.
         */
        public void onCountdownStarted(PhoneRegValidController controller) {
            controller.verifyCodeButton.setText(controller.getContext()
                    .getString(ResourceUtil.getStringId(controller.getContext(),
                            "bdp_account_phonereg_verifycode_getting"), 60));
            controller.verifyCodeButton.setEnabled(false);
        }

        public void onCountdownTick(PhoneRegValidController controller, int tick) {
            // The label shows 60 minus the tick, so tick 42 shows 18. At tick 60, or once the host
            // activity is finishing, it calls stop() instead of updating the label.
            if (tick < 60 && !controller.getActivity().isFinishing()) {
                controller.verifyCodeButton.setText(controller.getContext().getString(ResourceUtil.getStringId(
                        controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - tick));
            } else {
                stop();
            }
        }

        public void onCountdownFinished(PhoneRegValidController controller) {
            // setText with a resource id reads the re-get label from resources. Re-enabling lets
            // the user ask for another code, and the captcha check in onClick applies again.
            controller.verifyCodeButton.setText(ResourceUtil.getStringId(controller.getContext(),
                    "bdp_account_phonereg_verifycode_reget"));
            controller.verifyCodeButton.setEnabled(true);
        }
    }

}
