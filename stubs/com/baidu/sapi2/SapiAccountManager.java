/* Stand-in for the passport library (com.baidu.sapi2, a proprietary AAR no registry serves): only the members the SDK calls. */
package com.baidu.sapi2;

/** Holds the passport session the last login gave. */
public class SapiAccountManager {

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    /** The captcha service of the passport; the stand-in asks for no captcha. */
    public static class AccountService {
        public String getCaptchaKey() {
            return null;
        }
    }

    private final AccountService accountService = new AccountService();
    private volatile SapiAccount session;

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public SapiAccount getSession() {
        return session;
    }

    /** One field of the session ("bduss", "username", "uid"), null without a session. */
    public String getSession(String key) {
        SapiAccount account = session;
        if (account == null) {
            return null;
        }
        if ("bduss".equals(key)) {
            return account.bduss;
        }
        if ("username".equals(key)) {
            return account.username;
        }
        return "uid".equals(key) ? account.uid : null;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    void setSession(SapiAccount account) {
        this.session = account;
    }
}
