/*
 * Holds one user's identities across several account systems: the bduid, the dk uid and token, and
 * a group of _91 fields (uid, token, session id and key). It also holds the username and a
 * LoginType for the kind of login. Only dkuid, username and logintype have getters; the rest are
 * read through the public fields.
 */
package com.bridetra.platform.bean;

/**
 * The latest logged-in user from the local account table, for sign-on across games.
 */
public class SynLoginUserInfo {
    public String bduid;
    public String dkuid;
    public String dktoken;
    public String uid_91;
    public String token_91;
    public String sessionid_91;
    public String ramseckey_91;
    public String username;
    /**
     * Stays null until set, so callers of getLogintype must handle null.
     */
    public LoginType logintype;

    public void setBduid(String bduid) {
        this.bduid = bduid;
    }

    public String getDkuid() {
        return dkuid;
    }

    public void setDkuid(String dkuid) {
        this.dkuid = dkuid;
    }

    public void setDktoken(String dktoken) {
        this.dktoken = dktoken;
    }

    public void setUid_91(String uid_91) {
        this.uid_91 = uid_91;
    }

    public void setToken_91(String token_91) {
        this.token_91 = token_91;
    }

    public void setSessionid_91(String sessionid_91) {
        this.sessionid_91 = sessionid_91;
    }

    public void setRamseckey_91(String ramseckey_91) {
        this.ramseckey_91 = ramseckey_91;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public LoginType getLogintype() {
        return logintype;
    }

    public void setLogintype(LoginType logintype) {
        this.logintype = logintype;
    }

    /**
     * The account kind of the latest login: a visitor, or one of three account systems.
     */
    public enum LoginType {
        USER_LOGINTYPE_VISITOR, USER_LOGINTYPE_BRIDETRA, USER_LOGINTYPE_91, USER_LOGINTYPE_BAIDU
    }
}
