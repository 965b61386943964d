/*
 * Base of the per-kind entry classes, which TccAlarm.getType tells apart by subclass; the type
 * string and isLast can be changed by any code.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * One entry of a TccAlarm. type is the JSON kind: "temp", "tpms", "ebs" or "coolunit". isLast
 * marks the last entry of its kind in a list prepared for display.
 */
public class TccAlarmData implements Serializable {

    public boolean isLast;

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
