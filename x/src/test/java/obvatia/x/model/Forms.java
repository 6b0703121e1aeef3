/*
 * Test fixtures: a table form and a detail form over empty Row objects, each wired to a Controller
 * that records every action it receives as a string in calls. Tests build the forms around a
 * shared ConversationBean, assert the outcome strings the actions return, and read calls to see
 * which actions reached the controller.
 */
package obvatia.x.model;

import obvatia.bl.PersistentObject;
import obvatia.x.controller.AbstractController;
import obvatia.x.util.ConversationBean;

import java.util.ArrayList;
import java.util.List;

/** The forms of the tests: a table form and its detail form over rows, with a recording controller. */
class Forms {

    static class Row extends PersistentObject {
    }

    static class Controller extends AbstractController<Row, DetailForm> {
        /**
         * Entries are kept in call order, for example "delete 2" when deleteAllAction gets two
         * rows.
         */
        final List<String> calls = new ArrayList<>();

        public String addAction() {
            calls.add("add");
            return "detail";
        }

        public String modifyAction(Row row) {
            calls.add("modify");
            return "detail";
        }

        public String deleteAllAction(List<Row> rows) {
            calls.add("delete " + rows.size());
            // Returns a null outcome, unlike the "detail" outcome of the other actions.
            return null;
        }

        public String nextPreviousAction(Row row) {
            calls.add("next/previous");
            return "detail";
        }
    }

    static class TableForm extends GenericTableForm<Row> {
        final Controller controllerCalls = new Controller();

        TableForm(ConversationBean conversation) {
            conversationBean = conversation;
            setController(controllerCalls);
        }

        public void initForm() {
        }

        public String getTableFormTitle() {
            return "Rows";
        }

        public String getLicenseDialogCode() {
            return "ROWS";
        }
    }

    /** A class named as Weld names a client proxy of the table form. */
    static class TableForm$Proxy$_$$_WeldClientProxy extends TableForm {
        /**
         * Passes a null conversation because the tests use only this class, not an instance of it.
         */
        TableForm$Proxy$_$$_WeldClientProxy() {
            super(null);
        }
    }

    static class DetailForm extends GenericForm<Row> {
        DetailForm(ConversationBean conversation) {
            conversationBean = conversation;
            // The detail form gets its own Controller, so its calls never show up in the table
            // form's controllerCalls.
            setController(new Controller());
            // The raw cast gets past the generic bound; the tests then expect the detail form to
            // read and write the conversation under TableForm.class.
            setParentFormClass((Class) TableForm.class);
        }

        public String getLicenseDialogCode() {
            return "ROWS";
        }

        /**
         * GenericFormTest expects "next" to stay enabled when the form is read-only.
         */
        public List<String> getListOfComponentsIDsAlwaysEnabled() {
            return List.of("next");
        }
    }
}
