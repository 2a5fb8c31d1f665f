/*
 * Stand-in for the live server (not part of this repository), reached by the live room at
 * https://{serverIp} and wss://{serverIp}: TLS on its own port on 127.0.0.1, with the certificate
 * for 127.0.0.1 that the build makes (target/live-keystore.p12, or the live.keystore property).
 * The request head of each connection decides where it goes: a websocket upgrade to the chat
 * server (org.java_websocket's server on a loopback port), anything else to the backend
 * stand-in's own HTTP port, where LiveApi answers /browse/*. LiveApi speaks the chat protocol.
 */
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class LiveServer {

    private static final char[] PASSWORD = "livepass".toCharArray();

    private final Backend backend;
    private final SSLServerSocket tls;
    private final Chat chat = new Chat();
    private final ExecutorService relays = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "live-relay");
        thread.setDaemon(true);
        return thread;
    });

    LiveServer(Backend backend, int port) throws Exception {
        this.backend = backend;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("live.keystore", "target/live-keystore.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        tls = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int port() {
        return tls.getLocalPort();
    }

    void start() throws InterruptedException {
        chat.start();
        chat.started.await();
        relays.execute(() -> {
            while (!tls.isClosed()) {
                try {
                    Socket client = tls.accept();
                    relays.execute(() -> relay(client));
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    void stop() throws Exception {
        tls.close();
        chat.stop();
        relays.shutdownNow();
    }

    /** Closes every chat connection (the data they belong to is gone). */
    void closeAll() {
        for (WebSocket connection : chat.getConnections()) {
            connection.close();
        }
    }

    /** The open chat connections, each with its viewer row as attachment. */
    List<WebSocket> connections() {
        return new ArrayList<>(chat.getConnections());
    }

    private void relay(Socket client) {
        try (Socket from = client) {
            InputStream in = from.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n") && head.size() < 16384 && (b = in.read()) != -1) {
                head.write(b);
            }
            String text = head.toString("ISO-8859-1").toLowerCase();
            int port = text.contains("upgrade: websocket") ? chat.getPort() : backend.port();
            try (Socket to = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
                to.getOutputStream().write(head.toByteArray());
                relays.execute(() -> {
                    pump(to, from);
                    close(from);
                });
                pump(from, to);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private class Chat extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Chat() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket connection, ClientHandshake handshake) {
            LiveApi.opened(backend, connection, handshake.getResourceDescriptor());
        }

        @Override
        public void onMessage(WebSocket connection, String message) {
            LiveApi.received(backend, connection, message);
        }

        @Override
        public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket connection, Exception e) {
            e.printStackTrace();
        }
    }
}
