/*
 * Builds a login-choice view from an inflated layout that holds two button containers, and passes
 * a click on the user-login button to a registered listener. The constructor inflates at once
 * through initViews, which finds both buttons and binds their handlers, so getView normally
 * returns the root that is already built. startLogin records an analytics tag, shows a loading
 * status through the controller, and starts a token login whose callback hides that status
 * whatever the result.
 */
package com.baidu.platformsdk.account.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.resource.ResourceUtil;

public class LoginSelectView implements View.OnTouchListener {

    public ViewController controller;
    public View rootView;
    /**
     * onUserLogin is called on this field without a null check, so setOnLoginSelectListener must
     * run before the user can click the user-login button.
     */
    public LoginSelectListener listener;
    public boolean embedded = false;
    public LinearLayout userLoginButton;
    public LinearLayout guestLoginButton;

    public interface LoginSelectListener {

        void onUserLogin();

        void onGuestLogin();

    }

    public void setOnLoginSelectListener(LoginSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The controller must be non-null, because initViews reads its context during construction.
     */
    public LoginSelectView(ViewController controller, boolean embedded) {
        super();
        this.controller = controller;
        this.embedded = embedded;
        initViews();
    }

    /**
     * The touch listener on the user button returns false, so touches are not consumed and the
     * click listener below still receives the tap.
     */
    private void bindListeners() {
        userLoginButton.setOnTouchListener(this);
        userLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onUserLogin();
            }
        });
        guestLoginButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * The passport's display name and auto-login token are passed unchanged to the token login, so
     * both must be set on the passport before this call.
     */
    private void startLogin(final PassportInfo passport) {
        TagRecorder.onTag(controller.getActivity(),
                          TagIds.getTagId(7));
        controller.loadStatusShow(ResourceUtil.getStringId(controller.getContext(),"bdp_dialog_loading_login"));
        AccountApi.loginWithToken(controller.getContext(), passport.getDisplayName(),
                              passport.getAutoLoginToken(), new ResultCallback<Object>() {
                            @Override
                            public void onCallback(int resultCode, String errorMsg, Object t) {
                                // Hides the loading status for every result code, success or
                                // failure, so the status never stays on screen after the login
                                // returns.
                                controller.loadStatusHide();
                            }
                        });
    }


    private void initViews() {
        Context context = controller.getContext();
        rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
                "bdp_controller_account_login_select"), null);
        userLoginButton = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "btnUserLogin"));
        guestLoginButton = (LinearLayout) rootView.findViewById(ResourceUtil.getId(context, "btnGuestLogin"));
        bindListeners();
    }


    /**
     * rootView is always set by the constructor, so the rebuild branch only runs if a caller
     * clears the field.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

}
