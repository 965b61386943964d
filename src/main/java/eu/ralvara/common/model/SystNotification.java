/*
 * Holds one system notification read-only, with its type and state as plain int codes.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A system notification shown in the notification list. type: 1 tour, 4 temperature, other
 * values generic. state: 1 active.
 */
public class SystNotification implements Serializable {

    private String uniqueId;
    private String title;
    private String message;
    private Date timestamp;
    /**
     * Primitive ints default to 0, so an unset type counts as generic and an unset state as not
     * active.
     */
    private int type;
    private int state;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }
}
