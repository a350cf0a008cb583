/*
 * Lazily builds and caches an RSA public key. It prefers a modulus string stored through
 * SettingsStore and falls back to the built-in modulus when none is stored; both paths use the
 * same public exponent. setKeySource saves a new source and drops the cached key, so the next
 * getPublicKey call rebuilds it.
 */
package com.baidu.platformsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.crypto.RsaKeyFactory;
import com.baidu.platformsdk.utils.SettingsStore;

import java.security.interfaces.RSAPublicKey;

public class RsaKeyProvider {

    public static final String modulus = "B38B9F5D42DEF0BDEF067D3009B1E92475E130399C9DC7CC31F0361D6581D0245CB3AE5664D9337D9370C5CC842D9362F4F51A259DDF928080457A40E682A2BB";

    public static final String publicExponent = "10001";

    public RSAPublicKey publicKey;

    /**
     * The key is built only on the first call or after setKeySource has cleared the cache. There
     * is no locking, so concurrent first calls may each build a key, and the last assignment wins.
     */
    public RSAPublicKey getPublicKey(Context context) {
        if (publicKey == null) {
            String keySource = loadKeySource(context);
            // A null or empty stored source selects the built-in modulus.
            if (TextUtils.isEmpty(keySource)) {
                publicKey = RsaKeyFactory.buildPublicKey(modulus, publicExponent);
            } else {
                publicKey = RsaKeyFactory.buildPublicKey(keySource, publicExponent);
            }
        }
        return publicKey;
    }

    public void setKeySource(Context context, String keySource) {
        // The cache is cleared before saving so that the next getPublicKey reads the new source
        // instead of returning the key built from the old one.
        publicKey = null;
        SettingsStore.saveRsaKeySource(context, keySource);
    }

    public static String loadKeySource(Context context) {
        return SettingsStore.loadRsaKeySource(context);
    }
}
