/*
 * Runs an SNMP4J agent that serves AbsMib's scalars and sends a notification when a monitored
 * server's state changes. During its initialisation BaseAgent calls the overridden hooks below,
 * which read the shared SnmpAgentSettings at that moment to choose the transport, the community
 * and the notification target. The host then pushes fresh values through setServerInfo or
 * setReportServerInfo. These write into AbsMib via update and, when update reports a changed
 * state, pass the bindings to notifyStateChange. The constructor attaches a two-thread pool to the
 * command processor, and killWorkersPool cancels it.
 */
package obvatia.snmp.agent;

import obvatia.util.AbsSnmpAgentType;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.TransportMapping;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.mo.snmp.RowStatus;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.TransportDomains;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.ThreadPool;

/**
 * The SNMP agent: listens on the NMS address over the configured transport, serves {@link AbsMib}
 * to the V1COMMUNITY community (v1/v2c) and to the USM user of that name without authentication
 * (v3), and sends state notifications to the target address (v2c traps, or v3 informs).
 */
public class ABSSnmpAgent extends BaseAgent {

    private static final Logger logger = LogManager.getLogger();
    /**
     * The VACM group and the three view names that addViews links: the community's security name
     * joins GROUP, and GROUP's access grants these views.
     */
    private static final OctetString GROUP = new OctetString("absGroup");
    private static final OctetString READ_VIEW = new OctetString("absReadView");
    private static final OctetString WRITE_VIEW = new OctetString("absWriteView");
    private static final OctetString NOTIFY_VIEW = new OctetString("absNotifyView");

    /**
     * Listening address, parsed by TcpAddress or UdpAddress depending on the transport setting
     * when initTransportMappings runs.
     */
    private final String nmsAddressAndPort;
    private final AbsMib absMib = new AbsMib();
    /**
     * Two threads run incoming requests once the constructor hands this pool to the command
     * processor.
     */
    private final ThreadPool workersPool = ThreadPool.create("AbsSnmpAgent", 2);

    public ABSSnmpAgent(File bootCounterFile, File configFile, CommandProcessor commandProcessor,
            String nmsAddressAndPort, AbsSnmpAgentType agentType) {
        super(bootCounterFile, configFile, commandProcessor);
        this.nmsAddressAndPort = nmsAddressAndPort;
        commandProcessor.setWorkerPool(workersPool);
        setSysDescr(new OctetString(agentType.getDescription()));
        setSysOID(AbsMib.ROOT);
    }

    private boolean isTcp() {
        // Protocol 2 means TCP; every other value, including the 0 of a never-set setting, gives
        // UDP here and in addNotificationTargets.
        return SnmpAgentSettings.getInstance().getTransportProtocol() == 2;
    }

    private OctetString community() {
        // A new OctetString on each call, read from the settings at that time. The same string
        // serves as community, USM user name, VACM security name and target security name, which
        // is what lets the community's requests map into GROUP.
        return new OctetString(SnmpAgentSettings.getInstance().getTrapV1Community());
    }

    @Override
    protected void initTransportMappings() throws IOException {
        TransportMapping<?> transport = isTcp() ? new DefaultTcpTransportMapping(new TcpAddress(nmsAddressAndPort))
                : new DefaultUdpTransportMapping(new UdpAddress(nmsAddressAndPort));
        transportMappings = new TransportMapping<?>[] { transport };
    }

    @Override
    protected void registerManagedObjects() {
        try {
            // A duplicate registration is only logged, so initialisation goes on; scalars
            // registered before the failing one stay registered.
            absMib.registerMOs(server);
        } catch (DuplicateRegistrationException e) {
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void unregisterManagedObjects() {
        absMib.unregisterMOs(server);
    }

    @Override
    protected void addUsmUser(USM usm) {
        // A user with no authentication or privacy protocol, matching the noAuthNoPriv level that
        // the target params and the VACM access use.
        usm.addUser(new UsmUser(community(), null, null, null, null));
    }

    @Override
    protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB) {
        SnmpAgentSettings settings = SnmpAgentSettings.getInstance();
        // Version 1 selects SNMPv3; any other value, 2 or an unset 0, gives v2c.
        boolean v3 = settings.getSnmpVersion() == 1;
        String target = settings.getTargetAddress();
        targetMIB.addDefaultTDomains();
        // The TARGET-MIB timeout counts hundredths of a second, hence the division: 5000 ms
        // becomes 500. Tag "notify" ties this target to the notify entry below, and "nmsParams"
        // ties it to the parameters added next; retries and timeout matter only for informs, since
        // traps are not acknowledged.
        targetMIB.addTargetAddress(new OctetString("nms"),
                isTcp() ? TransportDomains.transportDomainTcpIpv4 : TransportDomains.transportDomainUdpIpv4,
                new OctetString(isTcp() ? new TcpAddress(target).getValue() : new UdpAddress(target).getValue()),
                (int) (settings.getTrapV3TimeOutInMillis() / 10), settings.getTrapV3NumberOfRetries(),
                new OctetString("notify"), new OctetString("nmsParams"), StorageType.permanent);
        targetMIB.addTargetParams(new OctetString("nmsParams"),
                v3 ? MessageProcessingModel.MPv3 : MessageProcessingModel.MPv2c,
                v3 ? SecurityModel.SECURITY_MODEL_USM : SecurityModel.SECURITY_MODEL_SNMPv2c, community(),
                SecurityLevel.NOAUTH_NOPRIV, StorageType.permanent);
        // Entry "default" selects each target tagged "notify": v3 sends informs, which wait for an
        // answer and retry, while v2c sends traps.
        notificationMIB.addNotifyEntry(new OctetString("default"), new OctetString("notify"),
                v3 ? SnmpNotificationMIB.SnmpNotifyTypeEnum.inform : SnmpNotificationMIB.SnmpNotifyTypeEnum.trap,
                StorageType.permanent);
    }

    @Override
    protected void addViews(VacmMIB vacm) {
        // The community's security name joins GROUP under the v1, v2c and USM models, so each
        // version gets the same access.
        for (int model : new int[] { SecurityModel.SECURITY_MODEL_SNMPv1, SecurityModel.SECURITY_MODEL_SNMPv2c,
                SecurityModel.SECURITY_MODEL_USM }) {
            vacm.addGroup(model, community(), GROUP, StorageType.nonVolatile);
        }
        // An empty context prefix with prefix matching covers every context, and noAuthNoPriv is
        // the lowest level, so each request mapped to GROUP qualifies.
        vacm.addAccess(GROUP, new OctetString(), SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV,
                MutableVACM.VACM_MATCH_PREFIX, READ_VIEW, WRITE_VIEW, NOTIFY_VIEW, StorageType.nonVolatile);
        vacm.addViewTreeFamily(READ_VIEW, new OID("1.3"), new OctetString(), VacmMIB.vacmViewIncluded,
                StorageType.nonVolatile);
        // Writes are limited to the subtree under AbsMib.ROOT, whereas reads and notifications
        // cover all of 1.3.
        vacm.addViewTreeFamily(WRITE_VIEW, AbsMib.ROOT, new OctetString(), VacmMIB.vacmViewIncluded,
                StorageType.nonVolatile);
        vacm.addViewTreeFamily(NOTIFY_VIEW, new OID("1.3"), new OctetString(), VacmMIB.vacmViewIncluded,
                StorageType.nonVolatile);
    }

    @Override
    protected void addCommunities(SnmpCommunityMIB communityMIB) {
        // Columns follow snmpCommunityTable order: community name, security name (the same string,
        // so it maps into GROUP), context engine ID, empty context name, an empty transport tag
        // that accepts any source address, storage type, and an active row status.
        Variable[] com2sec = new Variable[] { community(), community(), getAgent().getContextEngineID(),
                new OctetString(), new OctetString(), new Integer32(StorageType.nonVolatile),
                new Integer32(RowStatus.active) };
        communityMIB.getSnmpCommunityEntry().addRow(communityMIB.getSnmpCommunityEntry()
                .createRow(new OctetString("absCommunity").toSubIndex(true), com2sec));
    }

    @Override
    public void addShutdownHook() {
        super.addShutdownHook();
    }

    @Override
    public void finishInit() {
        super.finishInit();
    }

    /**
     * Listens before the cold start goes out: a v3 inform first discovers the receiver's engine ID,
     * and the answer to that must be heard.
     */
    @Override
    public void sendColdStartNotification() {
        try {
            session.listen();
        } catch (IOException e) {
            // A failed listen is only logged, and the cold start is still sent.
            logger.error(e.getMessage(), e);
        }
        super.sendColdStartNotification();
    }

    public AbsMib getAbsMib() {
        return absMib;
    }

    public void killWorkersPool() {
        workersPool.cancel();
    }

    public void setServerInfo(boolean sendTrap, int agentServerState, String name, int noOfUsers, int memoryInUse,
            int selfTestStatus, int maxHeapMemory, int maxPermGenMemory, int permGenMemory, int cpuUsage,
            int maxNumberOfConnectionsInPool, int noOfConnectionsInUse, String serverVersion) {
        // Values follow the order of AbsMib's twelve server scalars, state first and name second,
        // which update relies on to build the notification. Example: with sendTrap true and a
        // state that differs from the last one notified, the state and name bindings come back and
        // a notification goes out; repeating the same call returns null and sends nothing.
        VariableBinding[] changed = absMib.update(sendTrap, absMib.getServer(), new Integer32(agentServerState),
                new OctetString(name), new Integer32(noOfUsers), new Integer32(memoryInUse),
                new Integer32(selfTestStatus), new Integer32(maxHeapMemory), new Integer32(maxPermGenMemory),
                new Integer32(permGenMemory), new Integer32(cpuUsage), new Integer32(maxNumberOfConnectionsInPool),
                new Integer32(noOfConnectionsInUse), new OctetString(serverVersion));
        notifyStateChange(changed, AbsMib.SERVER_STATE_NOTIFICATION);
    }

    public void setReportServerInfo(boolean sendTrap, int agentServerState, String name, int memoryInUse,
            int selfTestStatus, int maxHeapMemory, int maxPermGenMemory, int permGenMemory, int cpuUsage,
            int maxNumberOfConnectionsInPool, int noOfConnectionsInUse) {
        // Ten values in the report-server order, without the user count and version that the
        // application server carries.
        VariableBinding[] changed = absMib.update(sendTrap, absMib.getReportServer(), new Integer32(agentServerState),
                new OctetString(name), new Integer32(memoryInUse), new Integer32(selfTestStatus),
                new Integer32(maxHeapMemory), new Integer32(maxPermGenMemory), new Integer32(permGenMemory),
                new Integer32(cpuUsage), new Integer32(maxNumberOfConnectionsInPool),
                new Integer32(noOfConnectionsInUse));
        notifyStateChange(changed, AbsMib.REPORT_SERVER_STATE_NOTIFICATION);
    }

    private void notifyStateChange(VariableBinding[] changed, OID notification) {
        // changed is null when there is nothing to notify; notificationOriginator stays null until
        // BaseAgent sets it up, so an early call sends nothing.
        if (changed != null && notificationOriginator != null) {
            logger.debug("State notification {}: {}", notification, changed[0]);
            notificationOriginator.notify(new OctetString(), notification, changed);
        }
    }
}
