/*
 * Serializable snapshot of a lift's status as plain fields: vendor, position and control state
 * codes, lift type, maintenance date, operating counters, hardware and software versions, serial
 * number and timestamps. Every constructor sets iStateRequested to -1 and updateInterval to 10,
 * and only the boolean constructor sets dataFailure from an argument. createDummy builds a filled
 * sample, and isControlLocked turns the control state code into a three-way answer.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class LiftData implements Serializable {

   private String vendorName;
   private String position_state;
   private String control_state;
   private String lift_type;
   private Date timestampMaintenance;
   private Long operatingHours;
   private Long operatingCycles;
   private Date timestamp;
   private String hwVersion;
   private String swVersion;
   private String serialNr;
   private Date timestampDataCollected;
   /**
    * Starts at -1 in every constructor; other values arrive only through the setter.
    */
   private int iStateRequested;
   /**
    * Boxed, so the setter can store null; every constructor starts it at 10.
    */
   private Integer updateInterval;
   /**
    * Left at false by the no-argument constructor and set to false by the full one.
    */
   private boolean dataFailure;

   /**
    * Leaves dataFailure at its default of false.
    */
   public LiftData() {
        this.vendorName = null;
        this.position_state = null;
        this.control_state = null;
        this.lift_type = null;
        this.timestampMaintenance = null;
        this.operatingHours = null;
        this.operatingCycles = null;
        this.timestamp = null;
        this.hwVersion = null;
        this.swVersion = null;
        this.serialNr = null;
        this.timestampDataCollected = null;
        this.iStateRequested = -1;
        this.updateInterval=10;
    }

    /**
     * Same defaults as the no-argument constructor plus the given failure flag; all data fields
     * stay null.
     */
    public LiftData(boolean dataFailure) {
      this.dataFailure = dataFailure;
      this.vendorName = null;
      this.position_state = null;
      this.control_state = null;
      this.lift_type = null;
      this.timestampMaintenance = null;
      this.operatingHours = null;
      this.operatingCycles = null;
      this.timestamp = null;
      this.hwVersion = null;
      this.swVersion = null;
      this.serialNr = null;
      this.timestampDataCollected = null;
      this.iStateRequested = -1;
      this.updateInterval=10;
   }
   /**
    * timestamp comes first in the argument list but is stored like the others; dataFailure is
    * fixed to false.
    */
   public LiftData(Date timestamp, String vendorName, String position_state, String control_state, String lift_type,
         Date timestampMaintenance, Long operatingHours, Long operatingCycles, String hwVersion, String swVersion,
         String serialNr, Date timestampDataCollected) {
        this.vendorName = vendorName;
        this.position_state = position_state;
        this.control_state = control_state;
        this.lift_type = lift_type;
        this.timestampMaintenance = timestampMaintenance;
        this.operatingHours = operatingHours;
        this.operatingCycles = operatingCycles;
        this.timestamp = timestamp;
        this.hwVersion = hwVersion;
        this.swVersion = swVersion;
        this.serialNr = serialNr;
        this.timestampDataCollected = timestampDataCollected;
        this.iStateRequested = -1;
        this.updateInterval=10;
        this.dataFailure = false;
    }

    /**
     * Uses the current time for both data timestamps and a date seven days ahead for maintenance;
     * all other values are fixed literals.
     */
    public static LiftData createDummy() {
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        // Calendar.add carries over into month and year, so the result is always seven days after
        // now.
        c.add(Calendar.DATE, 7);
        Date inAWeek = c.getTime();
        LiftData dummyLd = new LiftData(now, "947", "1", "0", "3", inAWeek, 123l, 456l, "4.2", "2.3", "12345677890", now);
        return dummyLd;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getPosition_state() {
        return position_state;
    }

    public void setPosition_state(String position_state) {
        this.position_state = position_state;
    }

    public String getControl_state() {
        return control_state;
    }

    public void setControl_state(String control_state) {
        this.control_state = control_state;
    }

    public String getLift_type() {
        return lift_type;
    }

    public void setLift_type(String lift_type) {
        this.lift_type = lift_type;
    }

    public Date getTimestampMaintenance() {
        return timestampMaintenance;
    }

    public void setTimestampMaintenance(Date timestampMaintenance) {
        this.timestampMaintenance = timestampMaintenance;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getSerialNr() {
        return serialNr;
    }

    public void setSerialNr(String serialNr) {
        this.serialNr = serialNr;
    }

    public Date getTimestampDataCollected() {
        return timestampDataCollected;
    }

    public void setTimestampDataCollected(Date timestampDataCollected) {
        this.timestampDataCollected = timestampDataCollected;
    }

    /**
     * Can return null after setUpdateInterval(null).
     */
    public Integer getUpdateInterval() { return this.updateInterval;}

    public void setUpdateInterval(Integer interval) { this.updateInterval = interval;}

    public int getiStateRequested() {
        return iStateRequested;
    }

    public void setiStateRequested(int iStateRequested) {
        this.iStateRequested = iStateRequested;
    }

    public boolean getDataFailure() {
        return this.dataFailure;
    }

    /**
     * Unboxes the argument, so passing null throws NullPointerException.
     */
    public void setDataFailure(Boolean dataFailure) {
        this.dataFailure = dataFailure;
    }

    public Long getOperatingHours() {
        return this.operatingHours;
    }

    public void setOperatingHours(Long operatingHours) {
        this.operatingHours = operatingHours;
    }

    public Long getOperatingCycles() {
        return this.operatingCycles;
    }

    public void setOperatingCycles(Long operatingCycles) {
        this.operatingCycles = operatingCycles;
    }

    /**
     * Returns true for "0", false for "1" and null for a null or any other code, so callers must
     * handle null before unboxing.
     */
    public Boolean isControlLocked() {
        Boolean locked = null;
        if ( control_state != null ) {
            if ( "0".equals(control_state)) {
                locked = true;
            } else if ( "1".equals(control_state)) {
                locked = false;
            }
        }
        return locked;
    }
}
