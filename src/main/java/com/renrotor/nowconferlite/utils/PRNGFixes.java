package com.renrotor.nowconferlite.utils;

import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Works around the badly seeded pseudo-random generators of old Android versions. Up to Android
 * 4.3 (API 18) the default SecureRandom may be seeded too weakly, so a provider that reads
 * /dev/urandom is put first for SHA1PRNG and becomes what new SecureRandom() returns; on
 * Android 4.1 to 4.3 (API 16 to 18) OpenSSL's own generator, used by TLS, is also re-seeded from
 * /dev/urandom. Later versions are sound and apply() leaves them as they are.
 */
public final class PRNGFixes {

    private static final int SDK_FIRST_OPENSSL = 16;
    private static final int SDK_LAST_AFFECTED = 18;
    private static final String URANDOM_PATH = "/dev/urandom";
    private static final int OPENSSL_SEED_BYTES = 1024;

    private static boolean applied = false;

    private PRNGFixes() {
    }

    /**
     * Applies the fixes once per process. Must run before the first SecureRandom is made.
     *
     * @throws SecurityException if a fix could not be applied.
     */
    public static synchronized void apply() {
        if (applied) {
            return;
        }
        applyOpenSSLFix();
        installUrandomProvider();
        applied = true;
    }

    private static void applyOpenSSLFix() {
        if (Build.VERSION.SDK_INT < SDK_FIRST_OPENSSL || Build.VERSION.SDK_INT > SDK_LAST_AFFECTED) {
            return;
        }
        try {
            Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
            Method seed = nativeCrypto.getMethod("RAND_seed", byte[].class);
            seed.invoke(null, (Object) deviceSeed());
            Method loadFile = nativeCrypto.getMethod("RAND_load_file", String.class, long.class);
            int read = (Integer) loadFile.invoke(null, URANDOM_PATH, (long) OPENSSL_SEED_BYTES);
            if (read != OPENSSL_SEED_BYTES) {
                throw new IOException("Read " + read + " bytes from " + URANDOM_PATH + " instead of " + OPENSSL_SEED_BYTES);
            }
        } catch (Exception e) {
            throw new SecurityException("Failed to seed the OpenSSL PRNG", e);
        }
    }

    private static void installUrandomProvider() {
        if (Build.VERSION.SDK_INT > SDK_LAST_AFFECTED) {
            return;
        }
        Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
        if (providers == null || providers.length < 1 || !(providers[0] instanceof UrandomProvider)) {
            Security.insertProviderAt(new UrandomProvider(), 1);
        }

        // Check that both ways of getting a generator now reach /dev/urandom.
        SecureRandom byDefault = new SecureRandom();
        if (!(byDefault.getProvider() instanceof UrandomProvider)) {
            throw new SecurityException("new SecureRandom() is backed by " + byDefault.getProvider().getClass().getName());
        }
        try {
            SecureRandom byName = SecureRandom.getInstance("SHA1PRNG");
            if (!(byName.getProvider() instanceof UrandomProvider)) {
                throw new SecurityException("SHA1PRNG is backed by " + byName.getProvider().getClass().getName());
            }
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityException("SHA1PRNG not available", e);
        }
    }

    /**
     * Bytes that differ from device to device and from run to run, mixed into OpenSSL's pool
     * together with the kernel's randomness.
     */
    private static byte[] deviceSeed() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(System.currentTimeMillis());
            out.writeLong(System.nanoTime());
            out.writeInt(Process.myPid());
            out.writeInt(Process.myUid());
            out.writeUTF(Build.FINGERPRINT == null ? "" : Build.FINGERPRINT);
            out.writeUTF(Build.SERIAL == null ? "" : Build.SERIAL);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new SecurityException("Failed to build the seed", e);
        }
    }

    /**
     * Provides SHA1PRNG from UrandomSecureRandom.
     */
    private static class UrandomProvider extends Provider {

        UrandomProvider() {
            super("LinuxPRNG", 1.0, "SecureRandom that reads " + URANDOM_PATH);
            put("SecureRandom.SHA1PRNG", UrandomSecureRandom.class.getName());
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }

    /**
     * Reads its bytes from /dev/urandom; a seed given to it is written there, adding to the
     * kernel's pool rather than replacing it.
     */
    public static class UrandomSecureRandom extends SecureRandomSpi {

        private static final File URANDOM = new File(URANDOM_PATH);
        private static final Object LOCK = new Object();
        private static DataInputStream urandomIn;
        private static OutputStream urandomOut;

        public UrandomSecureRandom() {
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            try {
                OutputStream out = getUrandomOutput();
                out.write(seed);
                out.flush();
            } catch (IOException e) {
                // Some devices don't allow writing to /dev/urandom; the kernel pool is used as it is.
            }
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            try {
                DataInputStream in = getUrandomInput();
                synchronized (in) {
                    in.readFully(bytes);
                }
            } catch (IOException e) {
                throw new SecurityException("Failed to read from " + URANDOM_PATH, e);
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int size) {
            byte[] seed = new byte[size];
            engineNextBytes(seed);
            return seed;
        }

        private DataInputStream getUrandomInput() {
            synchronized (LOCK) {
                if (urandomIn == null) {
                    try {
                        urandomIn = new DataInputStream(new FileInputStream(URANDOM));
                    } catch (IOException e) {
                        throw new SecurityException("Failed to open " + URANDOM_PATH + " for reading", e);
                    }
                }
                return urandomIn;
            }
        }

        private OutputStream getUrandomOutput() throws IOException {
            synchronized (LOCK) {
                if (urandomOut == null) {
                    urandomOut = new FileOutputStream(URANDOM);
                }
                return urandomOut;
            }
        }
    }
}
