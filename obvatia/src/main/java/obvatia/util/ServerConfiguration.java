package obvatia.util;

import java.io.Serializable;

/**
 * Where an application server answers: its host name and port.
 */
public class ServerConfiguration implements Serializable {

    private String hostname;
    private int port;

    /**
     * Neither value is checked here; SslContextUtils connects to them as given.
     */
    public ServerConfiguration(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }
}
