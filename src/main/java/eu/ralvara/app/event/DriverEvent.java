/*
 * Event that holds one Driver; unlike DriverUpdatedEvent, it carries the driver object itself.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Driver;

/**
 * The driver of a Response.
 */
public class DriverEvent {

    private final Driver mDriver;

    public DriverEvent(Driver driver) {
        mDriver = driver;
    }

    public Driver getDriver() {
        return mDriver;
    }
}
