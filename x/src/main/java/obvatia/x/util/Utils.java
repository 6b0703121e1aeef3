/*
 * Static helpers for JSF request code: the current HTTP session, a class name without its Weld
 * proxy suffix, one lazily built application-server proxy shared by all callers, and adding
 * localized messages. The message helpers look the key up through UtilResources in the view's
 * locale, set the severity and queue the message in the current FacesContext, so they need an
 * active request.
 */
package obvatia.x.util;

import obvatia.proxy.WebClientProxyAppServer;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class Utils {

    private static WebClientProxyAppServer proxy;

    public static HttpSession getCurrentHttpSession() {
        // Passing true makes the container create a session when the request has none, so the cast
        // result is a live session.
        return (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(true);
    }

    /**
     * @return the class's name, without the suffix of a CDI (Weld) proxy's class
     */
    public static String getRealClassName(Class<?> clazz) {
        String name = clazz.getName();
        // Example: obvatia.x.model.Forms$TableForm$Proxy$_$$_WeldClientProxy is cut just before
        // the suffix to obvatia.x.model.Forms$TableForm, while a name without the suffix comes
        // back unchanged.
        int proxySuffix = name.indexOf("$Proxy$_$$_Weld");
        return (proxySuffix < 0) ? name : name.substring(0, proxySuffix);
    }

    /**
     * The web client's proxy to the application server, created on first use with AppClient as
     * the program's IAppClient.
     */
    public static synchronized WebClientProxyAppServer getProxy() {
        // Synchronized so that concurrent first calls build only one proxy; the ExceptionHandler
        // is given the same AppClient instance that the proxy is built with.
        if (proxy == null) {
            obvatia.util.ExceptionHandler.setAppClient(AppClient.getInstance());
            proxy = new WebClientProxyAppServer(AppClient.getInstance());
        }
        return proxy;
    }

    public static void addWarningMessage(String bundle, String key, String clientId) {
        addMessage(bundle, key, clientId, FacesMessage.SEVERITY_WARN);
    }

    public static void addErrorMessage(String bundle, String key, String clientId) {
        addMessage(bundle, key, clientId, FacesMessage.SEVERITY_ERROR);
    }

    public static void addInfoMessage(String bundle, String key, String clientId) {
        addMessage(bundle, key, clientId, FacesMessage.SEVERITY_INFO);
    }

    private static void addMessage(String bundle, String key, String clientId, FacesMessage.Severity severity) {
        FacesMessage message = UtilResources.getMessageFromResourceFile(bundle, key);
        message.setSeverity(severity);
        FacesContext.getCurrentInstance().addMessage(clientId, message);
    }
}
