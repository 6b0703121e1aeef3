/*
 * Serves a web-app folder in embedded Jetty, bound to the loopback address only, at the root
 * context, with the folder's WEB-INF/web.xml as its descriptor. start returns the started server
 * without blocking, which lets tests pass port 0 and read the chosen port back. main takes the
 * folder and port from system properties and blocks in join until the server stops.
 */
package obvatia.example;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The host's part of the web client: the example pages in embedded Jetty on 127.0.0.1, port
 * -Dexample.port (8080).
 */
public class WebHost {

    public static Server start(String webAppFolder, int port) throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        WebAppContext webApp = new WebAppContext(webAppFolder, "/");
        webApp.setDescriptor(webAppFolder + "/WEB-INF/web.xml");
        // The parent class loader goes first, so the webapp uses the host's classpath copies of
        // shared classes.
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        Server server = start(System.getProperty("example.webapp"), Integer.getInteger("example.port", 8080));
        System.out.println("Web client example at " + server.getURI() + "table.xhtml and login.xhtml");
        server.join();
    }
}
