/*
 * Shows a device's GPS report as read-only text for satellite count, fix quality and a formatted
 * timestamp, plus a spinner where the user picks a state for the GPS check. The caller hands a
 * DevCfgGPSReportModel to updateData, which stores it and calls updateUI to redraw. A state picked
 * in the spinner is not written into the model; it is sent as a change request to the listener
 * given by setConfigChangeReqListener. Passing true for updateFromLocalChange refreshes only the
 * text readouts and leaves the spinner, its selection and its listener as they were.
 */
package eu.ralvara.app.widget.boxconfig.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solmetor.lib_string_res.R;

import eu.ralvara.app.Application;
import eu.ralvara.app.fragment.IDeviceConfigReportChangeReqListener;
import eu.ralvara.common.model.boxconfig.report.DevCfgGPSReportModel;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DevCfgReportGPSView extends LinearLayout {
    private View  frame;
    private Spinner spinnerUserInput;
    private TextView countSatelite;
    private TextView fix;
    private TextView timestamp;

    public DevCfgGPSReportModel mDevCfgGPSReport;
    private IDeviceConfigReportChangeReqListener configReportChangeListener;

    private TextView help;
    /**
     * Maps each spinner state to its string resource. Every state that can appear in
     * userInputStateList needs an entry, because a missing key makes get return null, and unboxing
     * that null for getString throws NullPointerException.
     */
    private static final Map<DevCfgGPSReportModel.StateType, Integer> translStateType2ResId = new HashMap<>();
    static {
        translStateType2ResId.put(DevCfgGPSReportModel.StateType.NO_SELECTION, R.string.devconfig_report_spinner_chose);
        translStateType2ResId.put(DevCfgGPSReportModel.StateType.OK,           R.string.devconfig_report_spinner_ok);
        translStateType2ResId.put(DevCfgGPSReportModel.StateType.NOK,          R.string.devconfig_report_spinner_nok); 
    }
    
    public DevCfgReportGPSView(Context context) {
        super(context);
    }

    public DevCfgReportGPSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DevCfgReportGPSView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout with this view as the parent, caches the child views, and builds the
     * hint text by joining the general and the GPS hint with a space. It then wires the keyboard
     * handling and runs updateUI while no model is set, which only blanks the readouts.
     */
    private void init() {
    	View view = LayoutInflater.from(getContext()).inflate(eu.ralvara.app.R.layout.view_tbc_report_gps, this);
	    frame = view.findViewById(eu.ralvara.app.R.id.frame);
        spinnerUserInput = view.findViewById(eu.ralvara.app.R.id.gps_obu);
	    countSatelite = view.findViewById(eu.ralvara.app.R.id.count_satelite);
	    fix = view.findViewById(eu.ralvara.app.R.id.fix);
	    timestamp = view.findViewById(eu.ralvara.app.R.id.timestamp);
	    help = view.findViewById(eu.ralvara.app.R.id.hint);
        help.setText(getResources().getString(R.string.devconfig_report_hint)+ " "+ getResources().getString(R.string.devconfig_report_hint_gps));

	    // Moving focus to the frame on any touch lets the frame's focus listener close the soft
	    // keyboard; returning false leaves the touch unconsumed, so the spinner still opens.
	    spinnerUserInput.setOnTouchListener((v, event) -> {
           frame.requestFocus();
           return false;
        });

        frame.setOnFocusChangeListener((v, hasFocus) -> {
           if (hasFocus) {
               InputMethodManager imm = (InputMethodManager) Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
           }
        });

        updateUI(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(spinnerUserInput != null){
            spinnerUserInput.setEnabled(enabled);
        }
    }

    /**
     * Redraws from mDevCfgGPSReport. With updateFromLocalChange true, only the three readouts are
     * written and the spinner block is skipped, so a selection the user has just made is not reset
     * by rebuilding the adapter.
     */
    private void updateUI(boolean updateFromLocalChange) {
        if (mDevCfgGPSReport != null) {
            String dateString = null;
            if (mDevCfgGPSReport.timestamp != null) {
                long unixSeconds = mDevCfgGPSReport.timestamp;
                Date date = new Date(unixSeconds * 1000L); // *1000 is to convert seconds to milliseconds
                // A new formatter is built on each call and uses the device's default time zone;
                // the pattern gives day.month.year with a 24-hour hour:minute.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY); // the format of your date
                dateString = sdf.format(date);
            }
            timestamp.setText(mDevCfgGPSReport.timestamp == null ? getResources().getString(R.string.devconfig_report_na) : dateString);

            countSatelite.setText(mDevCfgGPSReport.countSatelite != null ? String.valueOf(mDevCfgGPSReport.countSatelite) : getResources().getString(R.string.devconfig_report_na));

            // A null fix shows n/a; 3, 2, 1 and 0 each map to their own fix string, and any other
            // value, for example 5 or -1, falls through to the gps_error text.
            if(mDevCfgGPSReport.fix != null){
                if(mDevCfgGPSReport.fix == 3){
                    fix.setText(getResources().getString(R.string.devconfig_report_gps_fix_3d));
                } else if(mDevCfgGPSReport.fix == 2){
                    fix.setText(getResources().getString(R.string.devconfig_report_gps_fix_2d));
                }else if(mDevCfgGPSReport.fix == 1){
                    fix.setText(getResources().getString(R.string.devconfig_report_gps_fix_only_time));
                }else if(mDevCfgGPSReport.fix == 0){
                    fix.setText(getResources().getString(R.string.devconfig_report_gps_fix_no_signal));
                }else{
                    fix.setText(getResources().getString(R.string.devconfig_report_gps_error));
                }
            }else{
                fix.setText(getResources().getString(R.string.devconfig_report_na));
            }

            // The spinner is rebuilt only for a non-local update whose model has a non-empty state
            // list and a current state; otherwise it keeps its earlier entries, selection and
            // listener.
            if (!updateFromLocalChange && spinnerUserInput != null &&
                mDevCfgGPSReport.userInputStateList != null && mDevCfgGPSReport.userInputStateList.size() > 0 &&
                mDevCfgGPSReport.stateUserInput != null) {

                String[] arrEntries = new String[mDevCfgGPSReport.userInputStateList.size()];
                int idx = 0;
                // Stays 0 if stateUserInput is not in the list; then the first entry is selected
                // without sending a change request.
                int selectedIdx = 0;
                // Labels are built in list order, so adapter position i matches userInputStateList
                // index i, which the listener relies on. Example: the list [NO_SELECTION, OK, NOK]
                // with state OK gives the labels chose/ok/nok and selectedIdx 1.
                for(DevCfgGPSReportModel.StateType stype : mDevCfgGPSReport.userInputStateList) {
                    arrEntries[idx] = getContext().getResources().getString(translStateType2ResId.get(stype));
                    if (stype == mDevCfgGPSReport.stateUserInput) {
                        selectedIdx = idx;
                    }
                    idx++;
                }

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, arrEntries);
                spinnerArrayAdapter.setDropDownViewResource(eu.ralvara.app.R.layout.item_checklist_dropdown_item);

                spinnerUserInput.setAdapter(spinnerArrayAdapter);
                if (selectedIdx >= 0) {
                    spinnerUserInput.setOnItemSelectedListener(null); // that is needed for the next call - otherwise all updates would trigger the onItemSelected
                    spinnerUserInput.setSelection(selectedIdx, false);
                }

                // Captured so the listener indexes the same list the adapter was built from, even
                // after updateData swaps the field without rebuilding the spinner.
                final DevCfgGPSReportModel model = mDevCfgGPSReport;
                spinnerUserInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // A request is sent only when the picked state differs from the one the
                        // current model holds, so picking the state already shown sends nothing.
                        // The value sent is the enum constant's toString under GROUP_STATE_GPS.
                        if (configReportChangeListener != null && mDevCfgGPSReport != null && mDevCfgGPSReport.stateUserInput != model.userInputStateList.get(position)) {
                            configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.GROUP_STATE_GPS, model.userInputStateList.get(position).toString());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
            
        } else {
        	// A null model clears only the text readouts; the spinner keeps whatever adapter and
        	// listener it already had.
        	countSatelite.setText("");
        	fix.setText("");
            timestamp.setText("");
        }
    }

    
    /**
     * Passing null blanks the readouts. Passing true for updateFromLocalChange leaves the spinner
     * untouched.
     */
    public void updateData(DevCfgGPSReportModel dsReport, boolean updateFromLocalChange) {
        mDevCfgGPSReport = dsReport;
        updateUI(updateFromLocalChange);
    }

    /**
     * The listener is read at selection time, so it can be set before or after the first
     * updateData; while it is null, selections send nothing.
     */
    public void setConfigChangeReqListener(IDeviceConfigReportChangeReqListener configReportChangeListener) {
        this.configReportChangeListener = configReportChangeListener;
    }

}
