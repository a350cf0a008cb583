/*
 * Pairs a type code with its info string and carries both across Parcels, the int type first and
 * then the info, the order CREATOR reads them back.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityInfo implements Parcelable {

    public final static int TYPE_UNKNOWN = 0;

    /**
     * 邮箱绑定保护
     */
    public final static int TYPE_EMAIL = 1;

    /**
     * 手机绑定保护
     */
    public final static int TYPE_PHONE = 2;

    public int getInfoType() {
        return infoType;
    }

    public String getInfo() {
        return info;
    }

    public static final Creator<SecurityInfo> CREATOR = new Creator<SecurityInfo>() {
        @Override
        public SecurityInfo createFromParcel(Parcel in) {
            SecurityInfo securityInfo = new SecurityInfo();
            securityInfo.setInfoType(in.readInt());
            securityInfo.setInfo(in.readString());
            return securityInfo;
        }

        @Override
        public SecurityInfo[] newArray(int size) {
            return new SecurityInfo[size];
        }
    };

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(infoType);
        out.writeString(info);
    }

    /**
     * Starts at 0, which equals TYPE_UNKNOWN, so an instance whose type was never set reads as
     * unknown; setInfoType stores any int without checking it against the three constants.
     */
    public int infoType;
    public String info;
}
