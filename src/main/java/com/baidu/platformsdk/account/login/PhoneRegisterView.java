/*
 * Builds the phone-number registration form, wires its inputs and buttons, and drives the
 * verification-code and registration requests through AccountApi. The constructor inflates the
 * layout and binds listeners via initViews before creating the countdown and the
 * PhoneRegisterController listener, which clicks reach only later. A verify-code click goes
 * through listener to requestVerifyCode, whose success starts VerifyCountdown to lock and relabel
 * that button; a register click validates both fields and calls submitRegistration. Text watchers
 * and focus listeners keep each clear button visible only while its field is focused and
 * non-empty, and re-check whether register may be enabled.
 */
package com.baidu.platformsdk.account.login;

import android.content.Context;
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

import com.baidu.platformsdk.account.PhoneRegisterController;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;

public class PhoneRegisterView implements View.OnClickListener {
	
	public View rootView;
	/**
	 * Taken from viewController in initViews and used for every resource lookup and toast.
	 */
	public Context context;
	public ViewController viewController;

	public EditText phoneInput;
	public ImageView clearPhoneButton;
	public EditText verifyCodeInput;
	public ImageView clearVerifyCodeButton;
	public Button verifyCodeButton;
	public Button registerButton;
	
	public boolean busy;
	public VerifyCountdown countdown;
	
	public LinearLayout captchaLayout;
	public EditText captchaInput;
	public ImageView clearCaptchaButton;
	public ImageView captchaImage;
	public ImageView captchaLoading;
	public ImageView changeCaptchaButton;
	
	/**
	 * Set in the constructor; only its verify-code hook acts, forwarding to requestVerifyCode.
	 */
	public PhoneRegisterController.PhoneRegisterListener listener;
	
	/**
	 * initViews runs first because it fills context and the view fields that the countdown and
	 * listener paths use.
	 */
	public PhoneRegisterView(ViewController viewController, boolean busy) {
		this.viewController = viewController;
		initViews();
		countdown = new VerifyCountdown(viewController);
		listener = new PhoneRegisterController.PhoneRegisterListener() {
			
			@Override
			public void onVerifycodeRequested(String phoneNo, String captcha) {
				requestVerifyCode(phoneNo, captcha);
			}
			
			@Override
			public void onRegisterRequested(String phoneNo, String verifyCode) {
				
			}
			
			@Override
			public void onDismissed() {
				
			}
		};
	}
	
	/**
	 * Called from initViews after every view field has been looked up; the final
	 * updateRegisterButton sets the starting state from any text already present.
	 */
	private void bindListeners() {
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field is focused and has text; tag 77 is
				// recorded only on the switch from hidden to shown, e.g. the first character typed
				// into an empty field, not on each keystroke.
				if(phoneInput.isFocused()) {
					if(s.length() > 0) {
						if(clearPhoneButton.getVisibility() == View.INVISIBLE) {
							TagRecorder.onTag(context, TagIds.getTagId(77));
						}
						clearPhoneButton.setVisibility(View.VISIBLE);
					} else {
						clearPhoneButton.setVisibility(View.INVISIBLE);
					}
				} else {
					clearPhoneButton.setVisibility(View.INVISIBLE);
				}
				
				updateRegisterButton();
			}
		});
		
		// Applies the same visibility rule when focus moves, since text watchers do not fire on
		// focus changes.
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(phoneInput.getText().length() > 0) {
						clearPhoneButton.setVisibility(View.VISIBLE);
					} else {
						clearPhoneButton.setVisibility(View.INVISIBLE);
					}
				} else {
					clearPhoneButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		verifyCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Unlike the phone field this hides with GONE, so the clear icon takes no layout
				// space while hidden.
				if(verifyCodeInput.isFocused()) {
					if(s.length() > 0) {
						clearVerifyCodeButton.setVisibility(View.VISIBLE);
					} else {
						clearVerifyCodeButton.setVisibility(View.GONE);
					}
				} else {
					clearVerifyCodeButton.setVisibility(View.GONE);
				}
				
				updateRegisterButton();
			}
		});
		
		verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(verifyCodeInput.getText().length() > 0) {
						clearVerifyCodeButton.setVisibility(View.VISIBLE);
					} else {
						clearVerifyCodeButton.setVisibility(View.GONE);
					}
				} else {
					clearVerifyCodeButton.setVisibility(View.GONE);
				}
			}
		});
		
		// All these clicks go to onClick, which tells the sources apart by identity.
		clearPhoneButton.setOnClickListener(this);
		clearVerifyCodeButton.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
		clearVerifyCodeButton.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		clearCaptchaButton.setOnClickListener(this);
		changeCaptchaButton.setOnClickListener(this);
		
		updateRegisterButton();
	}
	
	/**
	 * Enables register once both fields hold text; with either empty it returns before touching
	 * the button, leaving its enabled state as it was.
	 */
	private void updateRegisterButton() {
		String phoneNo = phoneInput.getEditableText().toString();
		String verifyCode = verifyCodeInput.getEditableText().toString();
		
		if(TextUtils.isEmpty(phoneNo)) {
			return;
		}
		
		if(TextUtils.isEmpty(verifyCode)) {
			return;
		}
		registerButton.setEnabled(true);
	}
	
	/**
	 * Branches are tested top to bottom and the first match wins.
	 */
	@Override
	public void onClick(View v) {
		if(v == clearPhoneButton) {
			phoneInput.setText("");
		} else if(v == clearVerifyCodeButton) {
			verifyCodeInput.setText("");
		} else if(v == verifyCodeButton
				&& !(captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaInput.getEditableText()))) {
			// Reached only when the captcha row is hidden or already filled in.
			listener.onVerifycodeRequested(phoneInput.getEditableText().toString(), captchaInput.getEditableText().toString());
		} else if(v == registerButton) {
			ActionRecorder.forContext(viewController.getActivity()).record("register_duokuphone_click");
			submitRegistration(phoneInput.getEditableText().toString(), verifyCodeInput.getEditableText().toString());
		} else if(v == clearVerifyCodeButton) {
			verifyCodeInput.setText("");
		} else if(v == verifyCodeButton) {
			// Reached when the earlier verify-code branch was refused, i.e. the captcha row is
			// visible and empty, so the user is told to fill it.
			if(captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaInput.getEditableText())) {
				ToastUtil.show(context, ResourceUtil.getStringId(context, "bdp_account_phonereg_valid_empty_captcha"));
			}
		} else if(v == clearCaptchaButton) {
			captchaInput.setText("");
		}
	}
	
	private void initViews() {
		// The assignment inside the call stores context before any ResourceUtil lookup below needs
		// it.
		LayoutInflater inflater = LayoutInflater.from(context = viewController.getContext());
		// Inflated with no parent, so whoever calls getView attaches rootView itself.
		rootView = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_view_controller_account_phonereg_dk_new"), null);
		
		phoneInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edtPhone"));
		clearPhoneButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgPhoneDel"));
		verifyCodeInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edtVerifycode"));
		clearVerifyCodeButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgVerifycodeDel"));
		verifyCodeButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context, "btnGetVerifycode"));
		registerButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context, "btnReg"));
		
		captchaLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context, "linCaptcha"));
		captchaInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edtCaptcha"));
		clearCaptchaButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptchaDel"));
		captchaImage = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptcha"));
		captchaLoading = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptchaLoading"));
		changeCaptchaButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgChangeCaptcha"));
		
		bindListeners();
	}
	
	/**
	 * Restarts from the beginning: a running countdown is stopped first, so each successful
	 * request begins a fresh count.
	 */
	public void releaseCountdown() {
		if(countdown.isRunning()) {
			countdown.stop();
		}
		countdown.start();
	}
	
	/**
	 * Stops a running countdown; an idle one is left alone.
	 */
	public void cancelCountdown() {
		if(countdown.isRunning()) {
			countdown.stop();
		}
	}
	
	/**
	 * Clearing the text means a later showCaptcha starts empty, and while hidden the captcha no
	 * longer blocks verify-code clicks.
	 */
	public void hideCaptcha() {
		captchaLayout.setVisibility(View.GONE);
		captchaInput.setText("");
	}
	
	public void showCaptcha() {
		captchaLayout.setVisibility(View.VISIBLE);
		captchaInput.requestFocus();
	}
	
	/**
	 * Rebuilds the views only when rootView is null; otherwise returns the same inflated tree each
	 * time.
	 */
	public View getView() {
		if(rootView == null) {
			initViews();
		}
		return rootView;
	}
	
	/**
	 * Validates locally so no request goes out with an empty phone number or code; the loading
	 * status shown here is hidden first in every callback outcome.
	 */
	private void submitRegistration(String phoneNo, String verifyCode) {
		if(TextUtils.isEmpty(phoneNo)) {
			ToastUtil.show(context, ResourceUtil.getStringId(context, "bdp_error_empty_phone_no"));
			return;
		}
		if(TextUtils.isEmpty(verifyCode)) {
			ToastUtil.show(context, ResourceUtil.getStringId(context, "bdp_error_empty_verifycode"));
			return;
		}
		viewController.loadStatusShow(ResourceUtil.getStringId(context, "bdp_dialog_loading_login"));
		AccountApi.registerPhone(context, phoneNo, verifyCode, new ResultCallback<Object>() {

			@Override
			public void onCallback(int resultCode, String resultDesc, Object data) {
				viewController.loadStatusHide();
				// Code 0 records the success actions and sets the activity's finish result; 95
				// shows the description in a dialog whose dismissal does nothing; any other code
				// shows it as a toast.
				if(resultCode == 0) {
					ActionRecorder.forContext(viewController.getActivity()).record("register_duokuphone_success");
					ActionRecorder.forContext(viewController.getActivity()).record("register_success");
					viewController.setFinishActivityCallbackResult(0, context.getString(ResourceUtil.getStringId(context, "bdp_passport_login")), null);
				} else if(resultCode == 95) {
					DialogUtil.show(viewController.getActivity(), resultDesc, new DismissCallback() {

						@Override
						public void onDismiss() {
						}
					});
				} else {
					ToastUtil.show(context, resultDesc);
				}
			}
		});
	}

	/**
	 * Only the phone number is checked here; the loading status shown below is hidden first in the
	 * callback.
	 */
	private void requestVerifyCode(String phoneNo, String captcha) {
		if (TextUtils.isEmpty(phoneNo)) {
			ToastUtil.show(context, ResourceUtil.getStringId(context, "bdp_error_empty_phone_no"));
			return;
		}
		
		ActionRecorder.forContext(viewController.getActivity()).record("register_duokuphone_send");
		viewController.loadStatusShow(ResourceUtil.getStringId(context, "bdp_amazing_loading"));
		AccountApi.requestVerifyCode(viewController.getActivity(), phoneNo, "1", new ResultCallback<Void>( ) {

			@Override
			public void onCallback(int resultCode, String resultDesc, Void data) {
				viewController.loadStatusHide();
				// Codes 0 and 113 both start the countdown, and 113 also shows its description;
				// every other code only shows a toast and starts no countdown.
				if(resultCode == 0) {
					releaseCountdown();
				} else if(resultCode == 113) {
					releaseCountdown();
					ToastUtil.show(viewController.getContext(), resultDesc);
				}
				else {
					ToastUtil.show(context, resultDesc);
				}
			}
		});
	}
	
	/**
	 * Drives the 60-second lock on the verify-code button; each TickHandler hook casts its state
	 * argument to ViewController and updates the button.
	 */
	public class VerifyCountdown extends TickHandler {

		public VerifyCountdown(ViewController viewController) {
			super(viewController);
		}

		@Override
		public void onStart(Object state) {
			showGettingState((ViewController) state);
		}

		@Override
		public void onStop(Object state) {
			showRegetState((ViewController) state);
		}

		@Override
		public void onTick(Object state, int seconds) {
			showCountdownTick((ViewController) state, seconds);
		}
		
		public void showCountdownTick(ViewController controller, int seconds) {
			// Shows the seconds left as 60 minus the elapsed count, e.g. seconds = 15 shows 45; at
			// 60, or once the activity is finishing, it stops instead of updating the label.
			if(seconds < 60 && !controller.getActivity().isFinishing()) {
				verifyCodeButton.setText(controller.getContext().getString(ResourceUtil.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - seconds));
			} else {
				stop();
			}
		}
		
		public void showGettingState(ViewController controller) {
			// Disables the button so no second request can be sent while the count runs.
			verifyCodeButton.setText(controller.getContext().getString(ResourceUtil.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
			verifyCodeButton.setEnabled(false);
		}
		
		public void showRegetState(ViewController controller) {
			// Puts back the re-get label and enables the button again.
			verifyCodeButton.setText(ResourceUtil.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
			verifyCodeButton.setEnabled(true);
		}
	}
	
	/**
	 * Swaps the captcha image for the loading animation and back; the loading view's background
	 * must be an AnimationDrawable or the cast throws.
	 */
	private void setLoading(boolean loading) {
		if(loading) {
			captchaImage.setVisibility(View.INVISIBLE);
			captchaLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable) captchaLoading.getBackground()).start();
		} else {
			captchaImage.setVisibility(View.VISIBLE);
			captchaLoading.setVisibility(View.INVISIBLE);
			((AnimationDrawable) captchaLoading.getBackground()).stop();
		}
	}
}
