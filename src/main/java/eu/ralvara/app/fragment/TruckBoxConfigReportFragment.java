/*
 * Shows a truck box configuration report as a column of section views and keeps them in step with
 * a manager service. The service is reached through ServiceConnectedActivity.sendMessage. onStart
 * asks for a full report, and each DeviceConfigReportEvent hands the report to updateUI. updateUI
 * stores the report and sets each section's visibility, enabled state and data, plus the state of
 * the two buttons. An update event triggers a signals-only request whose answer comes back the
 * same way. Field edits, IMEI confirmation, reset and send travel back to the service as DEVRPTMGR
 * DriverAction commands, and send and reset are refused while an OBU change is pending.
 */
package eu.ralvara.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.DeviceConfigReportEvent;
import eu.ralvara.app.event.DeviceConfigReportUpdatedEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.TBConfigReportPDFHelper;
import eu.ralvara.app.widget.boxconfig.report.DevCfgReportDiginView;
import eu.ralvara.app.widget.boxconfig.report.DevCfgReportFMSView;
import eu.ralvara.app.widget.boxconfig.report.DevCfgReportGPSView;
import eu.ralvara.app.widget.boxconfig.report.DevCfgReportIgnitionView;
import eu.ralvara.app.widget.boxconfig.report.DevCfgReportInstallerView;
import eu.ralvara.app.widget.boxconfig.report.DevCfgReportOnlineStateView;
import eu.ralvara.app.widget.boxconfig.report.DevCfgReportTachographView;
import eu.ralvara.app.widget.boxconfig.report.DevCfgReportTempView;
import eu.ralvara.app.widget.boxconfig.report.DevCfgReportVehicleView;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

/**
 * Implements IDeviceConfigReportChangeReqListener, so the section views registered in onCreateView
 * route their user edits and confirmations back through this fragment.
 */
public class TruckBoxConfigReportFragment extends EventBusFragment implements IDeviceConfigReportChangeReqListener {

    /**
     * Last report passed to updateUI, or null before the first one arrives. The send and reset
     * handlers return early while it is null.
     */
    public DeviceConfigReport       mDeviceConfigReport;

    /**
     * Section views looked up by id in onCreateView. Every use is guarded by a null check, so a
     * layout without one of these ids simply skips that section.
     */
    public DevCfgReportVehicleView      mVehicleReportView;
    public DevCfgReportFMSView          mFmsReportView;
    public DevCfgReportTachographView   mTachoReportView;
    public DevCfgReportGPSView          mGPSReportView;
    public DevCfgReportOnlineStateView  mOnlineStateReportView;
    public DevCfgReportDiginView        mDiginReportView;
    public DevCfgReportIgnitionView     mIgnitionReportView;
    public DevCfgReportTempView         mTemp1ReportView;
    public DevCfgReportTempView         mTemp2ReportView;
    public DevCfgReportInstallerView    mInstallerReportView;

    /**
     * View that takes focus when the send button is touched, which lets its focus listener hide
     * the soft keyboard.
     */
    private View        report_frame;
    private Button      mBtnSendReport = null;
    private Button      mBtnResetReport = null;
    private NestedScrollView mScrollview = null;

    /**
     * Set to true in onCreateView and cleared after updateUI first shows the OBU-change toast, so
     * updateUI shows that hint once per created view. Send and reset show the toast regardless of
     * this flag.
     */
    public Boolean      bShowObuChangeHint = false;


    /**
     * Creates the fragment without an arguments bundle. All data comes later through report
     * events.
     */
    public static TruckBoxConfigReportFragment newInstance() {
        return new TruckBoxConfigReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_truckboxconfig_report, container, false);

        report_frame = rootView.findViewById(R.id.send_frame);

        mBtnSendReport = (Button) rootView.findViewById(R.id.report_send);
        mScrollview = (NestedScrollView) rootView.findViewById(R.id.scrollview);

        mBtnResetReport = (Button) rootView.findViewById(R.id.report_reset);

        // Each found section registers this fragment as its change listener. Without this, edits
        // made in that section would never reach OnChangeReportValueReq or OnConfirmObuImeiReq.
        mVehicleReportView      = (DevCfgReportVehicleView) rootView.findViewById(R.id.tbc_report_vehicle);
        if (mVehicleReportView  != null) mVehicleReportView.setConfigChangeReqListener(this);

        mTachoReportView        = (DevCfgReportTachographView) rootView.findViewById(R.id.tbc_report_tacho);
        if (mTachoReportView    != null) mTachoReportView.setConfigChangeReqListener(this);

        mFmsReportView          = (DevCfgReportFMSView) rootView.findViewById(R.id.tbc_report_fms);
        if (mFmsReportView      != null) mFmsReportView.setConfigChangeReqListener(this);

        mGPSReportView          = (DevCfgReportGPSView) rootView.findViewById(R.id.tbc_report_gps);
        if (mGPSReportView      != null) mGPSReportView.setConfigChangeReqListener(this);

        mOnlineStateReportView  = (DevCfgReportOnlineStateView) rootView.findViewById(R.id.tbc_report_online_state);
        if (mOnlineStateReportView != null) mOnlineStateReportView.setConfigChangeReqListener(this);

        mDiginReportView        = (DevCfgReportDiginView) rootView.findViewById(R.id.tbc_report_digin);
        if (mDiginReportView    != null) mDiginReportView.setConfigChangeReqListener(this);

        mIgnitionReportView     = (DevCfgReportIgnitionView) rootView.findViewById(R.id.tbc_report_ignition);
        if (mIgnitionReportView != null) mIgnitionReportView.setConfigChangeReqListener(this);

        mTemp1ReportView        = (DevCfgReportTempView) rootView.findViewById(R.id.tbc_report_temp1);
        if (mTemp1ReportView    != null) mTemp1ReportView.setConfigChangeReqListener(this);

        mTemp2ReportView        = (DevCfgReportTempView) rootView.findViewById(R.id.tbc_report_temp2);
        if (mTemp2ReportView    != null) mTemp2ReportView.setConfigChangeReqListener(this);

        mInstallerReportView    = (DevCfgReportInstallerView) rootView.findViewById(R.id.tbc_report_installer);
        if (mInstallerReportView    != null) mInstallerReportView.setConfigChangeReqListener(this);

        // Both buttons start disabled and are enabled only by updateUI once a report has arrived.
        // The click handlers ignore a click while no report is stored.
        if (mBtnSendReport != null) {
            mBtnSendReport.setEnabled(false);
            mBtnSendReport.setOnClickListener(
                        v -> OnSendConfigReportReq()
            );
        }
        if (mBtnResetReport != null) {
            mBtnResetReport.setEnabled(false);
            mBtnResetReport.setOnClickListener(
                    v  -> OnResetConfigReportReq()
            );
        }

        // The label is set here and later switched between the "send" and "sent" strings by the
        // send, reset and IMEI-confirm handlers.
        if (mBtnSendReport != null) {
            // Set button label
            mBtnSendReport.setText(getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_send));

            // Returning false leaves the touch unconsumed, so the click listener still fires.
            // Focus moves to report_frame first, before the click is handled.
            mBtnSendReport.setOnTouchListener((view, event) -> {
                report_frame.requestFocus();
                return false;
            });
        }
        // When report_frame gains focus, the keyboard is hidden using that view's window token,
        // which closes any keyboard left open by a text field in a section.
        report_frame.setOnFocusChangeListener((view, hasfocus) -> {
            if(hasfocus){
                InputMethodManager imm = (InputMethodManager) Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Re-armed on every view creation, so returning to this screen shows the OBU-change hint
        // again.
        bShowObuChangeHint = true;

        return rootView;
    }

    /**
     * The cast assumes the hosting activity is a ServiceConnectedActivity. The other handlers in
     * this fragment make the same assumption.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Sets the action bar title to the report caption and turns off the drawer indicator while
        // this screen is visible.
        Common.updateActionbarTitle(getActivity(), getString(com.solmetor.lib_string_res.R.string.devconfig_button_config_report));
        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
    }


    /**
     * Requests the TCTRUCK report with a 30000 ms (30 s) timeout. The reply callback does nothing;
     * the report itself arrives through DeviceConfigReportEvent and goes on to updateUI.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Send an update request
        ((ServiceConnectedActivity) getActivity()).sendMessage
                (MessageHelper.createMessage(new RequestData(RequestData.Type.DEVRPTUI, DeviceConfigReport.Type.TCTRUCK.toString())),
                        message -> {},
                        30000L);
    }

    /**
     * Sends PAUSE_UPDATES before super.onStop while the activity is still reachable. If the stored
     * report is in state DONE, it then sends RESET with empty arguments and calls onPause
     * directly.
     */
    @Override
    public void onStop() {
        // Tell the manager service to pause updates
        ((ServiceConnectedActivity) getActivity()).sendMessage
                (MessageHelper.createMessage(new DriverAction(
                        Application.getInstance().getDriver().getUniqueId(),
                    DriverAction.Type.DEVRPTMGR,
                        DeviceConfigReport.Cmd.PAUSE_UPDATES.toString(), null, null)));

        super.onStop();

        // state==DONE ==> reset the cached report
        if ( mDeviceConfigReport != null && mDeviceConfigReport.state == DeviceConfigReport.State.DONE ) {
            ((ServiceConnectedActivity) getActivity()).sendMessage
                    (MessageHelper.createMessage(new DriverAction(
                                    Application.getInstance().getDriver().getUniqueId(),
                                    DriverAction.Type.DEVRPTMGR,
                                    DeviceConfigReport.Cmd.RESET.toString(), "", "")));

            onPause();
        }
    }


    /**
     * Full report delivery. Every incoming report, including a null one, replaces
     * mDeviceConfigReport.
     */
    public void onEventMainThread(DeviceConfigReportEvent event) {
        updateUI(event.getDeviceReport());
    }

    /**
     * Carries no report data. It only asks for a TCTRUCK_SIGNALS report, whose answer comes back
     * as a DeviceConfigReportEvent and therefore passes through updateUI with bSignalsOnly
     * possibly true.
     */
    public void onEventMainThread(DeviceConfigReportUpdatedEvent event) {

        // Send an update request
        ((ServiceConnectedActivity) getActivity()).sendMessage
                (MessageHelper.createMessage(new RequestData(RequestData.Type.DEVRPTUI, DeviceConfigReport.Type.TCTRUCK_SIGNALS.toString())),
                        message -> {},
                        30000L);
    }

    /**
     * Stores the report first, so the button handlers always act on the latest report. A null
     * report stores null and leaves every view unchanged.
     */
    public void  updateUI(DeviceConfigReport devReport) {

        mDeviceConfigReport = devReport;

        if (mDeviceConfigReport != null) {

            // Signals-only is chosen only for a TCTRUCK_SIGNALS answer without a detected OBU
            // change. For example, a signals answer that reports an OBU change yields false, so
            // every section receives a full update.
            boolean bSignalsOnly = (mDeviceConfigReport.dataRequestedType == DeviceConfigReport.Type.TCTRUCK_SIGNALS) &&
                    !(mDeviceConfigReport.devConfigVehicleReport != null && mDeviceConfigReport.devConfigVehicleReport.isObuChangeDetected());

            // Covers three cases. Any state other than ERROR and DONE shows, enables and fills
            // every section. ERROR hides them all. DONE leaves the sections and the send button as
            // they were.
            if (mDeviceConfigReport.state != DeviceConfigReport.State.ERROR &&
                    mDeviceConfigReport.state != DeviceConfigReport.State.DONE) {

                if (mVehicleReportView      != null)    {
                    mVehicleReportView.setVisibility(View.VISIBLE);
                    mVehicleReportView.setEnabled(true);
                    // Only the vehicle section also receives the report state. The other sections
                    // get just their sub-report and the signals-only flag.
                    mVehicleReportView.updateData(mDeviceConfigReport.devConfigVehicleReport,
                                                            mDeviceConfigReport.state,
                                                            bSignalsOnly);
                }

                if (mTachoReportView        != null)    {
                    mTachoReportView.setVisibility(View.VISIBLE);
                    mTachoReportView.setEnabled(true);
                    mTachoReportView.updateData(    mDeviceConfigReport.devConfigTachoReport,
                                                            bSignalsOnly);
                }

                if (mFmsReportView          != null)    {
                    mFmsReportView.setVisibility(View.VISIBLE);
                    mFmsReportView.setEnabled(true);
                    mFmsReportView.updateData(      mDeviceConfigReport.devConfigFMSReport,
                                                            bSignalsOnly);
                }

                if (mGPSReportView          != null)     {
                    mGPSReportView.setVisibility(View.VISIBLE);
                    mGPSReportView.setEnabled(true);
                    mGPSReportView.updateData(      mDeviceConfigReport.devConfigGPSReport,
                                                            bSignalsOnly);
                }

                if (mOnlineStateReportView  != null)    {
                    mOnlineStateReportView.setVisibility(View.VISIBLE);
                    mOnlineStateReportView.setEnabled(true);
                    mOnlineStateReportView.updateData(  mDeviceConfigReport.devConfigConnectionReport,
                                                            bSignalsOnly);
                }

                if (mDiginReportView        != null)    {
                    mDiginReportView.setVisibility(View.VISIBLE);
                    mDiginReportView.setEnabled(true);
                    mDiginReportView.updateData(    mDeviceConfigReport.devConfigDiginReport,
                                                            bSignalsOnly);
                }

                if (mIgnitionReportView     != null)    {
                    mIgnitionReportView.setVisibility(View.VISIBLE);
                    mIgnitionReportView.setEnabled(true);
                    mIgnitionReportView.updateData( mDeviceConfigReport.devConfigIgnitionReport,
                                                            bSignalsOnly);
                }

                if (mTemp1ReportView        != null)    {
                    mTemp1ReportView.setVisibility(View.VISIBLE);
                    mTemp1ReportView.setEnabled(true);
                    mTemp1ReportView.updateData(    mDeviceConfigReport.devConfigTemp1Report,
                                                            bSignalsOnly);
                }

                if (mTemp2ReportView        != null)    {
                    mTemp2ReportView.setVisibility(View.VISIBLE);
                    mTemp2ReportView.setEnabled(true);
                    mTemp2ReportView.updateData(    mDeviceConfigReport.devConfigTemp2Report,
                                                            bSignalsOnly);
                }

                if (mInstallerReportView    != null)    {
                    mInstallerReportView.setVisibility(View.VISIBLE);
                    mInstallerReportView.setEnabled(true);
                    // The installer section is updated without the signals-only flag, so it
                    // receives the same call on every report.
                    mInstallerReportView.updateData( mDeviceConfigReport.devConfigInstallerReport);
                }

                // Scrolls to the top and shows the toast only while bShowObuChangeHint is set.
                // Clearing it afterwards stops repeated update events from showing the toast
                // again.
                if (mDeviceConfigReport.devConfigVehicleReport != null &&
                    mDeviceConfigReport.devConfigVehicleReport.isObuChangeDetected() &&
                    bShowObuChangeHint) {
                    if ( mScrollview != null) {
                        mScrollview.scrollTo(0,0);
                    }
                    Toast.makeText(
                            getContext(),
                            getContext().getResources().
                                    getString(com.solmetor.lib_string_res.R.string.devcfg_confirm_obu_change),
                            Toast.LENGTH_LONG).
                            show();
                    bShowObuChangeHint = false;
                }

                // In a non-READY state such as an intermediate reading state, send is disabled
                // again even if an earlier report enabled it.
                if ( mBtnSendReport != null ) {
                    // Enable "Send" button only if all details have been read successfully
                    if (mDeviceConfigReport.state == DeviceConfigReport.State.READY) {
                        mBtnSendReport.setEnabled(true);
                    } else {
                        mBtnSendReport.setEnabled(false);
                    }
                }

            } else if ( mDeviceConfigReport.state == DeviceConfigReport.State.ERROR) {

                if (mVehicleReportView != null) {
                    mVehicleReportView.setVisibility(View.GONE);
                }

                if (mTachoReportView != null) {
                    mTachoReportView.setVisibility(View.GONE);
                }
                if (mFmsReportView != null) {
                    mFmsReportView.setVisibility(View.GONE);
                }
                if (mGPSReportView != null) {
                    mGPSReportView.setVisibility(View.GONE);
                }
                if (mOnlineStateReportView != null) {
                    mOnlineStateReportView.setVisibility(View.GONE);
                }
                if (mDiginReportView != null) {
                    mDiginReportView.setVisibility(View.GONE);
                }
                if (mIgnitionReportView != null) {
                    mIgnitionReportView.setVisibility(View.GONE);
                }
                if (mTemp1ReportView != null) {
                    mTemp1ReportView.setVisibility(View.GONE);
                }
                if (mTemp2ReportView != null) {
                    mTemp2ReportView.setVisibility(View.GONE);
                }
                if (mInstallerReportView != null) {
                    mInstallerReportView.setVisibility(View.GONE);
                }

            }

            // Runs for every non-null report, including ERROR and DONE. Reset is enabled for any
            // state except UNKNOWN, so it is disabled only after the reports are back to UNKNOWN.
            if (mDeviceConfigReport.state != DeviceConfigReport.State.UNKNOWN) {
                // Enable "Reset" button only if something needs reset
                mBtnResetReport.setEnabled(true);
            } else {
                // Disable "Reset" button again when reports have been reset
                mBtnResetReport.setEnabled(false);
            }

        }
    }


    /*
     * Interface implementation of IDeviceConfigReportChangeReqListener
     */
    @Override
    public void  OnChangeReportValueReq(DeviceConfigReport.UserInputFields field, String newValueStr) {

        ((ServiceConnectedActivity) getActivity()).sendMessage
                (MessageHelper.createMessage(new DriverAction(
                    Application.getInstance().getDriver().getUniqueId(),
                                DriverAction.Type.DEVRPTMGR,
                                DeviceConfigReport.Cmd.CHANGE.toString(), field.toString(), newValueStr)));
    }

    /**
     * Sends CONFIRM_IMEI with the IMEI as the first argument and an empty second. The button label
     * goes back to "send" because an earlier send may have left it showing "sent".
     */
    @Override
    public void OnConfirmObuImeiReq(String obuImei) {

        ((ServiceConnectedActivity) getActivity()).sendMessage
                (MessageHelper.createMessage(new DriverAction(
                                Application.getInstance().getDriver().getUniqueId(),
                                DriverAction.Type.DEVRPTMGR,
                                DeviceConfigReport.Cmd.CONFIRM_IMEI.toString(), obuImei, "")));

        if (mBtnSendReport != null) {
            // Reset button label
            mBtnSendReport.setText(getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_send));
        }

    }

    /**
     * Triggered by the reset button. It either refuses with the OBU-change hint or asks for
     * confirmation before sending RESET.
     */
    public void OnResetConfigReportReq() {
        // Guards against clicks arriving before the first report has been stored.
        if (mDeviceConfigReport == null) return;

        // While an OBU change is pending, reset is refused. The view scrolls to the top, which
        // brings the vehicle section into view, and the hint toast is shown without sending
        // anything.
        if( mDeviceConfigReport.devConfigVehicleReport != null &&
                mDeviceConfigReport.devConfigVehicleReport.isObuChangeDetected()) {
            // Prevent reset while an OBU change is pending
            if ( mScrollview != null) {
                mScrollview.scrollTo(0,0);
            }
            Toast.makeText(
                    getContext(),
                    getContext().getResources().
                            getString(com.solmetor.lib_string_res.R.string.devcfg_confirm_obu_change),
                    Toast.LENGTH_LONG).
                    show();

        } else {

            // RESET is sent only from the positive button. The negative button has no listener, so
            // cancel just dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setMessage(getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_reset_confirm)).setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                ((ServiceConnectedActivity) getActivity()).sendMessage
                        (MessageHelper.createMessage(new DriverAction(
                            Application.getInstance().getDriver().getUniqueId(),
                                        DriverAction.Type.DEVRPTMGR,
                                        DeviceConfigReport.Cmd.RESET.toString(), "", "")));
                // Restores the "send" label that OnSendConfigReportReq replaced with "sent".
                // Whether send is enabled again is left to the next updateUI.
                if (mBtnSendReport != null) {
                    // Reset button label
                    mBtnSendReport.setText(getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_send));
                }
                // Returns the view to the top so the refreshed report is seen from its first
                // section.
                if ( mScrollview != null) {         // scroll up to top of screen
                    mScrollview.scrollTo(0,0);
                }
            }).setNegativeButton(android.R.string.cancel, null);
            builder.show();

        }
    }

    /**
     * Interface method that is also wired to the send button. It locks the screen, writes the PDF,
     * offers to open it and sends DOITNOW.
     */
    @Override
    public void OnSendConfigReportReq() {
        // Same guard as in reset: nothing is sent before a report exists.
        if (mDeviceConfigReport == null) return;

        // A pending OBU change blocks sending. The user must confirm the IMEI first, and
        // OnConfirmObuImeiReq does that, so the toast points them there.
        if( mDeviceConfigReport.devConfigVehicleReport != null &&
            mDeviceConfigReport.devConfigVehicleReport.isObuChangeDetected()) {
            // Prevent sending of an OBU change without request
            if ( mScrollview != null) {
                mScrollview.scrollTo(0,0);
            }
            Toast.makeText(
                    getContext(),
                    getContext().getResources().
                                 getString(com.solmetor.lib_string_res.R.string.devcfg_confirm_obu_change),
                    Toast.LENGTH_LONG).
                    show();

        } else {

            // The label changes to "sent" and the button is disabled. The label stays "sent" until
            // a reset or IMEI confirmation restores it, while updateUI may re-enable the button
            // when a READY report arrives.
            if (mBtnSendReport != null) {
                mBtnSendReport.setText(getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_sent));
                mBtnSendReport.setEnabled(false);
            }

            // Tell the report views that no further edits to the fields/switches are allowed
            if (mVehicleReportView != null)
                mVehicleReportView.setEnabled(false);
            // Each section's setEnabled(false) is undone only by updateUI, which re-enables every
            // section for any report state other than ERROR and DONE.
            if (mTachoReportView != null)
                mTachoReportView.setEnabled(false);
            if (mFmsReportView != null)
                mFmsReportView.setEnabled(false);

            if (mGPSReportView != null)
                mGPSReportView.setEnabled(false);
            if (mOnlineStateReportView != null)
                mOnlineStateReportView.setEnabled(false);
            if (mDiginReportView != null)
                mDiginReportView.setEnabled(false);

            if (mIgnitionReportView != null)
                mIgnitionReportView.setEnabled(false);
            if (mTemp1ReportView != null)
                mTemp1ReportView.setEnabled(false);
            if (mTemp2ReportView != null)
                mTemp2ReportView.setEnabled(false);

            // The installer section is locked last, so every section is disabled before the PDF is
            // written from the stored report.
            if (mInstallerReportView != null)
                mInstallerReportView.setEnabled(false);

            // Create the PDF file from the sent report right away
            TBConfigReportPDFHelper.createPDFReport(getContext(), mDeviceConfigReport);

            // The PDF is created synchronously before this dialog appears, so the positive button
            // only opens the finished file. Choosing no leaves the file in place.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).
                    setMessage(getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_pdf_open_file)).
                    setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                        // Now display it
                        TBConfigReportPDFHelper.showPDFContent(getContext());
                    }).setNegativeButton(android.R.string.no, null);
            // show() does not block, so DOITNOW is sent right after the dialog appears, whatever
            // answer the user later gives.
            builder.show();


            ((ServiceConnectedActivity) getActivity()).sendMessage
                    (MessageHelper.createMessage(new DriverAction(
                                    Application.getInstance().getDriver().getUniqueId(),
                                    DriverAction.Type.DEVRPTMGR,
                                    DeviceConfigReport.Cmd.DOITNOW.toString(), "", "")));

        }
    }

}
