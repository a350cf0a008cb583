/*
 * Encrypts and decrypts UTF-8 strings with AesCipher's string-IV pair, using the class's fixed key
 * and IV. BinaryTextCodec converts the ciphertext wherever a String form is used. Failures during
 * encryption or decryption return null instead of throwing, so callers must check the result.
 */
package com.baidu.platformsdk.crypto;

public class SecureCodec {
    public static final String key = "YOUR_AES_KEY_16B";
    public static final String iv = "YOUR_AES_IV__16B";
    public static String encryptString(String plainText) {
        String encryptedString = null;
        try {
            byte[] encryptedBytes = AesCipher.encryptWithIv(iv, key, plainText.getBytes("utf-8"));
            encryptedString = BinaryTextCodec.encode(encryptedBytes);
        } catch (Exception e) {
            encryptedString = null;
        }
        return encryptedString;
    }

    public static String decryptString(String encryptedString) {
        // Any exception from BinaryTextCodec.decode reaches the caller; only the decryption and
        // UTF-8 steps map failures to null.
        byte[] encryptedBytes = BinaryTextCodec.decode(encryptedString);
        try {
            byte[] decryptedBytes = AesCipher.decryptWithIv(iv, key, encryptedBytes);
            String decryptedString = new String(decryptedBytes, "utf-8");
            return decryptedString;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the raw ciphertext, the form that decryptToString expects.
     */
    public static byte[] encryptToBytes(String plainText) {
        byte[] encryptedBytes = null;
        try {
            encryptedBytes = AesCipher.encryptWithIv(iv, key, plainText.getBytes("utf-8"));
            return encryptedBytes;
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptToString(byte[] encryptedBytes) {
        try {
            byte[] decryptedBytes = AesCipher.decryptWithIv(iv, key, encryptedBytes);
            String decryptedString = new String(decryptedBytes, "utf-8");
            return decryptedString;
        } catch (Exception e) {
            return null;
        }
    }
}
