/*
 * Builds and drives a registration form with account, password and optional verification-code
 * fields. The constructor inflates the layout, caches each widget and binds listeners; text
 * watchers on all three inputs call refreshButtonState, which enables the register button once the
 * inputs pass its checks. Clicking register rejects an empty username or password, logs the click,
 * shows a loading status and calls AccountApi.preRegister. On success, startRegisterAndLogin
 * submits the normalized username, the password and the code, and a zero result records register
 * and login events and sets the controller's finish result. The agreement link fetches its address
 * once and caches it in agreementUrl.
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

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.analytics.AnalyticsTracker;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.api.ContextCallback;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.AccountFormatValidator;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;

import com.baidu.platformsdk.analytics.ActionLogger;

import java.util.Hashtable;

public class RegisterBridetraView implements OnTouchListener {
	/**
	 * Fallback page opened by the agreement link when the server lookup fails or returns an empty
	 * address.
	 */
	public static final String DEFAULT_AGREEMENT_URL = "http://wappass.baidu.com/passport/agreement" ;

	public ViewController viewController ;
	public boolean embedded ;
	public View rootView ;
	public TextView backText ;
	public ImageView closeImage ;
	public EditText accountInput ;
	public ImageView accountClearImage ;
	public EditText passwordInput ;
	public ImageView passwordClearImage ;
	public ImageView passwordToggleImage ;
	public LinearLayout verifyCodeLayout ;
	public EditText verifyCodeInput ;
	public ImageView verifyCodeClearImage ;
	public ImageView verifyCodeImage ;
	public ImageView verifyCodeLoadingImage ;
	public ImageView changeVerifyCodeImage ;
	public Button registerButton ;
	public TextView agreementText ;
	
	/**
	 * Cached agreement address, null until the first lookup completes; after that every click
	 * opens it directly with no further request.
	 */
	public String agreementUrl ;
	/**
	 * Read and flipped by the password toggle on each click, so it records which of the two
	 * branches runs next; starting at true, the first click takes the first branch.
	 */
	public boolean passwordHidden = true ;
	
	public boolean registerEnabled = true ;
	
	/**
	 * initViews runs here, so rootView and every widget field are set before getView is first
	 * called.
	 */
	public RegisterBridetraView(ViewController controller, boolean embedded) {
		viewController = controller ;
		this.embedded = embedded ;
		
		initViews() ;
	}
	
	private void initViews() {
		Context context = viewController.getContext() ;
		// Each widget id is resolved by name through ResourceUtil, so each name below must match
		// an id in this layout.
		rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "bdp_view_controller_account_register_bridetra_username"), null) ;
		backText = (TextView)rootView.findViewById(ResourceUtil.getId(context, "txtBack")) ;
		closeImage = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgClose")) ;
		accountInput = (EditText)rootView.findViewById(ResourceUtil.getId(context, "edtAccount")) ;
		accountClearImage = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgAccountDel")) ;
		passwordInput = (EditText)rootView.findViewById(ResourceUtil.getId(context, "edtPass")) ;
		passwordClearImage = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgPassDel")) ;
		passwordToggleImage = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgPasswordShow")) ;
		verifyCodeLayout = (LinearLayout)rootView.findViewById(ResourceUtil.getId(context, "linVerifycode")) ;
		verifyCodeInput = (EditText)rootView.findViewById(ResourceUtil.getId(context, "edtVerifycode")) ;
		verifyCodeClearImage = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgVerifycodeDel")) ;
		verifyCodeImage = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgVerifycode")) ;
		verifyCodeLoadingImage = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgVerifycodeLoading")) ;
		changeVerifyCodeImage = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgChangeVerifycode")) ;
		registerButton = (Button)rootView.findViewById(ResourceUtil.getId(context,"btnRegister")) ;
		agreementText = (TextView)rootView.findViewById(ResourceUtil.getId(context, "txtAgreement")) ;
		
		// Listeners are bound only after every field is assigned, because the handlers reference
		// the other widgets.
		bindListeners() ;
		
	}
	
	private void bindListeners() {
		// 关闭按钮
		closeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(viewController.getActivity(), TagIds.getTag(82)) ;
				viewController.finishActivityFromController();
			}
		}) ;
		
		// 用户名输入
		accountInput.setOnTouchListener(this);
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field is focused and holds text; typing "a"
				// in the focused field shows it, and deleting back to "" hides it. The button rule
				// is then re-evaluated.
				if (accountInput.isFocused() && s.length() > 0) {
					accountClearImage.setVisibility(View.VISIBLE);
				} else {
					accountClearImage.setVisibility(View.GONE);
				}
				refreshButtonState();
			}
		}) ;
		accountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Mirrors the watcher's rule on focus changes, so leaving the field hides the icon
				// even though its text did not change.
				if (hasFocus && accountInput.getText().length() > 0) {
					accountClearImage.setVisibility(View.VISIBLE);
				} else {
					accountClearImage.setVisibility(View.GONE);
				}
			}
		});
		accountClearImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which hides the icon and re-runs
				// refreshButtonState.
				accountInput.setText("");
			}
		}) ;
		
		// 密码输入
		passwordInput.setOnTouchListener(this);
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same focus-and-length rule as the account field, applied to the password clear
				// icon.
				if (passwordInput.isFocused() && s.length() > 0) {
					passwordClearImage.setVisibility(View.VISIBLE);
				} else {
					passwordClearImage.setVisibility(View.GONE);
				}
				refreshButtonState();
			}
		}) ;
		passwordInput.setOnFocusChangeListener(new OnFocusChangeListener() {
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
				// Any editor action on the password field, such as the keyboard's done key, only
				// hides the soft keyboard; returning true marks it consumed so no default action
				// runs.
				viewController.getViewControllerManager().hideSoftInput();
				return true;
			}
		});
		passwordClearImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordInput.setText("");
			}
		}) ;
		passwordToggleImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(viewController.getActivity(), TagIds.getTag(101));
				// Each click alternates between the two input types and swaps the icon, and
				// passwordHidden records which branch the next click takes.
				if (passwordHidden) {
					// 设置为隐藏，并切换按钮的图标
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordHidden = false ;
					passwordToggleImage.setImageResource(
							ResourceUtil.getDrawableId(viewController.getContext(), "bdp_account_icon_pwd_hidden"));
				} else {
					// 设置为可见，并切换按钮的图标
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordHidden = true ;
					passwordToggleImage.setImageResource(
							ResourceUtil.getDrawableId(viewController.getContext(), "bdp_account_icon_pwd_shown"));
				}
				
				// Changing to a password input type can switch the field to a monospace font, so
				// the sans-serif typeface is reapplied after either branch to keep the font
				// consistent.
				passwordInput.setTypeface(Typeface.SANS_SERIF);
			}
		}) ;
		
		// 验证码输入
		verifyCodeInput.setOnTouchListener(this);
		verifyCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Same focus-and-length rule as the other inputs, applied to the verification-code
				// clear icon.
				if (verifyCodeInput.isFocused() && s.length() > 0) {
					verifyCodeClearImage.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClearImage.setVisibility(View.GONE);
				}
				refreshButtonState();
			}
		}) ;
		verifyCodeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes hide or show the code's clear icon by the same rule as its text
				// watcher.
				if (hasFocus && verifyCodeInput.getText().length() > 0) {
					verifyCodeClearImage.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClearImage.setVisibility(View.GONE);
				}
			}
		});
		verifyCodeClearImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCodeInput.setText("");
			}
		}) ;
		changeVerifyCodeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(viewController.getContext(), TagIds.getTag(97)) ;
			}
		}) ;
		
		// 注册按钮
		registerButton.setOnTouchListener(this);
		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 获取用户名、密码
				String username = accountInput.getEditableText().toString() ;
				String password = passwordInput.getEditableText().toString() ;
				
				// 首先进行合法性检验
				if (TextUtils.isEmpty(username)) {
					ToastUtil.show(viewController.getContext(), ResourceUtil.getStringId(viewController.getContext(), "bdp_error_empty_username"));
					return;
				}
				if (TextUtils.isEmpty(password)) {
					ToastUtil.show(viewController.getContext(), ResourceUtil.getStringId(viewController.getContext(), "bdp_error_empty_password"));
					return;
				}
				
				// 记录注册点击
				ActionLogger.log("actionname", "register_bridetra_click", "sdkvdetail");
				ActionRecorder.getInstance(viewController.getActivity()).record("register_bridetra_click");

				// 先调用预检查接口，成功后再注册并登录
				ContextCallback checkCallback = new ContextCallback(viewController.getContext()){
					@Override
					public void onSuccess(Context context) {
						startRegisterAndLogin() ;
						viewController.loadStatusHide();
					}
					
					@Override
					public void onFailure(Context context, int errorCode,
							String errorMessage) {
						ToastUtil.show(context, errorMessage) ;
						viewController.loadStatusHide();
					}
				};
				
				// The loading status is shown before the asynchronous pre-check and is hidden in
				// either callback branch.
				viewController.loadStatusShow(null);
				AccountApi.preRegister(viewController.getContext(), checkCallback);
			}
		}) ;
		
		// 协议链接
		agreementText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(viewController.getContext(), TagIds.getTag(68)) ;
				
				// A cached address lets repeat clicks open the page without another network
				// request.
				if (!TextUtils.isEmpty(agreementUrl)) {
					// 如果已经获取到了服务协议的地址，直接显示网页
					WebActivity.show(viewController.getContext(), null, agreementUrl);
				} else {
					// 如果尚未获取服务协议地址，先向服务端获取再显示网页
					AccountApi.getAgreementUrl(viewController.getContext(), new ResultCallback<String>() {
						public void handleAgreement(int resultCode, String resultMessage, String resultData) {
							// Result code 0 with a non-empty address is taken as the agreement
							// URL, and any other code or an empty string falls back to
							// DEFAULT_AGREEMENT_URL. Either value is cached in agreementUrl, so
							// the next click skips the lookup.
							if (resultCode == 0 && !TextUtils.isEmpty(resultData)) {
								agreementUrl = resultData;
							} else {
								agreementUrl = DEFAULT_AGREEMENT_URL;
							}
							WebActivity.show(viewController.getContext(), null, agreementUrl);
						}
						
						@Override
						public void onCallback(int resultCode, String resultMsg,
								String result) {
							// Forwards the callback's three values unchanged to handleAgreement.
							handleAgreement(resultCode, resultMsg, result) ;
						}
					});
				}
			}
		}) ;
		
		// This first call applies the rule to whatever text the fields hold when binding finishes.
		refreshButtonState() ;
	}
	
	private void startRegisterAndLogin() {
		// Only the username passes through AccountFormatValidator.normalize; the password and code
		// are sent as typed, and the code is empty when its row was never filled.
		final String username = AccountFormatValidator.normalize(accountInput.getEditableText().toString());
		final String password = passwordInput.getEditableText().toString();
		final String verifyCode = verifyCodeInput.getEditableText().toString() ;
		
		// The loading status, shown with the login message, covers the registration request and is
		// hidden first in the callback, whatever the result.
		viewController.loadStatusShow(ResourceUtil.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
		AccountApi.registerBridetraAccount(viewController.getContext(), username, password, verifyCode, new ResultCallback<Object>() {
			@Override
			public void onCallback(int resultCode, String resultMsg, Object result) {
				viewController.loadStatusHide();
				
				// Code 0 records register_bridetra_success, register_success and login_success in
				// both the analytics tracker and the action recorder, using a fresh map for each
				// tracker event.
				if (resultCode == 0) {
					Hashtable<String, String> valueMap;
					
					// 注册成功以后，记录多酷注册成功和注册成功
					valueMap = new Hashtable<String, String>();
					valueMap.put("actionname", "register_bridetra_success");
					AnalyticsTracker.trackEvent("sdkvdetail", valueMap);
					valueMap = new Hashtable<String, String>();
					valueMap.put("actionname", "register_success");
					AnalyticsTracker.trackEvent("sdkvdetail", valueMap);
					ActionRecorder.getInstance(viewController.getActivity()).record("register_bridetra_success");
					ActionRecorder.getInstance(viewController.getActivity()).record("register_success");

					// 记录登录成功
					valueMap = new Hashtable<String, String>();
					valueMap.put("actionname", "login_success");
					AnalyticsTracker.trackEvent("sdkvdetail", valueMap);
					ActionRecorder.getInstance(viewController.getActivity()).record("login_success");

					// Stores result 0 with the localized login string as the controller's finish
					// result; this branch does not call finishActivityFromController itself.
					viewController.setFinishActivityCallbackResult(0, viewController.getContext().getString(ResourceUtil.getStringId(viewController.getContext(), "bdp_passport_login")), null);
				} else if (resultCode == 95) {
					DialogUtil.showTip(viewController.getActivity(), resultMsg, new DismissCallback() {
						@Override
						public void onDismiss() {
						}
					});
				} else {
					ToastUtil.show(viewController.getContext(), resultMsg);
				}
			}
		});
	}
	
	/**
	 * Enables the button only when the username is non-empty, the password has at least 6
	 * characters, and the code row is either not visible or has a non-empty code. For example,
	 * "abc" with "12345" returns early, while "abc" with "123456" and a hidden code row enables
	 * it. Each failing check returns without touching the button's state.
	 */
	private void refreshButtonState() {
		String username = accountInput.getEditableText().toString() ;
		String password = passwordInput.getEditableText().toString() ;
		String verifyCode = verifyCodeInput.getEditableText().toString() ;
		
		if (TextUtils.isEmpty(username)) {
			return;
		}
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			return ;
		}
		if (verifyCodeLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
			return ;
		}
		
		registerButton.setEnabled(true) ;
	}
	
	/**
	 * 获取根View。
	 */
	public View getView() {
		// The constructor already builds rootView, so this rebuild happens only if the public
		// field was later set to null.
		if (rootView == null) {
			initViews() ;
		}
		return rootView;
	}
	
	private void setVerifyCodeVisible(boolean visible) {
		if (visible) {
			verifyCodeLayout.setVisibility(View.VISIBLE);
		} else {
			verifyCodeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * INVISIBLE keeps the code image's layout space, so the row does not shift while the spinner
	 * shows. The loading image's background must be an AnimationDrawable, or the cast fails.
	 */
	private void setVerifyCodeLoading(boolean loading) {
		if (loading) {
			verifyCodeImage.setVisibility(View.INVISIBLE);
			
			verifyCodeLoadingImage.setVisibility(View.VISIBLE);
			((AnimationDrawable)verifyCodeLoadingImage.getBackground()).start();
		} else {
			verifyCodeImage.setVisibility(View.VISIBLE);
			
			verifyCodeLoadingImage.setVisibility(View.INVISIBLE);
			((AnimationDrawable)verifyCodeLoadingImage.getBackground()).stop();
		}
	}

	/**
	 * Returning false leaves every touch unconsumed, so the inputs and the button still get their
	 * normal focus and click handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false ;
	}
}
