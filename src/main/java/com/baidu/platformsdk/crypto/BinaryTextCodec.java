package com.baidu.platformsdk.crypto;

/**
 * Bytes as text: lowercase hexadecimal, two characters a byte.
 */
public class BinaryTextCodec {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        // Empty input gives an empty string.
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift drops sign extension: byte 0xAB (-85) gives 'a' then 'b'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    /** Hex text (either case) back to bytes; null for null, odd-length or non-hex text. */
    public static byte[] decode(String text) {
        if (text == null || text.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit gives -1 for a non-hex character, so one bad character makes the
            // whole result null.
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // For example "ff" gives 15 << 4 | 15 = 255, stored as byte -1.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
