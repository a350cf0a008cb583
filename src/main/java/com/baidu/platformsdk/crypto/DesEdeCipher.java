/*
 * Triple DES in CBC mode with PKCS7 padding, over a key held by the instance. The no-argument
 * constructor generates a random key; the string and byte-array constructors zero-pad the given
 * material to 24 bytes and build the key through SecretKeyFactory. encrypt and decrypt both take
 * an 8-byte IV from the start of the encoded key, so any two instances built from the same
 * material can read each other's output. The string variants use charsetName, UTF-8 by default.
 * Key setup failures are only printed, which leaves secretKey null.
 */
package com.baidu.platformsdk.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesEdeCipher {
    public String transformation = "DESede/CBC/PKCS7Padding";
    public String charsetName = "utf-8";

    public SecretKey secretKey;
    public SecretKeyFactory keyFactory;
    public KeySpec keySpec;

    public String getCharsetName() {
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public DesEdeCipher() {
        try {
            secretKey = KeyGenerator.getInstance("DESede").generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * The string key is always encoded as UTF-8 here, whatever charsetName is set to.
     */
    public DesEdeCipher(String key) {
        try {
            initKey(key.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public DesEdeCipher(byte[] keyBuf) {
        initKey(keyBuf);
    }

    public byte[] getKeyEncoded() {
        return secretKey.getEncoded();
    }

    private void initKey(byte[] keyBuf) {
        try {
            keyFactory = SecretKeyFactory.getInstance("DESede");
            // DESedeKeySpec uses only the first 24 bytes, so longer material is cut to 24 bytes
            // and shorter material has already been zero-padded by padKey.
            keySpec = new DESedeKeySpec(padKey(keyBuf));
            secretKey = keyFactory.generateSecret(keySpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private byte[] padKey(byte[] keyBuf) {
        byte[] key = keyBuf;
        int keyLen = key.length;
        // Example: a 16-byte key becomes 24 bytes with 8 trailing zeros. A key of 24 or more bytes
        // is returned as the same array.
        if (key.length < 24) {
            byte[] buf = new byte[24];
            int padLen = 24 - keyLen;
            byte[] pad = new byte[padLen];
            for (int i = 0; i < padLen; i++) {
                pad[i] = 0;
            }
            System.arraycopy(key, 0, buf, 0, keyLen);
            System.arraycopy(pad, 0, buf, keyLen, padLen);
            key = buf;
        }
        return key;
    }

    public byte[] encrypt(byte[] plainBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The IV is derived from the key on every call, so the same key and plaintext always give
        // the same ciphertext.
        IvParameterSpec iv = buildIv(secretKey.getEncoded());
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        return cipher.doFinal(plainBytes);
    }

    public byte[] encryptString(String plainText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encrypt(plainText.getBytes(charsetName));
    }

    /**
     * The input must be a multiple of 8 bytes, the DESede block size. A wrong key usually fails
     * with BadPaddingException.
     */
    public byte[] decrypt(byte[] encryptedBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec iv = buildIv(secretKey.getEncoded());
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        return cipher.doFinal(encryptedBytes);
    }

    public String decryptToString(byte[] encryptedBytes) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] plainBytes = decrypt(encryptedBytes);
        return new String(plainBytes, charsetName);
    }

    /**
     * Copies the first 8 bytes, one DESede block; the key must hold at least 8 bytes or arraycopy
     * throws.
     */
    public static IvParameterSpec buildIv(byte[] key) {
        byte[] ivBuf = new byte[8];
        System.arraycopy(key, 0, ivBuf, 0, ivBuf.length);
        return new IvParameterSpec(ivBuf);
    }
}
