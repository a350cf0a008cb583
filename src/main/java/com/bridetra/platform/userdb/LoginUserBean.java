/*
 * Holds one stored user's identifiers, session and tokens as public string fields, plus an int
 * login type, each filled by its own setter. It has no getters and no logic, so readers use the
 * public fields; a field whose setter was never called stays null or 0.
 */
package com.bridetra.platform.userdb;

/**
 * The logged-in user's row as UserDao reads it.
 */
public class LoginUserBean {
    public String bdUserId;
    public String dkUserId;
    public String userName;
    public String sessionId;
    public String bduss;
    public String bdPtoken;
    public String baidu91UserId;
    public String baidu91Token;
    /**
     * Kept as the int given to setLoginType; this class gives its values no meaning.
     */
    public int loginType;

    public void setBdUserId(String bdUserId) {
        this.bdUserId = bdUserId;
    }

    public void setDkUserId(String dkUserId) {
        this.dkUserId = dkUserId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }

    public void setBdPtoken(String bdPtoken) {
        this.bdPtoken = bdPtoken;
    }

    public void setBaidu91UserId(String baidu91UserId) {
        this.baidu91UserId = baidu91UserId;
    }

    public void setBaidu91Token(String baidu91Token) {
        this.baidu91Token = baidu91Token;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

}
