/*
 * Computes MD5 digests of byte arrays and renders them as text through BinaryTextCodec. Both
 * methods return null only when MD5 is unavailable.
 */
package com.baidu.platformsdk.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static byte[] md5(byte[] b) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(b, 0, b.length);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5Hex(byte[] b) {
        // The digest is always 16 bytes before it is encoded.
        byte[] md5 = md5(b);
        if (md5 == null) {
            return null;
        } else {
            return BinaryTextCodec.encode(md5);
        }
    }
}
