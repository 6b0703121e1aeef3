/*
 * Base for serializable controllers. Each instance creates its own client-error logger and
 * receives a conversation bean and license menus through injection. Subclasses share these three
 * fields.
 */
package obvatia.x.controller;

import obvatia.x.annotations.SaveValuesIntercepted;
import obvatia.x.menu.ILicenseMenus;
import obvatia.x.util.ConversationBean;
import obvatia.x.util.WebClientLogger;

import java.io.Serializable;

import javax.inject.Inject;

@SaveValuesIntercepted
public abstract class AbstractBasicController implements Serializable {

    /** Client errors logger. */
    protected final WebClientLogger logger = new WebClientLogger();

    /** @see obvatia.x.util.ConversationBean */
    @Inject
    protected ConversationBean conversationBean;
    /** @see obvatia.x.menu.ILicenseMenus */
    @Inject
    protected ILicenseMenus licenseMenus;

    /**
     * Empty hook, so subclasses override it only when they need setup.
     */
    public void init() {}

    public ConversationBean getConversationBean() {
        return conversationBean;
    }

}
