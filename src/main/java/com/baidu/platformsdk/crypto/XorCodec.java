package com.baidu.platformsdk.crypto;

public class XorCodec {
    /**
     * Flips every bit of each byte, and applying it twice restores the bytes. Null input returns
     * null.
     */
    public static String obfuscate(String input) {
        if (input == null) {
            return null;
        }
        byte[] inputBytes = input.getBytes();
        for (int i = 0; i < inputBytes.length; i++) {
            inputBytes[i] ^= 0xFF;
        }
        return BinaryTextCodec.encode(inputBytes);
    }

    public static String deobfuscate(String input) {
        byte[] inputBytes = BinaryTextCodec.decode(input);
        for (int i = 0; i < inputBytes.length; i++) {
            // The int constant is narrowed back to byte, so this flips the same 8 bits and
            // reverses the encoding.
            inputBytes[i] ^= 0xFFFFFFFF;
        }
        return new String(inputBytes);

    }
}
