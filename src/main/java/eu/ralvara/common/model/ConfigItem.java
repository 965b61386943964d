/*
 * Read-only name and value pair; a numeric or boolean setting must be parsed from the text by the
 * caller.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * One configuration item of the driver: a name and its value as text.
 */
public class ConfigItem implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
