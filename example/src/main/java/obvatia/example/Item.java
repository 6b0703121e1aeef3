/*
 * Defines the example's table row: an in-memory record with an ID from PersistentObject, a code, a
 * name, a quantity and an owner ID. The shared static list ROWS holds every row. The table form
 * loads ROWS and the controller's delete removes from it, so changes last as long as the JVM and
 * every view sees them.
 */
package obvatia.example;

import obvatia.bl.PersistentObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The example's row type; its rows are kept in memory.
 */
public class Item extends PersistentObject {

    /**
     * Wrapped in an ArrayList because the List.of result is immutable, and removeAll on it would
     * throw.
     */
    public static final List<Item> ROWS = new ArrayList<>(List.of(new Item(1, "A-100", "Bolt", 40, 1),
            new Item(2, "B-200", "Nut", 75, 2), new Item(3, "C-300", "Washer", 12, 1), new Item(4, "D-400", "Screw", 9, 2)));

    private String code;
    private String name;
    private int quantity;
    private long ownerId;

    public Item() {
    }

    public Item(long id, String code, String name, int quantity, long ownerId) {
        setID(id);
        this.code = code;
        this.name = name;
        this.quantity = quantity;
        this.ownerId = ownerId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getOwnerId() {
        return ownerId;
    }
}
