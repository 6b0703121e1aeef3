/*
 * Backs the item detail page. After injection, init wires in the item controller and names
 * ItemTableForm as the parent form. It then reads the parent's current object and operation from
 * the conversation, so the detail page shows the row and mode chosen on the table page. Previous,
 * next and back are the component IDs it lists as always enabled.
 */
package obvatia.example;

import obvatia.x.model.GenericForm;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * The detail page's form: its row and operation come from the table form through the
 * conversation.
 */
@Named
@ViewScoped
public class ItemForm extends GenericForm<Item> implements Serializable {

    @Inject
    private ItemController itemController;

    @PostConstruct
    public void init() {
        setController(itemController);
        setParentFormClass(ItemTableForm.class);
        setCurrentObject((Item) conversationBean.get(parentFormClass, "currentObject"));
        setOperation((String) conversationBean.get(parentFormClass, "operation"));
    }

    public String getOperation() {
        return operation;
    }

    @Override
    public String getLicenseDialogCode() {
        return "ITEMS";
    }

    @Override
    public List<String> getListOfComponentsIDsAlwaysEnabled() {
        return List.of("previous", "next", "back");
    }
}
