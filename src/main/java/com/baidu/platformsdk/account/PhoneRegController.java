/*
 * Drives a phone-number registration form. onCreateView inflates the layout and looks up its
 * views, onInitView wires text, focus and click listeners, and user actions go as raw strings to
 * the PhoneRegListener given at construction. Each field has a clear icon that shows only while
 * that field is focused and non-empty, and the register button is enabled only while both fields
 * hold text. A nested PhoneRegCountdown, driven by TickHandler, disables and relabels the get-code
 * button over 60 steps. The host starts it with restartCountdown and can end it with
 * stopCountdown. Analytics tags are recorded on view creation and on tracked actions.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;

public class PhoneRegController extends ViewController implements View.OnClickListener {

    /**
     * These view references stay null until onCreateView runs. The listeners set in onInitView and
     * the countdown callbacks all dereference them, so that call order is required.
     */
    public ImageView closeImage;
    public EditText phoneEdit;
    public ImageView phoneDelImage;
    public EditText verifyCodeEdit;
    public ImageView verifyCodeDelImage;
    public Button verifyCodeButton;
    public Button registerButton;

    /**
     * Receives user actions. The constructor rejects null, so the click branches call it without
     * checking.
     */
    public PhoneRegListener listener;
    /**
     * The Activity is saved in onCreateView so the phone field's text watcher can record its
     * analytics tag with it.
     */
    public Context hostContext;

    /**
     * Created in the constructor, before any views exist. Its callbacks write to verifyCodeButton,
     * so it should be started only after onCreateView.
     */
    public PhoneRegCountdown countdown;

    public PhoneRegController(ViewControllerManager manager, PhoneRegListener listener) {
        super(manager);
        if (listener == null)
            throw new IllegalArgumentException("actionListener can not be null");
        this.listener = listener;
        this.countdown = new PhoneRegCountdown(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing against the stored views by identity. The field text is passed
        // on unvalidated and untrimmed, so any checking is up to the listener.
        if (v == this.phoneDelImage) {
            this.phoneEdit.setText("");
        } else if (v == this.verifyCodeDelImage) {
            this.verifyCodeEdit.setText("");
        } else if (v == this.verifyCodeButton) {
            // TJ Rocord
            TagRecorder.onTag(getContext(), TagIds.get(60));
            this.listener.onGetVerifyCode(this.phoneEdit.getEditableText().toString());
        } else if (v == this.registerButton) {
            // TJ Rocord
            TagRecorder.onTag(getContext(), TagIds.get(61));
            this.listener.onSubmit(this.phoneEdit.getEditableText().toString(), this.verifyCodeEdit.getEditableText()
                    .toString());
        } else if(v == this.closeImage) {
        	TagRecorder.onTag(getContext(), TagIds.get(102));
        	this.listener.onClose();
        }
    }

    @Override
    public View onCreateView(Activity hostActivity) {
        // TJ Rocord
        TagRecorder.onTag(hostActivity, TagIds.get(59));
        this.hostContext = hostActivity;
        int layoutId = ResourceUtil.getLayoutId(hostActivity, "bdp_view_controller_account_phonereg");
        View contentView = LayoutInflater.from(hostActivity).inflate(layoutId, null);

        this.closeImage = (ImageView) contentView.findViewById(ResourceUtil.getId(hostActivity, "imgClose"));
        this.phoneEdit = (EditText) contentView.findViewById(ResourceUtil.getId(hostActivity, "edtPhone"));
        this.phoneDelImage = (ImageView) contentView.findViewById(ResourceUtil.getId(hostActivity, "imgPhoneDel"));
        this.verifyCodeEdit = (EditText) contentView.findViewById(ResourceUtil.getId(hostActivity, "edtVerifycode"));
        this.verifyCodeDelImage = (ImageView) contentView.findViewById(ResourceUtil.getId(hostActivity, "imgVerifycodeDel"));
        this.verifyCodeButton = (Button) contentView.findViewById(ResourceUtil.getId(hostActivity, "btnGetVerifycode"));
        this.registerButton = (Button) contentView.findViewById(ResourceUtil.getId(hostActivity, "btnReg"));

        return contentView;
    }

    @Override
    public void onInitView(Activity hostActivity, View contentView) {
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon appears only when the field has focus and text. The tag inside
                // fires only on the change from INVISIBLE to visible, so it is recorded once each
                // time the icon appears, not on every keystroke.
                if (PhoneRegController.this.phoneEdit.isFocused() && s.length() > 0) {
                	if ( (PhoneRegController.this.phoneDelImage.getVisibility() == View.INVISIBLE) ) {
                		// tj
                        TagRecorder.onTag(hostContext, TagIds.get(77));
                	}
                	
                    PhoneRegController.this.phoneDelImage.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's layout space, while the code field's icon below
                    // uses GONE and collapses it.
                    PhoneRegController.this.phoneDelImage.setVisibility(View.INVISIBLE);
                }
                // Runs on every edit, including the setText("") done by the clear icon, so the
                // register button follows both fields.
                PhoneRegController.this.updateRegisterButton();
            }
        });
        this.phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focus change alone does not trigger afterTextChanged, so visibility is worked
                // out again here. Leaving the field hides the icon even when it still holds text.
                if (hasFocus && PhoneRegController.this.phoneEdit.getText().length() > 0) {
                    PhoneRegController.this.phoneDelImage.setVisibility(View.VISIBLE);
                } else {
                    PhoneRegController.this.phoneDelImage.setVisibility(View.INVISIBLE);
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
                if (PhoneRegController.this.verifyCodeEdit.isFocused() && s.length() > 0) {
                    PhoneRegController.this.verifyCodeDelImage.setVisibility(View.VISIBLE);
                } else {
                    PhoneRegController.this.verifyCodeDelImage.setVisibility(View.GONE);
                }
                PhoneRegController.this.updateRegisterButton();
            }
        });
        this.verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && PhoneRegController.this.verifyCodeEdit.getText().length() > 0) {
                    PhoneRegController.this.verifyCodeDelImage.setVisibility(View.VISIBLE);
                } else {
                    PhoneRegController.this.verifyCodeDelImage.setVisibility(View.GONE);
                }
            }
        });

        this.phoneDelImage.setOnClickListener(this);
        this.verifyCodeDelImage.setOnClickListener(this);
        this.verifyCodeButton.setOnClickListener(this);
        this.registerButton.setOnClickListener(this);
        this.closeImage.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // 持有该Controller不允许back
        return true;
    }

    /**
     * Enables register only when both fields are non-empty. For example, phone "5" with code ""
     * stays disabled, and typing one code character enables it. Text made only of spaces counts as
     * non-empty.
     */
    private void updateRegisterButton() {
        String phone = this.phoneEdit.getEditableText().toString();
        String verifycode = this.verifyCodeEdit.getEditableText().toString();

        if (TextUtils.isEmpty(phone)) {
            this.registerButton.setEnabled(false);
            return;
        } else if (TextUtils.isEmpty(verifycode)) {
            this.registerButton.setEnabled(false);
            return;
        }
        this.registerButton.setEnabled(true);
    }

    /**
     * Stopping first means start is never called on a running countdown, so each new request
     * restarts the label from 60.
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
     * A static nested class, so it reaches the controller only through the owner passed to
     * TickHandler. Each callback casts that owner back and hands off to a typed method.
     */
    public static class PhoneRegCountdown extends TickHandler {

        public PhoneRegCountdown(PhoneRegController owner) {
            super(owner);
        }

        @Override
        public void onStart(Object owner) {
            PhoneRegController controller = (PhoneRegController) owner;
            onCountdownStarted(controller);
        }

        @Override
        public void onStop(Object owner) {
            PhoneRegController controller = (PhoneRegController) owner;
            onCountdownFinished(controller);
        }

        @Override
        public void onTick(Object owner, int tick) {
            PhoneRegController controller = (PhoneRegController) owner;
            onCountdownTick(controller, tick);
        }

        /**
         * The getting string is a format resource that takes the seconds left; here it gets the
         * full 60. The button stays disabled until the countdown finishes.
         */
        public void onCountdownStarted(PhoneRegController controller) {
            controller.verifyCodeButton.setText(controller.getContext()
                    .getString(ResourceUtil.getStringId(controller.getContext(),
                            "bdp_account_phonereg_verifycode_getting"), 60));
            controller.verifyCodeButton.setEnabled(false);
        }

        public void onCountdownTick(PhoneRegController controller, int tick) {
            // Shows 60 minus the tick, so tick 15 shows 45. Once tick reaches 60, or the host
            // activity is finishing, it calls stop() instead of updating the label.
            if (tick < 60 && !controller.getActivity().isFinishing()) {
                controller.verifyCodeButton.setText(controller.getContext().getString(ResourceUtil.getStringId(
                        controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - tick));
            } else {
                stop();
            }
        }

        public void onCountdownFinished(PhoneRegController controller) {
            // setText with a resource id reads the re-get label from resources. Re-enabling the
            // button lets the user request another code.
            controller.verifyCodeButton.setText(ResourceUtil.getStringId(controller.getContext(),
                    "bdp_account_phonereg_verifycode_reget"));
            controller.verifyCodeButton.setEnabled(true);
        }
    }

    /**
     * Implemented by the host. It receives the raw phone text for a code request, both texts on
     * submit, and a call when the close icon is tapped.
     */
    public interface PhoneRegListener {
        void onGetVerifyCode(String phoneNumber);

        void onSubmit(String phoneNumber, String verifyCode);

        void onClose();
    }

}
