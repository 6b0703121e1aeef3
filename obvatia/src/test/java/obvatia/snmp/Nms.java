/*
 * A test-side network manager for the agent tests. It opens one SNMP4J session with v2c and v3
 * message processing on an ephemeral localhost UDP port, plus a notification listener on a second
 * ephemeral port. Its constructor picks a free port for the agent and writes the settings file
 * that sends the agent's notifications to that listener. get and set send one-binding v2c requests
 * with a one-second timeout and no retries. Every PDU the listener receives goes into
 * notifications, in order, and nextNotification takes them from there.
 */
package obvatia.snmp;

import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** The NMS of the agent tests: v2c requests to the agent, and a receiver of v2c traps and v3 informs. */
public class Nms implements AutoCloseable {

    public static final String ROOT = "1.3.6.1.4.1.32473.1";
    public final BlockingQueue<PDU> notifications = new LinkedBlockingQueue<>();
    private final Snmp snmp;
    private final CommunityTarget<UdpAddress> agent = new CommunityTarget<>();

    /** Writes the agent's settings file into the folder: the agent on a free port, notifications to this NMS. */
    public Nms(Path folder, String version) throws IOException {
        // USM with a fresh local engine ID and 0 engine boots. User nms has no authentication or
        // privacy protocols, so v3 notifications from that user can be processed without keys.
        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
        usm.addUser(new UsmUser(new OctetString("nms"), null, null, null, null));
        MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
        dispatcher.addMessageProcessingModel(new MPv2c());
        dispatcher.addMessageProcessingModel(new MPv3(usm));
        snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
        // Starts the request transport. Responses to get and set arrive on it.
        snmp.listen();
        // Port 0 lets the OS choose. The real address is read back with getListenAddress when the
        // settings file is written.
        UdpAddress receiver = new UdpAddress("127.0.0.1/0");
        // a notification listener answers informs
        snmp.addNotificationListener(receiver, new CommandResponder() {
            @Override
            public <A extends Address> void processPdu(CommandResponderEvent<A> event) {
                notifications.add(event.getPDU());
            }
        });
        int agentPort;
        // Binding port 0 and closing the socket again finds a port that is free at that moment,
        // for the agent to bind.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            agentPort = socket.getLocalPort();
        }
        // Needed where the caller passes a WEB-INF folder that does not exist yet, as WebAgentTest
        // does.
        Files.createDirectories(folder);
        // NMSADDRESS names the agent's own address, the one requests go to. TARGETADDRESS names
        // this listener, and the community matches the one requests use.
        Files.writeString(folder.resolve("AbsSnmpAgentSettings.properties"), "SNMPVERSION=" + version + "\nV1COMMUNITY=nms\nNMSADDRESS=127.0.0.1/"
                + agentPort + "\nTARGETADDRESS=" + snmp.getNotificationListenerTM(receiver).getListenAddress());
        agent.setAddress(new UdpAddress("127.0.0.1/" + agentPort));
        agent.setCommunity(new OctetString("nms"));
        // Requests are always v2c, whatever version the settings file names. That version affects
        // only the agent's side.
        agent.setVersion(SnmpConstants.version2c);
        // With no retries, a stopped agent makes get and set return null after about one second.
        agent.setTimeout(1000);
        agent.setRetries(0);
    }

    /** @return the value, or null when the agent does not answer */
    public Variable get(String suffix) throws IOException {
        return send(PDU.GET, new VariableBinding(new OID(ROOT + suffix)));
    }

    public Variable set(String suffix, int value) throws IOException {
        return send(PDU.SET, new VariableBinding(new OID(ROOT + suffix), new Integer32(value)));
    }

    private Variable send(int type, VariableBinding binding) throws IOException {
        PDU pdu = new PDU(type, java.util.List.of(binding));
        ResponseEvent<UdpAddress> response = snmp.send(pdu, agent);
        // A null response means a timeout. Otherwise only the first binding's variable is
        // returned.
        return response.getResponse() == null ? null : response.getResponse().get(0).getVariable();
    }

    public PDU nextNotification() throws InterruptedException {
        // Waits up to five seconds and returns null if nothing has arrived.
        return notifications.poll(5, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws IOException {
        snmp.close();
    }
}
