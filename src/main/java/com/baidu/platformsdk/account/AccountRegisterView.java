/*
 * Builds and drives an account registration form: it inflates a layout, finds each widget by
 * resource name, and wires listeners for the clear icons, password visibility, the agreement link
 * and the register button. A register tap checks that the username and password are non-empty,
 * then calls AccountApi.prepareRegister. On success, submitLogin sends the formatted username,
 * password and verify code to AccountApi.login. updateRegisterButton reruns after every edit of
 * the three inputs. Progress display, toasts' context and the finish result all go through the
 * shared ViewController.
 */
package com.baidu.platformsdk.account;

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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.api.ContextCallback;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.AccountFormatValidator;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;

/**
 * Also acts as the touch listener for the three inputs and the register button, so every touch on
 * them passes through onTouch below.
 */
public class AccountRegisterView implements OnTouchListener {
	/**
	 * Used only as a fallback when fetching the agreement URL fails or returns an empty value; the
	 * result is then cached in agreementUrl.
	 */
	public static final String AGREEMENT_URL = "http://accounts.example/agreement";

	public View rootView;

	public TextView backText;
	public ImageView closeButton;

	public EditText accountInput;
	public ImageView accountClear;
	public EditText passwordInput;
	public ImageView passwordClear;
	public ImageView passwordToggle;

	public LinearLayout verifyCodeLayout;
	public EditText verifyCodeInput;
	public ImageView verifyCodeClear;
	public ImageView verifyCodeImage;
	public ImageView verifyCodeLoading;

	public ImageView changeVerifyCodeButton;
	public Button registerButton;
	public TextView agreementText;

	public ViewController viewController;
	/**
	 * Starts true, matching a visible-password input, so the first toggle tap switches the field
	 * to masked input.
	 */
	public boolean passwordShown;
	/**
	 * Cache for the agreement link; null until the first successful or failed fetch, after which
	 * clicks open it directly without fetching again.
	 */
	public String agreementUrl;

	public boolean secondaryMode;
	public boolean defaultFlag;

	/**
	 * The constructor inflates and binds everything right away, so the controller must already
	 * provide a usable Context.
	 */
	public AccountRegisterView(ViewController controller, boolean secondaryMode) {
		defaultFlag = true;
		passwordShown = true;
		viewController = controller;
		this.secondaryMode = secondaryMode;
		initViews();
	}

	/**
	 * Every findViewById result is cast without a null check, so each named id must exist in the
	 * inflated layout or a later listener setup fails.
	 */
	private void initViews() {
		Context context = viewController.getContext();

		LayoutInflater inflater = LayoutInflater.from(context);

		rootView = inflater.inflate(ResourceUtil.getLayoutId(context,
				"bdp_view_controller_account_register_bridetra_username_new"), null);
		backText = (TextView) rootView.findViewById(ResourceUtil.getViewId(context,
				"txtBack"));

		closeButton = (ImageView) rootView.findViewById(ResourceUtil.getViewId(context,
				"imgClose"));

		accountInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(context,
				"edtAccount"));
		accountClear = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
				context, "imgAccountDel"));
		passwordInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(
				context, "edtPass"));
		passwordClear = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
				context, "imgPassDel"));
		passwordToggle = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
				context, "imgPasswordShow"));

		verifyCodeLayout = (LinearLayout) rootView.findViewById(ResourceUtil
				.getViewId(context, "linVerifycode"));
		verifyCodeInput = (EditText) rootView.findViewById(ResourceUtil.getViewId(
				context, "edtVerifycode"));
		verifyCodeClear = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
				context, "imgVerifycodeDel"));
		verifyCodeImage = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
				context, "imgVerifycode"));
		verifyCodeLoading = (ImageView) rootView.findViewById(ResourceUtil.getViewId(
				context, "imgVerifycodeLoading"));
		changeVerifyCodeButton = (ImageView) rootView.findViewById(ResourceUtil
				.getViewId(context, "imgChangeVerifycode"));

		registerButton = (Button) rootView.findViewById(ResourceUtil.getViewId(context,
				"btnRegister"));
		agreementText = (TextView) rootView.findViewById(ResourceUtil.getViewId(
				context, "txtAgreement"));

		// Binding must come after all lookups, since the listeners reference the fields assigned
		// above.
		bindListeners();
	}

	private void bindListeners() {
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                /* for tag */
				TagRecorder.onTag(viewController.getActivity(), TagIds.get(82));
				viewController.finishActivityFromController();
			}
		});

		accountInput.setOnTouchListener(this);
		accountInput.addTextChangedListener(new TextWatcher() {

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
				// The clear icon shows only while this field has focus and holds text; the focus
				// listener below covers focus moving without any text change.
				if (accountInput.isFocused() && s.length() > 0) {
					accountClear.setVisibility(View.VISIBLE);
				} else {
					accountClear.setVisibility(View.GONE);
				}
				updateRegisterButton();
			}
		});
		accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && accountInput.getText().length() > 0) {
					accountClear.setVisibility(View.VISIBLE);
				} else {
					accountClear.setVisibility(View.GONE);
				}
			}
		});
		accountClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the field fires afterTextChanged, which hides the clear icon and reruns
				// the register-button check.
				accountInput.setText("");
			}
		});

		passwordInput.setOnTouchListener(this);
		passwordInput.addTextChangedListener(new TextWatcher() {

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
				if (passwordInput.isFocused() && s.length() > 0) {
					passwordClear.setVisibility(View.VISIBLE);
				} else {
					passwordClear.setVisibility(View.GONE);
				}
				updateRegisterButton();
			}
		});
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && passwordInput.getText().length() > 0) {
					passwordClear.setVisibility(View.VISIBLE);
				} else {
					passwordClear.setVisibility(View.GONE);
				}
			}
		});
		// Any editor action from the password field, whatever its actionId, just hides the soft
		// keyboard; returning true consumes the action so the default IME handling does not run.
		passwordInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				viewController.getViewControllerManager().hideSoftInput();
				return true;
			}
		});
		passwordClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});
		passwordToggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/* tag */
				TagRecorder.onTag(viewController.getActivity(), TagIds.get(101));

				// Flips between masked (TYPE_TEXT_VARIATION_PASSWORD) and visible input types and
				// swaps the icon to match, keeping passwordShown in step with what the field
				// shows.
				if (passwordShown) {
					passwordInput
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordShown = false;
					passwordToggle.setImageResource(ResourceUtil
							.getDrawableId(viewController.getContext(),
									"bdp_account_icon_pwd_hidden"));
				} else {
					passwordInput
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordShown = true;
					passwordToggle.setImageResource(ResourceUtil
							.getDrawableId(viewController.getContext(),
									"bdp_account_icon_pwd_shown"));
				}
				// Setting a password input type can change the field's typeface, so it is reset
				// after each switch to keep both modes in the same font.
				passwordInput.setTypeface(Typeface.SANS_SERIF);
			}
		});

		verifyCodeInput.setOnTouchListener(this);
		verifyCodeInput.addTextChangedListener(new TextWatcher() {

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
				if (verifyCodeInput.isFocused() && s.length() > 0) {
					verifyCodeClear.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClear.setVisibility(View.GONE);
				}
				updateRegisterButton();
			}
		});
		verifyCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && verifyCodeInput.getText().length() > 0) {
					verifyCodeClear.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClear.setVisibility(View.GONE);
				}
			}
		});
		verifyCodeClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyCodeInput.setText("");
			}
		});
		changeVerifyCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		registerButton.setOnTouchListener(this);
		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the six-character password minimum lives in
				// updateRegisterButton, not in this handler.
				String username = accountInput.getEditableText().toString();
				String password = passwordInput.getEditableText().toString();
				if (TextUtils.isEmpty(username)) {
					ToastUtil
							.showResource(viewController.getContext(),
									ResourceUtil
											.getStringId(viewController.getContext(),
													"bdp_error_empty_username"));
					return;
				}
				if (TextUtils.isEmpty(password)) {
					ToastUtil
							.showResource(viewController.getContext(),
									ResourceUtil
											.getStringId(viewController.getContext(),
													"bdp_error_empty_password"));
					return;
				}

                 /*单独统计埋点：普通用户点击 start*/
				ActionRecorder.getInstance(viewController.getActivity()).record("register_bridetra_click");
                 /*单独统计埋点：普通用户点击 end*/
				ContextCallback callback = new ContextCallback(
						viewController.getContext()) {
					@Override
					public void onFailure(Context context, int resultCode,
								  String resultMsg) {
						ToastUtil.showMessage(context, resultMsg);
						viewController.loadStatusHide();
					}

					@Override
					public void onSuccess(Context context) {
						// Login is started only after prepareRegister reports success; on failure
						// the server message is toasted and nothing else is sent.
						submitLogin();
						viewController.loadStatusHide();
					}
				};

				// The loading indicator is shown before the async call and hidden in both callback
				// branches.
				viewController.loadStatusShow(null);
				AccountApi.prepareRegister(viewController.getContext(), callback);
			}
		});
		agreementText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				/* for tag */
				TagRecorder.onTag(viewController.getContext(), TagIds.get(68));

				// The first tap with no cached URL fetches one; later taps reuse whatever value
				// was cached, including the fallback.
				if (!TextUtils.isEmpty(agreementUrl)) {
					WebActivity.show(viewController.getContext(), null,
							agreementUrl);
				} else {
					AccountApi
							.fetchAgreementUrl(viewController.getContext(),
									new com.baidu.platformsdk.ResultCallback<String>() {
										public void openAgreement(int resultCode,
													  String resultMsg,
													  String value) {
											// Example: resultCode 0 with a non-empty value caches
											// that value; resultCode 0 with an empty value, or any
											// non-zero code, caches AGREEMENT_URL instead, and
											// either way the page opens.
											if (resultCode == 0
													&& !TextUtils
													.isEmpty(value)) {
												agreementUrl = value;
											} else {
												agreementUrl = AGREEMENT_URL;
											}

											WebActivity
													.show(viewController
																	.getContext(),
															null, agreementUrl);
										}

										@Override
										public void onCallback(int resultCode,
															   String resultMsg, String value) {
											openAgreement(resultCode, resultMsg, value);
										}

									});
				}

			}
		});

		// Runs once after setup so the button reflects any text already in the inputs.
		updateRegisterButton();
	}

	/**
	 * Returning false never consumes the event, so focus, typing and the click listeners still
	 * receive it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Reads the fields again at call time, so edits made while prepareRegister was pending are
	 * what get sent.
	 */
	private void submitLogin() {
		final String username = AccountFormatValidator.formatAccount(accountInput
				.getEditableText().toString());
		final String password = passwordInput.getEditableText().toString();
		// The verify code is sent even when its layout is hidden, in which case it is usually an
		// empty string.
		final String verifycode = verifyCodeInput.getEditableText().toString();

		viewController.loadStatusShow(ResourceUtil.getStringId(
				viewController.getContext(), "bdp_dialog_loading_login"));
		AccountApi.login(viewController.getContext(), username, password,
				verifycode,
				new com.baidu.platformsdk.ResultCallback<Object>() {
					@Override
					public void onCallback(int resultCode, String resultMsg,
										   Object value) {
						viewController.loadStatusHide();

						// A resultCode of 0 records two success actions and sets the finish
						// result; 95 shows the message in a dialog whose dismiss does nothing; any
						// other code is toasted.
						if (resultCode == 0) {
                             /*单独统计埋点：普通用户点击 end*/
							ActionRecorder.getInstance(viewController.getActivity()).record("register_bridetra_success");
                             /*普通注册成功*/
							ActionRecorder.getInstance(viewController.getActivity())
									.record("register_success");

							// Stores code 0 and the localized login string as the result for when
							// the controller's activity finishes; this call by itself does not
							// close anything.
							viewController
									.setFinishActivityCallbackResult(
											0,
											viewController
													.getContext()
													.getString(
															ResourceUtil
																	.getStringId(viewController
																					.getContext(),
																			"bdp_passport_login")),
											null);
						} else if (resultCode == 95) {
							DialogUtil.showMessageDialog(viewController.getActivity(),
									resultMsg, new DismissCallback() {

										@Override
										public void onDismiss() {
										}
									});
						} else {
							ToastUtil.showMessage(viewController.getContext(), resultMsg);
						}
					}
				});
	}

	/**
	 * Each failed check returns without touching the button, so the only state change this method
	 * makes is enabling it.
	 */
	private void updateRegisterButton() {
		String name = accountInput.getEditableText().toString();
		String password = passwordInput.getEditableText().toString();
		String verifyCode = verifyCodeInput.getEditableText().toString();

		if (TextUtils.isEmpty(name)) {
			return;
		}

		// Example: "12345" (five characters) returns early; "123456" passes this check.
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			return;
		}

		// The verify code is required only while its layout is VISIBLE; when it is GONE or
		// INVISIBLE an empty code is accepted.
		if (verifyCodeLayout.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(verifyCode)) {
			return;
		}

		registerButton.setEnabled(true);
	}

	/**
	 * GONE rather than INVISIBLE removes the row from layout, and that visibility decides whether
	 * updateRegisterButton demands a verify code.
	 */
	@SuppressWarnings("unused")
	private void setVerifyCodeVisible(boolean visible) {
		if (visible) {
			verifyCodeLayout.setVisibility(View.VISIBLE);
		} else {
			verifyCodeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Precondition: the loading view's background must be an AnimationDrawable, or the casts throw
	 * ClassCastException; INVISIBLE keeps both images' space reserved so the row does not shift.
	 */
	@SuppressWarnings("unused")
	private void setVerifyCodeLoading(boolean loading) {
		if (loading) {
			verifyCodeImage.setVisibility(View.INVISIBLE);
			verifyCodeLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable) verifyCodeLoading.getBackground()).start();
		} else {
			verifyCodeImage.setVisibility(View.VISIBLE);
			verifyCodeLoading.setVisibility(View.INVISIBLE);
			((AnimationDrawable) verifyCodeLoading.getBackground()).stop();
		}
	}

	/**
	 * The constructor already calls initViews, so the null branch only runs if rootView has been
	 * cleared; it then rebuilds every view and binds fresh listeners.
	 */
	public View getView() {
		if (rootView == null) {
			initViews();
		}

		return rootView;
	}

}
