/*
 * Stand-in for the app's https hosts (the gateway's authorization code of the OAuth screen): an
 * https proxy on loopback, reached through the JVM's https.proxyHost/https.proxyPort. It answers
 * CONNECT, speaks TLS with the certificate "gateway-stand-in" of stubs/im-stand-in.jks (made with
 * the JDK's keytool for gateway.fat.example, gateway.uat.example and gateway.prod.example; the run
 * trusts that store through javax.net.ssl.trustStore) and hands the plain HTTP inside to the
 * StandInServer, which answers it by path like any other request. Made with the StandInServer, it
 * sets the JVM's https proxy settings to itself.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class HttpsProxy {

    static final String KEY_STORE = "stubs/im-stand-in.jks";
    static final String ALIAS = "gateway-stand-in";
    static final char[] PASSWORD = "standin".toCharArray();

    private final ServerSocket serverSocket;
    private final StandInServer target;
    private final SSLContext tls;

    public HttpsProxy(StandInServer target) throws IOException {
        this.target = target;
        try {
            tls = serverContext();
        } catch (Exception e) {
            throw new IOException("https stand-in: " + e, e);
        }
        serverSocket = new ServerSocket();
        listen();
    }

    /** TLS with the stand-in's gateway certificate only. */
    private static SSLContext serverContext() throws Exception {
        KeyStore all = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(KEY_STORE);
        try {
            all.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyStore mine = KeyStore.getInstance("JKS");
        mine.load(null, null);
        mine.setKeyEntry(ALIAS, all.getKey(ALIAS, PASSWORD), PASSWORD, all.getCertificateChain(ALIAS).clone());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(mine, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void listen() throws IOException {
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = serverSocket.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                tunnel(client);
                            }
                        }, "https-stand-in");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "https-stand-in-accept");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** CONNECT host:443 -> 200, then TLS as that host, relaying the requests to the stand-in. */
    private void tunnel(Socket client) {
        try {
            String head = readHead(client.getInputStream());
            String[] line = head.split("\r\n")[0].split(" ");
            if (line.length < 2 || !"CONNECT".equals(line[0])) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            String host = line[1].split(":")[0];
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, host, client.getPort(), true);
            secure.setUseClientMode(false);
            secure.startHandshake();
            Socket server = new Socket(InetAddress.getLoopbackAddress(), target.port());
            pump(server.getInputStream(), secure.getOutputStream(), secure);
            pump(secure.getInputStream(), server.getOutputStream(), server);
        } catch (IOException | RuntimeException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int state = 0;
        int b;
        while (state < 4 && (b = in.read()) >= 0) {
            buf.write(b);
            state = (b == '\r' && (state == 0 || state == 2)) || (b == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
        }
        return new String(buf.toByteArray(), StandardCharsets.US_ASCII);
    }

    /** Copies in to out on a thread of its own; closes the other side when in ends. */
    private static void pump(final InputStream in, final OutputStream out, final Socket other) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] b = new byte[8192];
                int n;
                try {
                    while ((n = in.read(b)) > 0) {
                        out.write(b, 0, n);
                        out.flush();
                    }
                } catch (IOException | RuntimeException ignored) {
                }
                try {
                    other.close();
                } catch (IOException ignored) {
                }
            }
        }, "https-stand-in-pump");
        t.setDaemon(true);
        t.start();
    }
}
