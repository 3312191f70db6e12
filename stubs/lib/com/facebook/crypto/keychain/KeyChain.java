// Stand-in for the Conceal crypto library (com.facebook.crypto.keychain): the source of the
// cipher key that a Crypto encrypts with.
package com.facebook.crypto.keychain;

public interface KeyChain {

    byte[] getCipherKey();
}
