/*
 * Read-only record of one alarm; only getters exist, so nothing in the class sets its fields.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One received alarm. type: 1 cool unit, 2 temperature range (JSON "sensor", "msg"), 7 iGurt (JSON
 * "igurtID", "msg"), 8 TCC alarm (JSON read into TccAlarm), other values are shown as generic.
 * state: 1 received, 2 read, 3 acknowledge sent.
 */
public class Alarm implements Serializable {

    /**
     * Boxed, so it can be null where the int codes cannot.
     */
    private Long dbId;
    private Date timestamp;
    /**
     * Primitive codes read 0 when absent; the class comment lists 0 for neither field, so a type
     * of 0 falls to the generic case.
     */
    private int type;
    private int state;
    private String asset;
    private String message;

    public Long getDbId() {
        return dbId;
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

    public String getAsset() {
        return asset;
    }

    public String getMessage() {
        return message;
    }
}
