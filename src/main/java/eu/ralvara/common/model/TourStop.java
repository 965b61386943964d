/*
 * Holds one stop as delivered, for display and for the driver's actions on it. Most fields are
 * read-only, while the public text resource and visibility fields can be set by any code.
 * isInFinalState derives from state whether the stop is finished.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One stop of a tour: address, times, notes, tasks, shipments and consignments. The *StrRes and
 * *ResId values are resource ids chosen by the proxy side; 0 means the app's default.
 */
public class TourStop implements Serializable {

    /**
     * A fixed serial version keeps serialized stops readable only while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 9L;

    /**
     * COMPLETED, ERRORS and REJECTED are the states isInFinalState treats as final; OPEN, STARTED
     * and PAUSED are not.
     */
    public enum State {
        OPEN,
        STARTED,
        PAUSED,
        COMPLETED,
        ERRORS,
        REJECTED
    }

    /**
     * Sent by name as value2 of a CHANGE_OF_STATUS DriverAction.
     */
    public enum Action {
        START,
        PAUSE,
        RESUME,
        COMPLETE,
        REJECT
    }

    /**
     * Public resource ids of button and confirm texts; an unset int is 0, which selects the app's
     * default.
     */
    public int arrivedButtonTxtStrRes;
    public int rejectedButtonTxtStrRes;
    public int completedButtonTxtStrRes;
    public int problemButtonTxtStrRes;
    public int rejectedConfirmTxtStrRes;
    /**
     * Public flags any code can set; false is also their value when unset.
     */
    public boolean problemButtonVisible;
    public boolean bCompleteButtonVisible;

    private String uniqueId;
    private State state;
    private String stopType;
    private String itemNo;
    private String name;
    private String deliveryAddressTitle;
    private String street;
    private String postcode;
    private String city;
    private String country;
    /**
     * Boxed coordinates: either may be null, so check both before using the position.
     */
    private Double lat;
    private Double lng;
    private Date arrivalPlanned;
    private Date arrivalEta;
    private String note;
    private String noteHtml;
    private String extendedNoteHtml;
    private String extendedNoteHtmlShort;
    private String priorityNote;
    private String priorityNote2;
    private int priorityIconResId;
    private int priorityIcon2ResId;
    private int pauseButtonTxtStrRes;
    private boolean pausable;
    private boolean showCompleteStopConfirmPopup;
    private ArrayList<String> phoneNumbers;
    private NavDest additionalNavDest;
    /**
     * The only list initialized here, so a stop made by this class's constructor never returns
     * null from getTasks; the other lists may be null.
     */
    private ArrayList<Task> tasks = new ArrayList<>();
    private ArrayList<ChecklistItem> problemChecklist;
    private ArrayList<Shipment> shipments;
    private ArrayList<Customer> consignments;

    public String getUniqueId() {
        return uniqueId;
    }

    public State getState() {
        return state;
    }

    /**
     * A completed, failed or rejected stop is final; the first stop of a tour that is not final
     * is the active one.
     */
    public boolean isInFinalState() {
        // A null state counts as not final.
        return state == State.COMPLETED || state == State.ERRORS || state == State.REJECTED;
    }

    public boolean isPausable() {
        return pausable;
    }

    public String getStopType() {
        return stopType;
    }

    public String getItemNo() {
        return itemNo;
    }

    public String getName() {
        return name;
    }

    public String getDeliveryAddressTitle() {
        return deliveryAddressTitle;
    }

    public String getStreet() {
        return street;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Date getArrivalPlanned() {
        return arrivalPlanned;
    }

    public Date getArrivalEta() {
        return arrivalEta;
    }

    public String getNote() {
        return note;
    }

    public String getNoteHtml() {
        return noteHtml;
    }

    public String getExtendedNoteHtml() {
        return extendedNoteHtml;
    }

    public String getExtendedNoteHtmlShort() {
        return extendedNoteHtmlShort;
    }

    public String getPriorityNote() {
        return priorityNote;
    }

    public String getPriorityNote2() {
        return priorityNote2;
    }

    public int getPriorityIconResId() {
        return priorityIconResId;
    }

    public int getPriorityIcon2ResId() {
        return priorityIcon2ResId;
    }

    public int getPauseButtonTxtStrRes() {
        return pauseButtonTxtStrRes;
    }

    public boolean getShowCompleteStopConfirmPopup() {
        return showCompleteStopConfirmPopup;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public NavDest getAdditionalNavDest() {
        return additionalNavDest;
    }

    public ArrayList<Task> getTasks() {
        // Returns the stored list itself, so adding or removing tasks through it changes this
        // stop.
        return tasks;
    }

    public ArrayList<ChecklistItem> getProblemChecklist() {
        return problemChecklist;
    }

    public ArrayList<Shipment> getShipments() {
        return shipments;
    }

    public ArrayList<Customer> getConsignments() {
        return consignments;
    }
}
