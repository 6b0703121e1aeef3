package obvatia.x.controller;

import obvatia.bl.PersistentObject;
import obvatia.x.model.GenericForm;

import java.util.List;

/**
 * The actions of a table form and its detail form; each returns the page to go to.
 *
 * @param <T> the type of the model object
 * @param <F> the detail form
 */
public abstract class AbstractController<T extends PersistentObject, F extends GenericForm<T>>
        extends AbstractBasicController {

    public abstract String addAction();

    public abstract String modifyAction(T selectedObject);

    public abstract String deleteAllAction(List<T> selectedObjects);

    /**
     * GenericForm calls this after setting the neighbouring object on the parent form, and goes to
     * the page it returns.
     */
    public abstract String nextPreviousAction(T object);
}
