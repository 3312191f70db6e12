// Stand-in for the Conceal crypto library's Android key chain
// (com.facebook.android.crypto.keychain): makes a random cipher key of the config's size on
// first use and keeps it, Base64-encoded, in the shared preferences file "crypto".
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain implements KeyChain {

    private static final String SHARED_PREF_NAME = "crypto";
    private static final String CIPHER_KEY_PREF = "cipher_key";

    private final SharedPreferences sharedPreferences;
    private final CryptoConfig cryptoConfig;

    public SharedPrefsBackedKeyChain(Context context, CryptoConfig config) {
        this.sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        this.cryptoConfig = config;
    }

    /**
     * Every key chain of the process reads and makes the key under one lock, so two of them
     * never store different keys.
     */
    @Override
    public byte[] getCipherKey() {
        synchronized (SharedPrefsBackedKeyChain.class) {
            String stored = sharedPreferences.getString(CIPHER_KEY_PREF, null);
            if (stored != null) {
                return Base64.decode(stored, Base64.DEFAULT);
            }
            byte[] key = new byte[cryptoConfig.keyLength];
            new SecureRandom().nextBytes(key);
            sharedPreferences.edit()
                    .putString(CIPHER_KEY_PREF, Base64.encodeToString(key, Base64.DEFAULT))
                    .commit();
            return key;
        }
    }
}
