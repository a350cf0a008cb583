/*
 * Builds the phone bind form, with phone, verification code and an optional captcha row, and runs
 * a countdown on the get-code button. All button and icon clicks go through this class's onClick.
 * The register button starts AccountLoginManager with this object as its LoginResultListener, and
 * a successful login then calls bindPhone. bindPhone sends AccountApi.bindBaiduAccount with the
 * SAPI bduss session and forwards the result to the callback, except code 95. initViews binds the
 * listeners first and only then creates the countdown and BindListener, so the click paths that
 * use those fields depend on initViews having finished.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.util.AccountLoginManager;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.sapi2.SapiAccountManager;

public class PhoneBindView implements View.OnClickListener,
		View.OnTouchListener, LoginResultListener {
	private ViewController viewController;
	private Context context;
	private View rootView;
	private EditText phoneEdit;
	private ImageView phoneClearIcon;
	private EditText verifyCodeEdit;
	private ImageView verifyCodeClearIcon;
	private Button verifyCodeButton;
	private Button registerButton;
	private LinearLayout captchaLayout;
	private EditText captchaEdit;
	private ImageView captchaClearIcon;
	private ImageView captchaImage;
	private ImageView captchaLoading;
	private ImageView captchaRefresh;
	/**
	 * Stored from the constructor.
	 */
	private boolean bindMode = true;
	private BindListener listener;
	private LoginResultListener callback;

	/**
	 * Created in initViews after the listeners are bound; resetCountdown and stopCountdown depend
	 * on it being non-null.
	 */
	private CaptchaCountdown countdown;

	public class CaptchaCountdown extends TickHandler {

		public CaptchaCountdown(ViewController controller) {
			super(controller);
		}

		@Override
		public void onTick(Object argData, int elapsed) {
			// argData must be a ViewController, or the cast throws.
			ViewController controller = (ViewController) argData;
			updateCountdownText(controller, elapsed);
		}

		public void updateCountdownText(ViewController controller, int sec) {

			// Stops once 60 or more have elapsed, or when the activity is finishing, so the button
			// is not updated on a closing screen. Otherwise it shows the remaining count, so an
			// elapsed value of 15 shows 45.
			if (sec >= 60
					|| controller.getActivity().isFinishing()) {
				this.stop();
				return;
			}

			verifyCodeButton.setText(controller.getContext().getString(
					ResourceUtil.getStringId(controller.getContext(),
							"bdp_account_phonereg_verifycode_getting"),
					60 - sec));
		}

		@Override
		public void onStart(Object argData) {
			ViewController controller = (ViewController) argData;
			showCountingButton(controller);
		}

		@Override
		public void onStop(Object argData) {
			ViewController controller = (ViewController) argData;
			showRegetButton(controller);
		}

		public void showCountingButton(ViewController controller) {
			verifyCodeButton.setText(controller.getContext().getString(
					ResourceUtil.getStringId(controller.getContext(),
							"bdp_account_phonereg_verifycode_getting"),
					60));
			// Disabling the button blocks another code request while the countdown runs;
			// showRegetButton enables it again.
			verifyCodeButton.setEnabled(false);
		}

		public void showRegetButton(ViewController controller) {
			verifyCodeButton.setText(ResourceUtil.getStringId(controller.getContext(),
					"bdp_account_phonereg_verifycode_reget"));
			verifyCodeButton.setEnabled(true);
		}

	}

	private void setLoadingVisible(boolean visible) {
		if (visible) {
			// Swaps the captcha image for the loading animation. The cast requires the loading
			// view's background to be an AnimationDrawable.
			captchaImage.setVisibility(View.INVISIBLE);
			captchaLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable) captchaLoading.getBackground()).start();
		} else {
			captchaImage.setVisibility(View.VISIBLE);
			captchaLoading.setVisibility(View.INVISIBLE);
			((AnimationDrawable) captchaLoading.getBackground()).stop();
		}
	}

	public PhoneBindView(ViewController controller, boolean bindMode,
			LoginResultListener callback) {
		viewController = controller;
		this.bindMode = bindMode;
		this.callback = callback;

		initViews();
	}

	public View getView() {
		if (rootView == null) {
			initViews();
		}
		return rootView;
	}

	public void initViews() {
		context = viewController.getContext();
		rootView = LayoutInflater.from(context).inflate(
				ResourceUtil
						.getLayoutId(context,
								"bdp_view_controller_account_visitor_bind_bd_phone"),
				null);

		phoneEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,
				"edtPhone"));
		phoneClearIcon = (ImageView) rootView.findViewById(ResourceUtil
				.getId(context, "imgPhoneDel"));

		verifyCodeEdit = (EditText) rootView.findViewById(ResourceUtil
				.getId(context, "edtVerifycode"));
		verifyCodeClearIcon = (ImageView) rootView.findViewById(ResourceUtil
				.getId(context, "imgVerifycodeDel"));
		verifyCodeButton = (Button) rootView.findViewById(ResourceUtil
				.getId(context, "btnGetVerifycode"));
		registerButton = (Button) rootView.findViewById(ResourceUtil.getId(context,
				"btnReg"));
		// The register button's text is replaced with the upgrade string.
		registerButton.setText(ResourceUtil.getStringId(context, "bdp_account_upgrade"));

		captchaLayout = (LinearLayout) rootView.findViewById(ResourceUtil
				.getId(context, "linCaptcha"));
		captchaEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,
				"edtCaptcha"));
		captchaClearIcon = (ImageView) rootView.findViewById(ResourceUtil
				.getId(context, "imgCaptchaDel"));
		captchaImage = (ImageView) rootView.findViewById(ResourceUtil.getId(
				context, "imgCaptcha"));
		captchaLoading = (ImageView) rootView.findViewById(ResourceUtil.getId(
				context, "imgCaptchaLoading"));
		captchaRefresh = (ImageView) rootView.findViewById(ResourceUtil.getId(
				context, "imgChangeCaptcha"));

		bindListeners();

		// Each call to initViews creates a fresh countdown and listener, including a rebuild
		// through getView.
		countdown = new CaptchaCountdown(viewController);

		listener = new BindListener() {

			@Override
			public void onSubmit(String phone, String captcha) {
				// Submitting only checks that the phone is non-empty; the captcha argument is
				// ignored.
				showEmptyPhoneError(phone, captcha);
			}

			@Override
			public void onValidate(String phone, String captcha) {
			}

			@Override
			public void onDismiss() {
			}
		};
	}

	private void bindListeners() {
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The analytics tag fires only when the clear icon goes from INVISIBLE to VISIBLE.
				// For example, typing "1" into an empty focused field records it, but typing "2"
				// after it does not, because the icon is already visible.
				if (phoneEdit.isFocused() && s.length() > 0) {
					if (phoneClearIcon.getVisibility() == View.INVISIBLE) {
						TagRecorder.onTag(context,
								TagIds.get(77));
					}
					phoneClearIcon.setVisibility(View.VISIBLE);
				} else {
					phoneClearIcon.setVisibility(View.INVISIBLE);
				}
				enableRegisterButton();
			}
		});
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && phoneEdit.getText().length() > 0) {
					phoneClearIcon.setVisibility(View.VISIBLE);
				} else {
					phoneClearIcon.setVisibility(View.INVISIBLE);
				}
			}
		});

		verifyCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (verifyCodeEdit.isFocused() && s.length() > 0) {
					verifyCodeClearIcon.setVisibility(View.VISIBLE);
				} else {
					// Unlike the phone and password fields, this icon uses GONE, so its space
					// collapses when it is hidden.
					verifyCodeClearIcon.setVisibility(View.GONE);
				}
				enableRegisterButton();
			}
		});
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && verifyCodeEdit.getText().length() > 0) {
					verifyCodeClearIcon.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClearIcon.setVisibility(View.GONE);
				}
			}
		});

		phoneClearIcon.setOnClickListener(this);
		verifyCodeClearIcon.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		verifyCodeClearIcon.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		captchaClearIcon.setOnClickListener(this);
		captchaRefresh.setOnClickListener(this);
		// Clicks are handled by this class's onClick, which tells the sources apart by identity.
		enableRegisterButton();
	}

	private void enableRegisterButton() {
		// Enables the button unconditionally, whatever the fields contain.
		registerButton.setEnabled(true);

	}

	public void resetCountdown() {
		// A running countdown is stopped before start is called, so start always begins from a
		// stopped countdown.
		if (countdown.isRunning()) {
			countdown.stop();
		}
		countdown.start();
	}

	public void stopCountdown() {
		if (countdown.isRunning()) {
			countdown.stop();
		}
	}

	public void hideCaptcha() {
		// The captcha text is cleared when the row is hidden, and the captcha check in onClick
		// applies only while the row is visible.
		captchaLayout.setVisibility(View.GONE);
		captchaEdit.setText("");
	}

	public void showCaptcha() {
		captchaLayout.setVisibility(View.VISIBLE);
		captchaEdit.requestFocus();

		checkCaptchaKey();
	}

	private void checkCaptchaKey() {
		TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService()
				.getCaptchaKey());
	}

	@Override
	public void onClick(View v) {
		if (v == phoneClearIcon) {
			phoneEdit.setText("");
		} else if (v == verifyCodeClearIcon) {
			verifyCodeEdit.setText("");
		} else if (v == verifyCodeButton//用户提交手机号
				&& !(captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText()))) {
			listener.onSubmit(phoneEdit.getEditableText().toString(),
					captchaEdit.getEditableText().toString());
		} else if (v == registerButton) {
			ActionRecorder
			.getInstance(viewController.getActivity())
			.record("guest_up_baiduphone_click");//统计，游客绑百度账号，点击一次
			// Starts a username login with this object as the result listener, so the outcome
			// arrives in onLoginResult.
			AccountLoginManager accountLoginManager = new AccountLoginManager(
					viewController.getActivity(), PhoneBindView.this);
			accountLoginManager.loginByType(
					"extra_login_with_username");
		} else if (v == verifyCodeClearIcon) {
			verifyCodeEdit.setText("");
		} else if (v == verifyCodeButton) {
			// Reached only when the first verifyCodeButton test failed, meaning the captcha row is
			// visible and empty, so a toast asks for the captcha.
			if (captchaLayout.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(captchaEdit.getEditableText())) {
				ToastUtil
						.show(context,
								ResourceUtil.getStringId(
										context,
										"bdp_account_phonereg_valid_empty_captcha"));
				return;
			}

		} else if (v == captchaClearIcon) {
			captchaEdit.setText("");
		} else if (v == captchaRefresh) {
			checkCaptchaKey();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	private void showEmptyPhoneError(String phone, String captcha) {
		// Only an empty phone produces a toast; nothing else is checked here.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_phone_no"));
		}
	}

	private void finishToLogin() {

		// Stores result code 0 and the localized login string as the activity's finish result
		// through the controller manager.
		Context activity = viewController.getViewControllerManager()
				.getActivity();
		viewController.getViewControllerManager().setFinishActivityCallbackResult(
				0,
				activity.getString(ResourceUtil.getStringId(activity, "bdp_passport_login")),
				null);
	}

	private void bindPhone(String phone) {
		viewController.loadStatusShow(ResourceUtil.getStringId(context,
				"bdp_dialog_loading_account_created_login"));
		// The bduss value is read from the current SAPI session and sent with the phone argument
		// as is.
		String bduss = SapiAccountManager.getInstance().getSession("bduss");
		AccountApi.bindBaiduAccount(context, phone, bduss,
				new ResultCallback<Object>() {
					@Override
					public void onCallback(int code, String message, Object data) {
						// The loading state is hidden before the result code is branched on.
						viewController.loadStatusHide();
						if (code == 0) {
							ActionRecorder
									.getInstance(viewController.getActivity())
									.record("guest_up_baiduphone_success"
									);//统计游客绑百度账号注册成功次数
							if (callback != null) {
								callback
										.onLoginResult(code, message, data);
							}

						} else if (code == 95) {
							DialogUtil.showMessage(viewController.getActivity(), message,
									new DismissCallback() {
										@Override
										public void onDismiss() {
										}
									});
						} else {
							if (callback != null) {
								callback
										.onLoginResult(code, message, data);
							}

						}
					}
				});
	}

	@Override
	public void onLoginResult(int resultCode, String msg, Object resultObj) {
		// A successful login goes straight on to the bind request.
		if (resultCode == 0) {
			bindPhone("");
		}else{
			
			Logger.error("BaiduPlatformSDK", "pass login fail");
			String showMsg = msg;
			// Only a null msg falls back to the generic failure string; an empty non-null msg is
			// shown as is.
			if (showMsg == null) {
				showMsg = viewController.getActivity().getString(
						ResourceUtil
								.getStringId(viewController.getActivity(),
										"bdp_error_fail_login"));
			}
			ToastUtil.show(viewController.getContext(), showMsg);
		}
	}

	public static interface BindListener {
		public void onSubmit(String phone, String captcha);

		public void onValidate(String phone, String captcha);

		public void onDismiss();
	}
}
