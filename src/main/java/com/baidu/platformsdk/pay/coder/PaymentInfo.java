/*
 * Holds a mode, default 0, and a PayMethodConfig; its STATE values are the types PaymentRequest
 * passes to PayMethodConfig.setType, with balance and account pay using 0, credit 1, and quick and
 * password pay 2.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayMethodConfig;

/**
 * payment model
 */
public class PaymentInfo {
    
    public static final int STATE_0 = 0;
    
    public static final int STATE_1 = 1;
    
    public static final int STATE_2 = 2;
    
    public int mode = 0;

    public PayMethodConfig model;

    public PayMethodConfig getModel() {
        return model;
    }

    public int getMode() {
        return mode;
    }

    public void setModel(PayMethodConfig model) {
        this.model = model;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
