/*
 * Creates 2048-bit RSA key pairs, builds public and private keys from a modulus and exponent given
 * as bytes or hex strings, and encrypts or decrypts data of any length by cutting it into
 * cipher-block-sized chunks under RSA/ECB/PKCS1Padding. Checked exceptions in the key and cipher
 * methods are printed and turned into a null result rather than thrown. Text is converted through
 * the shared static CHARSET, so setCharset changes the encoding for both encrypt(Key, String) and
 * decryptToString.
 */
package com.baidu.platformsdk.crypto;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaKeyFactory {
    /**
     * Shared by all callers; if it names a charset the runtime lacks, encrypt(Key, String) and
     * decryptToString return null.
     */
    public static String CHARSET = "utf-8";
    public static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    public static String ALGORITHM = "RSA";

    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM);
            // If the RSA algorithm is unavailable, the method returns null.
            keyPairGenerator.initialize(2048, new SecureRandom());
            return keyPairGenerator.genKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RSAPublicKey buildPublicKey(byte[] modulus, byte[] exponent) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            // BigInteger(byte[]) reads signed big-endian bytes, so a modulus whose first byte has
            // its top bit set needs a leading zero byte or it is read as negative; buildPrivateKey
            // reads its bytes the same way.
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus),
                    new BigInteger(exponent));
            return (RSAPublicKey) keyFactory.generatePublic(spec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RSAPrivateKey buildPrivateKey(byte[] modulus, byte[] exponent) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            RSAPrivateKeySpec spec = new RSAPrivateKeySpec(new BigInteger(modulus),
                    new BigInteger(exponent));
            return (RSAPrivateKey) keyFactory.generatePrivate(spec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptToString(Key key, byte[] encryptedData) {
        String res = null;
        try {
            byte[] plain = decrypt(key, encryptedData);
            if (plain != null) {
                res = new String(plain, CHARSET);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static byte[] decrypt(Key key, byte[] encryptedData) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            int blockSize = cipher.getBlockSize();
            ByteArrayOutputStream baos = new ByteArrayOutputStream(64);
            int j = 0;
            // Chunks of blockSize bytes are each decrypted by their own doFinal and appended, e.g.
            // 512 bytes with a 256-byte block take two calls. Each call asks for a full block, so
            // the length must be a multiple of blockSize; a shorter tail makes doFinal throw and
            // null is returned. Empty input gives an empty array.
            while ((encryptedData.length - j * blockSize) > 0) {
                baos.write(cipher.doFinal(encryptedData, j * blockSize, blockSize));
                j++;
            }
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] encrypt(Key key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int blockSize = cipher.getBlockSize();
            // output length
            int outputSize = cipher.getOutputSize(data.length);
            // number of the blocks
            int leavedSize = (data.length % blockSize != 0) ? data.length / blockSize + 1
                    : data.length / blockSize;
            // One outputSize slot per chunk, with ceil(data.length / blockSize) chunks: assuming
            // blockSize 100 and outputSize 256, 250 bytes make chunks of 100, 100 and 50 written
            // at 0, 256 and 512 in a 768-byte array. Empty data gives an empty array.
            byte[] raw = new byte[outputSize * leavedSize];
            int j = 0;

            while ((data.length - j * blockSize) > 0) {
                // Full chunks pass blockSize bytes; the last chunk passes only what remains.
                if (data.length - j * blockSize > blockSize) {
                    cipher.doFinal(data, j * blockSize, blockSize, raw, j * outputSize);
                } else {
                    cipher.doFinal(data, j * blockSize, data.length - j * blockSize, raw, j
                            * outputSize);
                }
                j++;
            }

            return raw;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] encrypt(Key key, String plainText) {
        byte[] bytes = null;

        try {
            bytes = encrypt(key, plainText.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    public static RSAPublicKey buildPublicKey(String modulus, String exponent) {
        // Hex strings parse as non-negative numbers and toByteArray adds a leading zero byte where
        // needed, so the byte overload reads them as positive; a non-hex string throws
        // NumberFormatException, which is not caught here.
        return buildPublicKey((new BigInteger(modulus, 16)).toByteArray(),
                (new BigInteger(exponent, 16)).toByteArray());
    }

    public static RSAPrivateKey buildPrivateKey(String modulus, String exponent) {
        return buildPrivateKey((new BigInteger(modulus, 16)).toByteArray(),
                (new BigInteger(exponent, 16)).toByteArray());
    }

    public static String getCharset() {
        return CHARSET;
    }

    public static void setCharset(String charset) {
        CHARSET = charset;
    }
}
