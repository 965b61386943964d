/*
 * Event that holds one DevMgrData object; the final field is set once, and the getter returns that
 * same reference.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.DevMgrData;

/**
 * The device manager data of a Response.
 */
public class DevMgrDataEvent {

    private final DevMgrData mDevMgrData;

    public DevMgrDataEvent(DevMgrData devMgrData) {
        mDevMgrData = devMgrData;
    }

    public DevMgrData getDevMgrData() {
        return mDevMgrData;
    }
}
