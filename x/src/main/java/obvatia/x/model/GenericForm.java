package obvatia.x.model;

import obvatia.bl.PersistentObject;
import obvatia.x.controller.AbstractController;
import obvatia.x.controller.AbstractControllerFunction;
import obvatia.x.menu.AccessLevel;
import obvatia.x.menu.ILicenseMenus;
import obvatia.x.util.ConversationBean;
import obvatia.x.util.UtilNavigation;
import obvatia.x.util.UtilUI;
import obvatia.x.util.WebClientLogger;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

/**
 * The generic form provide disable - enable operations
 * and next - previous navigation feature.
 *
 * @param <T> the type of the serializable model object
 */
public abstract class GenericForm<T extends PersistentObject>
        implements IGenericForm<T> {

    /** Client errors logger. */
    protected final WebClientLogger logger = new WebClientLogger();

    /**
     * @see obvatia.x.controller.AbstractController
     */
    protected AbstractController<T, ? extends GenericForm<T>> controller;
    /**
     * @see obvatia.x.model.GenericForm
     */
    protected Class<? extends GenericForm<T>> parentFormClass;

    /** @see obvatia.x.util.ConversationBean */
    @Inject
    protected ConversationBean conversationBean;
    /** @see obvatia.x.menu.ILicenseMenus */
    @Inject
    private ILicenseMenus licenseMenus;

    protected String operation;

    protected T currentObject;

    /**
     * Indicates that any field was changed.
     */
    protected boolean valuesChanged;

    /**
     * @see #hasNextOrPrevious(boolean)
     */
    @Override
    public boolean hasPrevious() {
        return hasNextOrPrevious(false);
    }

    /**
     * @see #hasNextOrPrevious(boolean)
     */
    @Override
    public boolean hasNext() {
        return hasNextOrPrevious(true);
    }

    /**
     * Checks if there is next or previous value in the table.
     *
     * @param next flag to check if there is next item (if <tt>true</tt>)
     *             or there is previous item (if <tt>false</tt>)
     * @return whether there are data to navigate (if <tt>true</tt>)
     *         or there are not any data (if <tt>false</tt>)
     */
    private boolean hasNextOrPrevious(boolean next) {
        // The parent form keeps the filtered table list and current index under these keys; with
        // no list stored, navigation in both directions reports false.
        Object objectList = conversationBean.get(parentFormClass, "parentTableFilteredList");
        if (objectList == null) return false;
        if (next) {
            // Next exists only while the index is below the last position, e.g. index 3 in a list
            // of 5 gives true, index 4 gives false. A missing index value fails on unboxing.
            return (int) conversationBean.get(parentFormClass, "indexOfCurrentObject") < ((List)objectList).size() - 1;
        }
        else {
            // Previous exists only while the index is above the first position 0.
            return (int) conversationBean.get(parentFormClass, "indexOfCurrentObject") > 0;
        }
    }

    /**
     * Redirect to the form in the 'modify' mode.
     */
    public <M extends GenericForm<T>> String redirectToModify(Class<M> classForm, T selectedObject,
                                                              boolean ajaxCall, AbstractControllerFunction<T, String> method) {
        // Operation and current object are set on this form too, so it reflects the record it is
        // opening.
        operation = "MODIFY";
        currentObject = selectedObject;
        // Set fields on the target form.
        conversationBean.set(classForm, "currentObject", currentObject);
        conversationBean.set(classForm, "operation", operation);
        // The page name comes from the supplied function, called only after the target form has
        // received its object and operation.
        String pageName = method.accept(selectedObject);
        // An ajax call needs an explicit redirect carrying the conversation id so the target page
        // joins the same conversation; without a conversation no redirect is sent.
        if (ajaxCall && conversationBean.getConversation() != null) {
            UtilNavigation.navigateToPageRedirectWithCID(pageName, conversationBean.getConversation().getId());
        }
        return pageName;
    }

    /**
     * @see #nextOrPrevious(boolean)
     */
    public String next() {
        return nextOrPrevious(true);
    }

    /**
     * @see #nextOrPrevious(boolean)
     */
    public String previous() {
        return nextOrPrevious(false);
    }

    /**
     * Navigate to the next or previous item.
     *
     * @param next flag to check if there is next item (if <tt>true</tt>)
     *             or there is previous item (if <tt>false</tt>)
     * @return page name
     */
    private String nextOrPrevious(boolean next) {
        // Callers must check hasNext or hasPrevious first; otherwise the list may be null or the
        // shifted index out of range and this throws.
        List<T> list = (List) conversationBean.get(parentFormClass, "parentTableFilteredList");
        int index = (int) conversationBean.get(parentFormClass, "indexOfCurrentObject");
        // The stored index is moved before redirecting, so the parent's next hasNext or
        // hasPrevious check sees the new position.
        conversationBean.set(parentFormClass, "indexOfCurrentObject", next ? index + 1 : index - 1);
        // The shifted index matches the one just stored, e.g. index 2 moving next stores 3 and
        // opens element 3.
        return redirectToModify(parentFormClass, list.get(next ? index + 1 : index - 1),false,
                               controller::nextPreviousAction);
    }

    @Override
    public void setOperation(String operation) {
        this.operation = operation;
    }

    @Override
    public T getCurrentObject() {
        return currentObject;
    }

    @Override
    public void setCurrentObject(T currentObject) {
        this.currentObject = currentObject;
    }

    @Override
    public void setController(AbstractController<T, ? extends GenericForm<T>> controller) {
        this.controller = controller;
    }

    @Override
    public void setParentFormClass(Class<? extends GenericForm<T>> parentFormClass) {
        this.parentFormClass = parentFormClass;
    }

    /**
     * Returns a list of UI component IDs which should be always enabled.
     *
     * @return an empty list by default
     */
    public List<String> getListOfComponentsIDsAlwaysEnabled() {
        return Collections.emptyList();
    }

    public void disableUIComponent(String uiComponentName) {
        // Disabling happens only for read-only access on this form's license dialog code; other
        // access levels leave components as they are.
        if (licenseMenus.getAccessMode(getLicenseDialogCode()) == AccessLevel.READ_ONLY) {
            UIComponent c = FacesContext.getCurrentInstance().getViewRoot().findComponent(uiComponentName);
            // An id not found in the current view is ignored.
            if (c != null) {
                UtilUI.disableAllComponents(c.getChildren(), getListOfComponentsIDsAlwaysEnabled());
                // Facet children are not among the component's children, so they are disabled
                // separately with the same always-enabled exceptions.
                if (c.getFacetCount() > 0) {
                    c.getFacets().values().stream().forEach(c1 -> {
                        UtilUI.disableAllComponents(c1.getChildren(), getListOfComponentsIDsAlwaysEnabled());
                    });
                }
            }
        }
    }

    public void setValuesChanged(boolean valuesChanged) {
        this.valuesChanged = valuesChanged;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isValuesChanged() {
        return valuesChanged;
    }
}
