// Stand-in for the Conceal crypto library (com.facebook.crypto): encrypts and decrypts byte
// arrays with AES/GCM (javax.crypto) under the key chain's key, bound to an entity (used as the
// additional authenticated data). A ciphertext is: one version byte, a 12-byte random IV, then
// the GCM output (ciphertext and 16-byte tag).
package com.facebook.crypto;

import com.facebook.crypto.keychain.KeyChain;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    private static final byte VERSION = 1;
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final KeyChain keyChain;

    public Crypto(KeyChain keyChain) {
        this.keyChain = keyChain;
    }

    public byte[] encrypt(byte[] plainText, Entity entity) throws IOException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyChain.getCipherKey(), "AES"),
                    new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            cipher.updateAAD(entity.getBytes());
            byte[] sealed = cipher.doFinal(plainText);
            byte[] out = new byte[1 + IV_LENGTH + sealed.length];
            out[0] = VERSION;
            System.arraycopy(iv, 0, out, 1, IV_LENGTH);
            System.arraycopy(sealed, 0, out, 1 + IV_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IOException("Encryption failed", e);
        }
    }

    /**
     * Throws when the data is not a ciphertext of this format, or was made with another key or
     * entity, or was changed.
     */
    public byte[] decrypt(byte[] cipherText, Entity entity) throws IOException {
        if (cipherText == null || cipherText.length < 1 + IV_LENGTH + TAG_LENGTH_BITS / 8) {
            throw new IOException("Cipher text too short");
        }
        if (cipherText[0] != VERSION) {
            throw new IOException("Unknown cipher text version " + cipherText[0]);
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyChain.getCipherKey(), "AES"),
                    new GCMParameterSpec(TAG_LENGTH_BITS, cipherText, 1, IV_LENGTH));
            cipher.updateAAD(entity.getBytes());
            return cipher.doFinal(cipherText, 1 + IV_LENGTH, cipherText.length - 1 - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IOException("Decryption failed", e);
        }
    }
}
