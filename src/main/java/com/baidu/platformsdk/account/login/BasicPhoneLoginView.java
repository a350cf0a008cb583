/*
 * Builds a phone-number and verification-code login form from an inflated layout and acts as the
 * click handler for its clear icons, code button, register button and captcha controls. Text
 * watchers and focus listeners show each clear icon only while its field is focused and non-empty.
 * A click on the code button passes the phone number and captcha text to the replaceable listener
 * field, unless a visible captcha row is still empty. The nested countdown, driven by TickHandler
 * callbacks, relabels the shared verifyCodeButton with the seconds left and re-enables it once it
 * stops. Callers drive it through restartCountdown, stopCountdown, showCaptcha and hideCaptcha.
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

import com.baidu.platformsdk.account.LoginResultListener;
import com.baidu.platformsdk.account.util.TickHandler;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.analytics.ActionLogger;

public class BasicPhoneLoginView implements View.OnClickListener, LoginResultListener
{
	public EditText phoneEdit;
	public ImageView phoneClear;
	public EditText verifyCodeEdit;
	public ImageView verifyCodeClear;
	/**
	 * Each instance keeps its own button, which its BasicCountdown updates.
	 */
	public Button verifyCodeButton;
	public Button registerButton;
	public Context context;
	public View rootView;
	/**
	 * Created once in the constructor; its callbacks read the outer verifyCodeButton field each
	 * time, so they draw on whichever button the field holds at that moment.
	 */
	public BasicCountdown countdown;
	public LinearLayout captchaLayout;
	public EditText captchaEdit;
	public ImageView captchaClear;
	public ImageView captchaImage;
	public ImageView captchaLoading;
	public ImageView captchaRefresh;
	
	public ViewController controller;
	
	public interface BasicLoginListener
	{
		void onLogin( String phoneNo, String verifyCode );
		void onCancel();
		void onRequestVerifyCode( String phoneNo, String captcha );
	}
	
	/**
	 * Read at click time, so a caller may assign its own implementation at any point after
	 * construction.
	 */
	public BasicLoginListener listener;	
	
	/**
	 * initView must run first because it sets context from the controller and fills every view
	 * field. The countdown is then built from the same controller, and its callbacks cast their
	 * param back to ViewController.
	 */
	public BasicPhoneLoginView( ViewController ctrl, boolean standalone )
	{
		controller = ctrl;
		
		initView();
		
		countdown = new BasicCountdown(controller);
		
		listener = new BasicLoginListener() {
			
			@Override
			public void onRequestVerifyCode(String phoneNo, String captcha) {
				
			}
			
			@Override
			public void onLogin(String phoneNo, String verifyCode) {
				
			}
			
			@Override
			public void onCancel() {
				
			}
		};
	}
	
	private void initView()
	{
		context = controller.getContext();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the root's XML layout params are not applied until the
		// caller attaches the view to a container.
		rootView = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_view_controller_account_phonelogin_new"), null); 
		
		// If the layout lacks a view with the resolved id, findViewById returns null and
		// bindListeners then fails while attaching listeners.
		phoneEdit = (EditText)rootView.findViewById(ResourceUtil.getViewId(context, "edtPhone"));
		phoneClear = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgPhoneDel"));
		verifyCodeEdit = (EditText)rootView.findViewById(ResourceUtil.getViewId(context, "edtVerifycode"));
		verifyCodeClear = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgVerifycodeDel"));
		verifyCodeButton = (Button)rootView.findViewById(ResourceUtil.getViewId(context, "btnGetVerifycode"));
		registerButton = (Button)rootView.findViewById(ResourceUtil.getViewId(context, "btnReg"));
		
		captchaLayout = (LinearLayout)rootView.findViewById(ResourceUtil.getViewId(context, "linCaptcha"));
		captchaEdit = (EditText)rootView.findViewById(ResourceUtil.getViewId(context, "edtCaptcha"));
		captchaClear = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptchaDel"));
		captchaImage = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptcha"));
		captchaLoading = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgCaptchaLoading"));
		captchaRefresh = (ImageView)rootView.findViewById(ResourceUtil.getViewId(context, "imgChangeCaptcha"));
				
		bindListeners();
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
				// The tag is recorded only when the icon goes from INVISIBLE to VISIBLE. Typing
				// "1" into an empty field records it once, and typing "13" afterward does not
				// record it again.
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
				refreshRegister();
			}
        });
		// Text watchers run only on edits, so this mirrors the same rule to hide the icon when
		// focus leaves and show it when focus returns to a non-empty field.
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
				// This icon uses GONE rather than INVISIBLE, so its layout space is released when
				// hidden. The phone icon's INVISIBLE state is what its tag check compares against.
				if ( verifyCodeEdit.isFocused() && editable.length() > 0 )
				{
					verifyCodeClear.setVisibility(View.VISIBLE);
				} else {
					verifyCodeClear.setVisibility(View.GONE);
				}
				refreshRegister();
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
		verifyCodeClear.setOnClickListener(this);
		verifyCodeButton.setOnClickListener(this);
		captchaClear.setOnClickListener(this);
		captchaRefresh.setOnClickListener(this);
		
		// Called once after binding so the register button's state is set before any text is
		// entered.
		refreshRegister();
	}
	
	private void refreshRegister()
	{
		registerButton.setEnabled(true);
	}
	
	/**
	 * Reports result code 0 with the localized login string and no data to the view controller
	 * manager as the activity's finish result.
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
			// The captcha text is sent even when the captcha row is hidden. hideCaptcha empties
			// it, so after a hide it is sent as an empty string.
			listener.onRequestVerifyCode( phoneEdit.getEditableText().toString(),
					captchaEdit.getEditableText().toString() );
		}
		else if ( view == registerButton )
		{
			ActionLogger.logAction(controller, "login_baiduphone_click");
		}
		else if ( view == verifyCodeClear )
		{
			verifyCodeEdit.setText("");
		}
		else if ( view == verifyCodeButton )
		{
			// Reached for the code button only when the branch above refused it, which means the
			// captcha row is visible and empty. In that case the user gets the empty-captcha toast
			// and nothing is sent.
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
	}
	
	/**
	 * The constructor already inflates, so this normally returns the same view. If rootView is
	 * null, it re-inflates and rebinds every view field.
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
	 * 重置倒计时
	 */
	public void restartCountdown()
	{
		// Stopping first makes start begin a fresh count instead of overlapping a running one.
		if ( countdown.isRunning() )
		{
			countdown.stop();
		}
		
		countdown.start();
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
		// Clearing the text keeps a stale captcha from going out with the next request and resets
		// the empty-captcha check.
		captchaEdit.setText("");
	}
	
	/**
	 * 显示captcha框
	 */
	public void showCaptcha()
	{
		captchaLayout.setVisibility(View.VISIBLE);
		captchaEdit.requestFocus();
	}
	
	/**
	 * The loading view's background must be an AnimationDrawable, or the cast throws
	 * ClassCastException. The image and spinner swap visibility so only one shows.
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
	
	@Override
	public void onLoginResult(int operatorId, String operatorName, Object viewController) {
		
	}
	
	/**
	 * As a non-static inner class, it writes to the enclosing instance's verifyCodeButton.
	 */
	public class BasicCountdown extends TickHandler
	{
		public BasicCountdown( final ViewController ctrl )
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
			// At tick 15 the label shows 45 seconds. At tick 60, or once the activity is
			// finishing, it stops the handler without relabeling.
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
			verifyCodeButton.setText( ResourceUtil.getStringId(ctrl.getContext(),
					"bdp_account_phonereg_verifycode_reget") );
			verifyCodeButton.setEnabled(true);
		}
		
		public void showCountdownState( ViewController ctrl )
		{
			// Starts the label at 60 and disables the button so no second request can be made
			// during the count.
			verifyCodeButton.setText( ctrl.getContext().getString(ResourceUtil.getStringId(ctrl.getContext(),
					"bdp_account_phonereg_verifycode_getting"), 60) );
			verifyCodeButton.setEnabled(false);
		}
	}
}
