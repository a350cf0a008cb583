/*
 * Mirrors one account row with a getter and setter per column. It holds ids for several systems,
 * session tokens, the phone number, kubi, the registration and login types and the user state as
 * ints, and two Date stamps. There is no validation or conversion. Int fields read as 0 and the
 * others as null until they are set.
 */
package com.bridetra.platform.bean;

import java.util.Date;

/**
 * One row of the local account table (dk_user).
 */
public class UserBean {
    public String bdUserId;
    public String userName;
    public String sessionId;
    public String phoneNumber;
    public String kubi;
    /**
     * registType, userState and loginType are plain int codes, and this class gives no names to
     * their values. An unset code reads as 0, so 0 cannot be told apart from "never set".
     */
    public int registType;
    /**
     * The Date fields are stored and returned by reference. A caller that changes the returned
     * Date changes this bean's value too.
     */
    public Date logoutTime;
    public int userState;
    public int loginType;
    public Date loginMarkTime;
    /**
     * dkUserId, bduss and bdPtoken are kept apart from bdUserId and sessionId. Each is stored as
     * given, with no check for null or empty.
     */
    public String dkUserId;
    public String bduss;
    public String bdPtoken;
    /**
     * The four 91 fields belong together, but setting one does not clear or update the others. A
     * caller replacing that identity should set all four.
     */
    public String baidu91UserId;
    public String baidu91Token;
    public String sessionId91;
    public String ramSecKey91;

    public String getBdUserId() {
        return bdUserId;
    }

    public void setBdUserId(String bdUserId) {
        this.bdUserId = bdUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getKubi() {
        return kubi;
    }

    public void setKubi(String kubi) {
        this.kubi = kubi;
    }

    public int getRegistType() {
        return registType;
    }

    public void setRegistType(int registType) {
        this.registType = registType;
    }

    public Date getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(Date logoutTime) {
        this.logoutTime = logoutTime;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public Date getLoginMarkTime() {
        return loginMarkTime;
    }

    public void setLoginMarkTime(Date loginMarkTime) {
        this.loginMarkTime = loginMarkTime;
    }

    public String getDkUserId() {
        return dkUserId;
    }

    public void setDkUserId(String dkUserId) {
        this.dkUserId = dkUserId;
    }

    public String getBduss() {
        return bduss;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }

    public String getBdPtoken() {
        return bdPtoken;
    }

    public void setBdPtoken(String bdPtoken) {
        this.bdPtoken = bdPtoken;
    }

    public String getBaidu91UserId() {
        return baidu91UserId;
    }

    public void setBaidu91UserId(String baidu91UserId) {
        this.baidu91UserId = baidu91UserId;
    }

    public String getBaidu91Token() {
        return baidu91Token;
    }

    public void setBaidu91Token(String baidu91Token) {
        this.baidu91Token = baidu91Token;
    }

    public String getSessionId91() {
        return sessionId91;
    }

    public void setSessionId91(String sessionId91) {
        this.sessionId91 = sessionId91;
    }

    public String getRamSecKey91() {
        return ramSecKey91;
    }

    public void setRamSecKey91(String ramSecKey91) {
        this.ramSecKey91 = ramSecKey91;
    }

}
