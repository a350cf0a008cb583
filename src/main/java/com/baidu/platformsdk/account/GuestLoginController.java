/*
 * Shows the first login choice: continue with an account or play as a guest. The account button
 * hands over to LoginBaiduViewNewControllerFt through showNextWithoutStack. The guest button runs
 * AccountApi.guestLogin behind a loading indicator and, on code 0, sets the result that the
 * finishing activity reports. The header can switch to the 91 or DK style, and isSwitchedLogin
 * lets the next back press restore the Baidu header instead.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.analytics.TagIds;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.api.AccountApi;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ActionRecorder;
import com.baidu.platformsdk.utils.ToastUtil;

public class GuestLoginController extends ViewController {

    public LinearLayout   userLoginButton;
    public LinearLayout   guestLoginButton;

    public TextView       titleText;
    public ImageView      closeImage;
    public ImageView      topImage;

    /**
     * Set by the 91 and DK header methods and cleared by showBaiduLogin; onBackPressed reads it to
     * decide whether to consume back.
     */
    public boolean        isSwitchedLogin;

    public GuestLoginController(ViewControllerManager vcManager) {
        super(vcManager);
    }

    /**
     * Changes only the title and top image; no login panel is swapped in here.
     */
    private void show91Login() {
        getViewControllerManager().hideSoftInput();
        isSwitchedLogin = true;
        titleText.setText(ResourceUtil.getString(getContext(), "bdp_account_login_title_91"));
        topImage.setImageResource(ResourceUtil.getDrawable(getContext(), "bdp_login_switch_91_nor"));
    }

    private void showDkLogin() {
        getViewControllerManager().hideSoftInput();
        isSwitchedLogin = true;
        titleText.setText(ResourceUtil.getString(getContext(), "bdp_account_login_title_dk"));
        topImage.setImageResource(ResourceUtil.getDrawable(getContext(), "bdp_login_switch_bridetra_nor"));
    }

    private void showBaiduLogin() {
        getViewControllerManager().hideSoftInput();
        isSwitchedLogin = false;
        titleText.setText(ResourceUtil.getString(getContext(), "bdp_account_login_title_baidu_long"));
        topImage.setImageResource(ResourceUtil.getDrawable(getContext(), "bdp_icon_login_baidu"));
    }

    @Override
    public boolean onBackPressed() {
        // A switched header takes one back press to return to the Baidu header; back returns false
        // only when the Baidu header is already showing.
        if (isSwitchedLogin) {
            showBaiduLogin();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View baseView = inflater.inflate(ResourceUtil.getLayout(activity, "bdp_view_select_account_login"), null);
        titleText = (TextView) baseView.findViewById(ResourceUtil.getId(activity, "txtTitle"));
        topImage = (ImageView) baseView.findViewById(ResourceUtil.getId(activity, "img_top"));
        closeImage = (ImageView) baseView.findViewById(ResourceUtil.getId(activity, "imgClose"));

        userLoginButton = (LinearLayout) baseView.findViewById(ResourceUtil.getId(activity, "btnUserLogin"));
        guestLoginButton = (LinearLayout) baseView.findViewById(ResourceUtil.getId(activity, "btnGuestLogin"));
        // Recorded each time the view is created, before any button is tapped.
        ActionRecorder.getInstance(getActivity()).record("start_login");
        return baseView;
    }

    @Override
    public void onInitView(Activity activity, View rootView) {
        userLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            	ActionRecorder.getInstance(getActivity()).record("start_login_account");
            	
                getViewControllerManager().showNextWithoutStack(new LoginBaiduViewNewControllerFt(getViewControllerManager()), null);
            }
        });

        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	ActionRecorder.getInstance(getActivity()).record("start_login_guest");
                // 执行游客登录
                loadStatusShow(ResourceUtil.getString(getContext(), "bdp_dialog_loading_login"));
                AccountApi.guestLogin(getContext(), new ResultCallback<Object>() {
                    @Override
                    public void onCallback(int code, String msg, Object data) {
                        // The context is read when the callback runs and is used to build the
                        // login message for the result.
                        final Context context = getContext();
                        // Code 0 means success: result code 0 and a login message are stored for
                        // the activity. Any other code shows the callback's msg as a toast, and
                        // the screen stays open.
                        if (code == 0) {
                        	ActionRecorder.getInstance(getActivity()).record("guest_set");
                            setFinishActivityCallbackResult(0, context.getString(ResourceUtil.getString(context, "bdp_passport_login")), null);
                        } else {
                            ToastUtil.show(getContext(), msg);
                        }
                        loadStatusHide();
                    }
                });
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagRecorder.onTag(getContext(), TagIds.getTag(96));
                finishActivityFromController();
            }
        });
    }

    @Override
    public void onResume(boolean isFreshStart, Bundle args) {
        // Only a fresh start calls onScreenOrientationChanged; later resumes change nothing here.
        if (isFreshStart) {
            onScreenOrientationChanged();
        }
    }

}
