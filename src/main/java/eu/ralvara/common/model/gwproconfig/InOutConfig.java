/*
 * Maps each digital input to its function. The map starts empty, so an input with no entry gives
 * null from getInOutFunction, just as a null map does.
 */
package eu.ralvara.common.model.gwproconfig;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What the digital inputs of the OBU are used for.
 */
public class InOutConfig implements Serializable {

    public enum InOutId {
        DIG_IN_1,
        DIG_IN_2,
        DIG_IN_3,
        DIG_IN_4
    }

    public enum InOutFunction {
        NONE,
        AIRSAVE
    }

    private HashMap<InOutId, InOutFunction> inOutFunctions = new HashMap<>();

    /**
     * The function of the input, null when it is not known.
     */
    public InOutFunction getInOutFunction(InOutId id) {
        return (inOutFunctions != null) ? inOutFunctions.get(id) : null;
    }
}
