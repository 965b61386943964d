/*
 * Holds one pick-list entry; createDummy is the only method here that gives the fields values.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * An entry of a pick list (vehicles, trailers, tours, chat partners): its id and the text shown.
 */
public class ListItem implements Serializable {

    private String uniqueId;
    private String description;
    private String info;

    /**
     * Sets all three fields; info is stored, but this class has no getter for it.
     */
    public static ListItem createDummy(String uniqueId, String description, String info) {
        ListItem item = new ListItem();
        item.uniqueId = uniqueId;
        item.description = description;
        item.info = info;
        return item;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getDescription() {
        return description;
    }
}
