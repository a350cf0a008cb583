/*
 * Holds a name and a value string; PayStatus carries one as its optional pair.
 */
package com.baidu.platformsdk.pay.coder;

public class TextPair {

    public String name;

    public String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
