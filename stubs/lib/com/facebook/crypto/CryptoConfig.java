// Stand-in for the Conceal crypto library (com.facebook.crypto): the key size of a Crypto.
package com.facebook.crypto;

public enum CryptoConfig {
    KEY_256(32);

    public final int keyLength;

    CryptoConfig(int keyLength) {
        this.keyLength = keyLength;
    }
}
