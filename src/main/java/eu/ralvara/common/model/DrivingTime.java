/*
 * Holds one snapshot of tachograph driving, working and rest limits as used and left amounts per
 * block, day, week and two weeks. It also holds the work states and timing data. All fields are
 * boxed, so each may be null, and unboxing one without a check throws. Only some limit fields have
 * setters, which store the value as given; the rest are read-only here.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Tachograph driving and working times of the driver. Time values are minutes unless their
 * comment says otherwise; null means not available.
 */
public class DrivingTime implements Serializable {

    /**
     * Has the same constants in the same order as DrivingTimeSL.DrivingTimeSLConstraint, so
     * converting by name or ordinal works while both lists stay in step.
     */
    public enum DrivingTimeConstraint {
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

    private Boolean dataFailure;   // the data is shown only when this is FALSE
    private Integer tcoWorkStatus;   // tachograph work state: 2 working, 3 resting, 4 driving
    private Integer obuWorkStatus;   // work state reported by the OBU, same codes
    private Long timestampDataRequest;   // ms
    private Long tcoStateSince;   // ms
    private Long stateSinceWithOffset;   // ms
    /**
     * Seconds, unlike the ms timestamps above: an interval of 30 is 30000 ms.
     */
    private Integer updateInterval;   // s
    private DrivingTimeConstraint drivingTimeConstraint;
    /**
     * These two are counts, not minutes, although they sit among the time values.
     */
    private Integer addDrivingTimeLeft;   // number of extended driving days left
    private Integer restTimeReductionLeft;   // number of reduced daily rests left
    /**
     * Minute values: 125 means 2 h 5 min, from 125 / 60 = 2 and 125 % 60 = 5.
     */
    private Integer blockBreakTimeLeft;
    private Integer blockDrivingTimeLeft;
    private Integer blockDrivingTimeUsed;
    private Integer blockWorkDriveLeft;
    private Integer blockWorkDriveUsed;
    private Integer blockWorkTimeLeft;
    private Integer blockWorkUsed;
    private Integer dayRestTimeLeft;
    private Integer dayWorkDrvLeft;
    private Integer drivingTime2WeeksLeft;
    private Integer drivingTimeTodayLeft;
    private Integer drivingTimeTodayUsed;
    private Integer drivingTimeWeekLeft;
    private Integer restTimeDay;
    private Integer sumWorkTimeAndDriveToday;
    private Integer sumWorkTimeToday;
    private Integer workTime2WeeksLeft;
    private Integer workTimeWeek;
    private Integer workTimeWeekLeft;
    /**
     * Shift start and end are in seconds while the request and state timestamps are in ms: 3600
     * here is the same instant as 3600000 there.
     */
    private Long shiftStart;   // s
    private Long shiftEnd;   // s
    /**
     * Multiply by 1000 before adding it to one of the ms timestamps: 30 becomes 30000.
     */
    private Integer offsetTcoToObuTime;   // s

    /**
     * Test with Boolean.FALSE.equals(...): null must hide the data just like TRUE, and unboxing
     * null throws.
     */
    public Boolean getDataFailure() {
        return dataFailure;
    }

    /**
     * The getter spells TCO in capitals while the field does not; callers must use the getter's
     * spelling.
     */
    public Integer getTCOWorkStatus() {
        return tcoWorkStatus;
    }

    public Integer getOBUWorkStatus() {
        return obuWorkStatus;
    }

    public Long getTimestampDataRequest() {
        return timestampDataRequest;
    }

    /**
     * The difference of two ms values over 60000 gives minutes: 5400000 ms gives 90 min.
     */
    public Long getTcoStateSince() {
        return tcoStateSince;
    }

    public Long getStateSinceWithOffset() {
        return stateSinceWithOffset;
    }

    public Integer getUpdateInterval() {
        return updateInterval;
    }

    public DrivingTimeConstraint getDrivingTimeConstraint() {
        return drivingTimeConstraint;
    }

    public Integer getAddDrivingTimeLeft() {
        return addDrivingTimeLeft;
    }

    public Integer getRestTimeReductionLeft() {
        return restTimeReductionLeft;
    }

    public Integer getBlockBreakTimeLeft() {
        return blockBreakTimeLeft;
    }

    /**
     * Stores the value as is, null included. The other setters below behave the same, and fields
     * without a setter cannot be changed through this class's methods.
     */
    public void setBlockBreakTimeLeft(Integer blockBreakTimeLeft) {
        this.blockBreakTimeLeft = blockBreakTimeLeft;
    }

    public Integer getBlockDrivingTimeLeft() {
        return blockDrivingTimeLeft;
    }

    public void setBlockDrivingTimeLeft(Integer blockDrivingTimeLeft) {
        this.blockDrivingTimeLeft = blockDrivingTimeLeft;
    }

    public Integer getBlockDrivingTimeUsed() {
        return blockDrivingTimeUsed;
    }

    public Integer getBlockWorkDriveLeft() {
        return blockWorkDriveLeft;
    }

    public Integer getBlockWorkDriveUsed() {
        return blockWorkDriveUsed;
    }

    public Integer getBlockWorkTimeLeft() {
        return blockWorkTimeLeft;
    }

    public Integer getBlockWorkUsed() {
        return blockWorkUsed;
    }

    public Integer getDayRestTimeLeft() {
        return dayRestTimeLeft;
    }

    public void setDayRestTimeLeft(Integer dayRestTimeLeft) {
        this.dayRestTimeLeft = dayRestTimeLeft;
    }

    public Integer getDayWorkDrvLeft() {
        return dayWorkDrvLeft;
    }

    public Integer getDrivingTime2WeeksLeft() {
        return drivingTime2WeeksLeft;
    }

    public void setDrivingTime2WeeksLeft(Integer drivingTime2WeeksLeft) {
        this.drivingTime2WeeksLeft = drivingTime2WeeksLeft;
    }

    public Integer getDrivingTimeTodayLeft() {
        return drivingTimeTodayLeft;
    }

    public void setDrivingTimeTodayLeft(Integer drivingTimeTodayLeft) {
        this.drivingTimeTodayLeft = drivingTimeTodayLeft;
    }

    /**
     * Used and left values are stored separately; nothing here keeps their sum constant.
     */
    public Integer getDrivingTimeTodayUsed() {
        return drivingTimeTodayUsed;
    }

    public Integer getDrivingTimeWeekLeft() {
        return drivingTimeWeekLeft;
    }

    public void setDrivingTimeWeekLeft(Integer drivingTimeWeekLeft) {
        this.drivingTimeWeekLeft = drivingTimeWeekLeft;
    }

    public Integer getRestTimeDay() {
        return restTimeDay;
    }

    public Integer getSumWorkTimeAndDriveToday() {
        return sumWorkTimeAndDriveToday;
    }

    public void setSumWorkTimeAndDriveToday(Integer sumWorkTimeAndDriveToday) {
        this.sumWorkTimeAndDriveToday = sumWorkTimeAndDriveToday;
    }

    public Integer getSumWorkTimeToday() {
        return sumWorkTimeToday;
    }

    public void setSumWorkTimeToday(Integer sumWorkTimeToday) {
        this.sumWorkTimeToday = sumWorkTimeToday;
    }

    public Integer getWorkTime2WeeksLeft() {
        return workTime2WeeksLeft;
    }

    public void setWorkTime2WeeksLeft(Integer workTime2WeeksLeft) {
        this.workTime2WeeksLeft = workTime2WeeksLeft;
    }

    public Integer getWorkTimeWeek() {
        return workTimeWeek;
    }

    public void setWorkTimeWeek(Integer workTimeWeek) {
        this.workTimeWeek = workTimeWeek;
    }

    public Integer getWorkTimeWeekLeft() {
        return workTimeWeekLeft;
    }

    public void setWorkTimeWeekLeft(Integer workTimeWeekLeft) {
        this.workTimeWeekLeft = workTimeWeekLeft;
    }

    public Long getShiftStart() {
        return shiftStart;
    }

    public Long getShiftEnd() {
        return shiftEnd;
    }

    /**
     * Returns seconds; convert as for the offset field before mixing it with ms values.
     */
    public Integer getOffsetTCOToOBUTime() {
        return offsetTcoToObuTime;
    }
}
