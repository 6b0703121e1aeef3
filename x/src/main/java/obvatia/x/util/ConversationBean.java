/*
 * Keeps per-form values for JSF views in a CDI conversation scope. initConversation begins a
 * long-running conversation on the first non-postback request, endConversation ends it, and
 * set/get store values under the form's class name joined with a key. While the conversation is
 * transient, values last only for the current request, so initConversation must run before values
 * are expected to survive postbacks.
 */
package obvatia.x.util;

import obvatia.x.model.IGenericForm;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.enterprise.context.Conversation;
import javax.enterprise.context.ConversationScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.faces.context.FacesContext;

@Named
@ConversationScoped
public class ConversationBean implements Serializable {

    private static final WebClientLogger logger = new WebClientLogger();

    @Inject
    private Conversation conversation;

    // keys are the real form class name and the parameter key joined by "."
    private Map<String, Object> parameters = new LinkedHashMap<>();

    public void initConversation() {
        // Begins only on an initial GET with no conversation running, because calling begin on a
        // long-running CDI conversation throws IllegalStateException.
        if (!(FacesContext.getCurrentInstance().isPostback()) && conversation.isTransient()) {
            conversation.begin(UUID.randomUUID().toString());
            // The session timeout is in seconds, and the conversation timeout is in milliseconds
            // at four times that length: 1800 s gives 1800 * 1000 * 4 = 7,200,000 ms, or two
            // hours.
            conversation.setTimeout(Utils.getCurrentHttpSession().getMaxInactiveInterval() * 1000 * 4);
            logger.debug("---Init conversation ID:" + conversation.getId());
        }
    }

    public void endConversation() {
        // CDI throws IllegalStateException when end is called on a transient conversation, so this
        // guard makes repeated calls harmless.
        if (!conversation.isTransient()) {
            logger.debug("---End Conversation ID:"  + conversation.getId());
            conversation.end();
        }
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void set(Class<? extends IGenericForm> clazz, String key, Object value) {
        // For example, set(SomeForm.class, "id", 5) stores under "<real class name>.id". Setting
        // the same class and key again replaces the value.
        parameters.put(String.join(".", Utils.getRealClassName(clazz), key), value);
    }

    public Object get(Class<? extends IGenericForm> clazz, String key) {
        // Returns null when the key was never set or was set to null.
        return parameters.get(String.join(".", Utils.getRealClassName(clazz), key));
    }

    @Override
    public String toString() {
        return "ConversationBean [conversation=" + conversation + ", parameters=" + parameters + "]";
    }
}
