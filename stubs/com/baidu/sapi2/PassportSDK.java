/*
 * Stand-in for the passport library (com.baidu.sapi2, a proprietary AAR no registry serves): only
 * the members the SDK calls. The real library shows the passport service's own pages; this one
 * keeps the passport accounts the host gives it (addAccount, or the setting bdp.passport.account
 * "name:password") and logs in the account chosen with signIn, or, with none chosen, the account
 * of the setting, handing out a fresh BDUSS ticket as the passport service would; accountOf tells
 * which account a ticket belongs to.
 */
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.dto.WebRegDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class PassportSDK {

    private static final PassportSDK INSTANCE = new PassportSDK();

    private final Map<String, String> accounts = new HashMap<String, String>();
    /** The account each BDUSS ticket handed out belongs to. */
    private final Map<String, String> tickets = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private String chosenName;
    private String chosenPassword;

    private PassportSDK() {
        String setting = System.getProperty("bdp.passport.account");
        if (setting != null && setting.indexOf(':') > 0) {
            String name = setting.substring(0, setting.indexOf(':'));
            addAccount(name, setting.substring(setting.indexOf(':') + 1));
            signIn(name, accounts.get(name));
        }
    }

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void addAccount(String name, String password) {
        accounts.put(name, password);
    }

    /** The passport account a BDUSS ticket was issued to, as the passport service tells its partners; null for none. */
    public synchronized String accountOf(String bduss) {
        return tickets.get(bduss);
    }

    /** What the person types on the passport login page. */
    public synchronized void signIn(String name, String password) {
        chosenName = name;
        chosenPassword = password;
    }

    public void startLogin(Context context, WebAuthListener listener, WebLoginDTO dto) {
        login(listener);
    }

    public void startHorizontalScreenLogin(Context context, WebAuthListener listener, WebLoginDTO dto) {
        login(listener);
    }

    /** Register: the typed name becomes a passport account, then it is logged in. */
    public void startRegister(WebAuthListener listener, WebRegDTO dto) {
        synchronized (this) {
            if (chosenName != null && !accounts.containsKey(chosenName)) {
                accounts.put(chosenName, chosenPassword);
            }
        }
        login(listener);
    }

    private void login(WebAuthListener listener) {
        SapiAccount account = null;
        synchronized (this) {
            String password = chosenName == null ? null : accounts.get(chosenName);
            if (password != null && password.equals(chosenPassword)) {
                account = new SapiAccount();
                account.username = chosenName;
                account.uid = String.valueOf(Math.abs(chosenName.hashCode()));
                byte[] ticket = new byte[24];
                random.nextBytes(ticket);
                StringBuilder bduss = new StringBuilder();
                for (byte b : ticket) {
                    bduss.append(String.format("%02x", b));
                }
                account.bduss = bduss.toString();
                tickets.put(account.bduss, chosenName);
            }
        }
        WebAuthResult result = new WebAuthResult();
        result.setLoginType("name");
        if (account == null) {
            result.setResultCode(-1);
            result.setResultMsg("wrong passport account or password");
            listener.onFailure(result);
            return;
        }
        SapiAccountManager.getInstance().setSession(account);
        listener.beforeSuccess(account);
        result.setResultCode(0);
        result.setResultMsg("ok");
        listener.onSuccess(result);
    }
}
