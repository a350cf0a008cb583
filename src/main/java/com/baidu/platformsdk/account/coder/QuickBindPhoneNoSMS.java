/*
 * Holds a phone number and a message text and carries them across Parcels and into toString.
 * writeToParcel writes phoneNo then content and CREATOR reads them back in that order, so the two
 * must change together.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class QuickBindPhoneNoSMS implements Parcelable {

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getContent() {
        return content;
    }

    public static final Creator<QuickBindPhoneNoSMS> CREATOR = new Creator<QuickBindPhoneNoSMS>() {
        @Override
        public QuickBindPhoneNoSMS createFromParcel(Parcel in) {
            QuickBindPhoneNoSMS quickBindPhoneNoSMS = new QuickBindPhoneNoSMS();
            quickBindPhoneNoSMS.setPhoneNo(in.readString());
            quickBindPhoneNoSMS.setContent(in.readString());
            return quickBindPhoneNoSMS;
        }

        @Override
        public QuickBindPhoneNoSMS[] newArray(int size) {
            return new QuickBindPhoneNoSMS[size];
        }
    };

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Null fields print as "null", so phone number "123" with null content gives "SMS
        // {phoneNo:123, content:null}".
        return new StringBuilder("SMS")
                .append(" {phoneNo:").append(phoneNo)
                .append(", content:").append(content)
                .append("}")
                .toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(phoneNo);
        out.writeString(content);
    }

    public String phoneNo;
    public String content;
}
