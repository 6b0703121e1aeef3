package obvatia.x.controller;

/**
 * A controller action on a model object, giving the page to go to.
 */
@FunctionalInterface
public interface AbstractControllerFunction<T, R> {

    /**
     * GenericForm passes controller methods here, e.g. nextPreviousAction, to get the page for an
     * object.
     */
    R accept(T t);
}
