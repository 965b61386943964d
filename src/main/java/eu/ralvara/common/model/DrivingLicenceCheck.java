package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Driving licence check data, posted as DrivingLicenceCheckEvent.
 */
public class DrivingLicenceCheck implements Serializable {
}
