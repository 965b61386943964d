/*
 * Shows the tachograph section of a device configuration report as a custom LinearLayout:
 * read-only texts for type, VU connection, mileage, driver card and driver state, plus two
 * spinners where the user picks a state and a resistance check. updateData stores the report and
 * calls updateUI, which fills the texts from the model (or blanks them when it is null) and,
 * unless told to skip, rebuilds both spinner adapters. A spinner pick that differs from the
 * report's current value goes to the listener from setConfigChangeReqListener as a change request;
 * the view never writes the model itself. Touching a spinner moves focus to the frame, which hides
 * the soft keyboard.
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
import eu.ralvara.app.helper.WorkStateHelper;
import eu.ralvara.common.model.VehicleModel;
import eu.ralvara.common.model.boxconfig.report.DevCfgTachoReportModel;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

import java.util.HashMap;
import java.util.Map;

public class DevCfgReportTachographView extends LinearLayout {

    /**
     * Every StateType in userInputStateList needs an entry here, because updateUI unboxes the
     * looked-up id straight into getString.
     */
    private static final Map<DevCfgTachoReportModel.StateType, Integer> translStateType2ResId = new HashMap<DevCfgTachoReportModel.StateType, Integer>() {{
        put(DevCfgTachoReportModel.StateType.NO_SELECTION, R.string.devconfig_report_spinner_chose);
        put(DevCfgTachoReportModel.StateType.OK, R.string.devconfig_report_spinner_ok);
        put(DevCfgTachoReportModel.StateType.NOK, R.string.devconfig_report_spinner_nok);
        put(DevCfgTachoReportModel.StateType.NOT_CONNECTED, R.string.devconfig_report_spinner_not_installed);
    }};

    /**
     * Gives resistance choices the same labels as the state choices; each value in
     * userInputResistanceList needs an entry for the same unboxing reason.
     */
    private static final Map<DevCfgTachoReportModel.Resistance, Integer> translResistance2ResId = new HashMap<DevCfgTachoReportModel.Resistance, Integer>() {{
        put(DevCfgTachoReportModel.Resistance.NO_SELECTION, R.string.devconfig_report_spinner_chose);
        put(DevCfgTachoReportModel.Resistance.OK, R.string.devconfig_report_spinner_ok);
        put(DevCfgTachoReportModel.Resistance.NOK, R.string.devconfig_report_spinner_nok);
        put(DevCfgTachoReportModel.Resistance.NOT_CONNECTED, R.string.devconfig_report_spinner_not_installed);
    }};

    /**
     * Turns the report's tachoType into the label shown in tco_type; a null tachoType never
     * reaches this map.
     */
    private static final Map<VehicleModel.VehicleD8Values, Integer> transD8Type2ResId = new HashMap<VehicleModel.VehicleD8Values, Integer>() {{
        put(VehicleModel.VehicleD8Values.NA, R.string.devcfg_temp_na);
        put(VehicleModel.VehicleD8Values.AUS, R.string.devcfg_tco_off);
        put(VehicleModel.VehicleD8Values.AN, R.string.devcfg_tco_on);
        put(VehicleModel.VehicleD8Values.AN_STONERIDGE, R.string.devcfg_tco_on_stoneridge);
        put(VehicleModel.VehicleD8Values.MANUELLE_FAHRERANMELDUNG, R.string.devcfg_tco_manual);
    }};

    private View frame;
    private Spinner spinnerUserInput;
    private TextView tco_type;
    private TextView vuConnected;
    private Spinner resistance;
    private TextView mileage;
    private TextView driverCardID;
    private TextView driverStateD8;

    private DevCfgTachoReportModel mDevConfigTachoReport; // currently displayed report
    /**
     * May be null; both spinner listeners check it at selection time, so it can be set before or
     * after updateData.
     */
    private IDeviceConfigReportChangeReqListener configReportChangeListener;

    /**
     * Does not call init, so no layout is inflated and every view field stays null; setEnabled's
     * null checks allow for this.
     */
    public DevCfgReportTachographView(final Context context) {
        super(context);
    }

    public DevCfgReportTachographView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DevCfgReportTachographView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view and caches its children. The closing updateUI(false) runs
     * with no report yet, so it only blanks the texts.
     */
    private void init(final Context context) {
        final View rootView = LayoutInflater
                .from(getContext())
                .inflate(eu.ralvara.app.R.layout.view_tbc_report_tacho, this);

        frame = rootView.findViewById(eu.ralvara.app.R.id.frame);
        spinnerUserInput = rootView.findViewById(eu.ralvara.app.R.id.tacho_state);
        tco_type = rootView.findViewById(eu.ralvara.app.R.id.type_tacho);
        vuConnected = rootView.findViewById(eu.ralvara.app.R.id.vu_connected);
        resistance = rootView.findViewById(eu.ralvara.app.R.id.resistance);
        mileage = rootView.findViewById(eu.ralvara.app.R.id.mileage);
        driverCardID = rootView.findViewById(eu.ralvara.app.R.id.driver_card_number);
        driverStateD8 = rootView.findViewById(eu.ralvara.app.R.id.driving_state_d8);

        // Returning false lets the spinner still handle the touch and open its dropdown; the focus
        // request first pulls focus away from any field being typed in.
        spinnerUserInput.setOnTouchListener((v, event) -> {frame.requestFocus(); return false;});

        // Gains focus after a spinner or resistance touch, so the keyboard is dismissed before the
        // dropdown shows.
        frame.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                final InputMethodManager imm = (InputMethodManager) Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        resistance.setOnTouchListener((v, event) -> {frame.requestFocus(); return false;});

        updateUI(false);
    }

    /**
     * Does not call super, so only the two spinners change state; the layout and its text views
     * keep their own enabled flag.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        if (spinnerUserInput != null)
        {
            spinnerUserInput.setEnabled(enabled);
        }
        if (resistance != null)
        {
            resistance.setEnabled(enabled);
        }
    }

    /**
     * With ignoreSpinnerUserInput true only the texts refresh; spinner adapters, selections and
     * listeners stay as they were, so a selection the user is making is not reset.
     */
    private void updateUI(boolean ignoreSpinnerUserInput) {

        if (mDevConfigTachoReport != null) {

            tco_type.setText(mDevConfigTachoReport.tachoType != null ?
                    getContext().getResources().getString(transD8Type2ResId.get(mDevConfigTachoReport.tachoType)) :
                    getResources().getString(R.string.devconfig_report_na));

            // Three-way text: null shows the n/a label, true the ok label, false the no label.
            vuConnected.setText(mDevConfigTachoReport.vuConnected != null ?
                    (mDevConfigTachoReport.vuConnected ? getResources().getString(R.string.devconfig_report_spinner_ok) : getResources().getString(R.string.devconfig_report_spinner_no))
                    : getResources().getString(R.string.devconfig_report_na));

            mileage.setText(mDevConfigTachoReport.mileage != null ?
                    mDevConfigTachoReport.mileage :
                    getResources().getString(R.string.devconfig_report_na));


            // An empty card ID shows "--", which keeps it distinct from a missing one (null),
            // which shows n/a.
            driverCardID.setText(mDevConfigTachoReport.driverCardID != null ?
                    (!mDevConfigTachoReport.driverCardID.isEmpty() ? mDevConfigTachoReport.driverCardID : "--") :
                    getResources().getString(R.string.devconfig_report_na));

            // -1 marks a missing driverStateD8 and falls through to the default n/a branch, as
            // does any int value outside 0 to 4.
            final int workState;
            if (mDevConfigTachoReport.driverStateD8 != null) {
                final WorkStateHelper.WORK_STATE workStateEnum = WorkStateHelper.WORK_STATE.getWorkState(mDevConfigTachoReport.driverStateD8);
                workState = workStateEnum.getIntValue();
            } else {
                workState = -1;
            }
            switch(workState) {

                case 0: // undefined
                    driverStateD8.setText(getResources().getString(R.string.workstate_undefined_title));
                    break;
                case 1: // not working
                    driverStateD8.setText(getResources().getString(R.string.workstate_not_working_title));
                    break;
                case 2: // working
                    driverStateD8.setText(getResources().getString(R.string.workstate_working_title));
                    break;
                case 3: // pause
                    driverStateD8.setText(getResources().getString(R.string.workstate_pause_title));
                    break;
                case 4: // driving
                    driverStateD8.setText(getResources().getString(R.string.workstate_driving_title));
                    break;
                default:
                    driverStateD8.setText(getResources().getString(R.string.devconfig_report_na));
            }

            // The spinner is rebuilt only when there is a non-empty choice list and a current
            // value; otherwise it keeps its previous adapter and listener.
            if (!ignoreSpinnerUserInput && spinnerUserInput != null && mDevConfigTachoReport.userInputStateList != null && mDevConfigTachoReport.userInputStateList.size() > 0
                    && mDevConfigTachoReport.stateUserInput != null) {
                final String[] translStrings = new String[mDevConfigTachoReport.userInputStateList.size()];
                // Labels follow the list order and selected becomes the index of the current
                // value. For the list [NO_SELECTION, OK, NOK] with stateUserInput NOK, the labels
                // are chose/ok/nok and selected is 2. If a value appears twice, the last match
                // wins.
                int selected = 0;
                int cnt = 0;
                for (DevCfgTachoReportModel.StateType st : mDevConfigTachoReport.userInputStateList) {
                    translStrings[cnt] = getContext().getResources().getString(translStateType2ResId.get(st));
                    if (st == mDevConfigTachoReport.stateUserInput) {
                        selected = cnt;
                    }
                    ++cnt;
                }

                final ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, translStrings);
                adapter.setDropDownViewResource(eu.ralvara.app.R.layout.item_checklist_dropdown_item);
                spinnerUserInput.setAdapter(adapter);
                // If the current value is not in the list, selected stays 0 and the first item is
                // selected.
                if (selected >= 0) {
                    // Clearing the listener first means this programmatic selection cannot reach
                    // the previous listener, which was bound to an older model.
                    spinnerUserInput.setOnItemSelectedListener(null);
                    spinnerUserInput.setSelection(selected, false);
                }

                // Captured so that position indexes the same list the adapter was built from. The
                // equality check still reads the latest mDevConfigTachoReport, so a pick equal to
                // the current value sends nothing.
                final DevCfgTachoReportModel model = mDevConfigTachoReport;
                spinnerUserInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(configReportChangeListener != null) {
                            if (mDevConfigTachoReport != null && mDevConfigTachoReport.stateUserInput != model.userInputStateList.get(position)) {
                                // Sends the enum's toString as the requested value; the displayed
                                // report changes only when the caller later passes a new model to
                                // updateData.
                                configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.GROUP_STATE_TCO,
                                                model.userInputStateList.get(position).toString());
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            // Same rebuild as the state spinner but for the resistance choice, reported as
            // TCO_RESIST_CHECKED.
            if (!ignoreSpinnerUserInput && resistance != null && mDevConfigTachoReport.userInputResistanceList != null && mDevConfigTachoReport.userInputResistanceList.size() > 0
                    && mDevConfigTachoReport.resistanceUserInput != null) {
                // Same indexing as above: labels in list order, selected left at 0 when
                // resistanceUserInput is not in the list.
                final String[] translStrings = new String[mDevConfigTachoReport.userInputResistanceList.size()];
                int selected = 0;
                int cnt = 0;
                for (DevCfgTachoReportModel.Resistance r : mDevConfigTachoReport.userInputResistanceList) {
                    translStrings[cnt] = getContext().getResources().getString(translResistance2ResId.get(r));
                    if (r == mDevConfigTachoReport.resistanceUserInput) {
                        selected = cnt;
                    }
                    ++cnt;
                }

                final ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, translStrings);
                adapter.setDropDownViewResource(eu.ralvara.app.R.layout.item_checklist_dropdown_item);
                resistance.setAdapter(adapter);
                if (selected >= 0) {
                    resistance.setOnItemSelectedListener(null);
                    resistance.setSelection(selected, false);
                }

                // Captured for the same reason as the state spinner's model: positions refer to
                // this list, while the comparison uses the latest report.
                final DevCfgTachoReportModel model = mDevConfigTachoReport;
                resistance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(configReportChangeListener != null) {
                            if (mDevConfigTachoReport != null && mDevConfigTachoReport.resistanceUserInput != model.userInputResistanceList.get(position)) {
                                configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.TCO_RESIST_CHECKED,
                                        model.userInputResistanceList.get(position).toString());
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        } else {
            // With no report the texts are blanked, but both spinners keep whatever adapter and
            // listener they last had.
            tco_type.setText("");
            vuConnected.setText("");
            mileage.setText("");
            driverCardID.setText("");
            driverStateD8.setText("");
        }
    }

    /**
     * Replaces the displayed report and redraws. Pass true to refresh only the text fields without
     * resetting the spinners.
     */
    public void updateData(final DevCfgTachoReportModel report, boolean ignoreSpinnerUserInput) {
        this.mDevConfigTachoReport = report;
        updateUI(ignoreSpinnerUserInput);
    }

    /**
     * Replacing the listener affects later selections only; a null listener makes spinner picks
     * send nothing.
     */
    public void setConfigChangeReqListener(IDeviceConfigReportChangeReqListener listener)
    {
        configReportChangeListener = listener;
    }
}
