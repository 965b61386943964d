/*
 * Event that holds driving times in one of two forms, DrivingTime or DrivingTimeSL, each with its
 * own getter.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.DrivingTime;
import eu.ralvara.common.model.DrivingTimeSL;

/**
 * Driving times of a Response. Exactly one of the two payloads is set, the other one is null.
 */
public class DrivingTimesEvent {

    private final DrivingTime mDrivingTimes;
    private final DrivingTimeSL mDrivingTimesSl;

    /**
     * Nothing here enforces that only one argument is non-null, so receivers test each getter for
     * null to learn which form was sent.
     */
    public DrivingTimesEvent(DrivingTime drivingTimes, DrivingTimeSL drivingTimesSl) {
        mDrivingTimes = drivingTimes;
        mDrivingTimesSl = drivingTimesSl;
    }

    public DrivingTime getDrivingTimes() {
        return mDrivingTimes;
    }

    public DrivingTimeSL getDrivingTimesSl() {
        return mDrivingTimesSl;
    }
}
