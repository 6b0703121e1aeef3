package obvatia.x.model;

import obvatia.bl.PersistentObject;
import obvatia.x.controller.AbstractController;

/**
 * A form of a model object: its current object and operation, and next - previous navigation.
 *
 * @param <T> the type of the model object
 */
public interface IGenericForm<T extends PersistentObject> {

    boolean hasPrevious();

    boolean hasNext();

    void setOperation(String operation);

    T getCurrentObject();

    void setCurrentObject(T currentObject);

    void setController(AbstractController<T, ? extends GenericForm<T>> controller);

    void setParentFormClass(Class<? extends GenericForm<T>> parentFormClass);

    boolean isValuesChanged();

    /** @return the code of this form's dialog in the licence */
    String getLicenseDialogCode();
}
