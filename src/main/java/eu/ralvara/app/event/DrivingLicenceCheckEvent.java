/*
 * Event that holds one DrivingLicenceCheck; the field is final and set only in the constructor, so
 * receivers read the same check the sender built the event with.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.DrivingLicenceCheck;

/**
 * The driving licence check of a Response.
 */
public class DrivingLicenceCheckEvent {

    private final DrivingLicenceCheck mDrivingLicenceCheck;

    public DrivingLicenceCheckEvent(DrivingLicenceCheck drivingLicenceCheck) {
        mDrivingLicenceCheck = drivingLicenceCheck;
    }

    public DrivingLicenceCheck getDrivingLicenceCheck() {
        return mDrivingLicenceCheck;
    }
}
