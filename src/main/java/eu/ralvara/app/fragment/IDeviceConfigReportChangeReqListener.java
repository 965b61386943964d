/*
 * Callback contract from the report views to their host: a changed input field with its raw text,
 * an OBU IMEI to confirm, and the request to send the finished report.
 */
package eu.ralvara.app.fragment;

import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

/**
 * Edits made in the box configuration report views, handled by TruckBoxConfigReportFragment.
 */
public interface IDeviceConfigReportChangeReqListener {

    void OnChangeReportValueReq(DeviceConfigReport.UserInputFields field, String newValueStr);

    void OnConfirmObuImeiReq(String obuImei);

    void OnSendConfigReportReq();
}
