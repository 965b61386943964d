/*
 * Displays the truck box configuration and passes every user edit to the manager service as a
 * command, without changing the local copy itself. onStart asks for the configuration, and the
 * reply arrives on the main thread as a DeviceConfigEvent. It is stored in mDeviceConfig and drawn
 * by updateUI into the header view, the vehicle view, the state text and the send button. The two
 * child views call back through the listener methods, each of which becomes a sendCmd call, so an
 * edit shows only once a configuration arrives again. The host activity must be a
 * ServiceConnectedActivity, as every message and the drawer call are cast through it.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.DeviceConfigEvent;
import eu.ralvara.app.event.DeviceConfigUpdatedEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.widget.VehicleView;
import eu.ralvara.app.widget.boxconfig.tct.HeaderView;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DeviceConfig;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;

/**
 * Shows the truck box configuration (header and vehicle part) and lets the user change it. The
 * configuration arrives as DeviceConfigEvent; every change goes back to the manager service as a
 * DEVCFGMGR DriverAction, and "send" writes the changes to the box (DOITNOW).
 */
public class TruckBoxConfigFragment extends EventBusFragment implements IDeviceConfigChangeReqListener {

    /**
     * Latest configuration from the manager; it is null until the first DeviceConfigEvent, and
     * each event replaces it whole rather than editing it here.
     */
    public DeviceConfig mDeviceConfig;

    private HeaderView mHeaderView;
    private VehicleView mVehicleView;
    private TextView mStateView;
    private Button mBtnSend;

    public static TruckBoxConfigFragment newInstance() {
        return new TruckBoxConfigFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_truckboxconfig, container, false);

        mHeaderView = rootView.findViewById(R.id.header);
        // Both child views are wired to this fragment before any configuration is set, so the
        // listener is in place by the time updateUI fills them.
        mHeaderView.setConfigChangeReqListener(this);
        mVehicleView = rootView.findViewById(R.id.tbc_vehicle);
        mVehicleView.setConfigChangeReqListener(this);
        mStateView = rootView.findViewById(R.id.config_state);

        // Enabled by updateUI only while there are changes to write
        mBtnSend = rootView.findViewById(R.id.config_send);
        mBtnSend.setEnabled(false);
        mBtnSend.setOnClickListener(v -> {
            // Disabled at once so that repeated taps send only one DOITNOW; it comes back on only
            // when updateUI sees a changed state in a later configuration.
            mBtnSend.setEnabled(false);
            // The write command carries no values, hence the two empty strings.
            sendCmd(DeviceConfig.Cmd.DOITNOW, "", "");
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume rather than once, so the title and the drawer state hold again
        // whenever the fragment comes back to the front.
        Common.updateActionbarTitle(getActivity(), getString(com.solmetor.lib_string_res.R.string.devcfg_config_button));
        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
    }

    /**
     * The reply comes as DeviceConfigEvent.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Asked for again on every start, so after a return from the background the screen shows
        // the current state rather than the copy kept in mDeviceConfig.
        requestConfig();
    }

    /**
     * Asks for the TCTRUCK configuration for this UI with a 30 000 ms (30 s) timeout; the direct
     * reply callback is empty because the data is taken from the DeviceConfigEvent instead.
     */
    private void requestConfig() {
        ((ServiceConnectedActivity) getActivity()).sendMessage(
                MessageHelper.createMessage(new RequestData(RequestData.Type.DEVCFGUI, DeviceConfig.Type.TCTRUCK.toString())),
                message -> {},
                30000L);
    }

    public void onEventMainThread(DeviceConfigEvent event) {
        // Delivered on the main thread, so the views can be touched directly; the whole
        // configuration is swapped and the screen redrawn.
        mDeviceConfig = event.getDeviceConfig();
        updateUI();
    }

    /**
     * The manager tells of a changed configuration: it is read again.
     */
    public void onEventMainThread(DeviceConfigUpdatedEvent event) {
        requestConfig();
    }

    private void updateUI() {
        // Covers a call to updateUI before any configuration has arrived.
        if (mDeviceConfig == null) {
            return;
        }
        mHeaderView.setData(mDeviceConfig.devConfigHeader, mDeviceConfig.state);
        mVehicleView.updateData(mDeviceConfig.devConfigVehicle, mDeviceConfig.state);
        // A missing state shows an empty text instead of the word null.
        mStateView.setText(mDeviceConfig.state != null ? mDeviceConfig.state.toString() : "");
        // Any other state, or a null one, leaves the button disabled, since == against a null
        // state is simply false.
        mBtnSend.setEnabled(mDeviceConfig.state == DeviceConfig.State.CHANGED
                || mDeviceConfig.state == DeviceConfig.State.CHANGED_REQ_REBOOT);
    }

    /**
     * Wraps a command in a DEVCFGMGR DriverAction carrying the current driver's unique id and
     * sends it without waiting for a reply; the application must have a driver, because
     * getDriver() is dereferenced.
     */
    private void sendCmd(DeviceConfig.Cmd cmd, String value1, String value2) {
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new DriverAction(
                Application.getInstance().getDriver().getUniqueId(),
                DriverAction.Type.DEVCFGMGR,
                cmd.toString(), value1, value2)));
    }

    @Override
    public void OnChangeParamReq(DeviceConfig.ConfigurableParams param, String newValueStr) {
        // A change goes out as CHANGE with the parameter's enum name and the new value as text;
        // mDeviceConfig is left untouched.
        sendCmd(DeviceConfig.Cmd.CHANGE, param.toString(), newValueStr);
    }

    @Override
    public void OnConfirmObuImeiReq(String obuImei) {
        // The IMEI to confirm is the first value, and the second stays empty.
        sendCmd(DeviceConfig.Cmd.CONFIRM_IMEI, obuImei, "");
    }

    @Override
    public void OnShowInfoText(String key) {
        // Picks the help text by key; any key other than the two named ones, an unknown one
        // included, gets the tbc_info_fms text.
        int textId;
        switch (key) {
            case "D8":
                textId = R.string.tbc_info_d8;
                break;
            case "TCO_DL":
                textId = R.string.tbc_info_tco_dl;
                break;
            default:
                textId = R.string.tbc_info_fms;
        }
        // Inflated without a parent because the dialog supplies the container; the OK button only
        // closes it.
        View view = View.inflate(getContext(), R.layout.dialog_tbc_info, null);
        ((TextView) view.findViewById(R.id.info_text)).setText(textId);
        new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
