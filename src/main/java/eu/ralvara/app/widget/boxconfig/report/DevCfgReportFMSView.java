/*
 * Shows an FMS vehicle-data report: activation flag, VIN, mileage, engine speed and temperature,
 * engine hours, fuel level and CAN messages per second. Each value is replaced by a not-available
 * text when it is null. A spinner lists the user-input states offered by the model. updateData
 * stores the model and redraws. When not blocked, the spinner is rebuilt, preselected to the
 * current state, and wired to send a different user choice to the change listener as a
 * GROUP_STATE_FMS request. Touching the spinner moves focus to the frame, whose focus listener
 * hides the soft keyboard.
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
import eu.ralvara.common.model.boxconfig.report.DevCfgFMSReportModel;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

import java.util.HashMap;
import java.util.Map;

public class DevCfgReportFMSView extends LinearLayout {
    /**
     * Maps each spinner state to its display string resource. Any state appearing in
     * userInputStateList needs an entry, because the Integer is unboxed when the string is
     * fetched.
     */
    private static final Map<DevCfgFMSReportModel.StateType, Integer> translStateType2ResId = new HashMap<>();


    static {
        translStateType2ResId.put(DevCfgFMSReportModel.StateType.NO_SELECTION, R.string.devconfig_report_spinner_chose);
        translStateType2ResId.put(DevCfgFMSReportModel.StateType.OK, R.string.devconfig_report_spinner_ok);
        translStateType2ResId.put(DevCfgFMSReportModel.StateType.NOK, R.string.devconfig_report_spinner_nok);
        translStateType2ResId.put(DevCfgFMSReportModel.StateType.NOT_AVAILABLE, R.string.devconfig_report_spinner_not_available);
    }

    private View frame;
    private TextView fmsActivated;
    private TextView vin;
    private TextView mileage;
    private TextView engineRPM;
    private TextView engineTemperature;
    private TextView totalEngineHours;
    private TextView fuelLevel;
    private TextView countMessages;
    /**
     * Report currently shown, read by updateUI and at selection time by the spinner listener. Null
     * blanks every value text.
     */
    private DevCfgFMSReportModel mDevCfgFMSReport;
    private IDeviceConfigReportChangeReqListener configReportChangeListener;
    private Spinner spinnerUserInput;

    private TextView help;


    public DevCfgReportFMSView(Context context) {
        super(context);
    }


    public DevCfgReportFMSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DevCfgReportFMSView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflates into this layout, so the lookups below find the new children.
        View view = LayoutInflater.from(getContext()).inflate(eu.ralvara.app.R.layout.view_tbc_report_fms, this);

        frame = view.findViewById(eu.ralvara.app.R.id.frame);
        spinnerUserInput = view.findViewById(eu.ralvara.app.R.id.fms_state);
        fmsActivated = view.findViewById(eu.ralvara.app.R.id.activated);
        vin = view.findViewById(eu.ralvara.app.R.id.vin);
        mileage = view.findViewById(eu.ralvara.app.R.id.mileage);
        engineRPM = view.findViewById(eu.ralvara.app.R.id.speed_of_rotation);
        engineTemperature = view.findViewById(eu.ralvara.app.R.id.engine_temperature);
        totalEngineHours = view.findViewById(eu.ralvara.app.R.id.total_engine_hours);
        fuelLevel = view.findViewById(eu.ralvara.app.R.id.fuellevel);
        countMessages = view.findViewById(eu.ralvara.app.R.id.count_messages_can);

        help = view.findViewById(eu.ralvara.app.R.id.help);

        // The help text is the general report hint and the FMS hint, separated by a space.
        help.setText(getResources().getString(R.string.devconfig_report_hint) + " " + getResources().getString(R.string.devconfig_report_hint_fms));

        // Focus goes to the frame so its listener hides the keyboard. Returning false still lets
        // the spinner open its dropdown.
        spinnerUserInput.setOnTouchListener((v, event) -> {
            frame.requestFocus();
            return false;
        });

        frame.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager keyboard = (InputMethodManager) Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // The first draw happens before any report exists, so all value texts start empty.
        updateUI(false);
    }

    @Override
    public void setEnabled(boolean state) {
        // Toggles only the spinner; it is null if init has not run.
        if (spinnerUserInput != null) {
            spinnerUserInput.setEnabled(state);
        }
    }

    private void updateUI(boolean block) {
        if (mDevCfgFMSReport != null) {
            // Tri-state display: true shows the yes text, false the no text and null the
            // not-available text.
            fmsActivated.setText(mDevCfgFMSReport.activated!=null?(mDevCfgFMSReport.activated?getResources().getString(R.string.devconfig_report_spinner_yes):getResources().getString(R.string.devconfig_report_spinner_no)):getResources().getString(R.string.devconfig_report_na));
            vin.setText(mDevCfgFMSReport.vin != null ? mDevCfgFMSReport.vin : getResources().getString(R.string.devconfig_report_na));
            mileage.setText(mDevCfgFMSReport.mileage != null ? mDevCfgFMSReport.mileage : getResources().getString(R.string.devconfig_report_na));
            // Numeric fields go through String.valueOf, while string fields are set directly.
            engineRPM.setText(mDevCfgFMSReport.engineRPM != null ? String.valueOf(mDevCfgFMSReport.engineRPM) : getResources().getString(R.string.devconfig_report_na));
            engineTemperature.setText(mDevCfgFMSReport.engineTemperature != null ? mDevCfgFMSReport.engineTemperature : getResources().getString(R.string.devconfig_report_na));
            totalEngineHours.setText(mDevCfgFMSReport.totalEngineHours != null ? String.valueOf(mDevCfgFMSReport.totalEngineHours) : getResources().getString(R.string.devconfig_report_na));
            // A percent sign is appended to the fuel level; for example, 42 becomes "42 %".
            fuelLevel.setText(mDevCfgFMSReport.fuelLevel != null ? mDevCfgFMSReport.fuelLevel + " %" : getResources().getString(R.string.devconfig_report_na));
            countMessages.setText(mDevCfgFMSReport.canMsgsPerSecond != null ? String.valueOf(mDevCfgFMSReport.canMsgsPerSecond) : getResources().getString(R.string.devconfig_report_na));

            // Rebuilt only when not blocked, with a non-empty state list and a current state set;
            // block true leaves the spinner as it is.
            if (!block && spinnerUserInput != null
                    && mDevCfgFMSReport.userInputStateList != null && mDevCfgFMSReport.userInputStateList.size() > 0
                    && mDevCfgFMSReport.stateUserInput != null) {
                // Remains 0 when the current state is not offered. The first position is then
                // shown without sending a change request.
                int selectedPos = 0;
                int curPos = 0;
                String[] items = new String[mDevCfgFMSReport.userInputStateList.size()];
                for (DevCfgFMSReportModel.StateType value : mDevCfgFMSReport.userInputStateList) {
                    // Labels follow list order, so spinner position n corresponds to
                    // userInputStateList.get(n).
                    items[curPos] = getContext().getResources().getString(translStateType2ResId.get(value));

                    if (value.equals(mDevCfgFMSReport.stateUserInput)) {
                        selectedPos = curPos;
                    }
                    curPos++;
                }

                final ArrayAdapter<String> adapterUserInputStateList = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_list_item_1, items);
                adapterUserInputStateList.setDropDownViewResource(eu.ralvara.app.R.layout.item_checklist_dropdown_item);
                spinnerUserInput.setAdapter(adapterUserInputStateList);

                if (selectedPos >= 0) {
                    // The listener is cleared so that preselecting the current state sends no
                    // request. For example, list [NO_SELECTION, OK, NOT_AVAILABLE] with current
                    // state OK selects position 1.
                    spinnerUserInput.setOnItemSelectedListener(null); // disable on-item-listener here
                    spinnerUserInput.setSelection(selectedPos, false);
                }

                // Positions are resolved against this captured model, whose list built the
                // adapter; the comparison below uses the latest report held in the field.
                final DevCfgFMSReportModel model = mDevCfgFMSReport;
                spinnerUserInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (configReportChangeListener != null) {
                            // Sends a request only if the chosen state differs from the current
                            // report's state; choosing the shown state again sends nothing.
                            if (mDevCfgFMSReport != null && mDevCfgFMSReport.stateUserInput
                                    != model.userInputStateList.get(position)) {
                                configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.GROUP_STATE_FMS, model.userInputStateList.get(position).toString());
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        } else {
            // With no report, every value text is cleared and the spinner keeps its previous
            // content.
            fmsActivated.setText("");
            vin.setText("");
            mileage.setText("");
            engineRPM.setText("");
            engineTemperature.setText("");
            totalEngineHours.setText("");
            fuelLevel.setText("");
            countMessages.setText("");
        }
    }
    /**
     * Stores the new report and redraws immediately, passing block on to updateUI.
     */
    public void updateData(DevCfgFMSReportModel report, boolean block) {
        this.mDevCfgFMSReport = report;
        updateUI(block);
    }

    /**
     * Read when a choice is made, so it can be set or replaced at any time. While it is null,
     * choices are ignored.
     */
    public void setConfigChangeReqListener(IDeviceConfigReportChangeReqListener configReportChangeListener) {
        this.configReportChangeListener = configReportChangeListener;
    }
}
