/*
 * Backs the item table page. After injection, initForm wires in the controller, names the export
 * file "items" and titles it with the table's title, then loads Item.ROWS into the table.
 * selection holds the rows the user picked and starts as an empty list rather than null.
 */
package obvatia.example;

import obvatia.x.model.GenericTableForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * The table page's form.
 */
@Named
@ViewScoped
public class ItemTableForm extends GenericTableForm<Item> implements Serializable {

    @Inject
    private ItemController itemController;
    private List<Item> selection = new ArrayList<>();

    @PostConstruct
    @Override
    public void initForm() {
        setController(itemController);
        setExportFileName("items");
        setExportFileTitle(getTableFormTitle());
        loadTableRecords(Item.ROWS);
    }

    @Override
    public String getTableFormTitle() {
        return "Items";
    }

    @Override
    public String getLicenseDialogCode() {
        return "ITEMS";
    }

    public List<Item> getSelection() {
        return selection;
    }

    public void setSelection(List<Item> selection) {
        this.selection = selection;
    }
}
