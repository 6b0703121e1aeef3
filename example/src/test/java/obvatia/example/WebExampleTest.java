/*
 * Runs the example's web pages end to end against an in-memory LDAP directory and embedded Jetty,
 * posting forms as a browser does. start brings up the directory on a free port and writes the
 * app-server properties, with that port, to a temp file named by a system property. It then starts
 * Jetty on a free port; stop shuts both down. The helpers keep the last page in html and scrape
 * its form action and view state for the next post. The tests run in @Order order, and the last
 * one shuts the directory down.
 */
package obvatia.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The web example's jobs, through its pages, as a browser posts them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebExampleTest {

    static InMemoryDirectoryServer ldap;
    /**
     * The directory's access log is captured in memory so that ldapConnections can count CONNECT
     * and DISCONNECT records.
     */
    static final ByteArrayOutputStream accessLog = new ByteArrayOutputStream();
    static final StreamHandler access = new StreamHandler(accessLog, new SimpleFormatter());
    static Server web;
    static String base;
    /**
     * A client per test instance; its cookie manager keeps the server's session cookie between
     * requests.
     */
    final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    /**
     * The last page read; post takes the form action and view state from it.
     */
    String html;

    @BeforeAll
    static void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 lets the directory pick a free port, which getListenPort reads back below.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        config.setAccessLogHandler(access);
        ldap = new InMemoryDirectoryServer(config);
        // true clears the directory before users.ldif is imported.
        ldap.importFromLDIF(true, "users.ldif");
        ldap.startListening();
        Properties data = new Properties();
        data.load(new FileInputStream("src/main/webapp/WEB-INF/appserver.properties"));
        // Points the application's LDAP settings at the port the directory actually got.
        data.setProperty("ldap.portnumber", String.valueOf(ldap.getListenPort()));
        Path dataFile = Files.createTempFile("appserver", ".properties");
        data.store(new FileOutputStream(dataFile.toFile()), null);
        // Hands the temp file's path to the web app through this property, which must be set
        // before Jetty starts.
        System.setProperty("obvatia.appserver.data", dataFile.toString());
        // Port 0 gives Jetty a free port; base is built from the port the first connector actually
        // got.
        web = WebHost.start("src/main/webapp", 0);
        base = "http://127.0.0.1:" + ((ServerConnector) web.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stop() throws Exception {
        web.stop();
        // true also closes the connections still open.
        ldap.shutDown(true);
    }

    private HttpResponse<byte[]> send(String url, String form) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
        if (form != null) {
            // A form body makes the request a POST. Faces-Request is partial/ajax only when the
            // body carries javax.faces.partial.ajax, so the server treats those bodies as partial
            // requests.
            request.header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Faces-Request", form.contains("partial.ajax") ? "partial/ajax" : "none").POST(HttpRequest.BodyPublishers.ofString(form));
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private String open(String page) throws Exception {
        // Keeps the page in html as well as returning it, so the next post reads this page's form.
        return html = new String(send(base + "/" + page, null).body(), StandardCharsets.UTF_8);
    }

    /** Posts the page's form (its id first) with the name-value pairs given. */
    private HttpResponse<byte[]> post(String... fields) throws Exception {
        // Uses the first action and the first view state in html. On a page with no form, find
        // fails and group throws IllegalStateException.
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(html);
        Matcher state = Pattern.compile("ViewState:0\" value=\"([^\"]*)\"").matcher(html);
        action.find();
        state.find();
        // The first field is the form's id, sent as its own value, then the encoded view state.
        // For example, post("tableForm", "tableForm:delete", "") sends
        // tableForm=tableForm&javax.faces.ViewState=...&tableForm%3Adelete=.
        StringBuilder form = new StringBuilder(fields[0] + "=" + fields[0] + "&javax.faces.ViewState=" + URLEncoder.encode(state.group(1), StandardCharsets.UTF_8));
        // The remaining fields come in name-value pairs; an odd count leaves a name without a
        // value and throws ArrayIndexOutOfBoundsException.
        for (int i = 1; i < fields.length; i += 2) {
            form.append('&').append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        // The action attribute is HTML-escaped, so &amp; is turned back into & before the path is
        // appended to base.
        return send(base + action.group(1).replace("&amp;", "&"), form.toString());
    }

    private String submit(String... fields) throws Exception {
        // Like open, keeps the response as the current page.
        return html = new String(post(fields).body(), StandardCharsets.UTF_8);
    }

    private void ajax(String source, String event, String... fields) throws Exception {
        // Each ajax post goes through the table form, names the source as the component to execute
        // and the client event, and then appends the event's own fields.
        List<String> all = new ArrayList<>(List.of("tableForm", "javax.faces.partial.ajax", "true", "javax.faces.source", source,
                "javax.faces.partial.execute", source, "javax.faces.behavior.event", event));
        all.addAll(List.of(fields));
        // Uses post rather than submit, so html keeps the table page and its view state for the
        // requests that follow.
        post(all.toArray(new String[0]));
    }

    /** The LDAP connections open, once the server has logged the ones closed. */
    private static int ldapConnections() throws Exception {
        // The pause gives the directory time to log closed connections before they are counted.
        Thread.sleep(500);
        // StreamHandler buffers its output, so it is flushed before the log is read.
        access.flush();
        String log = accessLog.toString(StandardCharsets.UTF_8);
        // Each split yields one more piece than its word's matches when the log doesn't end with
        // that word, so the difference is CONNECTs minus DISCONNECTs. For example, 5 and 4 give 6
        // - 5 = 1.
        return log.split(" CONNECT ").length - log.split(" DISCONNECT ").length;
    }

    @Test
    @Order(1)
    void tableOperationsAndTheReadOnlyDetailWithNextAndPrevious() throws Exception {
        open("table.xhtml");
        // Delete with no selection stays on the table and shows a message.
        assertTrue(submit("tableForm", "tableForm:delete", "").contains("Please select a row."));
        // The selection value 2 picks item 2, B-200, which opens in MODIFY mode.
        submit("tableForm", "tableForm:modify", "", "tableForm:items_selection", "2");
        assertTrue(html.contains("MODIFY item 2") && html.contains("value=\"B-200\""));
        // In this mode the code field is rendered disabled.
        assertTrue(Pattern.compile("id=\"detailForm:code\"[^>]*disabled=\"disabled\"").matcher(html).find());
        // From B-200, two nexts reach C-300 and then D-400, the last row, where next is disabled.
        // This relies on ROWS still holding all four rows in order.
        submit("detailForm", "detailForm:next", "");
        submit("detailForm", "detailForm:next", "");
        assertTrue(html.contains("value=\"D-400\""));
        assertTrue(Pattern.compile("id=\"detailForm:next\"[^>]*disabled=\"disabled\"").matcher(html).find());
        submit("detailForm", "detailForm:previous", "");
        assertTrue(html.contains("value=\"C-300\""));
    }

    @Test
    @Order(2)
    void exportsGiveAWorkbookAndALandscapePdfOfTheRows() throws Exception {
        open("table.xhtml");
        // The xls button answers with the workbook's bytes. Row 0 holds the headers and column 1
        // is the name.
        HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(post("tableForm", "tableForm:xls", "").body()));
        assertEquals("Name", workbook.getSheet("items").getRow(0).getCell(1).getStringCellValue());
        assertEquals("Bolt", workbook.getSheet("items").getRow(1).getCell(1).getStringCellValue());
        String pdf = new String(post("tableForm", "tableForm:pdf", "").body(), StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps every byte to one char, so the PDF's bytes can be searched as text; the
        // test takes /Rotate 90 as the landscape sign.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("/Rotate 90"));
    }

    @Test
    @Order(3)
    void theSavedColumnOrderAndVisibilitySurviveAReload() throws Exception {
        open("table.xhtml");
        // Hides the column at index 2, which the expected headers below show to be quantity.
        ajax("tableForm:columns", "toggle", "tableForm:columns_visibility", "HIDDEN", "tableForm:columns_index", "2");
        // Moves owner to the front and keeps the other three in their order.
        ajax("tableForm:items", "colReorder", "tableForm:items_columnOrder",
                "tableForm:items:owner,tableForm:items:code,tableForm:items:name,tableForm:items:quantity");
        // Widens code to 150 px.
        ajax("tableForm:items", "colResize", "tableForm:items_columnId", "tableForm:items:code", "tableForm:items_width", "150",
                "tableForm:items_height", "20");
        // Saves the table's state; the reload then shows whether it was restored.
        submit("tableForm", "tableForm:save", "");
        open("table.xhtml");
        List<String> headers = new ArrayList<>();
        // Builds one entry per header: its column id, -hidden if it has the ui-helper-hidden
        // class, then its width. For example, owner100 is the owner column shown at 100 px.
        Matcher th = Pattern.compile("<th id=\"tableForm:items:(\\w+)\" class=\"([^\"]*)\"[^>]*width:(\\d+)").matcher(html);
        while (th.find()) {
            headers.add(th.group(1) + (th.group(2).contains("ui-helper-hidden") ? "-hidden" : "") + th.group(3));
        }
        assertEquals(List.of("owner100", "code150", "name200", "quantity-hidden100"), headers);
    }

    @Test
    @Order(4)
    void domainLoginItsFailuresAbsModeAndTheCaptcha() throws Exception {
        assertTrue(open("login.xhtml").contains("Domain login - Login"));
        assertTrue(submit("loginForm", "loginForm:login", "", "loginForm:loginName", "jdoe", "loginForm:password", "secret")
                .contains("Logged in as JDOE"));
        // Three wrong passwords in a row; after them the page shows the ABS login mode, checked
        // below.
        for (int i = 0; i < 3; i++) {
            submit("loginForm", "loginForm:login", "", "loginForm:loginName", "jdoe", "loginForm:password", "wrong");
            assertTrue(html.contains("Invalid domain user name or password."));
        }
        assertEquals(1, ldapConnections(), "only the bind user's context stays open");
        assertTrue(html.contains("ABS login - Login"));
        assertFalse(submit("loginForm", "loginForm:login", "", "loginForm:loginName", "nobody", "loginForm:password", "x")
                .contains("Logged in as"), "the ABS login is the application server's");
        open("login.xhtml");
        assertTrue(submit("loginForm", "loginForm:login", "", "loginForm:loginName", "jdoe", "loginForm:password", "secret")
                .contains("please answer the captcha"));
        assertTrue(submit("loginForm", "loginForm:login", "", "loginForm:loginName", "jdoe", "loginForm:password", "secret",
                "loginForm:captchaAnswered_input", "on").contains("Logged in as JDOE"));
        open("login.xhtml");
        // With the directory down, the next login fails on the directory rather than on the
        // credentials; this is why this test runs last.
        ldap.shutDown(true);
        submit("loginForm", "loginForm:login", "", "loginForm:loginName", "jdoe", "loginForm:password", "secret");
        assertTrue(html.contains("An unexpected LDAP error occurred.") && html.contains("Could not connect to the LDAP server"));
    }
}
