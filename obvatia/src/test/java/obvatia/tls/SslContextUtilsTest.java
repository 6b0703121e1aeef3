/*
 * Tests that SslContextUtils.updateJRECertificatesList makes the JVM's default SSLContext trust a
 * server's certificate. keytool makes a self-signed key pair, and a TLS server socket serves it on
 * a local port. A first handshake with the default context fails. A call against a plain TCP port
 * must leave the default context the same object. After the call against the TLS port, the
 * handshake must succeed.
 */
package obvatia.tls;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.util.ServerConfiguration;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SslContextUtilsTest {

    private static void handshake(int port) throws Exception {
        // Reads SSLContext.getDefault on every call, so it uses whatever default is current at
        // that moment.
        try (SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket("127.0.0.1", port)) {
            socket.startHandshake();
        }
    }

    @Test
    void theAppServersCertificateBecomesTrustedAndANonTlsPortChangesNothing(@TempDir Path dir) throws Exception {
        String keystore = dir.resolve("server.p12").toString();
        new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keystore", keystore, "-storepass", "changeit", "-alias", "server", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(keystore), "changeit".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the platform defaults; the server only needs
        // its key.
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory().createServerSocket(0);
                ServerSocket plain = new ServerSocket(0)) {
            // Each accepted socket handshakes on its own thread, so a failed handshake never stops
            // the accept loop. The loop returns once accept throws, which happens when the try
            // block closes the server socket.
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try {
                        SSLSocket socket = (SSLSocket) server.accept();
                        new Thread(() -> {
                            try (socket) {
                                socket.startHandshake();
                            } catch (Exception ignored) {
                            }
                        }).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            acceptor.start();
            // A self-signed certificate is not trusted by the default context yet.
            assertThrows(SSLException.class, () -> handshake(server.getLocalPort()));

            SSLContext before = SSLContext.getDefault();
            // Accepts one connection and closes it, so the utility meets a peer that does not
            // speak TLS.
            new Thread(() -> {
                try {
                    plain.accept().close();
                } catch (Exception ignored) {
                }
            }).start();
            SslContextUtils.updateJRECertificatesList(new ServerConfiguration("127.0.0.1", plain.getLocalPort()));
            assertSame(before, SSLContext.getDefault());

            SslContextUtils.updateJRECertificatesList(new ServerConfiguration("127.0.0.1", server.getLocalPort()));
            // Passes only if the handshake throws nothing now that the certificate is trusted.
            handshake(server.getLocalPort());
        }
    }
}
