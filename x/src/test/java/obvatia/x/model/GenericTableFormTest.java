/*
 * Tests GenericTableForm through the TableForm fixture: how operationPerformed checks the
 * selection, stores the row, operation, index and list in the conversation and calls the
 * controller, and how the grid's column state is restored from and saved as JSON through the
 * application-access manager. Each test runs on a fresh request with a DataTable holding three
 * columns (code, name, qty), each 100 wide, and two loaded rows.
 */
package obvatia.x.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.x.Faces;
import obvatia.x.model.Forms.Row;
import obvatia.x.model.Forms.TableForm;
import obvatia.x.util.ConversationBean;
import obvatia.x.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.faces.component.behavior.AjaxBehavior;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.primefaces.component.api.UIColumn;
import org.primefaces.component.column.Column;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.ColumnResizeEvent;
import org.primefaces.event.ToggleEvent;
import org.primefaces.model.SortMeta;
import org.primefaces.model.Visibility;

class GenericTableFormTest {

    final ConversationBean conversation = new ConversationBean();
    final TableForm form = new TableForm(conversation);
    final DataTable table = new DataTable();
    final Row first = new Row(), second = new Row();

    @BeforeEach
    void request() throws Exception {
        Faces.start();
        table.setId("items");
        // The table's id is items, and the saved state below refers to its columns as items:code,
        // items:name and items:qty.
        for (String id : List.of("code", "name", "qty")) {
            Column column = new Column();
            column.setId(id);
            column.setHeaderText(id.toUpperCase());
            column.setWidth("100");
            table.getChildren().add(column);
        }
        Faces.viewRoot.getChildren().add(table);
        form.setDataTable(table);
        form.loadTableRecords(new ArrayList<>(List.of(first, second)));
    }

    @Test
    void singleSelectionActionsNeedARowAndModifyPassesTheListToTheConversation() {
        // With no row selected yet, MODIFY returns null and adds the English prompt instead of
        // calling the controller.
        assertNull(form.operationPerformed("MODIFY"));
        assertEquals("Please select a row.", Faces.messages.get(0).getSummary());
        form.setSelectedObject(second);
        // The action is also accepted in lower case, and the operation is stored in upper case.
        assertEquals("detail", form.operationPerformed("modify"));
        assertSame(second, conversation.get(TableForm.class, "currentObject"));
        assertEquals("MODIFY", conversation.get(TableForm.class, "operation"));
        // second is at index 1 of the loaded list, the position that the detail form's
        // next/previous later walks from.
        assertEquals(1, conversation.get(TableForm.class, "indexOfCurrentObject"));
        assertEquals(List.of(first, second), conversation.get(TableForm.class, "parentTableFilteredList"));
        assertNull(form.operationPerformed("DELETE"));
        // An unknown action throws instead of returning null.
        assertEquals("No such action", assertThrows(IllegalArgumentException.class, () -> form.operationPerformed("MOVE")).getMessage());
        // The failed MODIFY left no entry, and DELETE passed the one selected row.
        assertEquals(List.of("modify", "delete 1"), form.controllerCalls.calls);
    }

    @Test
    void multipleSelectionNeedsRowsOnlyToModifyOrDelete() {
        // With an empty selection list, DELETE adds one message and returns null, while ADD needs
        // no row.
        form.setSelectedObjects(new ArrayList<>());
        assertNull(form.operationPerformed("DELETE"));
        assertEquals(1, Faces.messages.size());
        assertEquals("detail", form.operationPerformed("ADD"));
        assertEquals("ADD", conversation.get(TableForm.class, "operation"));
        form.setSelectedObjects(new ArrayList<>(List.of(first, second)));
        assertNull(form.operationPerformed("DELETE"));
        // DUPLICATE with two rows selected returns null without reaching the controller, as the
        // calls checked below show.
        assertNull(form.operationPerformed("DUPLICATE"));
        assertThrows(IllegalArgumentException.class, () -> form.operationPerformed(null));
        assertEquals(List.of("add", "delete 2"), form.controllerCalls.calls);
    }

    /**
     * Example entry: qty-hidden-unexported:100 for a column that is hidden, left out of export and
     * 100 wide.
     */
    private List<String> viewColumns() {
        return table.getColumns().stream().map(c -> ((Column) c).getId() + (c.isVisible() ? "" : "-hidden")
                + (((Column) c).isExportable() ? "" : "-unexported") + ":" + ((Column) c).getWidth())
                .collect(Collectors.toList());
    }

    @Test
    void theSavedStateOrdersHidesSizesAndSortsTheColumnsAndItsHandlersUpdateIt() {
        SystemUserWebGridSettings saved = new SystemUserWebGridSettings();
        saved.setComponent(TableForm.class.getName());
        // The saved state has name visible, 150 wide and sorted descending, qty hidden, and an
        // items:gone entry that matches no column of the table.
        saved.setValue("{\"columns\":[{\"id\":\"items:name\",\"visibility\":\"VISIBLE\",\"width\":150,\"sorting\":\"DESCENDING\"},"
                + "{\"id\":\"items:qty\",\"visibility\":\"HIDDEN\"},{\"id\":\"items:gone\",\"visibility\":\"VISIBLE\"}]}");
        Utils.getProxy().getApplicationAccessMgr().saveSystemUserWebGridSettings(saved);

        form.retrieveDataTableState();
        // After the restore, name comes first at 150, code keeps 100, qty is both hidden and left
        // out of export, and the items:gone entry adds nothing.
        assertEquals(List.of("name:150", "code:100", "qty-hidden-unexported:100"), viewColumns());
        SortMeta sort = table.getSortMeta().values().iterator().next();
        assertEquals("DESCENDING", sort.getSortOrder().name());

        // Hides column 1, which is code after the restore, and then resizes name at index 0 to
        // width 80.
        form.onColumnToggler(new ToggleEvent(table, new AjaxBehavior(), Visibility.HIDDEN, 1));
        form.onColumnResize(new ColumnResizeEvent(table, new AjaxBehavior(), 80, 20, (UIColumn) table.getColumns().get(0)));
        List<UIColumn> reordered = new ArrayList<>(table.getColumns());
        // Moves qty from index 2 to the front, giving qty, name, code before onColumnReorder reads
        // the order.
        reordered.add(0, reordered.remove(2));
        table.setColumns(reordered);
        form.onColumnReorder();
        form.saveDataTableStateDto();

        String json = Utils.getProxy().getApplicationAccessMgr().getSavedSystemUserGridSettings(TableForm.class.getName()).getValue();
        DataTableStateDTO state = DataTableStateDTO.convertToTableStateFromJson(json);
        // The saved JSON keeps the new order, name's new width and its sort, and code's hidden
        // state.
        assertEquals(List.of("items:qty", "items:name", "items:code"),
                state.getColumns().stream().map(ColumnDTO::getId).collect(Collectors.toList()));
        assertEquals(80, state.getColumns().get(1).getWidth());
        assertEquals("DESCENDING", state.getColumns().get(1).getSorting().name());
        assertEquals(Visibility.HIDDEN, state.getColumns().get(2).getVisibility());
        assertFalse(((Column) table.getColumns().get(2)).isVisible());
    }
}
