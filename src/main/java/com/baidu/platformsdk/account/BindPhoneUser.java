/*
 * A Parcelable snapshot of the LoginUser fields a phone-binding screen needs, built with
 * fromLoginUser and passed between components through a Parcel. The user type comes from the
 * auto-login token's uid type, and the is* checks map 0, 1 and 2 to guest, full member and Baidu
 * user. writeToParcel and CREATOR must use the same field order.
 */
package com.baidu.platformsdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platformsdk.account.coder.LoginUser;

/**
 * 绑定手机使用的轻量级用户对象。
 * <b>注意：该类为专用数据对象，请勿做其它用途。
 */
public class BindPhoneUser implements Parcelable {

    /**
     * 账户类型，游客、快速注册用户、百度用户
     */
    public int userType;

    /**
     * 账户名称
     */
    public String accountName;

    /**
     * 用户昵称
     */
    public String displayName;

    /**
     * 本地账户名称
     */
    public String localAccountName;

    /**
     * 是否已经绑定了密码保护信箱
     */
    public boolean bind91PasswordProtectEmail;

    /**
     * 账户是否已经绑定了手机号
     */
    public boolean hasPhoneNum;

    public boolean isGuest() {
        return userType == 0;
    }

    public boolean isFullMember() {
        return 1 == userType;
    }

    public boolean isBaiduUser() {
        return 2 == userType;
    }

    /**
     * True only when the type is 2 and the flag is set; the flag is ignored for every other type.
     */
    public boolean isBind91PasswordProtected() {
        if (!isBaiduUser()) {
            return false;
        }

        return bind91PasswordProtectEmail;
    }

    public boolean hasPhone() {
        return hasPhoneNum;
    }

    /**
     * With this and setUserType private, instances come only from fromLoginUser or CREATOR.
     */
    private BindPhoneUser() {
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    private void setUserType(int userType) {
        this.userType = userType;
    }

    public void setBind91PasswordProtectEmail(boolean bind91PasswordProtectEmail) {
        this.bind91PasswordProtectEmail = bind91PasswordProtectEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: type, account name, display name, the two flags as 1 or 0, local account name.
        // createFromParcel reads in exactly this order, so changing one side alone shifts every
        // later field.
        dest.writeInt(userType);
        dest.writeString(accountName);
        dest.writeString(displayName);
        dest.writeInt(bind91PasswordProtectEmail ? 1 : 0);
        dest.writeInt(hasPhoneNum ? 1 : 0);
        dest.writeString(localAccountName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLocalAccountName(String localAccountName) {
        this.localAccountName = localAccountName;
    }

    public void setHasPhoneNum(boolean hasPhoneNum) {
        this.hasPhoneNum = hasPhoneNum;
    }

    public static final Creator<BindPhoneUser> CREATOR = new Creator<BindPhoneUser>() {

        @Override
        public BindPhoneUser[] newArray(int size) {
            return new BindPhoneUser[size];
        }

        @Override
        public BindPhoneUser createFromParcel(Parcel source) {
            BindPhoneUser user = new BindPhoneUser();

            user.setUserType(source.readInt());
            user.setAccountName(source.readString());
            user.setDisplayName(source.readString());
            // Only the value 1 reads as true; any other int gives false.
            user.setBind91PasswordProtectEmail(source.readInt() == 1);
            user.setHasPhoneNum(source.readInt() == 1);
            user.setLocalAccountName(source.readString());

            return user;
        }
    };

    /**
     * loginUser and its auto-login token must not be null.
     */
    public static BindPhoneUser fromLoginUser(LoginUser loginUser) {

        BindPhoneUser bindPhoneUser = new BindPhoneUser();

        bindPhoneUser.setAccountName(loginUser.getAccountName());
        bindPhoneUser.setBind91PasswordProtectEmail(loginUser.isBind91Email());
        bindPhoneUser.setDisplayName(loginUser.getDisplayName());
        bindPhoneUser.setHasPhoneNum(loginUser.isHasPhoneNum());
        bindPhoneUser.setUserType(loginUser.getAutoLoginToken().getAutoLoginUidType());
        bindPhoneUser.setLocalAccountName(loginUser.getLocalAccountName());

        return bindPhoneUser;
    }
}
