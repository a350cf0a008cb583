/*
 * Static AES helpers in CBC mode with PKCS5 padding, in three pairs. The first pair takes the IV
 * and key as strings encoded with the platform default charset. The second takes raw key bytes and
 * uses the first 16 key bytes as the IV. The third UTF-8-encodes a string key and delegates to the
 * raw-bytes pair. Each call creates its own Cipher, and every method except generateKey passes JCE
 * exceptions to the caller.
 */
package com.baidu.platformsdk.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static final String charsetName = "utf-8";

    /**
     * ivString must encode to exactly 16 bytes and keyString to 16, 24 or 32 bytes; otherwise init
     * throws InvalidAlgorithmParameterException or InvalidKeyException.
     */
    static public byte[] encryptWithIv(String ivString, String keyString, byte[] plainText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        final byte[] ivBytes = ivString.getBytes();
        final byte[] keyBytes = keyString.getBytes();
        SecretKeySpec skc = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skc, new IvParameterSpec(ivBytes));
        // PKCS5 padding always adds at least one byte and rounds up to a 16-byte multiple, so 20
        // bytes become 32 and exactly 16 bytes also become 32.
        return cipher.doFinal(plainText);
    }

    /**
     * Needs the same strings that encryptWithIv used. Input that is not a multiple of 16 bytes
     * raises IllegalBlockSizeException, and a wrong key or IV usually raises BadPaddingException.
     */
    static public byte[] decryptWithIv(String ivString, String keyString, byte[] encryptText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        final byte[] ivBytes = ivString.getBytes();
        final byte[] keyBytes = keyString.getBytes();
        SecretKeySpec skc = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skc, new IvParameterSpec(ivBytes));
        return cipher.doFinal(encryptText);
    }

    /**
     * keyBytes must hold at least 16 bytes, or arraycopy throws, and must be a valid AES key
     * length of 16, 24 or 32 bytes.
     */
    static public byte[] encryptWithKey(byte[] keyBytes, byte[] plainText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec skc = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ivBytes = new byte[16];
        // The IV is the first 16 bytes of the key, so a 32-byte key contributes only its leading
        // half. decryptWithKey derives the IV the same way, which is what lets it invert this
        // method.
        System.arraycopy(keyBytes, 0, ivBytes, 0, ivBytes.length);
        cipher.init(Cipher.ENCRYPT_MODE, skc, new IvParameterSpec(ivBytes));
        return cipher.doFinal(plainText);
    }

    static public byte[] decryptWithKey(byte[] keyBytes, byte[] encryptText)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec skc = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ivBytes = new byte[16];
        System.arraycopy(keyBytes, 0, ivBytes, 0, ivBytes.length);
        cipher.init(Cipher.DECRYPT_MODE, skc, new IvParameterSpec(ivBytes));
        return cipher.doFinal(encryptText);
    }

    /**
     * The UTF-8 form of key must itself be 16, 24 or 32 bytes long: 16 ASCII characters give 16
     * bytes, but non-ASCII characters take several bytes each.
     */
    static public byte[] encryptWithStringKey(String key, byte[] plainText)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return encryptWithKey(key.getBytes(charsetName), plainText);
    }

    static public byte[] decryptWithStringKey(String key, byte[] encryptText)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return decryptWithKey(key.getBytes(charsetName), encryptText);
    }

    /**
     * Returns a random 16-byte key that fits encryptWithKey, or null only if no AES KeyGenerator
     * is available.
     */
    static public byte[] generateKey() {
        KeyGenerator keyGen;
        try {
            keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(128);
            SecretKey sk = keyGen.generateKey();
            return sk.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
