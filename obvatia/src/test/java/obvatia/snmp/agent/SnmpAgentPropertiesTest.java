/*
 * Tests how SnmpAgentProperties fills the SnmpAgentSettings singleton. With no settings file, each
 * setting is expected to take its default. With a file under WEB-INF of the web path, out-of-range
 * or blank values fall back and names such as v2c or tcp become numbers. fill returns the shared
 * singleton, so each test reads the values its own fill call just wrote.
 */
package obvatia.snmp.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.util.ABSFolders;
import obvatia.util.AbsSnmpAgentType;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnmpAgentPropertiesTest {

    private SnmpAgentSettings fill(AbsSnmpAgentType type, String webPath) throws Exception {
        SnmpAgentProperties properties = new SnmpAgentProperties();
        properties.setWebPath(webPath);
        properties.fillSnmpAgentSettingsBean(type, LogManager.getLogger());
        // The same instance serves both tests, so each test asserts every value it depends on.
        return SnmpAgentSettings.getInstance();
    }

    @Test
    void withoutAFileEverySettingTakesItsDefault(@TempDir Path empty) throws Exception {
        // An empty temporary config folder: the SERVER type finds no file there.
        System.setProperty(ABSFolders.CONFIG_FOLDER_PROPERTY, empty.toString());
        SnmpAgentSettings settings = fill(AbsSnmpAgentType.SERVER, null);
        assertEquals(0, settings.getTimerPeriod());
        assertEquals(1, settings.getSnmpVersion());
        assertEquals(1, settings.getTransportProtocol());
        // Defaults are the standard SNMP agent and trap ports, 161 and 162.
        assertEquals("127.0.0.1/161", settings.getNmsAddressAndPort());
        assertEquals("127.0.0.1/162", settings.getTargetAddress());
        assertEquals("public", settings.getTrapV1Community());
        assertEquals(1, settings.getTrapV3NumberOfRetries());
        assertEquals(1000, settings.getTrapV3TimeOutInMillis());
    }

    @Test
    void valuesAreNormalisedAndWebTypesReadWebInf(@TempDir Path webApp) throws Exception {
        // The web type WEBCLIENTX reads the file from WEB-INF under the path given to setWebPath.
        Files.createDirectories(webApp.resolve("WEB-INF"));
        Files.writeString(webApp.resolve("WEB-INF").resolve(SnmpAgentProperties.SNMPAGENT_PROPERTIES_FILENAME),
                "SNMPAGENTTIMERPERIOD=-4\nSNMPVERSION=v2c\nTRANSPORTPROTOCOL=tcp\nNMSADDRESS=  \nV1COMMUNITY=private\n"
                        + "TRAPV3NUMBEROFRETRIES=999\nTRAPV3TIMEOUTINMILLIS=20\nTARGETADDRESS=127.0.0.2/1162\n");
        SnmpAgentSettings settings = fill(AbsSnmpAgentType.WEBCLIENTX, webApp.toString());
        // Timer -4 becomes 0, v2c becomes 2 and tcp 2. A blank NMSADDRESS keeps its default, 999
        // retries fall back to 1, and 20 ms to 1000.
        assertEquals(0, settings.getTimerPeriod());
        assertEquals(2, settings.getSnmpVersion());
        assertEquals(2, settings.getTransportProtocol());
        assertEquals("127.0.0.1/161", settings.getNmsAddressAndPort());
        assertEquals("private", settings.getTrapV1Community());
        assertEquals(1, settings.getTrapV3NumberOfRetries());
        assertEquals(1000, settings.getTrapV3TimeOutInMillis());
        assertEquals("127.0.0.2/1162", settings.getTargetAddress());
    }
}
