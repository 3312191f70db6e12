// Stand-in for the Conceal crypto library (com.facebook.crypto): the name a ciphertext is bound
// to. Decrypting with another entity than the one used to encrypt fails.
package com.facebook.crypto;

import java.nio.charset.Charset;

public class Entity {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] bytes;

    private Entity(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Entity create(String name) {
        return new Entity(name.getBytes(UTF_8));
    }

    byte[] getBytes() {
        return bytes;
    }
}
