/*
 * Shows a device's ignition report as an on/off/n-a text and offers a spinner for the user's
 * verdict on the ignition check. A DevCfgIgnitionReportModel arrives through updateData, which
 * stores it and calls updateUI. Picking a different state in the spinner sends a GROUP_STATE_IGN
 * change request to the listener set through setConfigChangeReqListener, without changing the
 * model. The spinner is rebuilt only on updates not flagged as local.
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
import eu.ralvara.common.model.boxconfig.report.DevCfgIgnitionReportModel;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

import java.util.HashMap;
import java.util.Map;

public class DevCfgReportIgnitionView extends LinearLayout {

    private Spinner spinnerUserInput;
    private TextView ignitionValue;
    private View frame;

    private DevCfgIgnitionReportModel mDevCfgIgnitionReport;
    private IDeviceConfigReportChangeReqListener configReportChangeListener;

    /**
     * Each StateType that the model's list can hold must have an entry, or the null from get fails
     * when unboxed for getString.
     */
    private static final Map<DevCfgIgnitionReportModel.StateType, Integer> translStateType2ResId = new HashMap<>();
    static {
        translStateType2ResId.put(DevCfgIgnitionReportModel.StateType.NO_SELECTION, R.string.devconfig_report_spinner_chose);
        translStateType2ResId.put(DevCfgIgnitionReportModel.StateType.OK,           R.string.devconfig_report_spinner_ok);
        translStateType2ResId.put(DevCfgIgnitionReportModel.StateType.NOK,          R.string.devconfig_report_spinner_nok);
    }

    public DevCfgReportIgnitionView(Context context) {
        super(context);
    }

    public DevCfgReportIgnitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DevCfgReportIgnitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the ignition layout into this view, caches the frame, spinner and value text, and
     * wires the keyboard handling before a first updateUI with no model, which blanks the value.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(eu.ralvara.app.R.layout.view_tbc_report_ingnition, this);
        frame = view.findViewById(eu.ralvara.app.R.id.frame);
        spinnerUserInput = view.findViewById(eu.ralvara.app.R.id.ignition_state);
        ignitionValue =  view.findViewById(eu.ralvara.app.R.id.ignition_value);

        // The touch is not consumed, so the spinner still opens; the focus shift only triggers the
        // frame's keyboard hiding below.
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

    private void updateUI(boolean updateFromLocalChange) {
        if (mDevCfgIgnitionReport != null) {
            // A null ignitionValue shows n/a; true and false select the on and off strings.
            ignitionValue.setText(mDevCfgIgnitionReport.ignitionValue != null ? (mDevCfgIgnitionReport.ignitionValue ? getResources().getString(R.string.devconfig_report_ignition_on) : getResources().getString(R.string.devconfig_report_ignition_off)) : getResources().getString(R.string.devconfig_report_na));

            // Skipped for local updates, or when the list is null or empty or no current state is
            // set, leaving the earlier spinner setup in place.
            if (!updateFromLocalChange && spinnerUserInput != null &&
                    mDevCfgIgnitionReport.userInputStateList != null && mDevCfgIgnitionReport.userInputStateList.size() > 0 &&
                    mDevCfgIgnitionReport.stateUserInput != null) {

                String[] arrEntries = new String[mDevCfgIgnitionReport.userInputStateList.size()];
                int idx = 0;
                // Stays 0 if stateUserInput is not in the list, and then entry 0 is selected.
                int selectedIdx = 0;
                // Labels keep the list's order, so spinner position equals list index. Example:
                // [OK, NOK] with current state NOK yields selectedIdx 1.
                for(DevCfgIgnitionReportModel.StateType stype : mDevCfgIgnitionReport.userInputStateList) {
                    arrEntries[idx] = getContext().getResources().getString(translStateType2ResId.get(stype));
                    if (stype == mDevCfgIgnitionReport.stateUserInput) {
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

                // Keeps the list that backs this adapter, so positions stay valid even if the
                // field later points to a newer model.
                final DevCfgIgnitionReportModel model = mDevCfgIgnitionReport;
                spinnerUserInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The comparison uses the current model's state, so selecting the state it
                        // already holds sends no request; otherwise the enum name goes out under
                        // GROUP_STATE_IGN.
                        if (configReportChangeListener != null && mDevCfgIgnitionReport != null && mDevCfgIgnitionReport.stateUserInput != model.userInputStateList.get(position)) {
                            configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.GROUP_STATE_IGN, model.userInputStateList.get(position).toString());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

        } else {
            // Only the value text is cleared; the spinner keeps its previous contents.
            ignitionValue.setText("");
        }
    }

    /**
     * Stores the model and redraws; true skips rebuilding the spinner.
     */
    public void updateData(DevCfgIgnitionReportModel dsReport, boolean updateFromLocalChange) {
        mDevCfgIgnitionReport = dsReport;
        updateUI(updateFromLocalChange);
    }


    /**
     * Read on each selection; a null listener silently drops changes.
     */
    public void setConfigChangeReqListener(IDeviceConfigReportChangeReqListener configReportChangeListener) {
        this.configReportChangeListener = configReportChangeListener;
    }

}
