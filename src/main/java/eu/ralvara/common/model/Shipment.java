/*
 * Holds one shipment read-only and links it to its stop through stopUniqueId.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * A shipment of a tour stop. state is the shipment's status code (for example 530/535/540 for
 * a collect stop, 600/640/650 for a delivery stop).
 */
public class Shipment implements Serializable {

    private static final long serialVersionUID = 9L;

    private String uniqueId;
    private String stopUniqueId;
    private String name;
    /**
     * A primitive int, so an unset state reads as 0, which is none of the codes listed above.
     */
    private int state;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getStopUniqueId() {
        return stopUniqueId;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
