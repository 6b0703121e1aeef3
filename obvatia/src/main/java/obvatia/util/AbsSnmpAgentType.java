/*
 * Lists the kinds of application an agent can monitor, each with a readable description that
 * ABSSnmpAgent places in sysDescr.
 */
package obvatia.util;

/**
 * The kinds of application an SNMP agent can monitor; the description starts the name the NMS
 * reads.
 */
public enum AbsSnmpAgentType {
    SERVER("Application Server"),
    REPORTSERVER("Report Server"),
    /**
     * From here on, the twelve web kinds follow the same order as AbsMib's web state scalars .3.1
     * to .3.12.
     */
    WEBAPP("Web Application"),
    GENERIC_WEB_SERVICE("Generic Web Service"),
    ABSWS4MOBILE("Web Service for Mobile"),
    UHFMONITOR("UHF Monitor"),
    WEBCLIENTX("Web Client X"),
    ABSMOBILERESTSERVICES("Mobile REST Services"),
    ABSRESTSERVICES("REST Services"),
    ABSMOBILEFIREBASESERVICES("Mobile Firebase Services"),
    WEBCLIENTROUTERETURNS("Web Client Route Returns"),
    WEBCLIENTRESIDENTIALDELIVERY("Web Client Residential Delivery"),
    WEBCLIENTREPLACESMARTBARCODE("Web Client Replace Smart Barcode"),
    WEBCLIENTCLEANROOMPACKINGINSTRUCTIONS("Web Client Cleanroom Packing Instructions");

    private final String description;

    AbsSnmpAgentType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
