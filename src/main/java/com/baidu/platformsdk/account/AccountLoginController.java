/*
 * Drives a login screen that swaps one content area between several login and register panels. It
 * keeps the header, the back and close buttons and a row of alternate-login icons in step with the
 * panel shown. onInitView creates every panel once, opens the panel named by the configured login
 * mode, and wires up the icons and toggles. Each login show method replaces the content, stores
 * loginType and calls updateLoginLayout so the icon row hides the current method. Register panels
 * set isRegisterMode and hide the close button and the icon row, and onBackPressed uses the
 * remembered loginType to return to the matching login panel.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.login.BasicPhoneLoginView;
import com.baidu.platformsdk.account.login.LoginAccountView;
import com.baidu.platformsdk.account.login.LoginView;
import com.baidu.platformsdk.account.login.PhoneLoginView2;
import com.baidu.platformsdk.account.login.PhoneRegisterView;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.core.SdkConfig;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;

/**
 * Account login controller that switches between login and register panels
 */
public class AccountLoginController extends ViewController{

    /**
     * Current login method: 1 is DK account, 2 is the 91 panel and 4 is DK phone login. Mode 3 is
     * accepted as input, but showDkPhoneRedirect stores 4. The value stays 0 when no login mode is
     * configured.
     */
    public int loginType = 0;

    public LinearLayout contentLayout;

    public TextView titleText;
    public ImageView backImage;
    public ImageView closeImage;
    public ImageView topImage;

    public LinearLayout otherLoginLayout;
    public ImageView bdLoginIcon;
    public ImageView dkLoginIcon;
    public ImageView ninetyOneLoginIcon;
    public ImageView phoneLoginIcon;
    public TextView changeLoginTypeText;
    public String loginTypes;
    public ImageView arrowImage;
    public LinearLayout arrowLayout;
    public TextView createAccountText;

    /**
     * Shown by show91Login as the content for the 91 login.
     */
    public LoginView baiduLoginPanel;
    public LoginAccountView dkLoginPanel;
    public BasicPhoneLoginView phoneLoginPanel;
    public PhoneLoginView2 fastPlayPanel;
    public RegisterBridetraView usernameRegisterPanel;
    public PhoneRegisterView registerPanel;

    /**
     * Whether the alternate-login icons are expanded; the arrow toggles it through
     * updateLoginLayout.
     */
    public boolean isOtherLoginVisible = false;
    /**
     * True while a register panel is shown; onBackPressed consumes back only in this state.
     */
    public boolean isRegisterMode;
    /**
     * True while tapping the create-account label will open a register panel; false once the user
     * is already on the register side.
     */
    public boolean isLoginPanelActive = true;

    public AccountLoginController(ViewControllerManager vcManager) {
        super(vcManager);
    }

    @Override
    public boolean onBackPressed() {
        // Leaving register mode restores the label and the icon row that the register views hid,
        // then reopens the login panel matching loginType; for example, loginType 4 returns to the
        // phone login panel. For any other loginType, including 0, the content is left as it is
        // but the event is still consumed.
        if(isRegisterMode){
            if (createAccountText != null) {
                isLoginPanelActive = true;
                createAccountText.setText(ResourceUtil.getString(getActivity(), "bdp_account_fast_play"));
            }

            if (otherLoginLayout != null) {
                otherLoginLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
            }

            switch (loginType) {
                case 1:
                    showDkLogin();
                    break;
                case 3:
                    showDkPhoneRedirect();
                    break;
                case 4:
                    showDkPhoneLogin();
                    break;
                case 2:
                    show91Login();
                    break;
            }
            return true;
        }

        return false;
    }


    @Override
    public View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View baseView = inflater.inflate(ResourceUtil.getLayout(activity, "bdp_view_controller_account_login_baidu"), null);
        backImage = (ImageView) baseView.findViewById(ResourceUtil.getId(activity, "imgBack"));
        titleText = (TextView) baseView.findViewById(ResourceUtil.getId(activity, "txtTitle"));
        topImage = (ImageView) baseView.findViewById(ResourceUtil.getId(activity, "img_top"));
        closeImage = (ImageView) baseView.findViewById(ResourceUtil.getId(activity, "imgClose"));
        contentLayout = (LinearLayout) baseView.findViewById(ResourceUtil.getId(activity, "linView"));
        bdLoginIcon = (ImageView) baseView.findViewById(ResourceUtil.getId(activity, "img_bd_Login"));
        dkLoginIcon = (ImageView) baseView.findViewById(ResourceUtil.getId(activity, "img_dk_Login"));
        ninetyOneLoginIcon = (ImageView) baseView.findViewById(ResourceUtil.getId(activity, "img_91_Login"));
        phoneLoginIcon = (ImageView) baseView.findViewById(ResourceUtil.getId(activity, "img_phone_Login"));
        changeLoginTypeText = (TextView) baseView.findViewById(ResourceUtil.getId(activity, "tv_change_login_type"));
        arrowImage = (ImageView) baseView.findViewById(ResourceUtil.getId(activity, "img_arrow"));
        arrowLayout = (LinearLayout) baseView.findViewById(ResourceUtil.getId(activity, "ll_img_arrow"));
        createAccountText = (TextView) baseView.findViewById(ResourceUtil.getId(activity, "txtCreateAccount"));
        otherLoginLayout = (LinearLayout) baseView.findViewById(ResourceUtil.getId(activity, "ll_other_login"));

        return baseView;
    }

    @Override
    public void onInitView(Activity activity, View rootView) {
        // Each panel is built once here, and its view is reused every time a show method swaps it
        // into contentLayout.
        baiduLoginPanel = new LoginView(this, false);
        dkLoginPanel = new LoginAccountView(this, false);
        phoneLoginPanel = new BasicPhoneLoginView(this, false);
        fastPlayPanel = new PhoneLoginView2(this, false);
        usernameRegisterPanel = new RegisterBridetraView(this, false);
        registerPanel = new PhoneRegisterView(this, false);


		// Cleared so that only a panel opened by the configured mode, if any, is shown.
		contentLayout.removeAllViews();

		// The configured mode chooses the first panel. An empty value shows none and leaves
		// loginType at 0, and a non-numeric value makes Integer.parseInt throw
		// NumberFormatException. Mode 2 is stored but opens no panel here.
		String modeString = SdkConfig.getInstance().getLoginMode();
	    if(!TextUtils.isEmpty(modeString)){
	    	int modeInt = Integer.parseInt(modeString);
	   	    loginType = modeInt;
		   	switch (modeInt) {
	            case 1:
                    showDkLogin();
	                break;
	            case 3:
                    showDkPhoneRedirect();
	                break;
	            case 4:
                    showDkPhoneLogin();
	                break;
	           }
	     }


        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), TagIds.getTag(95));
                // The back button reuses onBackPressed, so it only has an effect in register mode.
                onBackPressed();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getContext(), TagIds.getTag(96));
                finishActivityFromController();
            }
        });

        bdLoginIcon.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				
			}
		});
        dkLoginIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(getActivity(), TagIds.getTag(5));
                showDkLogin();
			}
		});
        ninetyOneLoginIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TagRecorder.onTag(getActivity(), TagIds.getTag(4));
                show91Login();
			}
		});
        phoneLoginIcon.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
            	// Scans the channels in their listed order and opens the phone panel for the first
            	// entry equal to "3" or "4". For example, "1,4,3" reaches "4" first and calls
            	// showDkPhoneLogin. An entry with spaces, such as " 3", matches neither value, and
            	// if no entry matches nothing changes.
            	String supportedChannels = SdkConfig.getInstance().getSupportedChannels();
            	
            	final String[] supportedChannel = supportedChannels.split(",");

            	if(supportedChannel == null || supportedChannel.length <= 0) return;

            	for (int i = 0; i < supportedChannel.length; i++) {
        			if (supportedChannel[i].equals("3")) {

                        showDkPhoneRedirect();
        				return;
        			}else if (supportedChannel[i].equals("4")) {

                        showDkPhoneLogin();
        				return;
        			}
        		}

        	}
        });
        
        // Starts with the icon row collapsed and the "other login" text visible; that text only
        // expands the row, while the arrow toggles it.
        updateLoginLayout(false, loginType);
        changeLoginTypeText.setText(ResourceUtil.getString(getContext(), "bdp_account_other_login"));
        changeLoginTypeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateLoginLayout(true, loginType);	
			}
		});
        
        arrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateLoginLayout(!isOtherLoginVisible, loginType);
            }
		});
        // Sets the initial create-account label and its click behaviour.
        bindRegisterToggle();
    }



    @Override
    public void onResume(boolean isFreshStart, Bundle args) {
        // Only a fresh start calls onScreenOrientationChanged; later resumes change nothing here.
        if(isFreshStart){
            onScreenOrientationChanged();
        }
    }


    /**
     * Expands the icon row after storing loginType 2, so the 91 icon is hidden and the other icons
     * reflect the supported channels.
     */
    private void show91Login(){
        getViewControllerManager().hideSoftInput();
        isRegisterMode = false;
        titleText.setText(ResourceUtil.getString(getContext(), "bdp_account_login_title_91"));
        topImage.setImageResource(ResourceUtil.getDrawable(getContext(), "bdp_icon_91"));
      
        backImage.setVisibility(View.INVISIBLE);


        contentLayout.removeAllViews();
        contentLayout.addView(baiduLoginPanel.getView());

        loginType = 2;
        updateLoginLayout(true, loginType);

        ActionRecorder.getInstance(getActivity()).record("login_91");
    }

    /**
     * Follows the same steps as show91Login: hide the keyboard, leave register mode, set the
     * header, hide back, swap in the panel, store loginType and refresh the icon row before
     * recording the action.
     */
    private void showDkLogin() {
        getViewControllerManager().hideSoftInput();
        isRegisterMode = false;
        titleText.setText(ResourceUtil.getString(getContext(), "bdp_account_login_title_dk"));
        topImage.setImageResource(ResourceUtil.getDrawable(getContext(), "bdp_icon_bridetra"));
        
        backImage.setVisibility(View.INVISIBLE);

        
        contentLayout.removeAllViews();
        contentLayout.addView(dkLoginPanel.getView());
        
        loginType = 1;
        updateLoginLayout(true, loginType);
        ActionRecorder.getInstance(getActivity()).record("login_bridetra");
    }

    /**
     * Mode 3 has no panel of its own; it opens the phone login panel, so loginType becomes 4
     * afterwards.
     */
    private void showDkPhoneRedirect() {

        showDkPhoneLogin();

    }

    private void showDkPhoneLogin() {
        getViewControllerManager().hideSoftInput();
        isRegisterMode = false;
        titleText.setText(ResourceUtil.getString(getContext(), "bdp_account_login_by_phone_dk"));
        topImage.setImageResource(ResourceUtil.getDrawable(getContext(), "bdp_icon_bridetra"));

        backImage.setVisibility(View.INVISIBLE);

        contentLayout.removeAllViews();
        // fastPlayPanel, not phoneLoginPanel, is the view shown for phone login.
        contentLayout.addView(fastPlayPanel.getView());

        loginType = 4;
        updateLoginLayout(true, loginType);

        ActionRecorder.getInstance(getActivity()).record("login_duokuphone");
    }

    /**
     * loginType is left unchanged so that onBackPressed can return to the login panel that was
     * active before registering.
     */
    private void showUsernameRegister() {
        getViewControllerManager().hideSoftInput();
        isRegisterMode = true;
        titleText.setText(ResourceUtil.getString(getContext(), "bdp_account_reg_by_username_dk"));
        topImage.setImageResource(ResourceUtil.getDrawable(getContext(), "bdp_icon_bridetra"));
        backImage.setVisibility(View.VISIBLE);
        otherLoginLayout.setVisibility(View.INVISIBLE);
        closeImage.setVisibility(View.INVISIBLE);
        contentLayout.removeAllViews();
        contentLayout.addView(usernameRegisterPanel.getView());


        ActionRecorder.getInstance(getActivity()).record("register_bridetra ");
    }

    /**
     * Makes the same layout changes as showUsernameRegister, with the phone register panel as the
     * content.
     */
    private void showPhoneRegister() {
        getViewControllerManager().hideSoftInput();
        isRegisterMode = true;
        titleText.setText(ResourceUtil.getString(getContext(), "bdp_account_reg_by_phone_dk"));
        topImage.setImageResource(ResourceUtil.getDrawable(getContext(), "bdp_icon_bridetra"));
        backImage.setVisibility(View.VISIBLE);
        closeImage.setVisibility(View.INVISIBLE);
        otherLoginLayout.setVisibility(View.INVISIBLE);

        contentLayout.removeAllViews();
        contentLayout.addView(registerPanel.getView());

        ActionRecorder.getInstance(getActivity()).record("register_duokuphone");
    }

    /**
     * 底部TevText布局切换
     */
    private void updateLoginLayout(boolean otherLoginVisible, int curMode) {
        isOtherLoginVisible = otherLoginVisible;

        // When expanded, each icon is hidden if it is the current method and otherwise shown only
        // if its digit occurs in the supported-channel string. The check is a substring match, so
        // channels "1,4" with curMode 4 show the DK icon and hide the Baidu, 91 and phone icons.
        if (isOtherLoginVisible) {
            changeLoginTypeText.setVisibility(View.GONE);

            arrowImage.setImageResource(ResourceUtil.getDrawable(getContext(), "bdp_icon_login_arrow_left"));
            
            loginTypes = SdkConfig.getInstance().getSupportedChannels();
            
            if (bdLoginIcon != null) {
                // 当前登录方式的图标不显示
                if (curMode == 0) {
                	bdLoginIcon.setVisibility(View.GONE);
				} else if (loginTypes.contains(String.valueOf(0))) {
					bdLoginIcon.setVisibility(View.VISIBLE);
				} else {
					bdLoginIcon.setVisibility(View.GONE);
				}

            }

            if (dkLoginIcon != null) {
                if (curMode == 1) {
                    dkLoginIcon.setVisibility(View.GONE);
                } else if (loginTypes.contains(String.valueOf(1))) {
                	dkLoginIcon.setVisibility(View.VISIBLE);
				} else {
					dkLoginIcon.setVisibility(View.GONE);
				}

            }

            if (ninetyOneLoginIcon != null) {
                if (curMode == 2) {
                    ninetyOneLoginIcon.setVisibility(View.GONE);
                }else if (loginTypes.contains(String.valueOf(2))) {
                	ninetyOneLoginIcon.setVisibility(View.VISIBLE);
				} else {
					ninetyOneLoginIcon.setVisibility(View.GONE);
				}
            }

            if (phoneLoginIcon != null) {
            	// One icon stands for both phone modes, so a current mode of 3 or 4 hides it, and
            	// either digit in the channels shows it.
            	if(curMode == 3 || curMode == 4)
                    phoneLoginIcon.setVisibility(View.GONE);
                else if (loginTypes.contains(String.valueOf(3))) { 
                	phoneLoginIcon.setVisibility(View.VISIBLE);
				} else if (loginTypes.contains(String.valueOf(4))) {
					phoneLoginIcon.setVisibility(View.VISIBLE);
				} else {
					phoneLoginIcon.setVisibility(View.GONE);
				}
            }
        } else {
            // When collapsed, every alternate icon is hidden and the text that reopens the row is
            // shown again.
            changeLoginTypeText.setVisibility(View.VISIBLE);

            arrowImage.setImageResource(ResourceUtil.getDrawable(getActivity(), "bdp_icon_login_arrow_right"));

            if (bdLoginIcon != null) {
            	bdLoginIcon.setVisibility(View.GONE);
            }
            if (dkLoginIcon != null) {
                dkLoginIcon.setVisibility(View.GONE);
            }
            if (ninetyOneLoginIcon != null) {
            	ninetyOneLoginIcon.setVisibility(View.GONE);
            }
            if (phoneLoginIcon != null) {
            	phoneLoginIcon.setVisibility(View.GONE);
            }
        }
    }

	private void bindRegisterToggle() {
		createAccountText
				.setText(ResourceUtil.getString(getActivity(), "bdp_account_username_register"));
		createAccountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped before anything is shown. From the login side, the tap opens
				// the register panel picked by account type. From the register side, the label is
				// set from account type 1 or 2 and the username register panel is shown whatever
				// the type. With account type 2, the first tap opens phone registration and a
				// second tap switches to username registration with the "use dkphone" label.
				if (isLoginPanelActive) {
					isLoginPanelActive = !isLoginPanelActive;
					showRegisterForType();
					createAccountText.setText(ResourceUtil.getString(getActivity(), "bdp_account_reg_user_name"));
				} else {
					isLoginPanelActive = !isLoginPanelActive;

					String signMode = SdkConfig.getInstance().getAccountType();
					if (!TextUtils.isEmpty(signMode)) {
						int signInt = Integer.parseInt(signMode);
						switch (signInt) {
						case 1:
							createAccountText.setText(ResourceUtil.getString(getActivity(),
									"bdp_account_reg_user_use_bd"));
							break;

						case 2:
							createAccountText.setText(ResourceUtil.getString(getActivity(),
									"bdp_account_reg_user_use_dkphone"));
							break;
						}
					}

					showUsernameRegister();
				}
			}
		});
	}
    
    /**
     * Account type 0 opens username registration and 2 opens phone registration. Any other value,
     * such as 1, or an empty value leaves the content unchanged, while the caller still updates
     * the label and the flag.
     */
    public void showRegisterForType() {
		String signMode = SdkConfig.getInstance().getAccountType();
		if (!TextUtils.isEmpty(signMode)) {
			int signInt = Integer.parseInt(signMode);
			switch (signInt) {
			case 0:
				showUsernameRegister();
				break;

			case 2:
				showPhoneRegister();
				break;
			}
		}

	}

}
