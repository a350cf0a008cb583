/*
 * Stand-in for the cloud-game operation SDK (com.baidu.operationsdk, proprietary, served by no
 * registry): only the pay page launch the wallet channel calls in cloud mode. There is no cloud
 * host here, so the page cannot be launched and the call answers false.
 */
package com.baidu.operationsdk;

import android.content.Context;

public class BDGameSDK {

    private static BDGameSDK instance;

    public static synchronized BDGameSDK getInstance(Context context) {
        if (instance == null) {
            instance = new BDGameSDK();
        }
        return instance;
    }

    public boolean launchPaymentPage(String cashOrderSerial, long amountCent, String parameter) {
        return false;
    }
}
