/*
 * Holds error details; both codes start at -1, which PayCodeUtils.isUnsetCode treats as unset.
 */
package com.baidu.platformsdk.pay.model;

public class PayErrorInfo {

    public int errorCode = -1;
    public int resultCode = -1;
    public String message = "";
    public String detail = "";

}
