/*
 * Stand-in for the operation SDK (com.baidu.operationsdk, no registry serves it): only the members
 * the SDK calls. The real one talks to the cloud game host; here the host is the process itself:
 * push() hands an action (a cloud login's access token) to the listener, as the host would, and
 * requestAuth asks for one, which only a host that has pushed one can answer.
 */
package com.baidu.operationsdk;

import android.content.Context;

import com.baidu.operationsdk.commonlib.OperationAction;

import java.util.HashMap;
import java.util.Map;

public class BDGameSDK {

    private static final BDGameSDK INSTANCE = new BDGameSDK();

    private BDGameActionListener listener;
    private Map<String, String> lastLogin;

    public static BDGameSDK getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void listenerClient(BDGameActionListener listener) {
        this.listener = listener;
    }

    /** The host pushes an action with its values to the listening game. */
    public void push(OperationAction action, Map<String, String> params) {
        BDGameActionListener target;
        synchronized (this) {
            target = listener;
            if (action == OperationAction.CLOUD_LOGIN) {
                lastLogin = new HashMap<String, String>(params);
            }
        }
        if (target != null) {
            target.processAction(action, params);
        }
    }

    /** Asks the host for the cloud login again; false when the host has none to give. */
    public boolean requestAuth() {
        Map<String, String> login;
        synchronized (this) {
            login = lastLogin;
        }
        if (login == null) {
            return false;
        }
        push(OperationAction.CLOUD_LOGIN, login);
        return true;
    }

    /** Opens the host's payment page; there is no cloud host to pay through here. */
    public boolean launchPaymentPage(String orderSerial, long totalPriceCent, String parameter) {
        return false;
    }
}
