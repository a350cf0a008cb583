/*
 * A Parcelable user with three name fields, built only from a LoginUser or from a Parcel, since
 * the constructor is private. getDisplayAccountName picks the first non-empty name in a fixed
 * priority and masks it when AccountFormatValidator asks for masking. writeToParcel and CREATOR
 * must keep the same field order.
 */
package com.baidu.platformsdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.utils.AccountFormatValidator;

public class PayUser implements Parcelable {

    public String accountName;
    public String displayName;
    public String localAccountName;

    public void setLocalAccountName(String localAccountName) {
        this.localAccountName = localAccountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is account, display, then local name. createFromParcel reads in the same
     * order, so changing one side alone swaps the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountName);
        dest.writeString(displayName);
        dest.writeString(localAccountName);
    }

    private PayUser() {
    }

    /**
     * Priority is local, then display, then account name. If all are null or empty, the empty
     * string goes to the masking check.
     */
    public String getDisplayAccountName() {
        String target = "";

        if (!TextUtils.isEmpty(localAccountName)) {
            target = localAccountName;
        } else if (!TextUtils.isEmpty(displayName)) {
            target = displayName;
        } else if (!TextUtils.isEmpty(accountName)) {
            target = accountName;
        }

        if (AccountFormatValidator.needsMasking(target)) {
            target = AccountFormatValidator.mask(target);
        }
        return target;
    }

    /**
     * A null loginUser throws.
     */
    public static PayUser fromLoginUser(LoginUser loginUser) {
        PayUser user = new PayUser();
        user.setAccountName(loginUser.getAccountName());
        user.setDisplayName(loginUser.getDisplayName());
        user.setLocalAccountName(loginUser.getLocalAccountName());

        return user;
    }

    public static final Parcelable.Creator<PayUser> CREATOR = new Parcelable.Creator<PayUser>() {
        @Override
        public PayUser createFromParcel(Parcel source) {
            PayUser user = new PayUser();
            user.setAccountName(source.readString());
            user.setDisplayName(source.readString());
            user.setLocalAccountName(source.readString());
            return user;
        }

        @Override
        public PayUser[] newArray(int size) {
            return new PayUser[size];
        }
    };
}
