/*
 * A mutable pair of string key and value; both fields start null.
 */
package com.baidu.platformsdk.pay.model;

public class PayParam {

    public String key;
    public String value;


    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
