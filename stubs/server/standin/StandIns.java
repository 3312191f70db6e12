/*
 * Starts the stand-in servers on this machine (see RestServer, and the conference socket server beside it) behind one
 * address, and points the app at it through its one setting, the "nowconfer.server" system property. One port serves
 * both: a small front reads each connection's first request line and hands the connection to the socket.io server
 * (paths under /socket.io/) or to the REST server (everything else).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class StandIns {

    public final RestServer rest;
    public final ConferenceSocketServer sockets;
    private final ServerSocket front;

    private StandIns(RestServer rest, ConferenceSocketServer sockets) throws IOException {
        this.rest = rest;
        this.sockets = sockets;
        this.front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "stand-in front");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the servers and sets the app's setting to their address. */
    public static StandIns start() throws IOException {
        RestServer rest = RestServer.start();
        StandIns standIns = new StandIns(rest, ConferenceSocketServer.start(rest));
        System.setProperty("nowconfer.server", standIns.baseUrl());
        return standIns;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    public void stop() {
        System.clearProperty("nowconfer.server");
        rest.stop();
        sockets.stop();
        try {
            front.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                Thread t = new Thread(() -> route(client), "stand-in front connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void route(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                head.write(c);
                if (c == '\n') {
                    break;
                }
            }
            String requestLine = head.toString("ISO-8859-1");
            String[] parts = requestLine.split(" ");
            boolean socketIo = parts.length > 1 && parts[1].startsWith("/socket.io/");
            int port = socketIo ? sockets.port() : rest.port();
            Socket backend = new Socket("127.0.0.1", port);
            backend.getOutputStream().write(head.toByteArray());
            pump(backend.getInputStream(), client.getOutputStream(), client, backend);
            pump(in, backend.getOutputStream(), backend, client);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pump(final InputStream from, final OutputStream to, final Socket a, final Socket b) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                int n;
                while ((n = from.read(buffer)) != -1) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            } catch (IOException ignored) {
            } finally {
                try {
                    a.close();
                    b.close();
                } catch (IOException ignored) {
                }
            }
        }, "stand-in front pump");
        t.setDaemon(true);
        t.start();
    }
}
