/*
 * Keeps both parameter lists as read; getParam searches whichever list the caller passes, so the
 * caller chooses the list by OBU type.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The configuration parameters read from a GW Pro OBU. A GW Pro keeps its values in the
 * alternative list, a GW Basic in the main one.
 */
public class GWProParams implements Serializable {

    private ArrayList<OBUParam> params;
    private ArrayList<OBUParam> paramsAlt;

    public ArrayList<OBUParam> getParams() {
        return params;
    }

    public ArrayList<OBUParam> getParamsAlt() {
        return paramsAlt;
    }

    /**
     * The first parameter of the list with that name, or null.
     */
    public OBUParam getParam(String name, ArrayList<OBUParam> list) {
        // A null name or list gives null instead of an exception; null entries are skipped, and
        // with duplicate names the earliest entry wins.
        if (name != null && list != null) {
            for (OBUParam param : list) {
                if (param != null && name.equals(param.getName())) {
                    return param;
                }
            }
        }
        return null;
    }
}
