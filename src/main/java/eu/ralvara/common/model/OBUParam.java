/*
 * Stores every value as text whatever its kind; orgType is what tells a reader whether that text
 * holds a number, a string, a list or an array.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * One configuration parameter of the OBU: its name, its value as text and the type the OBU
 * keeps it in.
 */
public class OBUParam implements Serializable {

    public enum fv_type {
        LONG,
        STRING,
        FLOAT,
        LIST,
        ARRAY
    }

    private String name;
    private String value;
    private fv_type orgType;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public fv_type getOrgType() {
        return orgType;
    }
}
