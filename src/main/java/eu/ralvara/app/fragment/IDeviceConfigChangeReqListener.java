/*
 * Callback contract from the box configuration views to their host screen. Parameter edits arrive
 * as the parameter plus the raw entered string, alongside requests for info text and for OBU IMEI
 * confirmation.
 */
package eu.ralvara.app.fragment;

import eu.ralvara.common.model.DeviceConfig;

/**
 * Edits made in the box configuration views (VehicleView, HeaderView), handled by the screen that
 * shows them.
 */
public interface IDeviceConfigChangeReqListener {

    /**
     * The new value arrives as the text that was entered; parsing it is up to the implementation.
     */
    void OnChangeParamReq(DeviceConfig.ConfigurableParams param, String newValueStr);

    /**
     * key: "D8", "TCO_DL" or "FMS"
     */
    void OnShowInfoText(String key);

    void OnConfirmObuImeiReq(String obuImei);
}
