/*
 * Replaces the JVM's default TLS context with one whose trust store holds the JRE's cacerts plus
 * certificates fetched from application servers. Each call handshakes with the server through
 * readChain to record the chain it presents, adds those certificates to a store kept across calls,
 * and installs a fresh context built on that store. Calls are synchronized on the class, so store
 * updates and context swaps never interleave.
 */
package obvatia.tls;

import obvatia.util.ServerConfiguration;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes the JRE's default TLS context trust, beside the JRE's own certificates, the chains that
 * the application servers present.
 */
public class SslContextUtils {

    private static final Logger logger = LogManager.getLogger();
    /**
     * Loaded from cacerts on the first call whose handshake succeeds, then only grows, so
     * certificates from earlier servers stay trusted.
     */
    private static KeyStore trusted;

    /**
     * Reads the certificate chain the application server presents over TLS and adds it to the
     * trusted certificates of the default TLS context; a server that does not answer over TLS
     * leaves them as they were.
     */
    public static synchronized void updateJRECertificatesList(ServerConfiguration appServer) {
        try {
            X509Certificate[] chain = readChain(appServer.getHostname(), appServer.getPort());
            if (trusted == null) {
                trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                try (InputStream in = new FileInputStream(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile())) {
                    // A null password loads the store without checking its integrity.
                    trusted.load(in, null);
                }
            }
            for (X509Certificate certificate : chain) {
                // The alias is the subject name, so a certificate with the same subject replaces
                // the earlier entry.
                trusted.setCertificateEntry(certificate.getSubjectX500Principal().getName(), certificate);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, factory.getTrustManagers(), null);
            // Only contexts obtained through SSLContext.getDefault after this point use the new
            // trust; because this step comes last, a failure earlier leaves the default unchanged.
            SSLContext.setDefault(context);
        } catch (Exception e) {
            logger.warn("The certificates of " + appServer.getHostname() + ":" + appServer.getPort()
                    + " were not added to the trusted list: " + e);
        }
    }

    private static X509Certificate[] readChain(String host, int port) throws Exception {
        // A one-element array lets the anonymous trust manager store the chain, since captured
        // locals can't be reassigned.
        X509Certificate[][] chain = new X509Certificate[1][];
        TrustManager recorder = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] certificates, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] certificates, String authType) {
                // Records the chain and throws nothing, so the handshake completes and the chain
                // can be returned.
                chain[0] = certificates;
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { recorder }, null);
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port)) {
            // A five-second read timeout bounds the wait for the server's handshake reply.
            socket.setSoTimeout(5000);
            socket.startHandshake();
        }
        return chain[0];
    }
}
