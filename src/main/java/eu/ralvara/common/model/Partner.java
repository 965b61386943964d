/*
 * Holds a chat partner's id and name, read-only through getters.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * A chat partner of the driver.
 */
public class Partner implements Serializable {

    private String uniqueId;
    private String name;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }
}
