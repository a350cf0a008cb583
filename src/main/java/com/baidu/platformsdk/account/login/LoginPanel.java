/*
 * Builds and wires an Android account login form: it inflates a layout, looks up the inputs, clear
 * icons, a history dropdown and the login button, and attaches listeners that keep clear-icon
 * visibility and underline colours in step with focus and text. While listeners are bound it also
 * asks AccountApi for saved account history; the first entry can prefill the form, and any entry
 * can be picked or deleted from the dropdown. Login takes one of two paths. A cached-token login
 * is used when the password field still holds the placeholder made for a picked history account.
 * Otherwise a normal account and password login runs. Success and upgrade results go to other flow
 * controllers, and failures go to the owning AccountController.
 */
package com.baidu.platformsdk.account.login;

import android.content.Context;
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
import com.baidu.platformsdk.account.AccountController;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.UserUpgradeFlowController;
import com.baidu.platformsdk.account.VisitorBindController3;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.widget.AccountHistoryAdapter;
import com.baidu.platformsdk.account.util.DialogUtil;
import com.baidu.platformsdk.account.util.DismissCallback;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.crypto.Md5Util;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.utils.UrlUtil;

import java.util.List;

public class LoginPanel {

    public View rootView;
    public EditText accountInput;
    public ImageView accountClearButton;
    public ImageView accountArrow;
    
    public EditText passwordInput;
    public ImageView passwordClearButton;
    public ImageView logoImage;
    
    public TextView findPasswordLink;
    public Button loginButton;

    public LinearLayout historyLayout;

    public View accountLine;
    public View passwordLine;

    public ViewController viewController;
    public AccountHistoryAdapter historyAdapter;

    /**
     * The history entry last put into the form, either the first loaded entry or one clicked in
     * the dropdown; null until history arrives. Its token is used only while the account text
     * still equals its account.
     */
    public PassportInfo selectedAccount;

    public boolean showLogo;

    /**
     * Takes focus when the history list opens, so that any later move of focus elsewhere fires its
     * focus-loss listener and collapses the list.
     */
    public EditText focusHolder;
    
    /**
     * LoginPanel构造
     * @param viewController
     * @param showBridetraLogo 是否显示多酷Logo
     */
    public LoginPanel(ViewController viewController, boolean showBridetraLogo){
        // The controller is stored before initViews because inflation and every listener read its
        // context or activity; showLogo is read once, during listener binding.
        this.viewController = viewController;
        this.showLogo = showBridetraLogo;
        initViews();
    }

    /**
     * Inflates with a null parent and resolves each view by resource name through ResourceUtil,
     * then binds listeners, which also starts the asynchronous history load.
     */
    private void initViews(){
        Context context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "bdp_controller_account_login_dk"), null);
        
        focusHolder = (EditText)rootView.findViewById(ResourceUtil.getId(context, "edtFocus"));
        accountInput = (EditText)rootView.findViewById(ResourceUtil.getId(context, "edtAccount"));
        accountClearButton = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgAccountDel"));
        accountArrow = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgArrow"));
        passwordInput = (EditText)rootView.findViewById(ResourceUtil.getId(context, "edtPass"));
        passwordClearButton = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgPassDel"));
        findPasswordLink = (TextView)rootView.findViewById(ResourceUtil.getId(context, "txtFindPass"));
        loginButton = (Button)rootView.findViewById(ResourceUtil.getId(context, "btnLogin"));
        logoImage = (ImageView)rootView.findViewById(ResourceUtil.getId(context, "imgLogo"));
        historyLayout = (LinearLayout)rootView.findViewById(ResourceUtil.getId(context, "linHistory"));

        accountLine = rootView.findViewById(ResourceUtil.getId(context, "line_account"));
        passwordLine = rootView.findViewById(ResourceUtil.getId(context, "line_pass"));

        bindListeners();
    }
    
    /**
     * Attaches all listeners, starts the history request and enables the login button. Running it
     * twice would stack a second TextWatcher on each field, since addTextChangedListener adds
     * rather than replaces, and would start a second history load.
     */
    private void bindListeners(){
        //绑定UI监听和回调
        //账号输入框清除监听
        accountInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only when the field has both focus and text; INVISIBLE
                // instead of GONE keeps its space, so the row does not shift.
                if(accountInput.isFocused() && s.length() > 0){
                    accountClearButton.setVisibility(View.VISIBLE);
                }else{
                    accountClearButton.setVisibility(View.INVISIBLE);
                }

                enableLoginButton();
            }
        });

        //账号焦点改变
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener(){
    

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus paints the underline with the highlight colour resource and blur restores
                // the grey one; the clear icon is re-evaluated here because afterTextChanged does
                // not run on a focus change alone.
                if(hasFocus){
                    accountLine.setBackgroundResource(ResourceUtil.getColorId(viewController.getContext(), "bdp_color_296cfe"));
                }else{
                    accountLine.setBackgroundResource(ResourceUtil.getColorId(viewController.getContext(), "bdp_color_dfdfdf"));
                }

                if (hasFocus && accountInput.getText().length() > 0) {
                    accountClearButton.setVisibility(View.VISIBLE);
                } else {
                    accountClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        //清除账号输入框
        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account also clears the password, so a placeholder filled for one
                // history account is not left beside different account text.
                accountInput.setText("");
    			passwordInput.setText("");
            }
        });

        //焦点转移
        focusHolder.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only focus loss matters here: the list opens together with requestFocus on this
				// field, so tapping any input collapses the list and resets the arrow to the
				// unfold icon.
				if(!hasFocus){
					accountArrow.setImageResource(ResourceUtil.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
			        historyLayout.setVisibility(View.GONE);
				}
			}
		});

        //历史记录展开/收起
        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			    // Toggles the list and swaps the arrow icon; on opening, focus moves to
			    // focusHolder so its focus-loss listener can close the list later.
			    if(historyLayout.getVisibility() == View.VISIBLE){
			        accountArrow.setImageResource(ResourceUtil.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
			        historyLayout.setVisibility(View.GONE);
			    }else{
			        accountArrow.setImageResource(ResourceUtil.getDrawableId(viewController.getContext(), "bdp_account_icon_fold_selector"));
			        historyLayout.setVisibility(View.VISIBLE);
			        focusHolder.requestFocus();
			    }
            }
        });
        
        //密码输入框文字改变监听
        passwordInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if(passwordInput.isFocused() && s.length() > 0){
                    passwordClearButton.setVisibility(View.VISIBLE);
                }else{
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }

                enableLoginButton();
                // Any edit drops the stored hash, so once the user types in this field the
                // cached-token path is no longer taken. Where a placeholder is filled, setText
                // runs first (clearing the tag through this watcher) and setTag runs after it;
                // reversing that order would leave the tag null.
                passwordInput.setTag(null);
            }
        });
        
        //输入密码框焦点改变
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    passwordLine.setBackgroundResource(ResourceUtil.getColorId(viewController.getContext(), "bdp_color_296cfe"));
                }else{
                    passwordLine.setBackgroundResource(ResourceUtil.getColorId(viewController.getContext(), "bdp_color_dfdfdf"));
                }

                if (hasFocus && passwordInput.getText().length() > 0) {
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    passwordClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        //清除密码输入框
        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                passwordInput.setText("");
            }
        });
        
        //找回密码
        findPasswordLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //加载状态设置
                viewController.loadStatusShow(null);

                AccountApi.requestFindPasswordUrl(viewController.getContext(), 1, new ResultCallback<String>(){
					@Override
					public void onCallback(int resultCode, String resultMessage, String data) {
                        //加载状态设置
                        viewController.loadStatusHide();

                        // Prefers the returned URL, opened in WebActivity under the find-password
                        // title; otherwise the server message; otherwise a generic string
                        // resource, so the user always gets some feedback.
                        if (!TextUtils.isEmpty(data)) {
                            String title = viewController.getActivity().getString(ResourceUtil.getStringId(viewController.getActivity(), "bdp_account_login_find_pass"));
                            WebActivity.show(viewController.getActivity(), title, UrlUtil.buildUrl(viewController.getContext(), data));
                        } else if(!TextUtils.isEmpty(resultMessage)){
                            ToastUtil.show(viewController.getContext(), resultMessage);
                        } else {
                            ToastUtil.show(viewController.getContext(), ResourceUtil.getStringId(viewController.getContext(), "bdp_error_fail_get_address"));
                        }
					}
				});
			}
        });

        //登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read without trimming; an empty account or password stops with a
                // toast before any event recording, loading state or network call.
                final String account = accountInput.getEditableText().toString();
                final String password = passwordInput.getEditableText().toString();

                if(TextUtils.isEmpty(account)){
                    ToastUtil.show(viewController.getActivity(), ResourceUtil.getStringId(viewController.getActivity(), "bdp_error_empty_username"));
                    return;
                }

                if(TextUtils.isEmpty(password)){
                    ToastUtil.show(viewController.getActivity(), ResourceUtil.getStringId(viewController.getActivity(), "bdp_error_empty_password"));
                    return;
                }
	
	            ActionRecorder.getInstance(viewController.getActivity()).record("login_bridetra_click");
                //加载状态设置
                viewController.loadStatusShow(ResourceUtil.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));

                // The hash is taken from the account text, not the typed password, because that is
                // what the history code stored as the tag. For a picked account, the field shows
                // the first 12 characters of this digest and the tag holds the whole digest.
                String md5Password = Md5Util.md5Hex(account.getBytes());

                //密码框中仍是历史账号的占位内容时，使用缓存凭证登录
                if(selectedAccount != null && account.equals(selectedAccount.getAccount()) && md5Password.equals(passwordInput.getTag())){
                    //缓存登录
                    AccountApi.loginWithCache(viewController.getContext(), account, selectedAccount.getAutoLoginToken(), new ResultCallback<Object>() {
                        @Override
                        public void onCallback(int resultCode, String resultMessage, Object object) {
                            //加载状态设置
                            viewController.loadStatusHide();

                            // Code 0 hands the LoginUser to VisitorBindController3; 36100 with a
                            // LoginContext payload opens the SMS upgrade view; anything else
                            // toasts the message and notifies the controller.
                            if(resultCode == 0){
                                new VisitorBindController3(viewController.getViewControllerManager(), (LoginUser)object).startConvertFlow();
                            }else if(resultCode == 36100 && object instanceof LoginContext){
                                new UserUpgradeFlowController(viewController.getViewControllerManager(), (LoginContext)object).showSmsUpgradeView();
                            } else {
                                // For 36005 the field is cleared and the entry's sign set to
                                // empty, so picking this entry again from the dropdown fills no
                                // placeholder and forces a normal login.
                                if(resultCode == 36005){
                                    passwordInput.setText("");
                                    selectedAccount.getAutoLoginToken().setAutoLoginSign("");
                                }
                                ToastUtil.show(viewController.getContext(), resultMessage);
                                notifyController();
                            }
                        }
                    });
                }else{
                    //重新登录
                    AccountApi.login(viewController.getContext(), account, password, new ResultCallback<Object>() {
                        @Override
                        public void onCallback(int resultCode, String resultMessage, Object object) {
                            //加载状态设置
                            viewController.loadStatusHide();

                            // Code 0 records two events before starting the bind flow; 34100 and
                            // 34101 with a LoginContext open the SMS or voice upgrade view; 95
                            // shows the message in a dialog whose dismiss does nothing and does
                            // not notify the controller; anything else toasts and notifies.
                            if (resultCode == 0) {
			                    ActionRecorder.getInstance(viewController.getActivity()).record("login_bridetra_success");
			                    ActionRecorder.getInstance(viewController.getActivity()).record("login_success");
                                new VisitorBindController3(viewController.getViewControllerManager(), (LoginUser)object).startConvertFlow();
                            } else if(resultCode == 34100 && object instanceof LoginContext){
                                new UserUpgradeFlowController(viewController.getViewControllerManager(), (LoginContext)object).showSmsUpgradeView();
                            } else if(resultCode == 34101 && object instanceof LoginContext){
                                new UserUpgradeFlowController(viewController.getViewControllerManager(), (LoginContext)object).showVoiceUpgradeView();
                            } else if(resultCode == 95){
                                DialogUtil.showMessage(viewController.getActivity(), resultMessage, new DismissCallback() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                            } else {
                                ToastUtil.show(viewController.getContext(), resultMessage);
                                notifyController();
                            }
                        }
                    });
                }
            }
        });

        //多酷LOGO
        if(showLogo){
            logoImage.setVisibility(View.GONE);
        }else{
            logoImage.setVisibility(View.GONE);
        }

        // Results are used only when the code is 0 and the list is non-empty; on other results the
        // arrow keeps whatever visibility the layout gave it. The form is prefilled only when both
        // fields are still empty, so text the user typed before the callback arrived is kept.
        AccountApi.loadAccountHistory(viewController.getContext(), 1, new ResultCallback<List<PassportInfo>>(){
			@Override
			public void onCallback(int resultCode, String resultMessage, List<PassportInfo> data) {
				if(resultCode == 0){
					if(data != null && data.size() > 0){
						if(TextUtils.isEmpty(accountInput.getText()) && TextUtils.isEmpty(passwordInput.getText())){
							selectedAccount = data.get(0);
							accountInput.setText(selectedAccount.getAccount());
							// Only an entry whose token has a non-empty auto-login sign gets a
							// placeholder: 12 digest characters as visible text and the full
							// digest as the tag. Without a sign the password is emptied, which
							// leads to a normal login.
							if(selectedAccount.getAutoLoginToken() != null && !TextUtils.isEmpty(selectedAccount.getAutoLoginToken().getAutoLoginSign())){
								String md5Password = Md5Util.md5Hex(selectedAccount.getAccount().getBytes());
								passwordInput.setText(md5Password.substring(0, 12));
								passwordInput.setTag(md5Password);
							}else{
								passwordInput.setText("");
							}
						}

						// The adapter renders entries into historyLayout. Its dismiss listener
						// hides both the list and the arrow and empties the form; emptying the
						// password also nulls the tag through the watcher.
						historyAdapter = new AccountHistoryAdapter(viewController.getContext(), data);
						historyAdapter.attachTo(historyLayout, new AccountHistoryAdapter.DismissListener(){
							@Override
							public void onDismiss(){
								historyLayout.setVisibility(View.GONE);
                                accountArrow.setVisibility(View.GONE);
                                accountInput.setText("");
                                passwordInput.setText("");
							}
						});
						historyAdapter.setOnItemClickListener(new AccountHistoryAdapter.ItemClickListener(){
							@Override
							public void onItemClick(PassportInfo account) {
								//选中历史账号，填入账号和占位密码
								selectedAccount = account;
								accountInput.setText(account.getAccount());
								if(selectedAccount.getAutoLoginToken() != null && !TextUtils.isEmpty(selectedAccount.getAutoLoginToken().getAutoLoginSign())){
									String md5Password = Md5Util.md5Hex(account.getAccount().getBytes());
									passwordInput.setText(md5Password.substring(0, 12));
									passwordInput.setTag(md5Password);
								}else{
									passwordInput.setText("");
								}
								historyLayout.setVisibility(View.GONE);
								accountArrow.setImageResource(ResourceUtil.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
							}
						});
						historyAdapter.setOnItemDeleteListener(new AccountHistoryAdapter.ItemDeleteListener(){
							@Override
							public void onItemDelete(PassportInfo info){
								// Deleting the entry currently shown empties both fields, so its
								// placeholder and hash are not left behind; deleting any other
								// entry leaves the form unchanged.
								String currentAccount = accountInput.getText().toString();
								if(info.getAccount().equals(currentAccount)){
									accountInput.setText("");
									passwordInput.setText("");
								}
							}
						});
                        accountArrow.setVisibility(View.VISIBLE);
					}
				}
			}
		});

        // Called here and after every text change in either field; it always sets the button
        // enabled, so the empty checks in the login handler are what stop an incomplete submit.
        enableLoginButton();
    }
    
    public View getView(){
        // The constructor has already set rootView through initViews, so this rebuild branch runs
        // only if rootView is null at call time.
        if(rootView == null){
            initViews();
        }
        
        return rootView;
    }

    private void enableLoginButton(){
        loginButton.setEnabled(true);
    }

    private void notifyController(){
        // Failures are reported onward only when the controller is an AccountController; with any
        // other controller the user sees just the toast.
        if(viewController instanceof AccountController){
            ((AccountController)viewController).onLoginFailed();
        }
    }
}
