/*
 * Callback through which a view model hands DriverActions to its screen for sending.
 */
package eu.ralvara.app.viewmodel;

import eu.ralvara.common.model.DriverAction;

/**
 * Sends the DriverActions of a view model to the proxy service; implemented by the screen that
 * shows the view model.
 */
public interface DriverActionSender {

    void sendDriverAction(DriverAction driverAction);
}
