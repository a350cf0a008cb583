/*
 * Builds a phone-number and verification-code login form and runs both network steps itself:
 * requesting a code through AccountApi.requestVerifyCode and logging in through
 * AccountApi.loginByPhone. A code-button click goes to listener.onRequestVerifyCode, whose default
 * from initView calls sendVerifyCodeRequest; that shows a loading status, and its callback hides
 * it and restarts the countdown on success or code 113. A register click goes to submitLogin,
 * which validates both fields, calls loginByPhone, and on success records analytics and sets the
 * controller's finish result. Two text links switch to other login screens when the controller is
 * a LoginBaiduViewNewControllerFt. The nested countdown relabels the shared verifyCodeButton each
 * tick.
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
import android.widget.TextView;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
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
import com.baidu.platformsdk.analytics.ActionLogger;

import java.util.Hashtable;

/**
 * Every bound view sends clicks to this one onClick, which tells them apart by identity with the
 * stored fields.
 */
public class PhoneLoginView2 implements View.OnClickListener
{
	public EditText phoneEdit;
	public ImageView phoneClear;
	public EditText verifyCodeEdit;
	public ImageView verifyCodeClear;
	/**
	 * Each instance keeps its own button, which its countdown and getVerifyCodeButton act on.
	 */
	public Button verifyCodeButton;
	public Button registerButton;
	public Context context;
	public View rootView;
	public TextView otherLoginLink;
	public TextView userLoginLink;
	/**
	 * Created in initView, so every inflation replaces it with a new countdown tied to the current
	 * controller.
	 */
	public PhoneCountdown countdown;
	public LinearLayout captchaLayout;
	public EditText captchaEdit;
	public ImageView captchaClear;
	public ImageView captchaImage;
	public ImageView captchaLoading;
	public ImageView captchaRefresh;
	
	public ViewController controller;
	public boolean standalone;
	/**
	 * Assigned in initView. The default instance forwards code requests to sendVerifyCodeRequest,
	 * and callers may replace it afterward.
	 */
	public PhoneLoginListener listener;
	
	public interface PhoneLoginListener
	{
		void onLogin( String phoneNo, String verifyCode );
		void onCancel();
		void onRequestVerifyCode( String phoneNo, String captcha );
	}
	
	/**
	 * initView reads the controller's context and creates the views, countdown and listener, so
	 * the controller must be set before it runs.
	 */
	public PhoneLoginView2(ViewController viewController, boolean isStandalone) 
	{
		controller = viewController;
		standalone = isStandalone;
		
		initView();
	}
	
	private void bindListeners()
	{
		phoneEdit.addTextChangedListener( new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The tag is recorded only on the switch from INVISIBLE to VISIBLE, so continued
				// typing in a non-empty field does not record it again.
				if ( phoneEdit.isFocused() && editable.length() > 0 )
				{
					if ( phoneClear.getVisibility() == View.INVISIBLE )
					{
						//统计流程
						TagRecorder.onTag(context, TagIds.tagOf(77));
					}
					phoneClear.setVisibility(View.VISIBLE);
				} else {
					phoneClear.setVisibility(View.INVISIBLE);
				}
				enableRegister();
			}
        });
		// Text watchers fire only on edits, so focus changes apply the same focused-and-non-empty
		// rule to the clear icon.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus && phoneEdit.getText().length() > 0){
                    phoneClear.setVisibility(View.VISIBLE);
                }else{
                    phoneClear.setVisibility(View.INVISIBLE);
                }
            }
        });
		verifyCodeEdit.addTextChangedListener( new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// GONE frees the icon's layout space, unlike the INVISIBLE used for the phone
				// icon.
				if ( verifyCodeEdit.isFocused() && editable.length() > 0 )
				{
					verifyCodeClear.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClear.setVisibility(View.GONE);
				}
				enableRegister();
			}
        });
		verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus && verifyCodeEdit.getText().length() > 0)
                {
                    verifyCodeClear.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClear.setVisibility(View.GONE);
                }
            }
        });
		phoneClear.setOnClickListener(this);
		verifyCodeClear.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		otherLoginLink.setOnClickListener(this);
		verifyCodeClear.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		captchaClear.setOnClickListener(this);
		captchaRefresh.setOnClickListener(this);
		userLoginLink.setOnClickListener(this);
		
		// Run once after binding so the register button's state is set before the user types.
		enableRegister();
	}
	
	private void enableRegister()
	{
		registerButton.setEnabled(true);
	}
	
	/**
	 * Hands result code 0 and the localized login string to the view controller manager as the
	 * activity's finish result.
	 */
	private void finishWithResult()
	{
		Context context = controller.getViewControllerManager().getActivity();
		String message = context.getString(ResourceUtil.getStringId(context,
				"bdp_passport_login"));
		controller.getViewControllerManager().setFinishActivityCallbackResult( 0, message, null );
	}
	
	@Override
	public void onClick(View view)
	{
		if ( view == phoneClear )
		{
			phoneEdit.setText("");
		}
		else if ( view == verifyCodeClear )
		{
			verifyCodeEdit.setText("");
		}
		else if ( view == verifyCodeButton
				&& !(captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText())) )
		{
			// The event log always runs, but the action log is guarded on a non-null controller
			// and activity.
			ActionLogger.logEvent("actionname", "login_duokuphone_send", "sdkvdetail");
			if(controller != null && controller.getActivity() != null){
				ActionLogger.logAction(controller, "login_duokuphone_send");
			}
			listener.onRequestVerifyCode( phoneEdit.getEditableText().toString(),
					captchaEdit.getEditableText().toString() );
		}
		else if ( view == registerButton )
		{
			ActionLogger.logEvent("actionname", "login_duokuphone_click", "sdkvdetail");
			ActionLogger.logAction(controller, "login_duokuphone_click");
			// Both texts are read at click time, and submitLogin does the emptiness checks.
			submitLogin( phoneEdit.getEditableText().toString(),
					verifyCodeEdit.getEditableText().toString() );
		}
		else if ( view == verifyCodeClear )
		{
			verifyCodeEdit.setText("");
		}
		else if ( view == verifyCodeButton )
		{
			// Reached for the code button only when the captcha row is visible and its text is
			// empty. A toast appears and no request is sent.
			if ( captchaLayout.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(captchaEdit.getEditableText()) ) {
				ToastUtil.showToast(context,
						ResourceUtil.getStringId(context, "bdp_account_phonereg_valid_empty_captcha") );
				return;
			}
		}
		else if ( view == captchaClear )
		{
			captchaEdit.setText("");
		}
		else if ( view == captchaRefresh )
		{
			noop();
		}
		else if(view == userLoginLink)
		{
			ActionLogger.logEvent("actionname", "switch_bridetra_click", "sdkvdetail");
			ActionLogger.logAction(controller, "switch_bridetra_click");
			// With any other controller type, the click is logged and nothing else happens.
			if ( controller instanceof LoginBaiduViewNewControllerFt )
			{
				LoginBaiduViewNewControllerFt ctrl = (LoginBaiduViewNewControllerFt)controller;
				ctrl.openUserLogin();
			}
		}
		else if(view == otherLoginLink)
		{
			ActionLogger.logEvent("actionname", "switch_variety_click", "sdkvdetail");
			ActionLogger.logAction(controller, "switch_variety_click");
			if ( controller == null ) {
				return;
			}
			
			// Only this controller type can switch screens, so other controllers just see the
			// click logged.
			if ( controller instanceof LoginBaiduViewNewControllerFt )
			{
				LoginBaiduViewNewControllerFt ctrl = (LoginBaiduViewNewControllerFt)controller;
				ctrl.openDefaultLogin();
			}
		}
	}
	
	/**
	 * 停止倒计时
	 */
	public void stopCountdown()
	{
		if ( countdown.isRunning() )
		{
			countdown.stop();
		}
	}
	
	/**
	 * 隐藏captcha框
	 */
	public void hideCaptcha()
	{
		captchaLayout.setVisibility(View.GONE);
		captchaEdit.setText("");
	}
	
	/**
	 * 显示captcha框
	 */
	public void showCaptcha()
	{
		captchaLayout.setVisibility(View.VISIBLE);
		captchaEdit.requestFocus();
		
		noop();
	}
	
	/**
	 * Returns the current field, which is replaced whenever initView inflates again.
	 */
	public Button getVerifyCodeButton()
	{
		return verifyCodeButton;
	}
	
	/**
	 * The constructor already inflates, so this returns the same view unless rootView was set to
	 * null.
	 */
	public View getView()
	{
		if ( rootView == null )
		{
			initView();
		}
		
		return rootView;
	}
	
	/**
	 * Each call inflates a fresh layout, replaces every view field, rebinds listeners, and creates
	 * a new countdown and default listener.
	 */
	public void initView()
	{
		context = controller.getContext();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_view_controller_account_phonelogin_dk_new"), null);
		
		phoneEdit = (EditText)rootView.findViewById(ResourceUtil.getViewId(context, "edtPhone"));
		phoneClear = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgPhoneDel"));
		verifyCodeEdit = (EditText)rootView.findViewById(ResourceUtil.getViewId(context, "edtVerifycode"));
		verifyCodeClear = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgVerifycodeDel"));
		verifyCodeButton = (Button)rootView.findViewById(ResourceUtil.getViewId(context, "btnGetVerifycode"));
		registerButton = (Button)rootView.findViewById(ResourceUtil.getViewId(context, "btnReg"));
		userLoginLink = (TextView)rootView.findViewById(ResourceUtil.getViewId(context, "tv_duku_login"));
		
		captchaLayout = (LinearLayout)rootView.findViewById(ResourceUtil.getViewId(context, "linCaptcha"));
		captchaEdit = (EditText)rootView.findViewById(ResourceUtil.getViewId(context, "edtCaptcha"));
		captchaClear = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptchaDel"));
		captchaImage = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptcha"));
		captchaLoading = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptchaLoading"));
		captchaRefresh = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgChangeCaptcha"));
		otherLoginLink = (TextView)rootView.findViewById(ResourceUtil.getViewId(context, "tv_other_login"));
		
		bindListeners();
		
		// Built after bindListeners so its callbacks find verifyCodeButton already set.
		countdown = new PhoneCountdown(controller);
		
		// This default makes the code button trigger the network request without any caller
		// wiring.
		listener = new PhoneLoginListener() {
			
			@Override
			public void onRequestVerifyCode(String phoneNo, String captcha) {
				sendVerifyCodeRequest( phoneNo, captcha );
			}
			
			
			@Override
			public void onLogin(String phoneNo, String verifyCode) {

			}
			
			@Override
			public void onCancel() {
				
			}
		};
	}
	
	/**
	 * 重置倒计时
	 */
	public void resetCountdown()
	{
		// The running countdown is stopped first so start always begins again from a fresh count.
		if ( countdown.isRunning() )
		{
			countdown.stop();
		}
		
		countdown.start();
	}
	
	private void noop()
	{
		
	}
	
	/**
	 * An empty phone number shows a toast and returns before the loading status appears, so no
	 * hide is needed on that path.
	 */
	private void sendVerifyCodeRequest( String phoneNo, String captcha )
	{
		if ( TextUtils.isEmpty(phoneNo) )
		{
			ToastUtil.showToast(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_phone_no") );
			return;
		}
		ActionLogger.logAction(controller, "login_duokuphone_send");
		controller.loadStatusShow(ResourceUtil.getStringId(context, "bdp_amazing_loading"));
		// The loading status shown above is hidden first thing in handleResult, whatever the
		// result.
		AccountApi.requestVerifyCode(controller.getActivity(), phoneNo, "2", new ResultCallback() {
			// Both errno 0 and this code restart the countdown. This code and any other non-zero
			// errno also toast the server message. For example, errno 5 gives a toast only, and
			// the button keeps its current state.
			private static final int kVERIFYCODEFAILED = 113;
			
			public void onCallback(int errno, String message, Object data)
			{
				// The data object is dropped and null is passed on, since handleResult does not
				// use it.
				handleResult(errno, message, null);
			}
			
			public void handleResult(int errno, String message, Void data)
			{
				controller.loadStatusHide();
				
				if (errno == 0)
				{
					resetCountdown();
				} 
				else
				{
					if (errno == kVERIFYCODEFAILED)
					{
						resetCountdown();
						ToastUtil.showToast(controller.getContext(), message);
					}
					else
					{
						ToastUtil.showToast(controller.getContext(), message);
					}
				}
			}
		});
	}
	
	/**
	 * The loading view's background must be an AnimationDrawable for the cast to succeed. The
	 * captcha image and spinner swap visibility so only one shows.
	 */
	private void setCaptchaLoading( boolean loading )
	{
		if ( loading )
		{
			captchaImage.setVisibility(View.INVISIBLE);
			captchaLoading.setVisibility(View.VISIBLE);
			((AnimationDrawable)captchaLoading.getBackground()).start();
		} else {
			captchaImage.setVisibility(View.VISIBLE);
			captchaLoading.setVisibility(View.INVISIBLE);
			((AnimationDrawable)captchaLoading.getBackground()).stop();
		}
	}
	
	/**
	 * The phone number is checked before the code. With both empty, only the empty-phone toast
	 * appears and the method returns.
	 */
	private void submitLogin(String phoneNo, String verifyCode)
	{
		if ( TextUtils.isEmpty(phoneNo) )
		{
			ToastUtil.showToast(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_phone_no") );
			return;
		}
		if ( TextUtils.isEmpty(verifyCode) )
		{
			ToastUtil.showToast(context,
					ResourceUtil.getStringId(context, "bdp_error_empty_verifycode") );
			return;
		}
		
		ViewController ctrl = controller;
		ctrl.loadStatusShow(ResourceUtil.getStringId(ctrl.getContext(), 
				"bdp_dialog_loading_login"));
		
		AccountApi.loginByPhone(controller.getContext(), phoneNo,
				verifyCode, new ResultCallback<Object>() {

			@Override
			public void onCallback(int ret, String message, Object data) {
				// Hiding the loading status before branching clears it on success, on the alert
				// path and on the toast path alike.
				controller.loadStatusHide();
				
				// On success, the same two action names are sent to AnalyticsTracker and to
				// ActionRecorder, and then result code 0 with the localized login string is set on
				// the controller.
				if (ret == 0) {
					//记录手机登陆成功次数
					Hashtable<String, String> hashtable = new Hashtable<String, String>();
					hashtable.put("actionname", "login_duokuphone_success");
					AnalyticsTracker.track("sdkvdetail", hashtable);
					//记录登陆成功次数
					Hashtable<String, String> loginSuccessValues = new Hashtable<String, String>();
					loginSuccessValues.put("actionname", "login_success");
					AnalyticsTracker
							.track("sdkvdetail", loginSuccessValues);
			        ActionRecorder.getInstance(controller.getActivity()).record("login_duokuphone_success");
					ActionRecorder.getInstance(controller.getActivity()).record("login_success");
					controller.setFinishActivityCallbackResult( 0, 
							controller.getContext().getString(ResourceUtil.getStringId(controller.getContext(),
									"bdp_passport_login")), null );
				}
				else
				{
					// For this return code, the server message appears in an alert dialog rather
					// than a toast, and dismissing it does nothing further.
					if ( ret == 95 ) {
						
						String notice = message;
						DialogUtil.showAlert( controller.getActivity(), 
								notice, new DismissCallback() {

							@Override
							public void onDismiss() {

							}
						});
					}
					else
					{
						ToastUtil.showToast(controller.getContext(), message);
					}
				}
			}
		});
	}
	
	/**
	 * As an inner class, it writes to the enclosing instance's verifyCodeButton, so it always
	 * draws on the field's current button.
	 */
	public class PhoneCountdown extends TickHandler
	{
		public PhoneCountdown( final ViewController ctrl )
		{
			super( ctrl );
		}
		
		@Override
		public void onStart( Object param )
		{
			ViewController ctrl = (ViewController)param;
			showCountdownState(ctrl);
		}
		
		@Override
		public void onTick( Object param, int tick )
		{
			ViewController ctrl = (ViewController)param;
			updateCountdown( ctrl, tick );
		}
		
		@Override
		public void onStop( Object param )
		{
			ViewController ctrl = (ViewController)param;
			showResendState(ctrl);
		}
		
		public void updateCountdown( ViewController ctrl, int tick )
		{
			// At tick 20 the label shows 40 seconds. At tick 60, or when the activity is
			// finishing, the handler is stopped and the label is not redrawn here.
			if ( tick >= 60 || ctrl.getActivity().isFinishing() )
			{
				this.stop();
				return;
			}
			
			verifyCodeButton.setText( ctrl.getContext().getString(ResourceUtil.getStringId(ctrl.getContext(),
					"bdp_account_phonereg_verifycode_getting"), 60-tick) );
		}
		
		public void showResendState( ViewController ctrl )
		{
			// setText with a resource id loads the re-send label, and re-enabling the button lets
			// the user request another code.
			verifyCodeButton.setText( ResourceUtil.getStringId(ctrl.getContext(),
					"bdp_account_phonereg_verifycode_reget") );
			verifyCodeButton.setEnabled(true);
		}
		
		public void showCountdownState( ViewController ctrl )
		{
			// The count starts from 60, and the button stays disabled so no repeat request can be
			// made during the countdown.
			verifyCodeButton.setText( ctrl.getContext().getString(ResourceUtil.getStringId(ctrl.getContext(),
					"bdp_account_phonereg_verifycode_getting"), 60) );
			verifyCodeButton.setEnabled(false);
		}
	}
}
