/*
 * Read-only view of the driver session, with a single setter for the config list. The list getters
 * return the live lists, so a caller that changes one changes the driver. getNumRecentEvents is
 * the only derived value.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The driver of the session with his config, his actual tour, vehicle and trailer, the pick lists
 * and his tasks and recent events. The lists are never null unless set so.
 */
public class Driver implements Serializable {

    /**
     * Only getters exist for the scalar fields, so each holds what the received object carried,
     * null where it carried nothing.
     */
    private String uniqueId;
    private String name;
    private String driverCardNumber;
    private String appFlavor;
    private String dispatcherPhone;
    private String customStatus;
    // work state reported by the OBU: 2 working, 3 resting, 4 driving
    private Integer obuWorkStatus;
    private Date dateNextDLCheck;
    /**
     * Each list starts empty, so a Driver built here can be looped over safely; a null passed to
     * setConfig still makes config null.
     */
    private ArrayList<ConfigItem> config = new ArrayList<ConfigItem>();
    /**
     * Tour, vehicle and trailer have no initial value and stay null unless the received object
     * carries them.
     */
    private Tour actualTour;
    private Vehicle actualVehicle;
    private Trailer actualTrailer;
    private ArrayList<ListItem> vehicles = new ArrayList<ListItem>();
    private ArrayList<ListItem> trailers = new ArrayList<ListItem>();
    private ArrayList<ListItem> tours = new ArrayList<ListItem>();
    private ArrayList<ListItem> chatPartners = new ArrayList<ListItem>();
    private ArrayList<Task> tasks = new ArrayList<Task>();
    private ArrayList<HistoryItem> eventHistory = new ArrayList<HistoryItem>();
    /**
     * Null when no driving time data came with the driver; its own obuWorkStatus is a separate
     * field from this class's, and nothing keeps the two equal.
     */
    private DrivingTime drivingTimeData;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public String getDriverCardNumber() {
        return driverCardNumber;
    }

    public String getAppFlavor() {
        return appFlavor;
    }

    public String getDispatcherPhone() {
        return dispatcherPhone;
    }

    public String getCustomStatus() {
        return customStatus;
    }

    public Integer getObuWorkStatus() {
        return obuWorkStatus;
    }

    public Date getDateNextDLCheck() {
        return dateNextDLCheck;
    }

    public ArrayList<ConfigItem> getConfig() {
        return config;
    }

    /**
     * Stores the reference itself, not a copy, and accepts null.
     */
    public void setConfig(ArrayList<ConfigItem> config) {
        this.config = config;
    }

    public Tour getActualTour() {
        return actualTour;
    }

    public Vehicle getActualVehicle() {
        return actualVehicle;
    }

    public Trailer getActualTrailer() {
        return actualTrailer;
    }

    public ArrayList<ListItem> getVehicles() {
        return vehicles;
    }

    public ArrayList<ListItem> getTrailers() {
        return trailers;
    }

    public ArrayList<ListItem> getTours() {
        return tours;
    }

    public ArrayList<ListItem> getChatPartners() {
        return chatPartners;
    }

    public ArrayList<Task> getTasks() {
        return tasks;
    }

    public ArrayList<HistoryItem> getEventHistory() {
        return eventHistory;
    }

    /**
     * The number of entries in the event history, 0 without one.
     */
    public int getNumRecentEvents() {
        // Three history items give 3; a null history gives 0 instead of a NullPointerException.
        return eventHistory != null ? eventHistory.size() : 0;
    }

    public DrivingTime getDrivingTimeData() {
        return drivingTimeData;
    }
}
