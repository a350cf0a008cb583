/*
 * Drives a phone-number registration screen: it inflates the layout, looks up its input fields and
 * buttons by resource name, and routes their clicks through onClick. A click on the verify-code
 * button goes through the listener built in onCreateView to sendVerifycode, which asks AccountApi
 * to send a code and, on success, restarts VerifycodeCountdown. The countdown relabels that same
 * button on each tick and re-enables it when stopped. A click on the register button goes to
 * registerByPhone, which submits the number and code and reports success to the hosting activity.
 * onCreateView must run before the other methods, since every view field is assigned there.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;

public class PhoneRegisterController extends ViewController implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Callbacks for the screen's user actions; the implementation installed in onCreateView does
	 * work only in onVerifycodeRequested.
	 */
	public static interface PhoneRegisterListener {

		void onVerifycodeRequested(final String account, final String captcha);

		void onRegisterRequested(final String account, final String verifycode);

		void onDismissed();
	}

	/**
	 * Countdown driven by the inherited TickHandler, with this controller passed back as the
	 * object argument; each callback casts it to ViewController to reach a Context for string
	 * lookups, then writes to the outer controller's verifycodeButton.
	 */
	public class VerifycodeCountdown extends TickHandler {

		public VerifycodeCountdown(ViewController associated) {
			super(associated);
		}

		@Override
		public void onTick(Object object, int ticks) {
			ViewController vc = (ViewController) object;

			updateCountdown(vc, ticks);
		}

		@Override
		public void onStart(Object object) {
			ViewController vc = (ViewController) object;
			showCountingDown(vc);
		}

		@Override
		public void onStop(Object object) {
			ViewController vc = (ViewController) object;
			showRegetButton(vc);
		}

		/**
		 * Restores the re-request label and enables the button, so the user can ask for another
		 * code once counting ends.
		 */
		public void showRegetButton(ViewController vc) {
			verifycodeButton.setText(ResourceUtil.getStringId(
					vc.getContext(), "bdp_account_phonereg_verifycode_reget"));
			verifycodeButton.setEnabled(true);
		}

		/**
		 * Shows the full TICKS_MAX count (60) in the format string and disables the button, so a
		 * second request cannot start while counting.
		 */
		public void showCountingDown(ViewController vc) {
			verifycodeButton.setText(vc.getContext()
					.getString(
							ResourceUtil
									.getStringId(vc.getContext(),
											"bdp_account_phonereg_verifycode_getting"),
							TICKS_MAX));
			verifycodeButton.setEnabled(false);
		}

		/**
		 * Below TICKS_MAX the label shows the remaining count, e.g. tick 15 shows 60 - 15 = 45. At
		 * tick 60 or later, or once the activity is finishing, it calls stop() instead, whose
		 * onStop callback restores the re-request button.
		 */
		public void updateCountdown(ViewController vc, int ticks) {
			if (ticks < TICKS_MAX) {
				if (!vc.getActivity().isFinishing()) {
					verifycodeButton.setText(vc.getContext()
							.getString(
									ResourceUtil
											.getStringId(vc.getContext(),
													"bdp_account_phonereg_verifycode_getting"),
									TICKS_MAX - ticks));
					return;
				}
			}

			stop();
		}
	}

	/**
	 * Length of the countdown in ticks; both the first label and the remaining-count arithmetic
	 * use it.
	 */
	private static final int TICKS_MAX = 60;

	public View rootView;
	public Context context;

	public EditText phoneInput;
	public ImageView phoneClearButton;

	public EditText verifycodeInput;
	public ImageView verifycodeClearButton;
	/**
	 * Each instance keeps its own button, which its countdown drives.
	 */
	public Button verifycodeButton;

	public Button registerButton;
	public LinearLayout captchaLayout;
	public EditText captchaInput;
	public ImageView captchaClearButton;
	public ImageView captchaImage;
	public ImageView captchaLoading;
	public ImageView captchaRefresh;

	/**
	 * Created in onCreateView; restartCountdown and cancelCountdown check isRunning before
	 * stopping it.
	 */
	public VerifycodeCountdown countdown;

	public PhoneRegisterListener listener;

	public PhoneRegisterController(ViewControllerManager vcMan) {
		super(vcMan);
	}

	@Override
	public View onCreateView(Activity activity) {
		// The activity serves as the context for inflation, resource lookups and toasts throughout
		// the class.
		context = getActivity();

		rootView = LayoutInflater.from(context).inflate(
				ResourceUtil
						.getLayoutId(context,
								"bdp_view_controller_account_phonereg_dk_new"),
				null);

		phoneInput = (EditText) rootView.findViewById(ResourceUtil.getId(context,
				"edtPhone"));
		phoneClearButton = (ImageView) rootView.findViewById(ResourceUtil.getId(
				context, "imgPhoneDel"));

		verifycodeInput = (EditText) rootView.findViewById(ResourceUtil.getId(
				context, "edtVerifycode"));
		verifycodeClearButton = (ImageView) rootView.findViewById(ResourceUtil
				.getId(context, "imgVerifycodeDel"));
		verifycodeButton = (Button) rootView.findViewById(ResourceUtil.getId(
				context, "btnGetVerifycode"));

		registerButton = (Button) rootView.findViewById(ResourceUtil.getId(context,
				"btnReg"));

		captchaLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(
				context, "linCaptcha"));
		captchaInput = (EditText) rootView.findViewById(ResourceUtil.getId(context,
				"edtCaptcha"));
		captchaClearButton = (ImageView) rootView.findViewById(ResourceUtil.getId(
				context, "imgCaptchaDel"));
		captchaImage = (ImageView) rootView.findViewById(ResourceUtil.getId(
				context, "imgCaptcha"));
		captchaLoading = (ImageView) rootView.findViewById(ResourceUtil.getId(
				context, "imgCaptchaLoading"));
		captchaRefresh = (ImageView) rootView.findViewById(ResourceUtil.getId(
				context, "imgChangeCaptcha"));

		// Listeners are bound only after every view field above is assigned, because bindListeners
		// dereferences each of them.
		bindListeners();

		// The countdown is bound to this controller, which it receives back as the object in each
		// tick callback.
		countdown = new VerifycodeCountdown(this);
		listener = new PhoneRegisterListener() {
			@Override
			public void onVerifycodeRequested(String account, String captcha) {
				sendVerifycode(account, captcha);
			}

			@Override
			public void onRegisterRequested(String account, String verifycode) {
			}

			@Override
			public void onDismissed() {
			}
		};
		return rootView;
	}

	/**
	 * Returning false leaves touch events unconsumed, so the touched view keeps its normal
	 * behaviour.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Branches run in order and the first match wins. The later verifycodeClearButton branch
		// repeats an earlier test, so it is never reached; the later verifycodeButton branch gets
		// only a click with an empty captcha showing.
		// captchaRefresh is registered as a listener but matches no branch.
		if (v == phoneClearButton) {
			phoneInput.setText("");
		} else if (v == verifycodeClearButton) {
			verifycodeInput.setText("");
		} else if (v == verifycodeButton
				&& !(captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaInput.getEditableText()))) {
			// When the captcha row is hidden, the captcha text is still passed along; hideCaptcha
			// empties that field when it hides the row.
			listener.onVerifycodeRequested(phoneInput.getEditableText()
					.toString(), captchaInput.getEditableText().toString());
		} else if (v == registerButton) {
			registerByPhone(phoneInput.getEditableText().toString(),
					verifycodeInput.getEditableText().toString());
		} else if (v == verifycodeClearButton) {
			verifycodeInput.setText("");
		} else if (v == verifycodeButton) {
			if (captchaLayout.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(captchaInput.getEditableText())) {
				ToastUtil.show(
						context,
						ResourceUtil.getStringId(context,
								"bdp_account_phonereg_valid_empty_captcha"));
			}
		} else if (v == captchaClearButton) {
			captchaInput.setText("");
		}
	}

	/**
	 * Checks only that the number is non-empty, then shows a loading state and asks AccountApi for
	 * a code, sending the phone number with a fixed "1" argument.
	 */
	private void sendVerifycode(String phoneNumber, String verifycode) {
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_phone_no"));
		} else {
			loadStatusShow(ResourceUtil.getStringId(getContext(),
					"bdp_amazing_loading"));
			AccountApi.sendPhoneVerifycode(getActivity(), phoneNumber, "1",
					new ResultCallback<Void>() {
						@Override
						public void onCallback(int code, String desc, Void data) {
							// The loading state is hidden before branching, so it clears on both
							// success and failure.
							loadStatusHide();
							if (code == 0) {
								// Only a successful send starts the countdown; on failure the
								// server's description is toasted and the button keeps its state.
								restartCountdown();
							} else {
								ToastUtil.show(getContext(), desc);
							}
						}
					});
		}
	}

	/**
	 * Checks the number first and then the code, toasting only the first empty one; an empty form
	 * therefore reports the missing number.
	 */
	private void registerByPhone(String phoneNumber, String verifyCode) {
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_phone_no"));
		} else if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.show(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_verifycode"));
		} else {
			loadStatusShow(ResourceUtil.getStringId(getContext(),
					"bdp_dialog_loading_login"));
			AccountApi.phoneRegister(getContext(), phoneNumber, verifyCode,
					new ResultCallback<Object>() {
						@Override
						public void onCallback(int code, String desc, Object data) {
							loadStatusHide();
							if (code == 0) {
								// Success hands code 0 and the login string to the activity
								// result; failure only toasts the server message and leaves the
								// form for another try.
								setFinishActivityCallbackResult(
										0, getContext()
												.getString(ResourceUtil.getStringId(getContext(), "bdp_passport_login")), null);
							} else {
								ToastUtil.show(getContext(), desc);
							}
						}
					});
		}
	}

	/**
	 * Ties each clear button's visibility to its field's text and focus, and points the buttons'
	 * clicks at onClick.
	 */
	private void bindListeners() {
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
				// The clear button shows only while the field has focus and text; the analytics
				// tag fires only on the change from invisible to visible, not on every keystroke.
				if (phoneInput.isFocused() && e.length() > 0) {
					if (phoneClearButton.getVisibility() == View.INVISIBLE) {
						TagRecorder.onTag(context,
								TagIds.get(77));
					}
					phoneClearButton.setVisibility(View.VISIBLE);
				} else {
					phoneClearButton.setVisibility(View.INVISIBLE);
				}

				enableRegisterButton();
			}
		});

		// Focus changes apply the same rule, so leaving the field hides its clear button even when
		// it still holds text.
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && phoneInput.getText().length() > 0) {
					phoneClearButton.setVisibility(View.VISIBLE);
				} else {
					phoneClearButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		verifycodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
				// Unlike the phone field, this clear button is hidden with GONE, which also frees
				// its layout space.
				if (verifycodeInput.isFocused() && e.length() > 0) {
					verifycodeClearButton.setVisibility(View.VISIBLE);
				} else {
					verifycodeClearButton.setVisibility(View.GONE);
				}

				enableRegisterButton();
			}
		});

		verifycodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus
								&& verifycodeInput.getText().length() > 0) {
							verifycodeClearButton.setVisibility(View.VISIBLE);
						} else {
							verifycodeClearButton.setVisibility(View.GONE);
						}
					}
				});

				phoneClearButton.setOnClickListener(this);
				verifycodeClearButton.setOnClickListener(this);
				verifycodeButton.setOnClickListener(this);
				registerButton.setOnClickListener(this);
				verifycodeClearButton.setOnClickListener(this);
				verifycodeButton.setOnClickListener(this);
				captchaClearButton.setOnClickListener(this);
				captchaRefresh.setOnClickListener(this);

				// Called once here so the register button's state is set before any text is
				// entered.
				enableRegisterButton();
	}

	/**
	 * Enables the button whatever the fields contain; registerByPhone performs the emptiness
	 * checks at click time.
	 */
	private void enableRegisterButton() {
		registerButton.setEnabled(true);
	}

	/**
	 * Reports code 0 and the login string through the manager, the same result registerByPhone
	 * reports on success.
	 */
	private void setLoginResult(){
		Activity activity = getViewControllerManager().getActivity();

		getViewControllerManager().setFinishActivityCallbackResult(
			0, activity.getString(ResourceUtil.getStringId(activity, "bdp_passport_login")), null);
	}

	/**
	 * Clearing the text while hiding keeps a stale captcha out of later verify-code requests,
	 * since onClick reads the field whatever its visibility.
	 */
	public void hideCaptcha() {
		captchaLayout.setVisibility(View.GONE);
		captchaInput.setText("");
	}

	/**
	 * Focus moves to the captcha so the user can type it at once; onClick blocks verify-code
	 * requests while this row shows an empty captcha.
	 */
	public void showCaptcha() {
		captchaLayout.setVisibility(View.VISIBLE);
		captchaInput.requestFocus();
	}

	/**
	 * A running countdown is stopped first, so the new start begins again from the full count.
	 */
	public void restartCountdown() {
		if (countdown.isRunning()) {
			countdown.stop();
		}

		countdown.start();
	}

	public void cancelCountdown() {
		if (countdown.isRunning()) {
			countdown.stop();
		}
	}

	/**
	 * true hides the captcha image and starts the animated loading indicator; false reverses both.
	 * The loading view's background must be an AnimationDrawable, or the cast throws
	 * ClassCastException.
	 */
	private void setCaptchaVisible(boolean loading) {
		if (loading) {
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
