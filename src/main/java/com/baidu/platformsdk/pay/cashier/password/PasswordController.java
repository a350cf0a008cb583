/*
 * Holds the data for the set-password screen and relays its button actions. SetPasswordView reads
 * the account name through initHandler. It also saves the typed password and the show-password
 * flag across orientation changes through setPasswordText. The next and skip buttons call
 * notifyPasswordInput and onSkipClick, which pass on to the PasswordListener only when one is set.
 * onLoadComplete calls the rebuild listener's onCancel.
 */
package com.baidu.platformsdk.pay.cashier.password;

import android.os.Bundle;

import com.baidu.platformsdk.callback.OnCancelListener;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.dialog.PayCenterController;

public class PasswordController extends PayCenterController {
    public PasswordListener passwordListener;
    public String userName;
    public String accountName;
    /**
     * Set through setOnReBuildPageListener and called from onLoadComplete.
     */
    public OnCancelListener reBuildListener;

    /**
     * Text and checkbox state saved when the view leaves an orientation and restored when it
     * enters the new one.
     */
    public String passwordText;
    public boolean showPwd;
    public PasswordController(ViewControllerManager container) {
        super(container);
    }

    public void setPasswordListener(PasswordListener payCallback) {
        this.passwordListener = payCallback;
    }

    public void setAccountName(String disPlayName) {
        this.accountName = disPlayName;
    }

    public void setPasswordText(String pwd, boolean checked) {
       this.passwordText = pwd;
        this.showPwd = checked;
    }

    public void setOnReBuildPageListener(OnCancelListener reBuildListener){
        this.reBuildListener = reBuildListener;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Accepts 6 to 16 characters inclusive, so a 5-character string fails and a 16-character one
     * passes; pwd must not be null.
     */
    public boolean isValidPwdLength(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 16;
    }

    public String getUserName() {
        return this.userName;
    }

    public void onSkipClick() {
        if (this.passwordListener != null) {
            this.passwordListener.onSkip();
        }
    }

    /**
     * Returns the account name, which SetPasswordView formats into its title line.
     */
    public String initHandler() {
        return accountName;
    }

    public void refreshPage(){
        refreshContent();
    }

    public void notifyPasswordInput(String inputPwd) {
        if (this.passwordListener != null) {
            this.passwordListener.onPasswordInput(inputPwd);
        }
    }
    @Override
    public void refreshContent() {
        this.refreshData(null);
    }
    @Override
    public void onLoadComplete() {
        if(this.reBuildListener != null){
            this.reBuildListener.onCancel();
        }
    }

    @Override
    public OrientationViewController onCreateLandscapeViewController(ViewControllerManager containerController) {
        SetPasswordView landscape = new SetPasswordView(containerController, this);
        landscape.setLandscape(true);
        return landscape;
    }

    @Override
    public OrientationViewController onCreatePortraitViewController(ViewControllerManager containerController) {
        SetPasswordView portrait = new SetPasswordView(containerController, this);
        portrait.setLandscape(false);
        return portrait;
    }

    public String getPasswordText() {
        return passwordText;
    }

    public boolean isShowPwd() {
        return showPwd;
    }

    @Override
    public void onResume(boolean isFirstShow, Bundle bundle) {
        super.onResume(isFirstShow, bundle);
    }


    }
