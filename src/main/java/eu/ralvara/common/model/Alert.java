/*
 * Read-only alert record with an id, a type code and a critical flag.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * An alert of a vehicle or trailer.
 */
public class Alert implements Serializable {

    private String uniqueId;
    /**
     * An int code that reads 0 when absent; critical likewise reads false.
     */
    private int type;
    private boolean critical;

    public String getUniqueId() {
        return uniqueId;
    }

    public int getType() {
        return type;
    }

    public boolean isCritical() {
        return critical;
    }
}
