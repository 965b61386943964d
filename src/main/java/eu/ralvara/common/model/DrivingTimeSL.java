/*
 * Holds a second form of the tachograph data: Long seconds for the limits, Dates for the shift
 * times and the update time, and the state both as a code and as text. It also names the request
 * values and driver actions used to ask for this data. Only getters exist, so every field is
 * read-only here and may be null.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Tachograph driving and working times of the driver, time values in seconds; null means not
 * available. Not a subclass of DrivingTime: the reply routing tests DrivingTime first.
 */
public class DrivingTimeSL implements Serializable {

    /* values of the DRIVINGTIMES request */
    public enum DataRequests {
        INIT,
        UPDATE
    }

    /* values of the DRIVING_TIME_DETAILS driver action */
    public enum DriverActions {
        REFRESH_REQUEST,
        CLEAR_DATA
    }

    /**
     * Same constants in the same order as DrivingTime.DrivingTimeConstraint.
     */
    public enum DrivingTimeSLConstraint {
        UNKNOWN,
        BLOCK,
        DAY,
        WEEK,
        DOUBLE_WEEK,
        BLOCK_WORK,
        DAY_WORK,
        SHIFT_END,
        WEEK_REST
    }

    private String driverName;
    private String bdDrvId;   // driver id
    /**
     * An integer code beside the text form in adTcoState; nothing here keeps the two consistent.
     */
    private Integer bdTcoState;   // tachograph state code, 3 = rest
    private String adTcoState;   // "DRIVE", "REST", "WORK" or "DRIVER_AVAILABLE"
    private Date adObuUpdateTime;
    /**
     * In ms, the one timing value here not in seconds: 30 s later is 30000 more.
     */
    private Long nextUpdateTime;   // ms
    private DrivingTimeSLConstraint adTcoDrivingTimeConstraint;
    /**
     * Counts stored as Long, not seconds.
     */
    private Long adTcoAddDrvLeft;   // number of extended driving days left
    private Long adTcoReduceRestLeft;   // number of reduced daily rests left
    /**
     * Seconds: 16200 is 4 h 30 min, from 16200 / 3600 = 4 and the remaining 1800 / 60 = 30.
     */
    private Long adTcoBlockBreakLeft;
    private Long adTcoBlockDrvLeft;
    private Long adTcoBlockDrvUsed;
    private Long adTcoBlockWorkDrvLeft;
    private Long adTcoBlockWorkLeftRaw;
    private Long adTcoBlockWorkUsed;
    private Long adTcoBoxOffset;
    private Long adTcoDayDrvLeft;
    private Long adTcoDayRest;
    private Long adTcoDayRestLeft;
    private Long adTcoDayWork;
    private Long adTcoDayWorkDrv;
    private Long adTcoDayWorkDrvLeft;
    private Long adTcoWeekDrvLeft;
    private Long adTco2WeekDrvLeft;
    private Long adTcoWeekWork;
    /**
     * Dates here, where DrivingTime holds shift times as Long seconds.
     */
    private Date adTcoShiftStart;
    private Date adTcoShiftEnd;

    public String getDriverName() {
        return driverName;
    }

    public String getBdDrvId() {
        return bdDrvId;
    }

    /**
     * Boxed getters: check for null before unboxing, for example before comparing the state code
     * with 3.
     */
    public Integer getBdTcoState() {
        return bdTcoState;
    }

    public String getAdTcoState() {
        return adTcoState;
    }

    public Date getAdObuUpdateTime() {
        return adObuUpdateTime;
    }

    public Long getNextUpdateTime() {
        return nextUpdateTime;
    }

    public DrivingTimeSLConstraint getAdTcoDrivingTimeConstraint() {
        return adTcoDrivingTimeConstraint;
    }

    public Long getAdTcoAddDrvLeft() {
        return adTcoAddDrvLeft;
    }

    public Long getAdTcoReduceRestLeft() {
        return adTcoReduceRestLeft;
    }

    public Long getAdTcoBlockBreakLeft() {
        return adTcoBlockBreakLeft;
    }

    public Long getAdTcoBlockDrvLeft() {
        return adTcoBlockDrvLeft;
    }

    public Long getAdTcoBlockDrvUsed() {
        return adTcoBlockDrvUsed;
    }

    public Long getAdTcoBlockWorkDrvLeft() {
        return adTcoBlockWorkDrvLeft;
    }

    public Long getAdTcoBlockWorkLeftRaw() {
        return adTcoBlockWorkLeftRaw;
    }

    public Long getAdTcoBlockWorkUsed() {
        return adTcoBlockWorkUsed;
    }

    public Long getAdTcoBoxOffset() {
        return adTcoBoxOffset;
    }

    public Long getAdTcoDayDrvLeft() {
        return adTcoDayDrvLeft;
    }

    public Long getAdTcoDayRest() {
        return adTcoDayRest;
    }

    public Long getAdTcoDayRestLeft() {
        return adTcoDayRestLeft;
    }

    public Long getAdTcoDayWork() {
        return adTcoDayWork;
    }

    public Long getAdTcoDayWorkDrv() {
        return adTcoDayWorkDrv;
    }

    public Long getAdTcoDayWorkDrvLeft() {
        return adTcoDayWorkDrvLeft;
    }

    public Long getAdTcoWeekDrvLeft() {
        return adTcoWeekDrvLeft;
    }

    public Long getAdTco2WeekDrvLeft() {
        return adTco2WeekDrvLeft;
    }

    public Long getAdTcoWeekWork() {
        return adTcoWeekWork;
    }

    public Date getAdTcoShiftStart() {
        return adTcoShiftStart;
    }

    public Date getAdTcoShiftEnd() {
        return adTcoShiftEnd;
    }
}
