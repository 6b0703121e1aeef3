/*
 * Gives each item-table action its outcome page. Add puts a new empty Item as ItemTableForm's
 * current object in the conversation. Add, modify and next/previous all go to the detail page.
 * Delete removes rows from Item.ROWS and returns null to stay on the same view.
 */
package obvatia.example;

import obvatia.x.controller.AbstractController;

import java.util.List;

import javax.enterprise.context.Dependent;

/**
 * The items' actions: each gives the page to go to.
 */
@Dependent
public class ItemController extends AbstractController<Item, ItemForm> {

    @Override
    public String addAction() {
        conversationBean.set(ItemTableForm.class, "currentObject", new Item());
        return "detail";
    }

    @Override
    public String modifyAction(Item selectedObject) {
        return "detail";
    }

    @Override
    public String deleteAllAction(List<Item> selectedObjects) {
        // removeAll matches by equals, which neither Item nor PersistentObject overrides, so only
        // the very instances held in ROWS are removed.
        Item.ROWS.removeAll(selectedObjects);
        return null;
    }

    @Override
    public String nextPreviousAction(Item object) {
        return "detail";
    }
}
