// Stand-in for the Conceal crypto library's Android entry point
// (com.facebook.android.crypto.keychain): makes Crypto objects over a key chain.
package com.facebook.android.crypto.keychain;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.keychain.KeyChain;

public class AndroidConceal {

    private static AndroidConceal instance = null;

    private AndroidConceal() {
    }

    public static synchronized AndroidConceal get() {
        if (instance == null) {
            instance = new AndroidConceal();
        }
        return instance;
    }

    public Crypto createDefaultCrypto(KeyChain keyChain) {
        return new Crypto(keyChain);
    }
}
