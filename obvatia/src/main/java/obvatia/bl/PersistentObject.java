package obvatia.bl;

import java.io.Serializable;

/**
 * Base of the objects the application server stores, identified by their ID.
 */
public abstract class PersistentObject implements Serializable {

    /**
     * 0 until set; Item's constructor sets it.
     */
    private long ID;

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }
}
