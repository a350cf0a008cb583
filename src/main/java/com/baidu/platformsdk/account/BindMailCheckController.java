/*
 * Drives a screen that checks the user's bound mailbox with an emailed code before moving on to
 * phone binding. Requesting a code calls sendMailVerifyCode, which on success starts a
 * ResendCountdown and shows the masked address the server returned. Next stays disabled while the
 * code field is empty. Pressing it sends the code to checkMailVerifyCode behind a loading dialog,
 * and a zero result opens BindPhoneController with the binding type and code added to this
 * controller's bundle. Fields are filled in onCreateView and must exist before onInitView wires
 * the listeners.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.AccountFormatValidator;
import com.baidu.platformsdk.utils.ToastUtil;

public class BindMailCheckController extends ViewController {

	public TextView descriptionText;
	public LinearLayout boundMailLayout;
	public TextView boundMailText;
	public TextView loginMailText;
	public Button requestCodeButton;
	public TextView sentTipText;
	public EditText verifyCodeInput;
	public ImageView clearButton;
	public Button nextButton;
	public ImageView closeButton;
	/**
	 * verifyCode holds the code sent on the last Next press and is forwarded to the next screen;
	 * emailAddress stays null until a code request returns data.
	 */
	public String verifyCode;
	public String emailAddress;
    
    public BindMailCheckController(ViewControllerManager manager) {
        super(manager);
    }

	@Override
	public View onCreateView(Activity activity) {
		// Every view is looked up by resource name through ResourceUtil, so the layout must define
		// each id or the field stays null and listener setup fails.
		View view = LayoutInflater.from(activity).inflate(
				ResourceUtil.getLayoutId(getContext(), "bdp_view_controller_account_bind_phone_check_mail"), null);
		closeButton = (ImageView) view.findViewById(ResourceUtil.getId(getContext(), "imgClose"));
		descriptionText = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "txtDes"));
		boundMailLayout = (LinearLayout) view.findViewById(ResourceUtil.getId(getContext(), "linBindedMail"));
		boundMailText = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "txtBindedMail"));
		loginMailText = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "txtLoginMail"));
		requestCodeButton = (Button) view.findViewById(ResourceUtil.getId(getContext(), "btnGetVerifycode"));
		sentTipText = (TextView) view.findViewById(ResourceUtil.getId(getContext(), "txtSentTip"));
		verifyCodeInput = (EditText) view.findViewById(ResourceUtil.getId(getContext(), "edtVerifycode"));
		clearButton = (ImageView) view.findViewById(ResourceUtil.getId(getContext(), "imgVerifycodeDel"));
		nextButton = (Button) view.findViewById(ResourceUtil.getId(getContext(), "btnNext"));
		return view;
	}

	@Override
	public void onInitView(Activity activity, View view) {
		closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	finishActivityFromController();
            }
        });

		loginMailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				String url = AccountFormatValidator.getMailLoginUrl(emailAddress);
				// When no login page can be derived from the address, a fixed home page is opened
				// instead.
				if (TextUtils.isEmpty(url)) {
					url = "http://www.baidu.com/";
				}
                WebActivity.show(getContext(), getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_account_bind_phone_check_mail_login")), url);
            }
        });

		requestCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestVerifyCode();
			}
		});

		verifyCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field has focus and text; the focus listener
				// below covers focus changes that leave the text unchanged.
				if (verifyCodeInput.isFocused() && s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
				updateNextButtonState();
			}
		});

		verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && verifyCodeInput.getText().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				verifyCodeInput.setText("");
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode = verifyCodeInput.getText().toString();
				// Empty input shows a toast and returns focus to the field without sending
				// anything.
				if (TextUtils.isEmpty(verifyCode)) {
					ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_error_empty_verifycode"));
					verifyCodeInput.requestFocus();
				} else {
					boolean success = AccountApi.checkMailVerifyCode(getContext(), verifyCode, new ResultCallback<Void>() {
						@Override
						public void onCallback(int resultCode, String resultMsg, Void data) {
							onVerifyResult(resultCode, resultMsg);
						}
					});
					// The loading dialog appears only when the check was actually issued;
					// onVerifyResult hides it.
					if (success) {
						loadStatusShow(ResourceUtil.getStringId(getContext(), "bdp_dialog_loading_verify"));
					}
				}
            }
        });

        // Sets the initial enabled state, since no text change has fired yet.
        updateNextButtonState();

        super.onInitView(activity, view);
	}

	private void updateNextButtonState() {
		String code = verifyCodeInput.getText().toString();
		if (TextUtils.isEmpty(code)) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
	}

	private void requestVerifyCode() {
		// The button is disabled with a "getting" label while the request runs; failure restores
		// it and shows the server message, while success leaves it to ResendCountdown.
		boolean success = AccountApi.sendMailVerifyCode(getContext(), new ResultCallback<SecurityInfo>() {
			@Override
			public void onCallback(int resultCode, String resultMsg, SecurityInfo data) {
				if (resultCode == 0) {
					new ResendCountdown(BindMailCheckController.this).start();
					sentTipText.setVisibility(View.VISIBLE);
					// Without returned data, the description stays visible and no address is
					// shown.
					if (data != null) {
						emailAddress = data.getInfo();
						boundMailText.setText(maskEmail(emailAddress));
						boundMailLayout.setVisibility(View.VISIBLE);
						descriptionText.setVisibility(View.GONE);
					}
				} else {
					requestCodeButton.setEnabled(true);
					requestCodeButton.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_phone_check_mail_verifycode_get"));
					ToastUtil.show(getContext(), resultMsg);
				}
			}
		});

		if (success) {
			requestCodeButton.setEnabled(false);
			requestCodeButton.setText(ResourceUtil.getStringId(getContext(), "bdp_account_bind_phone_check_mail_verifycode_getting"));
		} else {
			// A false return means no request was sent, so the button is left enabled.
			ToastUtil.show(getContext(), ResourceUtil.getStringId(getContext(), "bdp_error_token_invalid"));
		}
	}

	private String maskEmail(String email) {
		StringBuffer maskedEmail = new StringBuffer();
		if (!TextUtils.isEmpty(email)) {
			String[] parts = email.split("@", 2);
			if (parts != null && parts.length == 2) {
				if (parts[0].length() > 6) {
					maskedEmail.append(email.subSequence(0, 6));
					maskedEmail.append("...");
					maskedEmail.append("@");
					maskedEmail.append(parts[1]);
				} else {
					maskedEmail.append(email);
				}
			} else {
				maskedEmail.append(email);
			}
		}

		return maskedEmail.toString();
	}

	private void onVerifyResult(int resultCode, String resultMsg) {
		loadStatusHide();
		if (resultCode == 0) {
			// The existing bundle is reused so extras passed to this screen travel on to
			// BindPhoneController along with the binding type and code.
			Bundle extras = getBundle();
			if (extras == null) {
				extras = new Bundle();
			}
			extras.putInt(BindPhoneController.KEY_BINDING_TYPE, BindPhoneController.TYPE_EMAIL);
			extras.putString(BindPhoneController.KEY_EMAIL_CODE, verifyCode);
			BindPhoneController controller = new BindPhoneController(getViewControllerManager());
			showNextFromController(controller, extras);
		} else {
			ToastUtil.show(getContext(), resultMsg);
		}
	}

	/**
	 * As a static class it has no enclosing instance; each callback receives the controller as its
	 * target argument.
	 */
	public static class ResendCountdown extends TickHandler {

		public ResendCountdown(BindMailCheckController controller) {
			super(controller);
		}

		@Override
		public void onStart(Object target) {
			onCountdownStart((BindMailCheckController) target);
		}

		@Override
		public void onTick(Object target, int countdown) {
			updateCountdown((BindMailCheckController) target, countdown);
		}

		@Override
		public void onStop(Object target) {
			resetResendButton((BindMailCheckController) target);
		}

		/**
		 * Restores the request button and hides the sent tip when the countdown stops.
		 */
		public void resetResendButton(BindMailCheckController controller) {
			controller.requestCodeButton.setText(ResourceUtil.getStringId(controller.getContext(), "bdp_account_bind_phone_check_mail_verifycode_get"));
			controller.requestCodeButton.setEnabled(true);
			controller.sentTipText.setVisibility(View.INVISIBLE);
		}

		// the resend button counts down 60 ticks before it can be used again
		public void updateCountdown(BindMailCheckController controller, int countdown) {
			// Stops at 60, or when the activity is finishing, so no label is set on a closing
			// screen; otherwise the label shows the remaining count, e.g. countdown 15 shows 45.
			if (countdown >= 60 || controller.getActivity().isFinishing()) {
				stop();
				return;
			}

			controller.requestCodeButton.setText(controller.getContext().getString(
					ResourceUtil.getStringId(controller.getContext(), "bdp_account_bind_phone_check_mail_verifycode_reget"),
					60 - countdown));
		}

		public void onCountdownStart(BindMailCheckController controller) {}
	}
}
