/*
 * Read-only description of one tour with its stops, tasks and shipments; the status number encodes
 * its phase, and startDisabled and startEarliest govern whether it may be started.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A tour of the driver with its stops, its tour-level tasks and shipments. status: below 100 not
 * started, 100 running, above 100 and below 300 paused, 999 removed.
 */
public class Tour implements Serializable {

    /**
     * A fixed serial version keeps serialized tours readable only while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 9L;

    private String uniqueId;
    private String name;
    /**
     * By the ranges above, 50 means not started, 100 running and 150 paused; 300 up to 998, and
     * anything above 999, fall in no named range.
     */
    private int status;
    private boolean startDisabled;
    private Date startEarliest;
    private ArrayList<TourStop> stops;
    private ArrayList<Task> tasks;
    private ArrayList<Shipment> shipments;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public boolean getStartDisabled() {
        return startDisabled;
    }

    /**
     * Earliest time the tour may be started, null when there is no limit.
     */
    public Date getStartEarliest() {
        return startEarliest;
    }

    public ArrayList<TourStop> getStops() {
        return stops;
    }

    public ArrayList<Task> getTasks() {
        return tasks;
    }

    public ArrayList<Shipment> getShipments() {
        return shipments;
    }
}
