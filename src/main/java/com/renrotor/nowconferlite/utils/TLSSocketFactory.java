/*
 * Builds TLS sockets that trust a server only if the platform accepts its chain and its leaf key
 * matches a pin. The constructor parses the pins into a PinningTrustManager, installs it as the
 * sole trust manager of a fresh SSLContext and keeps that context's factory as the delegate. Every
 * createSocket overload forwards to the delegate and then passes the socket through enableTLS, so
 * pinning and the protocol list apply to every socket it makes.
 */
package com.renrotor.nowconferlite.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory for the pinned request queue. A server is accepted only when the system trusts
 * its certificate chain and the public key of its own (first) certificate is one of the pins. A
 * pin is the hex text of the key's encoded SubjectPublicKeyInfo, as PublicKey.getEncoded() gives
 * it; several pins may be passed separated by commas. Every socket also gets TLS 1.1 and 1.2
 * enabled where the platform supports them but leaves them off (older Android versions).
 */
public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Only these two are ever added; whatever the platform already enables is left in place.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    /**
     * The null arguments leave key managers and the random source to the platform defaults; only
     * trust is customised.
     */
    public TLSSocketFactory(String pins) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new PinningTrustManager(pins)}, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * All six overloads follow the same pattern, so a socket from any of them is pinned and gets
     * the extra protocols.
     */
    @Override
    public Socket createSocket() throws IOException {
        return enableTLS(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Adds TLS 1.1 and 1.2 to the enabled protocols when the socket supports them; protocols
     * already enabled stay enabled.
     */
    private Socket enableTLS(Socket socket) {
        // Plain sockets pass through unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            Set<String> supported = new HashSet<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                supported.add(protocol);
            }
            // A LinkedHashSet keeps the platform's order and drops duplicates; enabled SSLv3 and
            // TLSv1 with both newer versions supported become SSLv3, TLSv1, TLSv1.1, TLSv1.2.
            Set<String> enabled = new LinkedHashSet<>();
            for (String protocol : sslSocket.getEnabledProtocols()) {
                enabled.add(protocol);
            }
            for (String protocol : TLS_PROTOCOLS) {
                if (supported.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            // Only supported names are added, so setEnabledProtocols does not reject the list as
            // unsupported.
            sslSocket.setEnabledProtocols(enabled.toArray(new String[enabled.size()]));
        }
        return socket;
    }

    /**
     * Checks the chain with the system's trust manager first, then the server key against the
     * pins.
     */
    private static class PinningTrustManager implements X509TrustManager {

        private final X509TrustManager systemTrustManager;
        /**
         * Lower-case hex strings, matching what toHex produces, so pin lookup is an exact set
         * match.
         */
        private final Set<String> pins = new HashSet<>();

        PinningTrustManager(String pinList) throws KeyManagementException, NoSuchAlgorithmException {
            if (pinList != null) {
                // " AB01, ,cd02 " yields the pins ab01 and cd02. A null list leaves the set empty,
                // and then checkServerTrusted rejects every server.
                for (String pin : pinList.split(",")) {
                    String normalized = pin.trim().toLowerCase(Locale.US);
                    if (normalized.length() > 0) {
                        pins.add(normalized);
                    }
                }
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            try {
                // A null KeyStore makes the factory use the platform's default trust store.
                factory.init((KeyStore) null);
            } catch (KeyStoreException e) {
                // Wrapped so the constructor throws only the exceptions its callers already
                // handle.
                throw new KeyManagementException(e);
            }
            X509TrustManager found = null;
            // The first X509TrustManager offered is used.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    found = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (found == null) {
                throw new KeyManagementException("No X509TrustManager available");
            }
            systemTrustManager = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client certificates get only the system check; pins apply to servers alone.
            systemTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Guards chain[0] below against an empty or missing chain.
            if (chain == null || chain.length == 0) {
                throw new CertificateException("Server sent no certificate");
            }
            // Throws for any chain the platform distrusts, so pins are compared only for chains
            // that already pass this check.
            systemTrustManager.checkServerTrusted(chain, authType);

            // Only the leaf certificate's key is compared; intermediate and root keys never match
            // a pin.
            String serverKey = toHex(chain[0].getPublicKey().getEncoded());
            if (!pins.contains(serverKey)) {
                throw new CertificateException("Server public key is not pinned");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return systemTrustManager.getAcceptedIssuers();
        }

        private static String toHex(byte[] bytes) {
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask drops sign extension; byte 0xA3 (-93) gives 10 and 3, written as "a3",
                // and forDigit always yields lower case.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        }
    }
}
