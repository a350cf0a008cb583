/*
 * Checks the crypto helpers directly, without stubs; the test runner supplies the security
 * providers. It covers five things: AES with a fixed IV, triple DES with a padded short key, RSA
 * block splitting and keys built from hex, MD5 hex output, and hex decoding. bytes gives
 * repeatable input in which byte i is i*7 truncated to a byte.
 */
package com.baidu.platformsdk.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.baidu.platformsdk.core.RsaKeyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/** The crypto classes' rules, with the security providers the SDK gets on Android. */
@RunWith(RobolectricTestRunner.class)
public class CryptoRulesTest {

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // The cast keeps only the low 8 bits; for i = 37, 259 becomes 3.
            b[i] = (byte) (i * 7);
        }
        return b;
    }

    @Test
    public void aesTakesItsIvFromTheKeyAndNeedsTheSameKeyBack() throws Exception {
        byte[] key = AesCipher.generateKey();
        byte[] data = "session body".getBytes("utf-8");
        byte[] sealed = AesCipher.encryptWithKey(key, data);
        // Two encryptions with the same key give identical bytes, so no per-call random IV is
        // mixed in.
        assertArrayEquals(sealed, AesCipher.encryptWithKey(key, data));
        assertArrayEquals(data, AesCipher.decryptWithKey(key, sealed));
        byte[] other = key.clone();
        // Flipping the lowest bit of the first byte gives a key that differs by one bit.
        other[0] ^= 1;
        try {
            // The test passes whether decryption throws or returns bytes unlike the original.
            assertFalse(Arrays.equals(data, AesCipher.decryptWithKey(other, sealed)));
        } catch (Exception expected) {
            // a wrong key mostly fails on the padding
        }
    }

    @Test
    public void desEdePadsAShortKeyAndRoundTrips() throws Exception {
        // A 5-character key still works: getKeyEncoded shows it stretched to 24 bytes, and a
        // second instance built from the same text decrypts.
        DesEdeCipher sender = new DesEdeCipher("short");
        byte[] sealed = sender.encryptString("二十四字节以内");
        assertEquals("二十四字节以内", new DesEdeCipher("short").decryptToString(sealed));
        assertEquals(24, sender.getKeyEncoded().length);
    }

    @Test
    public void rsaSplitsLongDataIntoBlocksAndKeysComeFromHex() throws Exception {
        KeyPair pair = RsaKeyFactory.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
        RSAPrivateKey priv = (RSAPrivateKey) pair.getPrivate();
        // Rebuilds the key from BigInteger.toString(16) strings, the hex form that
        // RsaKeyProvider's fields are given in.
        RSAPublicKey rebuilt = RsaKeyFactory.buildPublicKey(pub.getModulus().toString(16),
                pub.getPublicExponent().toString(16));
        byte[] data = bytes(300);
        byte[] sealed = RsaKeyFactory.encrypt(rebuilt, data);
        // 300 bytes do not fit one block, so the output is two 256-byte blocks.
        assertEquals(2 * 256, sealed.length);
        assertArrayEquals(data, RsaKeyFactory.decrypt(priv, sealed));
        // the key the SDK ships (512 bits) seals a session key into one 64-byte block
        RSAPublicKey shipped = RsaKeyFactory.buildPublicKey(RsaKeyProvider.modulus, RsaKeyProvider.publicExponent);
        assertEquals(64, RsaKeyFactory.encrypt(shipped, AesCipher.generateKey()).length);
    }

    @Test
    public void md5IsLowercaseHexAndHexDecodingRejectsBadText() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex("abc".getBytes()));
        // Either letter case decodes; an odd length or a non-hex character yields null rather than
        // an exception.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, BinaryTextCodec.decode("0AfF"));
        assertNull(BinaryTextCodec.decode("abc"));
        assertNull(BinaryTextCodec.decode("zz"));
        try {
            // 5 bytes is not a whole 8-byte DES block, so decrypt has to throw.
            new DesEdeCipher("k").decrypt(bytes(5));
            fail("not a whole block");
        } catch (Exception expected) {
        }
    }
}
