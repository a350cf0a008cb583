/*
 * Collects what a successful login leaves behind: ids, tokens, flags, the local account name and
 * the AutoLoginToken. Login requests fill it in validateUser, it moves between components as a
 * Parcel, and toPlatformUser turns it into a BDPlatformUser, picking type-specific fields by the
 * token's type. getBestAccountName picks the name shown to the user, and isSameAutoLogin compares
 * two users by their tokens.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.utils.AccountFormatValidator;

public class LoginUser implements Parcelable {

    public String getBaiduBDUSS() {
		return baiduBDUSS;
	}

	public String getBaiduOauthUid() {
		return baiduOauthUid;
	}

	public boolean isBind91Email() {
        return bind91Email;
    }

    public String getCpUid() {
        return cpUid;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isHasPhoneNum() {
        return hasPhoneNum;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public AutoLoginToken getAutoLoginToken() {
        return autoLoginToken;
    }

    public String getBaiduAccessToken() {
        return baiduAccessToken;
    }

    public String getUeda() {
        return ueda;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isNotGuest() {
        return !isGuest;
    }

    public boolean isThirdParty() {
        return isThirdParty;
    }

    public String getLocalAccountName() {
        return localAccountName;
    }

    /**
     * Takes the first non-empty value among local name, display name and account name, else "",
     * then reformats it only when AccountFormatValidator accepts it; for example, an empty local
     * name with display name "abc" gives "abc", passed through format only if valid.
     */
    public String getBestAccountName() {
        String accountName = "";
        if (!TextUtils.isEmpty(getLocalAccountName())) {
            accountName = getLocalAccountName();
        } else if (!TextUtils.isEmpty(getDisplayName())) {
            accountName = getDisplayName();
        } else if (!TextUtils.isEmpty(getAccountName())) {
            accountName = getAccountName();
        }
        if (AccountFormatValidator.isValid(accountName)) {
            accountName = AccountFormatValidator.format(accountName);
        }
        return accountName;
    }

    /**
     * Reads the fourteen values in exactly the order writeToParcel writes them; flags travel as
     * ints, and only 1 reads back as true.
     */
    public static final Creator<LoginUser> CREATOR = new Creator<LoginUser>() {
        @Override
        public LoginUser createFromParcel(Parcel in) {
            LoginUser loginUser = new LoginUser();
            loginUser.setCpUid(in.readString());
            loginUser.setAccountName(in.readString());
            loginUser.setDisplayName(in.readString());
            loginUser.setAccessToken(in.readString());
            loginUser.setBaiduAccessToken(in.readString());
            loginUser.setBind91Email(in.readInt() == 1);
            loginUser.setHasPhoneNum(in.readInt() == 1);
            loginUser.setGuest(in.readInt() == 1);
            loginUser.setThirdParty(in.readInt() == 1);
            loginUser.setLocalAccountName(in.readString());
            // The nested token is read with AutoLoginToken's class loader so its CREATOR can be
            // found; a token written as null reads back as null.
            loginUser.setAutoLoginToken((AutoLoginToken)in.readParcelable(AutoLoginToken.class.getClassLoader()));
            loginUser.setBaiduOauthUid(in.readString());
            loginUser.setBaiduBDUSS(in.readString());
            loginUser.setUeda(in.readString());
            return loginUser;
        }

        @Override
        public LoginUser[] newArray(int size) {
            return new LoginUser[size];
        }
    };

    public void setBaiduBDUSS(String baiduBDUSS) {
		this.baiduBDUSS = baiduBDUSS;
	}

	public void setBaiduOauthUid(String baiduOauthUid) {
		this.baiduOauthUid = baiduOauthUid;
	}

	public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setBaiduAccessToken(String baiduAccessToken) {
        this.baiduAccessToken = baiduAccessToken;
    }

    public void setUeda(String ueda) {
        this.ueda = ueda;
    }

    public void setLocalAccountName(String localAccountName) {
        this.localAccountName = localAccountName;
    }

    public void setBind91Email(boolean bind91Email) {
        this.bind91Email = bind91Email;
    }

    public void setHasPhoneNum(boolean hasPhoneNum) {
        this.hasPhoneNum = hasPhoneNum;
    }

    public void setGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    public void setThirdParty(boolean isThirdParty) {
        this.isThirdParty = isThirdParty;
    }

    public void setAutoLoginToken(AutoLoginToken autoLoginToken) {
        this.autoLoginToken = autoLoginToken;
    }

    /**
     * Returns false for a null argument; otherwise this user's token must be non-null, and the
     * result is true when both tokens share uid and type, whatever their signs.
     */
    public boolean isSameAutoLogin(LoginUser loginUser) {
        if (loginUser == null) {
            return false;
        }
        return autoLoginToken.matches(loginUser.getAutoLoginToken());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written here and read in CREATOR at the same position, or every value
     * after it would be read into the wrong field.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cpUid);
        out.writeString(accountName);
        out.writeString(displayName);
        out.writeString(accessToken);
        out.writeString(baiduAccessToken);
        out.writeInt(bind91Email ? 1 : 0);
        out.writeInt(hasPhoneNum ? 1 : 0);
        out.writeInt(isGuest ? 1 : 0);
        out.writeInt(isThirdParty ? 1 : 0);
        out.writeString(localAccountName);
        out.writeParcelable(autoLoginToken, flags);
        out.writeString(baiduOauthUid);
        out.writeString(baiduBDUSS);
        out.writeString(ueda);
    }

    /**
     * Requires a non-null autoLoginToken. Type 0 maps to Baidu, 1 to Bridetra, 2 to _91 and 4 to
     * Auth; any other value, such as 3, stays Unknown.
     */
    public BDPlatformUser toPlatformUser(Context context) {
        BDPlatformUser bUser = new BDPlatformUser();

        bUser.setUid(autoLoginToken.getAutoLoginUid());
        BDPlatformUser.UserType userType = BDPlatformUser.UserType.Unknown; // user type
        int tokenType = autoLoginToken.getAutoLoginUidType();
        if (tokenType == 0) {
            userType = BDPlatformUser.UserType.Baidu;
        }
        if (tokenType == 1) {
            userType = BDPlatformUser.UserType.Bridetra;
        }
        if (tokenType == 2) {
            userType = BDPlatformUser.UserType._91;
        }
        if (tokenType == 4) {
            userType = BDPlatformUser.UserType.Auth;
        }
        bUser.setUserType(userType);

        // The platform user's access token comes from baiduAccessToken, not from accessToken.
        bUser.setAccessToken(baiduAccessToken); // access token
        bUser.setGuest(isGuest); // isGuest
        String bestAccountName = getBestAccountName();
        // The display name is the best account name, so it can differ from the displayName field.
        bUser.setDisplayName(bestAccountName); // bestAccountName
        bUser.setThirdParty(isThirdParty); // isThirdParty
        bUser.setBaiduOauthUid(baiduOauthUid); // baiduOauthUid
        // BDUSS and the Baidu account name are copied only for type 0; for any other type this
        // method does not set them.
        if (tokenType == 0) {
            bUser.setBaiduBDUSS(baiduBDUSS); // baiduBDUSS
            bUser.setBaiduAccountName(accountName); // baiduAccountName
        }
        return bUser;
    }

    public String cpUid;
    public String accountName;
    public String displayName;
    public String accessToken;
    public String baiduAccessToken;
    public String ueda;
    public boolean bind91Email = false;
    public boolean hasPhoneNum = false;
    public boolean isThirdParty = false;

    public String localAccountName;
    /**
     * Filled by the login requests' validateUser; toPlatformUser and isSameAutoLogin need it
     * non-null.
     */
    public AutoLoginToken autoLoginToken;

    /**
     * Primitive, so a new LoginUser is not a guest until setGuest(true) is called.
     */
    public boolean isGuest;

    public String baiduOauthUid;
	public String baiduBDUSS;
}
