/*
 * Drives the screen where the logged-in user binds a phone number or email. The user types an
 * account and requests a verify code, then enters a password and the code and completes the bind.
 * Each send and bind call takes one of two paths: the plain AccountApi calls when
 * user.isBaiduAccount() is true, otherwise the token variants, which use the access token of the
 * passport context's LoginUser. boundAccount ties the steps together; it is set only once a code
 * was sent, and the complete button stays disabled until the typed account equals it. After each
 * sent code, a VerifyCodeCountdown relabels the get-code button with the time left and re-enables
 * it when finished.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.AccountFormatValidator;
import com.baidu.platformsdk.utils.InputUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;

public class VisitorBindController2 extends ViewController {
	/**
	 * Login user read in the constructor; its isBaiduAccount() picks the API path for every
	 * request on this screen.
	 */
	public BDPlatformUser user;

	public TextView titleText;
	public ImageView closeButton;
	public TextView tipText;
	public AutoCompleteTextView accountInput;
	public ImageView accountDeleteButton;
	public EditText passwordInput;
	public ImageView passwordDeleteButton;
	public ImageView passwordShowButton;
	public EditText verifyCodeInput;
	public ImageView verifyCodeDeleteButton;
	public Button getVerifyCodeButton;
	public TextView loginMailText;
	public Button completeButton;

	/**
	 * Whether the password is currently shown as plain text; toggled by passwordShowButton.
	 */
	public boolean passwordVisible = false;
	/**
	 * Account the last verify code was successfully sent to; it is null until then, which keeps
	 * the complete button disabled.
	 */
	public String boundAccount;
	/**
	 * Countdown for the most recent sent code; replaced on each successful send and stopped
	 * whenever the account text changes.
	 */
	public VerifyCodeCountdown countdownHandler;

	public VisitorBindController2(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
		user = BDPlatformSDK.getInstance().getLoginUserInternal(getContext());
		// With no login user, the hosting activity is asked to finish.
		if (user == null) {
			finishActivityFromController();
		}
	}

	@Override
	public View onCreateView(Activity activity) {
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(ResourceUtil.getLayoutId(getContext(), "bdp_view_controller_account_visitor_bind"), null);

		// Views are found by resource name through ResourceUtil, so each name must exist in the
		// layout and match the cast type, or the cast throws.
		titleText = (TextView)layout.findViewById(ResourceUtil.getViewId(context, "txtTitle"));
		closeButton = (ImageView)layout.findViewById(ResourceUtil.getViewId(context, "imgClose"));
		tipText = (TextView)layout.findViewById(ResourceUtil.getViewId(context, "txtTip"));
		accountInput = (AutoCompleteTextView)layout.findViewById(ResourceUtil.getViewId(context, "actvAccount"));
		accountDeleteButton = (ImageView)layout.findViewById(ResourceUtil.getViewId(context, "imgAccountDel"));
		passwordInput = (EditText)layout.findViewById(ResourceUtil.getViewId(context, "edtPassword"));
		passwordDeleteButton = (ImageView)layout.findViewById(ResourceUtil.getViewId(context, "imgPasswordDel"));
		passwordShowButton = (ImageView)layout.findViewById(ResourceUtil.getViewId(context, "imgPasswordShow"));
		verifyCodeInput = (EditText)layout.findViewById(ResourceUtil.getViewId(context, "edtVerifycode"));
		verifyCodeDeleteButton = (ImageView)layout.findViewById(ResourceUtil.getViewId(context, "imgVerifycodeDel"));
		getVerifyCodeButton = (Button)layout.findViewById(ResourceUtil.getViewId(context, "btnGetVerifycode"));
		loginMailText = (TextView)layout.findViewById(ResourceUtil.getViewId(context, "txtLoginMail"));
		completeButton = (Button)layout.findViewById(ResourceUtil.getViewId(context, "btnComplete"));
		// Fixed opaque white text for the complete button, set in code rather than taken from the
		// layout.
		completeButton.setTextColor(Color.parseColor("#ffffffff"));
		
		return layout;
	}

	@Override
	public void onInitView(Activity activity, View contentView) {
		Context context = getContext();

		// 登录账号输入框提示文字颜色
		accountInput.setHintTextColor(ResourceUtils.getColor(activity, "bdp_color_text_hint"));

		// Only this path records tag 16; the other path uses the _not_baidu strings.
		if (user.isBaiduAccount()) {
			TagRecorder.onTag(activity, TagIds.get(16));
			titleText.setText(ResourceUtil.getStringId(context, "bdp_account_visitor_bind_title"));
			tipText.setText(ResourceUtil.getStringId(context, "bdp_account_visitor_bind_tip"));
			accountInput.setHint(ResourceUtil.getStringId(context, "bdp_account_visitor_bind_hint_account"));
		}
		else {
			titleText.setText(ResourceUtil.getStringId(context, "bdp_account_visitor_bind_title_not_baidu"));
			tipText.setText(ResourceUtil.getStringId(context, "bdp_account_visitor_bind_tip_not_baidu"));
			accountInput.setHint(ResourceUtil.getStringId(context, "bdp_account_visitor_bind_hint_account_not_baidu"));
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finishActivityFromController();
			}
		});

		InputUtils.setupAccountInput(accountInput);
		accountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			// Besides the delete-button visibility, every account edit rechecks the complete
			// button, which goes disabled once the text no longer equals boundAccount, and stops a
			// running countdown for the previous account.
			@Override
			public void afterTextChanged(Editable editable) {
				if (accountInput.isFocused() && editable.length() > 0) {
					accountDeleteButton.setVisibility(View.VISIBLE);
				}
				else {
					accountDeleteButton.setVisibility(View.INVISIBLE);
				}

				refreshCompleteButton();

				if (countdownHandler != null && countdownHandler.isRunning()) {
					countdownHandler.stop();
				}
			}

		});
		// Repeats the visibility rule on focus changes so the delete button hides when focus
		// leaves a non-empty field.
		accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused && accountInput.getText().length() > 0) {
					accountDeleteButton.setVisibility(View.VISIBLE);
				}
				else {
					accountDeleteButton.setVisibility(View.INVISIBLE);
				}

			}
		});
		accountDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing the text fires the watcher above, which hides this button and disables
				// the complete button.
				accountInput.setText("");
			}
		});

		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (passwordInput.isFocused() && editable.length() > 0) {
					passwordDeleteButton.setVisibility(View.VISIBLE);
				}
				else {
					// The password delete button uses GONE, unlike INVISIBLE for the other two
					// delete buttons, so it gives up its layout space.
					passwordDeleteButton.setVisibility(View.GONE);
				}

				refreshCompleteButton();
			}

		});
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused && passwordInput.getText().length() > 0) {
					passwordDeleteButton.setVisibility(View.VISIBLE);
				}
				else {
					passwordDeleteButton.setVisibility(View.GONE);
				}
			}
		});
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Returns true for every editor action, consuming it after hiding the keyboard.
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// 输入法点完成时候, 收起软键盘
				getViewControllerManager().hideSoftInput();
				return true;
			}
		});
		passwordDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				passwordInput.setText("");
			}
		});
		passwordShowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (passwordVisible) {
					// Both modes need the text class together with the password variation.
					passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
					passwordVisible = false;
					passwordShowButton.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_password_unshow"));
				}
				else {
					passwordInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordVisible = true;
					passwordShowButton.setImageResource(ResourceUtil.getDrawableId(getContext(), "bdp_icon_password_show"));
				}
				// Setting a password input type can switch the font to monospace, so the typeface
				// is reset after each change to keep both modes in the same font.
				passwordInput.setTypeface(Typeface.SANS_SERIF);
			}
		});

		verifyCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (verifyCodeInput.isFocused() && editable.length() > 0) {
					verifyCodeDeleteButton.setVisibility(View.VISIBLE);
				}
				else {
					verifyCodeDeleteButton.setVisibility(View.INVISIBLE);
				}

				refreshCompleteButton();
			}
		});
		verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focused) {
				if (focused && verifyCodeInput.getText().length() > 0) {
					verifyCodeDeleteButton.setVisibility(View.VISIBLE);
				}
				else {
					verifyCodeDeleteButton.setVisibility(View.INVISIBLE);
				}
			}

		});
		verifyCodeDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				verifyCodeInput.setText("");
			}
		});

		getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Normalized the same way as in refreshCompleteButton, so the stored boundAccount
				// compares equal to later normalized input.
				String account = AccountFormatValidator.normalizeAccount(accountInput.getText().toString());

				boolean isPhone = AccountFormatValidator.isPhoneNumber(account);
				boolean isEmail = AccountFormatValidator.isEmail(account);
				// For input that is neither a phone number nor an email, only a toast is shown; no
				// request is made and the button is left as is.
				if (!isPhone && !isEmail) {
					ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_account_visitor_bind_wrong_account"));
					return;
				}

				boolean succ = false;
				if (user.isBaiduAccount()) {
					succ = AccountApi.sendBindVerifyCode(getContext(), account, new ResultCallback<Void>() {

						@Override
						public void onCallback(int resultCode, String resultMessage, Void data) {
							handleVerifyCodeSent(resultCode, resultMessage, isPhone, account);
						}
					});
				}
				else {
					LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
					// A missing login user sends a null access token rather than stopping the
					// request.
					String accessToken = loginUser != null ? loginUser.getAccessToken() : null;
					succ = AccountApi.sendBindVerifyCodeWithToken(getContext(), account, accessToken, new ResultCallback<Void>() {

						@Override
						public void onCallback(int resultCode, String resultMessage, Void data) {
							handleVerifyCodeSent(resultCode, resultMessage, isPhone, account);
						}
					});
				}

				// succ tells whether the request was dispatched; only then is the button disabled
				// with the getting text, until handleVerifyCodeSent or the countdown enables it
				// again.
				if (succ) {
					getVerifyCodeButton.setEnabled(false);
					getVerifyCodeButton.setText(ResourceUtil.getStringId(getContext(), "bdp_account_visitor_bind_verifycode_getting"));
				}
			}
		});

		loginMailText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Uses boundAccount rather than the current input, so the page matches the address
				// the code went to; a fixed default page is used when no mail login URL is found.
				String urlString = AccountFormatValidator.getMailLoginUrl(boundAccount);
				if (TextUtils.isEmpty(urlString)) {
					urlString = "http://www.baidu.com/";
				}
				String title = getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_account_visitor_bind_login_mail"));
				WebActivity.show(getContext(), title, urlString);
			}
		});

		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inputs are read again at click time; the button is only clickable while
				// refreshCompleteButton accepts them.
				String account = AccountFormatValidator.normalizeAccount(accountInput.getEditableText().toString());
				String password = passwordInput.getEditableText().toString();
				String verifyCode = verifyCodeInput.getEditableText().toString();
				boolean succ = false;
				if (user.isBaiduAccount()) {
					succ = AccountApi.bindAccount(getContext(), account, verifyCode, password, new ResultCallback<Object>() {

						@Override
						public void onCallback(int resultCode, String resultMessage, Object data) {
							handleBindResult(resultCode, resultMessage);
						}
					});
				}
				else {
					LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
					String accessToken = loginUser != null ? loginUser.getAccessToken() : null;
					succ = AccountApi.bindAccountWithToken(getContext(), account, verifyCode, password, accessToken, new ResultCallback<Object>() {

						@Override
						public void onCallback(int resultCode, String resultMessage, Object data) {
							handleBindResultWithContext(resultCode, resultMessage, data);
						}
					});
				}

				// The loading indicator is shown only for a dispatched request; both result
				// handlers hide it.
				if (succ) {
					loadStatusShow(null);
				}
			}
		});

		// Run once after all listeners are wired so the button starts disabled, since boundAccount
		// is still null here.
		refreshCompleteButton();

		super.onInitView(activity, contentView);
	}

	private void refreshCompleteButton() {
		String account = AccountFormatValidator.normalizeAccount(accountInput.getEditableText().toString());
		String password = passwordInput.getEditableText().toString();
		String verifyCode = verifyCodeInput.getEditableText().toString();
		if (!isValidAccount(account)) {
			completeButton.setEnabled(false);
			return;
		}
		else if (TextUtils.isEmpty(password)) {
			completeButton.setEnabled(false);
			return;
		}
		else if (TextUtils.isEmpty(verifyCode)) {
			completeButton.setEnabled(false);
			return;
		}
		else {
			completeButton.setEnabled(true);
		}
	}

	/**
	 * resultCode 0 means the code was sent. The account is recorded before refreshCompleteButton
	 * so the button can enable, and a new countdown replaces the reference to any earlier one. The
	 * mail link is shown only for email accounts. On failure, the button gets its get text back
	 * and resultMessage is shown as a toast.
	 */
	private void handleVerifyCodeSent(int resultCode, String resultMessage, boolean isPhone, String account) {
		if (resultCode == 0) {
			boundAccount = account;
			refreshCompleteButton();

			countdownHandler = new VerifyCodeCountdown(this);
			countdownHandler.start();
			// 成功提示
			if (isPhone) {
				loginMailText.setVisibility(View.INVISIBLE);
				ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_account_visitor_bind_sent_tip_sms"));
			}
			else {
				loginMailText.setVisibility(View.VISIBLE);
				ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_account_visitor_bind_sent_tip_mail"));
			}
		}
		else {
			// 失败提示
			getVerifyCodeButton.setEnabled(true);
			getVerifyCodeButton.setText(ResourceUtil.getStringId(getContext(), "bdp_account_visitor_bind_verifycode_get"));
			ToastUtil.show(getContext(), resultMessage);
		}
	}

	/**
	 * On success, clears the BDUSS on the passport context's login user, reports result 0 to the
	 * activity callback, and opens AccountSuccessViewController with boundAccount and a remark
	 * chosen by account kind. Failures with codes of 1000 or more also record tag 18. The loading
	 * indicator is hidden on every path.
	 */
	private void handleBindResult(int resultCode, String resultMessage) {
		if (resultCode == 0) {
            // 绑定帐号成功, 更新LoginUser内容
            LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
			if (loginUser != null) {
				loginUser.setBaiduBDUSS(null);
			}

			TagRecorder.onTag(getActivity(), TagIds.get(17));

			setActivityCallbackResult(0,
					getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_passport_visitor_bind")), null);

			// 显示绑定成功窗口
			Bundle bundle = new Bundle();
			bundle.putString("bundle_key_title",
					getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_account_visitor_bind_title")));
			bundle.putString("bundle_key_account", boundAccount);
			bundle.putString("bundle_key_tip",
					getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_account_visitor_bind_success_tip")));
			// Defaults to the mail remark and switches to the phone remark only when boundAccount
			// is a phone number.
			String remarkKey = "bdp_account_visitor_bind_success_remark_mail";
			if (AccountFormatValidator.isPhoneNumber(boundAccount)) {
				remarkKey = "bdp_account_visitor_bind_success_remark_phone";
			}
			bundle.putString("bundle_key_remark",
					getContext().getString(ResourceUtil.getStringId(getContext(), remarkKey)));

			showNextWithoutStackFromController(
					new AccountSuccessViewController(getViewControllerManager()), bundle);
		}
		else {
			if (resultCode >= 1000) {
				TagRecorder.onTag(getActivity(), TagIds.get(18));
			}
			ToastUtil.show(getContext(), resultMessage);
		}

		loadStatusHide();
	}

	/**
	 * Result handler for the token path; context is the data object of the bind response. Success
	 * clears the BDUSS and reports result 0, then shows TipUpgradeDoneController only when the
	 * data is a LoginContext with a guide; otherwise the activity is finished. Failure only shows
	 * the message.
	 */
	private void handleBindResultWithContext(int resultCode, String resultMessage, Object context) {
		if (resultCode == 0) {
			LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
			if (loginUser != null) {
				loginUser.setBaiduBDUSS(null);
			}

			setActivityCallbackResult(0,
					getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_passport_visitor_bind")), null);

			// 显示引导升级窗口
			if (context != null && context instanceof LoginContext) {
				LoginContext loginContext = (LoginContext)context;

				if (loginContext.getGuide() != null) {
					TipUpgradeDoneController controller = new TipUpgradeDoneController(
							getViewControllerManager(),
							loginContext.getGuide().getTitle(),
							loginContext.getGuide().getContent()
					);
					controller.setOkText(ResourceUtils.getString(getActivity(), "bdp_account_visitor_bind_tip_ok_not_baidu"));
					controller.setOnOkClickListener(new TipUpgradeDoneController.OnOkClickListener() {

						@Override
						public void onOkClick() {
							// 去百度登录
							TagRecorder.onTag(getActivity(), TagIds.get(2));
							Bundle bundle = new Bundle();

							// Login type 1 opens AccountController at index 0, and type 0 opens
							// LoginBaiduViewNewControllerFt; any other value leaves the tip screen
							// in place.
							int loginType = AccountApi.getLoginType(getActivity());
							switch (loginType) {
							case 1:
								bundle.putInt("bundle_key_index", 0);
								showNextWithoutStackFromController(
										new AccountController(getViewControllerManager()),
										bundle);
								break;

							case 0:
								showNextWithoutStackFromController(
										new LoginBaiduViewNewControllerFt(getViewControllerManager()),
										null
								);
								break;
							}

						}
					});
					showNextWithoutStackFromController(controller, null);
				}
				else {
					finishActivityFromController();
				}
			}
			else {
				finishActivityFromController();
			}
		}
		else {
			ToastUtil.show(getContext(), resultMessage);
		}

		loadStatusHide();
	}

	/**
	 * Requires a non-empty account that equals boundAccount and is also a phone number or email;
	 * the equality check ties the bind to the account that received the code.
	 */
	private boolean isValidAccount(String account) {
		if (TextUtils.isEmpty(account)) {
			return false;
		}
		else if (!account.equals(boundAccount)) {
			return false;
		}
		else if (AccountFormatValidator.isPhoneNumber(account) || AccountFormatValidator.isEmail(account)) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Static nested class that gets the controller back from TickHandler as an Object and casts
	 * it; the three overrides forward to typed hooks.
	 */
	public static class VerifyCodeCountdown extends TickHandler {

		public VerifyCodeCountdown(VisitorBindController2 controller) {
			super(controller);
		}

		@Override
		public void onStart(Object controller) {
			onCountdownStart((VisitorBindController2)controller);
		}

		@Override
		public void onTick(Object controller, int tick) {
			onCountdownTick((VisitorBindController2)controller, tick);
		}

		@Override
		public void onStop(Object controller) {
			onCountdownFinished((VisitorBindController2)controller);
		}

		/**
		 * Does nothing at start, because the button was already disabled when the code request was
		 * dispatched.
		 */
		public void onCountdownStart(VisitorBindController2 controller) {
		}

		/**
		 * Stops at tick 60, or once the activity is finishing, so a closing screen is not updated.
		 * Otherwise it shows 60 - tick through a string that takes one integer argument; for
		 * example, tick 15 shows 45.
		 */
		public void onCountdownTick(VisitorBindController2 controller, int tick) {
			if (tick >= 60 || controller.getActivity().isFinishing()) {
				stop();
				return;
			}

			int res = ResourceUtil.getStringId(controller.getContext(), "bdp_account_visitor_bind_verifycode_reget");
			String text = controller.getContext().getString(res, 60 - tick);
			controller.getVerifyCodeButton.setText(text);
		}

		/**
		 * Restores the get-code text and re-enables the button so another code can be requested.
		 */
		public void onCountdownFinished(VisitorBindController2 controller) {
			int res = ResourceUtil.getStringId(controller.getContext(), "bdp_account_visitor_bind_verifycode_get");
			controller.getVerifyCodeButton.setText(res);
			controller.getVerifyCodeButton.setEnabled(true);
		}
	}
}
