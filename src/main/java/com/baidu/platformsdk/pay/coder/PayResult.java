/*
 * Pairs a success flag with a PayMethodConfig result; success stays false and result null until
 * the setters are called.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.PayMethodConfig;

/**
 * pay result
 */
public class PayResult {

    public boolean success;

    public PayMethodConfig result;

    public PayMethodConfig getResult() {
        return result;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setResult(PayMethodConfig result) {
        this.result = result;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
