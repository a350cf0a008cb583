/*
 * Holds an auto-login identity, a numeric type plus a uid and a sign, and carries it across
 * Android Parcels. writeToParcel and CREATOR use one fixed order, the int type, then uid, then
 * sign, so a field added to one must be added at the same position in the other.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoLoginToken implements Parcelable {

    public int getAutoLoginUidType() {
        return autoLoginUidType;
    }

    public String getAutoLoginUid() {
        return autoLoginUid;
    }

    public String getAutoLoginSign() {
        return autoLoginSign;
    }

    public static final Creator<AutoLoginToken> CREATOR = new Creator<AutoLoginToken>() {
        @Override
        public AutoLoginToken createFromParcel(Parcel in) {
            AutoLoginToken autoLoginToken = new AutoLoginToken();
            autoLoginToken.setAutoLoginUidType(in.readInt());
            autoLoginToken.setAutoLoginUid(in.readString());
            autoLoginToken.setAutoLoginSign(in.readString());
            return autoLoginToken;
        }

        @Override
        public AutoLoginToken[] newArray(int size) {
            return new AutoLoginToken[size];
        }
    };

    public void setAutoLoginSign(String autoLoginSign) {
        this.autoLoginSign = autoLoginSign;
    }

    public void setAutoLoginUidType(int autoLoginUidType) {
        this.autoLoginUidType = autoLoginUidType;
    }

    public void setAutoLoginUid(String autoLoginUid) {
        this.autoLoginUid = autoLoginUid;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Compares uid and type but not sign, so a token whose sign has changed still matches; token
     * must be non-null and this token's uid must be non-null, because equals is called on it.
     */
    public boolean matches(AutoLoginToken token) {
        if (!this.getAutoLoginUid().equals(token.getAutoLoginUid())) return false;
        if (this.getAutoLoginUidType() != token.getAutoLoginUidType()) return false;
        return true;
    }

    @Override
    public String toString() {
        // A null sign prints as empty text, while a null uid prints as "null", for example "Token
        // {uid:null, type:0, sign:}".
        return new StringBuilder("Token")
                .append(" {uid:").append(autoLoginUid)
                .append(", type:").append(autoLoginUidType)
                .append(", sign:").append(autoLoginSign == null ? "" : autoLoginSign)
                .append("}")
                .toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(autoLoginUidType);
        out.writeString(autoLoginUid);
        out.writeString(autoLoginSign);
    }

    public int autoLoginUidType;
    public String autoLoginUid;
    public String autoLoginSign;
}
