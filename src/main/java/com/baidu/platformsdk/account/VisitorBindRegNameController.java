/*
 * Builds and wires a form for binding a visitor to a named account. It inflates the layout, looks
 * up each view by resource name and attaches listeners. A register click calls AccountApi.prepare,
 * then triggerLogin reads the fields and calls login. login checks for empty input, calls
 * AccountApi.login and forwards the result to loginCallback. Each input shows its clear icon only
 * while it is focused and non-empty; a text watcher and a focus listener keep that icon in step.
 * The agreement link caches the URL it fetches in agreementUrl.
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
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.platformsdk.ResultCallback;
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

import com.baidu.platformsdk.analytics.ActionLogger;

/**
 * <p>账号绑定。</p>
 * 
 *
 */
public class VisitorBindRegNameController implements OnTouchListener {
	public ViewController viewController;
	public LoginResultListener loginCallback;

	public Context context;
	public View rootView;

	public TextView backText;
	public ImageView closeImage;
	public EditText accountInput;
	public ImageView accountClearImage;
	public EditText passwordInput;
	public ImageView passwordClearImage;
	public ImageView passwordToggleImage;
	/**
	 * Flipped on every tap of the toggle icon, which also swaps the input type and the icon.
	 */
	public boolean passwordHidden = true;
	public LinearLayout verifyCodeLayout;
	public EditText verifyCodeInput;
	public ImageView verifyCodeClearImage;
	public ImageView verifyCodeImage;
	public ImageView verifyCodeLoadingImage;
	public ImageView changeVerifyCodeImage;
	public Button registerButton;
	public TextView agreementText;
	public boolean agreementFlag = true;
	public boolean visitorBind;
	
	public static final String AGREEMENT_URL = "http://wappass.baidu.com/passport/agreement";
	/**
	 * Null until the first agreement tap finishes; after that it always holds a URL, so the fetch
	 * is not repeated.
	 */
	public String agreementUrl;
	
	/**
	 * Views are built here, so getView normally returns the existing rootView.
	 */
	public VisitorBindRegNameController(ViewController viewController, boolean visitorBind, LoginResultListener loginCallback) {
		this.viewController = viewController;
		this.visitorBind = visitorBind;
		this.loginCallback = loginCallback;
		initViews();
	}

	/**
	 * Each lookup uses a resource name, and findViewById returns null when no view matches, which
	 * would fail in bindListeners when it sets listeners on that field.
	 */
	private void initViews() {
		context = viewController.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_view_controller_account_visitor_bind_dk_regname"), null);

		backText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "txtBack"));
		closeImage = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "imgClose"));
		accountInput = (EditText) rootView.findViewById(ResourceUtil.getId(context, "edtAccount"));
		accountClearImage = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
				"imgAccountDel"));
		passwordInput = (EditText) rootView.findViewById(ResourceUtil.getId(context, "edtPass"));
		passwordClearImage = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "imgPassDel"));
		passwordToggleImage = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
				"imgPasswordShow"));
		verifyCodeLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context,
				"linVerifycode"));
		verifyCodeInput = (EditText) rootView.findViewById(ResourceUtil.getId(context,
				"edtVerifycode"));
		verifyCodeClearImage = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
				"imgVerifycodeDel"));
		verifyCodeImage = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
				"imgVerifycode"));
		verifyCodeLoadingImage = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
				"imgVerifycodeLoading"));
		changeVerifyCodeImage = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
				"imgChangeVerifycode"));
		registerButton = (Button) rootView.findViewById(ResourceUtil.getId(context, "btnRegister"));
		agreementText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "txtAgreement"));

		// Runs after every lookup, because the listeners use the fields set above.
		bindListeners();
	}

	private void bindListeners() {
		closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TagRecorder.onTag(viewController.getActivity(),
						TagIds.getTag(82));
				viewController.finishActivityFromController();
			}
		});

		// This class's onTouch returns false, so touches still reach the field's default handling,
		// such as focus and cursor placement.
		accountInput.setOnTouchListener(this);
		accountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The watcher also fires on setText, so tapping the clear icon empties the field
				// and hides the icon through this branch.
				if (accountInput.isFocused() && editable.length() > 0) {
					accountClearImage.setVisibility(View.VISIBLE);
				} else {
					accountClearImage.setVisibility(View.GONE);
				}

				enableRegisterButton();
			}
		});

		accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Covers focus moving without any text change, which the watcher doesn't see.
				if (hasFocus && accountInput.getText().length() > 0) {
					accountClearImage.setVisibility(View.VISIBLE);
				} else {
					accountClearImage.setVisibility(View.GONE);
				}
			}
		});

		accountClearImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				accountInput.setText("");
			}
		});

		passwordInput.setOnTouchListener(this);
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (passwordInput.isFocused() && editable.length() > 0) {
					passwordClearImage.setVisibility(View.VISIBLE);
				} else {
					passwordClearImage.setVisibility(View.GONE);
				}

				enableRegisterButton();
			}
		});

		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && passwordInput.getText().length() > 0) {
					passwordClearImage.setVisibility(View.VISIBLE);
				} else {
					passwordClearImage.setVisibility(View.GONE);
				}
			}
		});

		passwordInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action only hides the keyboard, and returning true consumes it so
				// the default action is skipped.
				viewController.getViewControllerManager().hideSoftInput();
				return true;
			}
		});

		passwordClearImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		});

		passwordToggleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(viewController.getActivity(),
						TagIds.getTag(101));

				// Each tap swaps between the two password input types and the matching icon.
				if (passwordHidden) {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordHidden = false;
					passwordToggleImage.setImageResource(ResourceUtil.getDrawableId(viewController.getContext(), "bdp_account_icon_pwd_hidden"));
				} else {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordHidden = true;
					passwordToggleImage.setImageResource(ResourceUtil.getDrawableId(viewController.getContext(), "bdp_account_icon_pwd_shown"));
				}

				// password inputtype change will cause reset of typeface
				passwordInput.setTypeface(Typeface.SANS_SERIF);
			}
		});

		verifyCodeInput.setOnTouchListener(this);
		verifyCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (verifyCodeInput.isFocused() && editable.length() > 0) {
					verifyCodeClearImage.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClearImage.setVisibility(View.GONE);
				}

				enableRegisterButton();
			}
		});

		verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && verifyCodeInput.getText().length() > 0) {
					verifyCodeClearImage.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClearImage.setVisibility(View.GONE);
				}
			}
		});

		verifyCodeClearImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyCodeInput.setText("");
			}
		});

		changeVerifyCodeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TagRecorder.onTag(viewController.getContext(),
						TagIds.getTag(97));

				refreshVerifyCode();
			}
		});

		registerButton.setOnTouchListener(this);
		// Shows the loading status before prepare, so it covers the request. On failure it toasts
		// and hides the status; on success it runs triggerLogin and then hides the status.
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TagRecorder.onTag(viewController.getContext(),
						TagIds.getTag(87));
				
				ContextCallback callback = new ContextCallback(viewController
						.getContext()) {
					@Override
					public void onFailure(Context context, int resultCode,
							String resultDesc) {
						ToastUtil.show(context, resultDesc);
						viewController.loadStatusHide();
					}

					@Override
					public void onSuccess(Context context) {
						triggerLogin();
						viewController.loadStatusHide();
					}
				};
				
				viewController.loadStatusShow(null);
				AccountApi.prepare(viewController.getContext(), callback);
			}
		});

		agreementText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TagRecorder.onTag(viewController.getContext(),
						TagIds.getTag(68));

				// The cached URL opens directly. Otherwise a code-0 result with a non-empty url is
				// cached, and any other result caches the AGREEMENT_URL constant; both cases then
				// open the page.
				if (!TextUtils.isEmpty(agreementUrl)) {
					WebActivity.show(viewController.getContext(), null,
							agreementUrl);
				} else {
					// 获取服务条款url
					AccountApi.getAgreementUrl(viewController.getContext(),
							new ResultCallback<String>() {
								public void onAgreementResult(int code,
										String msg, String url) {
									if (code == 0 && !TextUtils.isEmpty(url)) {
										agreementUrl = url;
									} else {
										agreementUrl = AGREEMENT_URL;
									}

									WebActivity.show(
											viewController.getContext(), null,
											agreementUrl);
								}

								@Override
								public void onCallback(int code, String msg,
										String data) {
									// Delegates to the named handler above, which holds the
									// fallback logic.
									onAgreementResult(code, msg, data);
								}
							});
				}
			}
		});

		// Sets the button's starting state before any text is typed.
		enableRegisterButton();
	}

	private void triggerLogin() {
		ActionLogger.logEvent(viewController, "guest_up_bridetra_click");

		String userName = accountInput.getEditableText().toString();
		// The name goes through AccountFormatValidator.normalize before the empty check in login,
		// so that check sees the normalized value.
		userName = AccountFormatValidator.normalize(userName);
		String password = passwordInput.getEditableText().toString();
		verifyCodeInput.getEditableText().toString();
		login(userName, password);
	}
	
	/**
	 * Checks the user name first and then the password, toasting only the first empty one; with
	 * both empty, only the user-name toast appears and no request is sent.
	 */
	public void login(String userName, String password) {
		if (TextUtils.isEmpty(userName)) {
			ToastUtil.show(context, ResourceUtil.getStringId(context, "bdp_error_empty_username"));
			return;
		}

		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(context, ResourceUtil.getStringId(context, "bdp_error_empty_password"));
			return;
		}
		viewController.loadStatusShow(ResourceUtil.getStringId(viewController
				.getContext(), "bdp_dialog_loading_login"));
		AccountApi.login(viewController.getContext(),
				userName, password, new ResultCallback<Object>() {
					@Override
					public void onCallback(int resultCode, String resultDesc,
							Object resultData) {
						// Hidden before any branch, so every result clears the loading status.
						viewController.loadStatusHide();

						if (resultCode == 0) {
							ActionRecorder.getInstance(viewController.getActivity()).record("guest_up_bridetra_success");
							if (loginCallback != null) {
								loginCallback.onLoginResult(resultCode,
										resultDesc, resultData);
							}
						} else {
							// Code 95 shows resultDesc in a dialog whose dismiss does nothing, and
							// loginCallback is not called. Every other code, like code 0, goes to
							// loginCallback when it is non-null; with a null callback the result
							// is dropped.
							if (resultCode == 95) {
								DialogUtil.showMessage(
										viewController.getActivity(),
										resultDesc, new DismissCallback() {
											@Override
											public void onDismiss() {
											}
										});
							} else {
								if (loginCallback != null) {
									loginCallback.onLoginResult(resultCode,
											resultDesc, resultData);
								}
							}
						}
					}
				});
	}


	/**
	 * Enables the button every time, whatever the fields hold; each text watcher calls it.
	 */
	private void enableRegisterButton() {
		registerButton.setEnabled(true);
	}

	/**
	 * GONE also removes the layout's space, so the fields below move up.
	 */
	private void setVerifyCodeVisible(boolean isVerifyCodeVisible) {
		if (isVerifyCodeVisible) {
			verifyCodeLayout.setVisibility(View.VISIBLE);
		} else {
			verifyCodeLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * INVISIBLE keeps each image's space, so swapping them doesn't shift the layout. The loading
	 * image's background must be an AnimationDrawable, or the cast throws ClassCastException.
	 */
	private void setVerifyCodeLoading(boolean showLoading) {
		if (showLoading) {
			verifyCodeImage.setVisibility(View.INVISIBLE);
			verifyCodeLoadingImage.setVisibility(View.VISIBLE);
			AnimationDrawable dr = (AnimationDrawable) verifyCodeLoadingImage.getBackground();
			dr.start();
		} else {
			verifyCodeImage.setVisibility(View.VISIBLE);
			verifyCodeLoadingImage.setVisibility(View.INVISIBLE);
			AnimationDrawable dr = (AnimationDrawable) verifyCodeLoadingImage.getBackground();
			dr.stop();
		}
	}

	private void refreshVerifyCode() {
		
	}

	/**
	 * Rebuilds only when rootView is null; a rebuild inflates new views and binds new listeners.
	 */
	public View getView() {
		if (rootView == null) {
			initViews();
		}
		return rootView;
	}


	/**
	 * Returning false never consumes the event, so normal touch handling continues for every view
	 * registered here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
