package obvatia.x.util;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

public class UtilNavigation {

    private static final WebClientLogger logger = new WebClientLogger();

    /**
     * Redirects to the page (a view id, with or without its leading / and .xhtml), carrying the
     * conversation id.
     */
    public static void navigateToPageRedirectWithCID(String pageName, String cid) {
        FacesContext context = FacesContext.getCurrentInstance();
        // "login" becomes "/login.xhtml", while "/a/b.xhtml" is left unchanged.
        String viewId = (pageName.startsWith("/") ? "" : "/") + pageName + (pageName.endsWith(".xhtml") ? "" : ".xhtml");
        // The cid is passed as a request parameter. The final false leaves view parameters out of
        // the URL.
        String url = context.getApplication().getViewHandler().getRedirectURL(context, viewId,
                Map.of("cid", List.of(cid)), false);
        try {
            context.getExternalContext().redirect(url);
        } catch (IOException e) {
            logger.error("Redirect to " + url + " failed", e);
        }
    }
}
