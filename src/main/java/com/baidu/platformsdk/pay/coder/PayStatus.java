/*
 * Holds a status code, a message and an optional TextPair; the three STATE constants name codes 0
 * to 2, but nothing here keeps code within that range.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * pay status
 */
public class PayStatus  {
    
    public static final int STATE_0 = 0;
    
    public static final int STATE_1 = 1;
    
    public static final int STATE_2 = 2;

    public int code;

    public String message;

    public TextPair pair;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public TextPair getPair() {
        return pair;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPair(TextPair pair) {
        this.pair = pair;
    }
}
