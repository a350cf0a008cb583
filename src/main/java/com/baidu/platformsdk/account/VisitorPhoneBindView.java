/*
 * Builds and drives a screen where a visitor account binds a phone number. The constructor
 * inflates a layout, finds its widgets and makes this object their click listener. Tapping the
 * get-code button goes through the inner PhoneBindListener to sendVerifyCode, which calls
 * AccountApi and, on success, starts CaptchaCountdown to relabel and disable that button for the
 * tick limit. Tapping the register button runs bindPhone, which checks both fields, shows a
 * loading status on the controller and passes the AccountApi result to the LoginResultListener.
 * Text and focus watchers show each clear icon only while its field has focus and text.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;

import java.util.Hashtable;

import com.baidu.platformsdk.analytics.ActionLogger;

/**
 * 游客绑定手机号界面
 */
public class VisitorPhoneBindView implements OnClickListener, OnTouchListener {

	/**
	 * Number of ticks the countdown runs, also the starting number formatted into the get-code
	 * button label.
	 */
	private static final int TICK_TIMEOUT = 60;

	/**
	 * Callbacks used by onClick; the instance built in initViews forwards onSubmit to
	 * sendVerifyCode and leaves onCancel and onError with empty bodies.
	 */
	public interface PhoneBindListener {
		public void onSubmit(String phoneNumber, String verifyCode);

		public void onCancel();

		public void onError(String title, String message);
	}

	/**
	 * Receives the bind result; bindPhone checks it for null before each call, so it may be null.
	 */
	public LoginResultListener callback;
	public EditText phoneEdit;
	public ImageView phoneClearBtn;
	public EditText verifyCodeEdit;
	public ImageView verifyClearBtn;
	/**
	 * Each instance keeps its own button, which its CaptchaCountdown updates.
	 */
	public Button getVerifyCodeBtn;
	public Button regButton;
	/**
	 * Created in initViews; stopCountdown and restartCountdown dereference it, so initViews must
	 * have run first, which the constructor ensures.
	 */
	public CaptchaCountdown countdown;

	public boolean isBind = false;
	public LinearLayout captchaLayout;
	public EditText captchaEdit;
	public ImageView captchaImage;
	public ImageView captchaLoading;
	public ImageView changeCaptchaBtn;
	public ImageView captchaClearBtn;
	public View rootView;
	public ViewController controller;
	public PhoneBindListener listener;
	/**
	 * Assigned inside initViews from controller.getContext(); toasts and resource lookups read it.
	 */
	public Context context;

	/**
	 * Calls initViews at once, so every widget field, the countdown and the listener exist when
	 * the constructor returns.
	 */
	public VisitorPhoneBindView(ViewController controller, boolean isBind, LoginResultListener callback) {
		this.controller = controller;
		this.isBind = isBind;
		this.callback = callback;
		initViews();
	}

	@Override
	public void onClick(View v) {
		if (v == phoneClearBtn) {
			phoneEdit.setText("");
			return;
		}
		if (v == verifyClearBtn) {
			verifyCodeEdit.setText("");
			return;
		}
		// A code request goes ahead only when the captcha row is hidden or holds text. With the
		// row visible and empty, this test fails and the click falls through to the later
		// getVerifyCodeBtn branch. The captcha field text, not the code field, is passed as the
		// second argument.
		if (v == getVerifyCodeBtn
				&& !(captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText()))) {
			listener.onSubmit(phoneEdit.getEditableText().toString(), captchaEdit.getEditableText().toString());
			return;
		}
		// Logs the click first, then passes the raw field text; checks for empty fields happen
		// inside bindPhone.
		if (v == regButton) {
			ActionLogger.logDetail("actionname", "guest_up_duokuphone_click", "sdkvdetail");
			ActionLogger.logAction(controller, "guest_up_duokuphone_click");
			bindPhone(phoneEdit.getEditableText().toString(), verifyCodeEdit.getEditableText().toString());

			return;
		}

		if (v == verifyClearBtn) {

			verifyCodeEdit.setText("");
			return;
		}

		// Reached for this button only when the guard above rejected it, that is the captcha row
		// is visible and empty, so the inner test holds and a toast asks for the captcha.
		if (v == getVerifyCodeBtn) {
			if (captchaLayout.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(captchaEdit.getEditableText())) {
				ToastUtil.show(context,
						ResourceUtil.getStringId(context, "bdp_account_phonereg_valid_empty_captcha"));
			}
			return;
		}

		if (v == captchaClearBtn) {
			captchaEdit.setText("");
			return;
		}

		if (v == changeCaptchaBtn) {
			refreshCaptcha();
		}

	}

	/**
	 * The phone is checked before the code, so with both empty only the phone toast appears and no
	 * request is sent. The loading status shown before the call is hidden first thing in the
	 * callback, whatever the result code.
	 */
	private void bindPhone(String phoneNumber, String verifyCode) {

		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_phone_no"));
			return;
		}

		if (TextUtils.isEmpty(verifyCode)) {
			ToastUtil.show(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_verifycode"));
			return;
		}

		controller.loadStatusShow(ResourceUtil.getStringId(controller.getContext(), "bdp_dialog_loading_login"));

		AccountApi.bindPhone(controller.getContext(), phoneNumber, verifyCode,
				new ResultCallback<Object>() {

					@Override
					public void onCallback(int resultCode, String resultDesc,
							Object data) {
						controller.loadStatusHide();
						// Code 0 logs success and forwards to the callback. Code 95 only shows
						// resultDesc in a dialog whose dismiss handler does nothing, and the
						// callback is not called. Any other code goes straight to the callback.
						if (resultCode == 0) {
							ActionLogger.logDetail("actionname", "guest_up_duokuphone_success", "sdkvdetail");
							ActionRecorder.getInstance(controller.getActivity()).record("guest_up_duokuphone_success");
							if (callback != null) {
								callback.onLoginResult(resultCode, resultDesc, data);
							}
						} else if (resultCode == 95) {
							DialogUtil.show(controller.getActivity(), resultDesc, new DismissCallback(){
								@Override
								public void onDismiss() {
								}
							});
						} else {
							if (callback != null) {
								callback.onLoginResult(resultCode, resultDesc, data);
							}
						}

					}
				});

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * Dereferences every widget field, so it must run after the lookups in initViews.
	 */
	private void bindListeners() {

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field is focused and non-empty. The tag is
				// recorded only on the change from INVISIBLE to VISIBLE, so typing further
				// characters does not record it again.
				if (phoneEdit.isFocused() && s.length() > 0) {
					if (phoneClearBtn.getVisibility() == View.INVISIBLE) {
						TagRecorder.onTag(context, TagIds.get(77));
					}
					phoneClearBtn.setVisibility(View.VISIBLE);
				} else {
					phoneClearBtn.setVisibility(View.INVISIBLE);
				}
				enableRegButton();
			}
		});

		phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focused) {
				// Reapplies the same rule on focus changes, since the text watcher does not fire
				// when focus moves away.
				if (focused && phoneEdit.getText().length() > 0) {
					phoneClearBtn.setVisibility(View.VISIBLE);
				} else {
					phoneClearBtn.setVisibility(View.INVISIBLE);
				}
			}
		});

		verifyCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the phone field, but the hidden state is GONE rather than
				// INVISIBLE, so the icon gives up its layout space.
				if (verifyCodeEdit.isFocused() && s.length() > 0) {
					verifyClearBtn.setVisibility(View.VISIBLE);
				} else {
					verifyClearBtn.setVisibility(View.GONE);
				}
				enableRegButton();
			}
		});

		verifyCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused && verifyCodeEdit.getText().length() > 0) {
					verifyClearBtn.setVisibility(View.VISIBLE);
				} else {
					verifyClearBtn.setVisibility(View.GONE);
				}
			}
		});

		// Each of these views sends its clicks to onClick, which tells them apart by identity.
		phoneClearBtn.setOnClickListener(this);
		verifyClearBtn.setOnClickListener(this);
		getVerifyCodeBtn.setOnClickListener(this);
		regButton.setOnClickListener(this);

		verifyClearBtn.setOnClickListener(this);
		getVerifyCodeBtn.setOnClickListener(this);

		captchaClearBtn.setOnClickListener(this);
		changeCaptchaBtn.setOnClickListener(this);

		enableRegButton();

	}

	/**
	 * Enables the button whatever the fields hold; blank fields are caught by bindPhone instead.
	 */
	private void enableRegButton() {
		regButton.setEnabled(true);
	}

	/**
	 * Stores result code 0 and the login string on the view controller manager as the result
	 * reported when the activity finishes.
	 */
	private void setFinishLoginResult() {
		Context activity = controller.getViewControllerManager().getActivity();
		controller.getViewControllerManager().setFinishActivityCallbackResult(0,
				activity.getString(ResourceUtil.getStringId(activity, "bdp_passport_login")), null);
	}

	/**
	 * Rebuilds only when rootView is null; because the constructor already calls initViews, this
	 * normally returns the view built then.
	 */
	public View getView() {
		if (rootView == null) {
			initViews();
		}
		return rootView;
	}

	/**
	 * Making the row visible also tightens the get-code gate in onClick, which then needs captcha
	 * text.
	 */
	public void showCaptcha() {
		captchaLayout.setVisibility(View.VISIBLE);
		captchaEdit.requestFocus();
		refreshCaptcha();
	}

	/**
	 * Clearing the text along with hiding the row keeps an old captcha from being sent later.
	 */
	public void hideCaptcha() {
		captchaLayout.setVisibility(View.GONE);
		captchaEdit.setText("");
	}

	/**
	 * Stops only a running countdown, so calling this when idle does nothing.
	 */
	public void stopCountdown() {
		if (countdown.isRunning()) {
			countdown.stop();
		}
	}

	/**
	 * Context is assigned inside the inflater call, so it is set before any lookup. Each call
	 * inflates a fresh tree and replaces every widget field, the countdown and the listener.
	 */
	public void initViews() {
		LayoutInflater layoutInflater = LayoutInflater.from(context = controller.getContext());
		rootView = layoutInflater.inflate(ResourceUtil.getLayoutId(context, "bdp_view_controller_account_visitor_bind_dk_phonelogin"), null);
		phoneEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edtPhone"));
		phoneClearBtn = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgPhoneDel"));
		verifyCodeEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edtVerifycode"));
		verifyClearBtn = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgVerifycodeDel"));
		getVerifyCodeBtn = (Button) rootView.findViewById(ResourceUtil.getViewId(context, "btnGetVerifycode"));
		regButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context, "btnReg"));
		
		captchaLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(context, "linCaptcha"));
		captchaEdit = (EditText) rootView.findViewById(ResourceUtil.getViewId(context, "edtCaptcha"));
		captchaClearBtn = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptchaDel"));
		captchaImage = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptcha"));
		captchaLoading = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptchaLoading"));
		changeCaptchaBtn = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context, "imgChangeCaptcha"));
		
		bindListeners();

		countdown = new CaptchaCountdown(controller);
		listener = new PhoneBindListener() {
			@Override
			public void onSubmit(String phoneNumber, String verifyCode) {
				sendVerifyCode(phoneNumber, verifyCode);
			}

			@Override
			public void onError(String title, String message) {
			}

			@Override
			public void onCancel() {
			}
		};
	}

	/**
	 * Maps TickHandler callbacks onto the get-code button, casting each param to ViewController:
	 * start disables it with the full count, each tick shows what remains, stop re-enables it with
	 * the re-get label. Being an inner class, it writes the enclosing instance's button.
	 */
	public class CaptchaCountdown extends TickHandler {
		public CaptchaCountdown(ViewController controller) {
			super(controller);
		}

		@Override
		public void onStop(Object param) {
			showRegetButton((ViewController) param);
		}

		@Override
		public void onStart(Object param) {
			showCountingDown((ViewController) param);
		}

		@Override
		public void onTick(Object param, int tick) {
			updateCountdown((ViewController) param, tick);
		}

		public void showRegetButton(ViewController controller) {
			getVerifyCodeBtn.setText(ResourceUtil.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
			getVerifyCodeBtn.setEnabled(true);
		}

		public void showCountingDown(ViewController controller) {
			getVerifyCodeBtn.setText(controller.getContext().getString(
					ResourceUtil.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), TICK_TIMEOUT));
			getVerifyCodeBtn.setEnabled(false);
		}

		public void updateCountdown(ViewController controller, int tick) {
			// Stops once tick reaches TICK_TIMEOUT or the activity is finishing; otherwise shows
			// TICK_TIMEOUT minus tick, so tick 15 shows 45.
			if (tick >= TICK_TIMEOUT || controller.getActivity().isFinishing()) {
				this.stop();
			} else {
				getVerifyCodeBtn.setText(controller.getContext().getString(
						ResourceUtil.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), TICK_TIMEOUT
								- tick));
			}

		}

	}

	/**
	 * Stopping a running countdown first makes start begin a fresh count even if the button is
	 * tapped mid-count.
	 */
	public void restartCountdown() {
		if (countdown.isRunning()) {
			countdown.stop();
		}
		countdown.start();
	}

	/**
	 * Only the phone is checked; an empty phone shows a toast and sends no request and no loading
	 * status.
	 */
	private void sendVerifyCode(String phoneNumber, String captcha) {
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_phone_no"));
			return;
		}

		controller.loadStatusShow(ResourceUtil.getStringId(context, "bdp_amazing_loading"));

		// The analytics event and action log are recorded before the request, so they count
		// attempts whatever the result.
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put("actionname", "guest_up_duokuphone_send");
		AnalyticsTracker.onEvent("sdkvdetail", table);
		ActionLogger.logAction(controller, "guest_up_duokuphone_send");
		AccountApi.sendVerifyCode(controller.getActivity(),
				phoneNumber, "4", new ResultCallback<Void>() {

					@Override
					public void onCallback(int resultCode, String resultDesc, Void data) {
						controller.loadStatusHide();
						// Code 0 restarts the countdown silently, code 113 restarts it and shows
						// the description, and any other code only shows the description, leaving
						// the button as it was.
						if (resultCode == 0) {
							restartCountdown();
						} else if (resultCode == 113) {
							restartCountdown();
							ToastUtil.show(controller.getContext(), resultDesc);
						} else {
							ToastUtil.show(controller.getContext(), resultDesc);
						}
					}
				});

	}

	/**
	 * Swaps the captcha image for the loading view and starts or stops its frame animation. The
	 * loading view's background must be an AnimationDrawable, or the cast throws
	 * ClassCastException.
	 */
	private void showCaptchaLoading(boolean loading) {
		if (loading) {
			captchaImage.setVisibility(View.INVISIBLE);
			captchaLoading.setVisibility(View.VISIBLE);
			AnimationDrawable frameAnim = (AnimationDrawable) captchaLoading.getBackground();
			frameAnim.start();
		} else {
			captchaImage.setVisibility(View.VISIBLE);
			captchaLoading.setVisibility(View.INVISIBLE);
			AnimationDrawable frameAnim = (AnimationDrawable) captchaLoading.getBackground();
			frameAnim.stop();
		}
	}

	private void refreshCaptcha() {
	}

}
