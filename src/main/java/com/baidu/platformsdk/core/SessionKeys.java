/*
 * Mutable holder for a session's symmetric key and IV bytes; the setters store the given arrays
 * and the getters return them without copying.
 */
package com.baidu.platformsdk.core;

public class SessionKeys {
    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public byte[] key;

    public byte[] iv;
}
