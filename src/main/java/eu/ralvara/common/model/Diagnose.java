package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Diagnostics data of the box. updateInterval is in seconds.
 */
public class Diagnose implements Serializable {

    private Date timestamp;
    private Integer updateInterval;

    public Date getTimestamp() {
        return timestamp;
    }

    public Integer getUpdateInterval() {
        return updateInterval;
    }
}
