/*
 * Holds the title and body of an alert that login requests copy from the reply's AlertMessageTitle
 * and AlertMessageBody fields. writeToParcel writes title then content, and CREATOR reads them in
 * that same order, so the two must change together. The class is nested inside LoginContext when
 * that one is parcelled.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginGuide implements Parcelable {

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public static final Creator<LoginGuide> CREATOR = new Creator<LoginGuide>() {
        @Override
        public LoginGuide createFromParcel(Parcel in) {
            LoginGuide loginGuide = new LoginGuide();
            loginGuide.setTitle(in.readString());
            loginGuide.setContent(in.readString());
            return loginGuide;
        }

        @Override
        public LoginGuide[] newArray(int size) {
            return new LoginGuide[size];
        }
    };

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(content);
    }

    public String title;
    public String content;
}
