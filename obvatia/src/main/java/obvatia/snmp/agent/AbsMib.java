package obvatia.snmp.agent;

import obvatia.snmp.SnmpUtilsBasic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.MOServer;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.agent.request.SubRequest;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * The agent's MIB under {@link #ROOT}: .1 application server, .2 report server, .3 web application
 * states; each scalar's instance ends in .0. A SET of a state object by the NMS calls the matching
 * ...StateChangedByNms() of the SnmpUtils instance.
 */
public class AbsMib {

    private static final Logger logger = LogManager.getLogger();
    public static final OID ROOT = new OID("1.3.6.1.4.1.32473.1");
    /**
     * new OID(ROOT) copies the root because append changes the OID it is called on. Appending to
     * ROOT itself would shift every OID built from it later.
     */
    public static final OID SERVER_STATE_NOTIFICATION = new OID(ROOT).append("0.1");
    public static final OID REPORT_SERVER_STATE_NOTIFICATION = new OID(ROOT).append("0.2");

    /**
     * Holds every scalar made by scalar(), in creation order. registerMOs and unregisterMOs walk
     * this list, so a scalar not made through scalar() is never registered.
     */
    private final List<MOScalar<? extends Variable>> scalars = new ArrayList<>();
    /** state, name, users, memory in use, self-test, max heap, max non-heap, non-heap in use, CPU %, max pool, pool in use, version */
    private final MOScalar[] server = new MOScalar[12];
    /** state, name, memory in use, self-test, max heap, max non-heap, non-heap in use, CPU %, max pool, pool in use */
    private final MOScalar[] reportServer = new MOScalar[10];
    /**
     * The web application states, in the order of webCallbacks below and of the getters at the end
     * of the class.
     */
    private final MOScalar[] webStates = new MOScalar[12];
    /** The state last notified, by the group's state object. */
    private final Map<MOScalar, Variable> notifiedStates = new HashMap<>();

    /**
     * Index i of a group array is object i + 1 of its group, e.g. server[3] is ROOT.1.4.0.
     */
    public AbsMib() {
        server[0] = state(1, 1, SnmpUtilsBasic::serverStateChangedByNms);
        reportServer[0] = state(2, 1, SnmpUtilsBasic::reportServerStateChangedByNms);
        for (int i = 1; i < server.length; i++) {
            // Index 1 (the name) and index 11 (the version) hold text; every other server object
            // starts as integer 0.
            server[i] = scalar(1, i + 1, (i == 1 || i == 11) ? new OctetString() : new Integer32(0), null);
        }
        for (int i = 1; i < reportServer.length; i++) {
            reportServer[i] = scalar(2, i + 1, (i == 1) ? new OctetString() : new Integer32(0), null);
        }
        // Entry i becomes the callback of webStates[i], so this list must keep exactly that order
        // and length. A shorter list throws IndexOutOfBoundsException in the loop below.
        List<Consumer<SnmpUtilsBasic>> webCallbacks = List.of(SnmpUtilsBasic::webAppStateChangedByNms,
                SnmpUtilsBasic::genericWebServiceStateChangedByNms, SnmpUtilsBasic::absWs4MobileStateChangedByNms,
                SnmpUtilsBasic::uhfMonitorStateChangedByNms, SnmpUtilsBasic::webClientXStateChangedByNms,
                SnmpUtilsBasic::absMobileRestServicesStateChangedByNms, SnmpUtilsBasic::absRestServicesStateChangedByNms,
                SnmpUtilsBasic::absMobileFirebaseServicesStateChangedByNms,
                SnmpUtilsBasic::webClientRouteReturnsStateChangedByNms,
                SnmpUtilsBasic::webClientResidentialDeliveryStateChangedByNms,
                SnmpUtilsBasic::webClientReplaceSmartBarcodeStateChangedByNms,
                SnmpUtilsBasic::webClientCleanroomPackingInstructionsStateChangedByNms);
        for (int i = 0; i < webStates.length; i++) {
            webStates[i] = state(3, i + 1, webCallbacks.get(i));
        }
    }

    /**
     * Starts at not available, the same value update() assumes was last notified. So a group first
     * reported as not available sends no notification.
     */
    private MOScalar<Integer32> state(int group, int id, Consumer<SnmpUtilsBasic> onSetByNms) {
        return scalar(group, id, new Integer32(SnmpUtilsBasic.SERVER_STATE_NOT_AVAILABLE), onSetByNms);
    }

    private <V extends Variable> MOScalar<V> scalar(int group, int id, V value, Consumer<SnmpUtilsBasic> onSetByNms) {
        OID oid = new OID(ROOT).append(group).append(id).append(0);
        // Only a callback makes an object writable by the NMS; without one it is read-only.
        MOScalar<V> scalar = (onSetByNms == null) ? new MOScalar<>(oid, MOAccessImpl.ACCESS_READ_ONLY, value)
                : new MOScalar<V>(oid, MOAccessImpl.ACCESS_READ_WRITE, value) {
                    @Override
                    public void commit(SubRequest<?> request) {
                        // The new value is stored before the callback runs, so the callback reads
                        // the value the NMS set.
                        super.commit(request);
                        // The instance is fetched at commit time, not when the MIB is built. A
                        // failing callback is only logged, and the SET still completes.
                        try {
                            onSetByNms.accept(SnmpUtilsBasic.getInstance());
                        } catch (Exception e) {
                            logger.debug(e);
                        }
                    }
                };
        scalars.add(scalar);
        return scalar;
    }

    public void registerMOs(MOServer server) throws DuplicateRegistrationException {
        for (MOScalar<? extends Variable> scalar : scalars) {
            // A null context registers in the default context. A duplicate throws and stops the
            // loop, leaving the scalars before it registered.
            server.register(scalar, null);
        }
    }

    public void unregisterMOs(MOServer server) {
        for (MOScalar<? extends Variable> scalar : scalars) {
            server.unregister(scalar, null);
        }
    }

    /**
     * Stores the values in the group's scalars, in order.
     *
     * @param notifying true on a timer run, the only refresh that notifies
     * @return on a timer run, the bindings of the group's state and name when the state differs from
     *         the last one notified for the group (at first, not available)
     */
    VariableBinding[] update(boolean notifying, MOScalar[] group, Variable... values) {
        // Values fill the group from index 0. Fewer values leave the later objects unchanged; more
        // values than the group holds throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) {
            group[i].setValue(values[i]);
        }
        Variable notified = notifiedStates.getOrDefault(group[0], new Integer32(SnmpUtilsBasic.SERVER_STATE_NOT_AVAILABLE));
        // A refresh that does not notify never updates notifiedStates, so the next timer run still
        // compares against the last notified state. Example: notified 0, a refresh stores 1, then
        // a timer run with 0 sends no notification. When notifying with a changed state, values
        // needs at least two entries: state and name.
        if (!notifying || values[0].equals(notified)) {
            return null;
        }
        notifiedStates.put(group[0], values[0]);
        return new VariableBinding[] { new VariableBinding(group[0].getOid(), values[0]),
                new VariableBinding(group[1].getOid(), values[1]) };
    }

    MOScalar[] getServer() {
        return server;
    }

    MOScalar[] getReportServer() {
        return reportServer;
    }

    public MOScalar<Integer32> getSrvState() {
        return server[0];
    }

    public MOScalar<Integer32> getRptSrvState() {
        return reportServer[0];
    }

    public MOScalar<Integer32> getWebAppState() {
        return webStates[0];
    }

    public MOScalar<Integer32> getGenericWebServiceState() {
        return webStates[1];
    }

    public MOScalar<Integer32> getAbsWs4MobileState() {
        return webStates[2];
    }

    public MOScalar<Integer32> getUhfMonitorState() {
        return webStates[3];
    }

    public MOScalar<Integer32> getWebClientXState() {
        return webStates[4];
    }

    public MOScalar<Integer32> getAbsMobileRestServicesState() {
        return webStates[5];
    }

    public MOScalar<Integer32> getAbsRestServicesState() {
        return webStates[6];
    }

    public MOScalar<Integer32> getAbsMobileFirebaseServicesState() {
        return webStates[7];
    }

    public MOScalar<Integer32> getWebClientRouteReturnsState() {
        return webStates[8];
    }

    public MOScalar<Integer32> getWebClientResidentialDeliveryState() {
        return webStates[9];
    }

    public MOScalar<Integer32> getWebClientReplaceSmartBarcodeState() {
        return webStates[10];
    }

    public MOScalar<Integer32> getWebClientCleanroomPackingInstructionsState() {
        return webStates[11];
    }
}
