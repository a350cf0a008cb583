/*
 * Builds a form for binding to an existing account by username and password, and submits it
 * through AccountApi.bindBridetraAccount. The constructor calls initViews, which inflates the
 * layout, looks up every widget and then calls bindListeners; getView inflates again only when
 * rootView is null. The text and focus listeners toggle the clear icons and underline colors, and
 * the arrow and hidden focus field together open and close the history list. Bind results go to
 * the LoginResultListener given at construction, except result code 95, which shows a message
 * dialog instead.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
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
import android.widget.TextView;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.utils.UrlUtil;

/**
 * Screen for binding the current account to an existing Bridetra account with username and password.
 */
public class BridetraBindView implements View.OnClickListener,
		View.OnTouchListener {
	private ViewController viewController;
	private Context context;
	private View rootView;
	private EditText accountEdit;
	private ImageView accountClearIcon;
	private ImageView arrowIcon;
	private EditText passEdit;
	private ImageView passClearIcon;
	private TextView findPassText;
	private Button loginButton;
	private ImageView logoIcon;
	private LinearLayout historyLayout;
	private boolean bindMode = true;
	private EditText focusEdit;
	private View accountLine;
	private View passLine;
	/**
	 * Receives the bind result; it may be null, so each use is guarded by a null check.
	 */
	private LoginResultListener callback;

	public BridetraBindView(ViewController controller, boolean bindMode,
			LoginResultListener callback) {
		viewController = controller;
		this.bindMode = bindMode;
		this.callback = callback;
		initViews();
	}

	/**
	 * Returns the view built by the constructor, and only rebuilds it if rootView is still null.
	 */
	public View getView() {
		if (rootView == null) {
			initViews();
		}
		return rootView;
	}

	/**
	 * The lookups must run before bindListeners, since every listener dereferences these fields.
	 */
	public void initViews() {
		context = viewController.getContext();
		rootView = LayoutInflater.from(context).inflate(
				ResourceUtil
						.getLayoutId(context,
								"bdp_view_controller_account_visitor_bind_dk_account"),
				null);
		focusEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,
				"edtFocus"));
		accountEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,
				"edtAccount"));
		accountClearIcon = (ImageView) rootView.findViewById(ResourceUtil
				.getId(context, "imgAccountDel"));
		arrowIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
				"imgArrow"));
		passEdit = (EditText) rootView.findViewById(ResourceUtil.getId(context,
				"edtPass"));
		passClearIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(
				context, "imgPassDel"));
		findPassText = (TextView) rootView.findViewById(ResourceUtil.getId(context,
				"txtFindPass"));
		loginButton = (Button) rootView.findViewById(ResourceUtil.getId(context,
				"btnLogin"));
		logoIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context,
				"imgLogo"));
		historyLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getId(
				context, "linHistory"));
		accountLine = rootView.findViewById(ResourceUtil.getId(context,
				"line_account"));
		passLine = rootView.findViewById(ResourceUtil
				.getId(context, "line_pass"));
		bindListeners();
	}

	private void bindListeners() {
		accountEdit.addTextChangedListener(new TextWatcher() {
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
				// The clear icon shows only while the field is focused and holds text; INVISIBLE
				// keeps its layout space so the row does not shift.
				if (accountEdit.isFocused() && s.length() > 0) {
					accountClearIcon.setVisibility(View.VISIBLE);
				} else {
					accountClearIcon.setVisibility(View.INVISIBLE);
				}
				enableLoginButton();
			}
		});
		accountEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// update background
						if (hasFocus) {
							// Moves the underline to the focused color while the account field has
							// focus, and back to the idle color when it loses focus.
							accountLine
									.setBackgroundResource(ResourceUtil
											.getColorId(context,
													"bdp_color_296cfe"));
						} else {
							accountLine.setBackgroundResource(ResourceUtil
									.getColorId(context,
											"bdp_color_dfdfdf"));
						}

						if (hasFocus && accountEdit.getText().length() > 0) {
							accountClearIcon.setVisibility(View.VISIBLE);
						} else {
							accountClearIcon.setVisibility(View.INVISIBLE);
						}

					}
				});
		accountClearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the account also clears the password, so the old password is not
				// submitted with a newly typed account.
				accountEdit.setText("");
				passEdit.setText("");
			}
		});

		focusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// focusEdit acts as a hidden focus target: the arrow gives it focus when it opens
				// the history list, so focusing any other field takes focus from it and collapses
				// the list here.
				if (!hasFocus) {
					arrowIcon.setImageResource(ResourceUtil.getDrawableId(context,
							"bdp_account_icon_unfold_selector"));
					historyLayout.setVisibility(View.GONE);
				}
			}
		});

		arrowIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the history list, swapping the arrow between its fold and unfold images
				// to match the new state.
				if (historyLayout.getVisibility() == View.VISIBLE) {
					arrowIcon.setImageResource(ResourceUtil.getDrawableId(context,
							"bdp_account_icon_unfold_selector"));
					historyLayout.setVisibility(View.GONE);
				} else {
					arrowIcon.setImageResource(ResourceUtil.getDrawableId(context,
							"bdp_account_icon_fold_selector"));
					historyLayout.setVisibility(View.VISIBLE);
					focusEdit.requestFocus();
				}
			}
		});

		passEdit.addTextChangedListener(new TextWatcher() {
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
				if (passEdit.isFocused() && s.length() > 0) {
					passClearIcon.setVisibility(View.VISIBLE);
				} else {
					passClearIcon.setVisibility(View.INVISIBLE);
				}
				enableLoginButton();
				// Any tag attached to the password field is cleared on each edit.
				passEdit.setTag(null);
			}
		});
		passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// update background
				if (hasFocus) {
					passLine.setBackgroundResource(ResourceUtil
							.getColorId(context,
									"bdp_color_296cfe"));
				} else {
					passLine.setBackgroundResource(ResourceUtil
							.getColorId(context,
									"bdp_color_dfdfdf"));
				}

				if (hasFocus && passEdit.getText().length() > 0) {
					passClearIcon.setVisibility(View.VISIBLE);
				} else {
					passClearIcon.setVisibility(View.INVISIBLE);
				}
			}
		});
		passClearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passEdit.setText("");
			}
		});

		// listeners
		findPassText.setOnClickListener(new View.OnClickListener() {
			// 忘记密码
			@Override
			public void onClick(View v) {
				// The loading indicator is shown before the request, and the callback hides it
				// first on every result path.
				viewController.loadStatusShow(null);
				AccountApi.getPageUrl(context, 1,
						new ResultCallback() {
					public void onUrlResult(int resultCode, String msg,
							String h5Url) {
						viewController.loadStatusHide();
						// A non-empty URL opens the password-recovery page in WebActivity with a
						// localized title. An empty URL with an empty msg shows a generic error
						// toast, and an empty URL with a msg shows that msg.
						if (!TextUtils.isEmpty(h5Url)) {
							String title = viewController.getActivity()
									.getString(
											ResourceUtil.getStringId(
													context,
													"bdp_account_login_find_pass"));
							WebActivity.show(viewController.getActivity(),
									title, UrlUtil.buildUrl(context, h5Url));
						} else if (TextUtils.isEmpty(msg)) {
							ToastUtil.show(context, ResourceUtil
									.getStringId(context,
											"bdp_error_fail_get_address"));
						} else {
							ToastUtil.show(context, msg);
						}

					}

					@Override
					public void onCallback(int resultCode, String msg,
							Object resultObj) {
						// Delegates to onUrlResult, so resultObj must be a String or null or the
						// cast throws ClassCastException.
						onUrlResult(resultCode, msg, (String) resultObj);
					}
				});

			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = accountEdit.getEditableText().toString();
				String password = passEdit.getEditableText().toString();
				login(username, password);
			}
		});

		// The logo is hidden on this form.
		logoIcon.setVisibility(View.GONE);
		enableLoginButton();
	}

	private void enableLoginButton() {
		// Enables the button unconditionally; empty fields are caught later in login, which shows
		// a toast for them.
		loginButton.setEnabled(true);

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

	public void login(String username, String password) {
		// The click is recorded before validation, so submissions with empty fields are counted
		// too.
		ActionRecorder
		.getInstance(viewController.getActivity())
		.record("guest_up_bridetra_click");//统计，游客绑多酷账号，点击一次
		// The username is checked first, so with both fields empty only the empty-username toast
		// is shown and no request is sent.
		if (TextUtils.isEmpty(username)) {
			ToastUtil.show(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_username"));
			return;
		}

		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_password"));
			return;
		}
		viewController.loadStatusShow(ResourceUtil.getStringId(
				viewController.getContext(), "bdp_dialog_loading_login"));
		
		AccountApi.bindBridetraAccount(viewController.getContext(),// 多酷账号登录
				username, password, new ResultCallback<Object>() {
					@Override
					public void onCallback(int resultCode, String msg,
							Object resultObj) {
						// The loading state is hidden before the result is branched on, so it
						// clears on success and on failure alike.
						viewController.loadStatusHide();
						if (resultCode == 0) {// 绑定多酷账号成功
							ActionRecorder
									.getInstance(viewController.getActivity())
									.record("guest_up_bridetra_success");//统计游客绑多酷账号成功次数
							if (callback != null) {
								callback
										.onLoginResult(resultCode, msg, resultObj);
							}

						} else if (resultCode == 95) {
							DialogUtil
									.showMessage(viewController.getActivity(),
											msg,
											new DismissCallback() {
												@Override
												public void onDismiss() {
												}
											});
						} else {
							// Any other non-zero code is passed through to the listener unchanged,
							// the same way success is.
							if (callback != null) {
								callback
										.onLoginResult(resultCode, msg, resultObj);
							}
						}

					}
				});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touch is not consumed and the view's normal handling continues.
		return false;
	}

	/**
	 * Callbacks for Bridetra account submission, dismissal and validation.
	 */
	public static interface BridetraListener {
		public void onSubmit(String username, String password);

		public void onDismiss();

		public void onValidate(String username, String password);
	}

}
