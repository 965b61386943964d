/*
 * Event that holds one DeviceConfig; it carries the config itself, unlike
 * DeviceConfigUpdatedEvent, which only signals a change.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.DeviceConfig;

/**
 * The device config of a Response.
 */
public class DeviceConfigEvent {

    private final DeviceConfig mDeviceConfig;

    public DeviceConfigEvent(DeviceConfig deviceConfig) {
        mDeviceConfig = deviceConfig;
    }

    public DeviceConfig getDeviceConfig() {
        return mDeviceConfig;
    }
}
