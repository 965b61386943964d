/*
 * Receives the update app, state, flavor, channel and available-update count as display strings.
 */
package com.zendazo.remoteupdate;

interface IUpdateDetailData {
    public void setUpdateApp(String updatePath);
    public void setUpdateState(String updateState);
    public void setUpdateFlavor(String updateFlavor);
    public void setCntUpdatesAvailable(String cntUpdatesAvailable);
    public void setUpdateChannel(String updateChannel);
}
