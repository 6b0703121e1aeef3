package obvatia.x.util;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

public class UtilResources {

    /**
     * @return the key's text in the bundle, in the view's locale (the default one outside a
     *         request)
     */
    public static String translate(String bundle, String key) {
        FacesContext context = FacesContext.getCurrentInstance();
        // The view root can be null even when a context exists, so both are checked.
        Locale locale = (context != null && context.getViewRoot() != null) ? context.getViewRoot().getLocale()
                : Locale.getDefault();
        // An unknown bundle or key throws MissingResourceException instead of returning null.
        return ResourceBundle.getBundle(bundle, locale).getString(key);
    }

    public static FacesMessage getMessageFromResourceFile(String bundle, String key) {
        return new FacesMessage(translate(bundle, key));
    }
}
