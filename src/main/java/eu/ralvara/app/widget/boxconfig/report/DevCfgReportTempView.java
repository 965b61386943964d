/*
 * Shows the temperature part of a device configuration report for one temperature unit. It
 * displays a title, the reader type, six temperature values or a placeholder, and a spinner where
 * the user picks a state. updateData stores the model and redraws it through updateUI, which also
 * rebuilds the spinner from the model's state list. When the user picks a different state, the
 * spinner listener sends a change request to the listener given to setConfigChangeReqListener. The
 * view is built with no model, so the placeholder shows until updateData is called with one.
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
import eu.ralvara.common.model.DeviceConfigTemper;
import eu.ralvara.common.model.boxconfig.report.DevCfgTempReportModel;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

import java.util.HashMap;
import java.util.Map;

public class DevCfgReportTempView extends LinearLayout {

    /**
     * Maps the model's readerType to the string resource that updateUI passes to getString to fill
     * the reader type text. ERROR is shown as the data format error text.
     */
    private static final Map<DeviceConfigTemper.ReaderTypes, Integer> translReaderType2ResId = new HashMap<>();
    static {
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.NA, R.string.devcfg_temp_na);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.NONE, R.string.devcfg_temp_none);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.RTMP, R.string.devcfg_temp_rtmp);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.EUROSCAN_X2, R.string.devcfg_temp_eurox2);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.EUROSCAN_X3, R.string.devcfg_temp_eurox3);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.TRANSCAN, R.string.devcfg_temp_trans);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.TCONTROL, R.string.devcfg_temp_tcon);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.DC500, R.string.devcfg_temp_dc500);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.DC600, R.string.devcfg_temp_dc600);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.TOUCHPRINT, R.string.devcfg_temp_touchp);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.IBOX, R.string.devcfg_temp_ibox);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.MBTDJS_EL, R.string.devcfg_temp_mbtdjsel);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.MBTDJS, R.string.devcfg_temp_mbtdjs);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.MB_TU85_100, R.string.devcfg_temp_mbtu85100);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.TRANSCAN_ADV, R.string.devcfg_temp_transadv);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.ERROR, R.string.devcfg_data_format_error);
    }

    /**
     * Gives the text of each spinner entry; updateUI looks up every item of userInputList here
     * when it builds the adapter.
     */
    private static final Map<DevCfgTempReportModel.StateType, Integer> translStateType2ResId = new HashMap<>();
    static {
        translStateType2ResId.put(DevCfgTempReportModel.StateType.NO_SELECTION, R.string.devconfig_report_spinner_chose);
        translStateType2ResId.put(DevCfgTempReportModel.StateType.OK, R.string.devconfig_report_spinner_ok);
        translStateType2ResId.put(DevCfgTempReportModel.StateType.NOK, R.string.devconfig_report_spinner_nok);
        translStateType2ResId.put(DevCfgTempReportModel.StateType.NOT_INSTALLED, R.string.devconfig_report_spinner_not_installed);
    }

    /**
     * Model being displayed, or null before the first updateData or after updateData(null); a null
     * model shows only the placeholder.
     */
    private DevCfgTempReportModel mDevCfgTempReport;

    private View frame;
    private TextView viewTitle;
    private Spinner spinnerUserInput;
    private TextView tempType;
    private View tempValues;
    private TextView tempValuesNA;
    private TextView tempLabel1;
    private TextView tempValue1;
    private TextView tempLabel2;
    private TextView tempValue2;
    private TextView tempLabel3;
    private TextView tempValue3;
    private TextView tempLabel4;
    private TextView tempValue4;
    private TextView tempLabel5;
    private TextView tempValue5;
    private TextView tempLabel6;
    private TextView tempValue6;

    /**
     * Receives state change requests from the spinner; it is read when an item is selected and may
     * be null, in which case nothing is sent.
     */
    private IDeviceConfigReportChangeReqListener configReportChangeListener;

    /**
     * Like the other constructors this calls init, so the layout is inflated and the child view
     * fields are set.
     */
    public DevCfgReportTempView(Context context) {
        super(context);
        init();
    }

    public DevCfgReportTempView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DevCfgReportTempView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout with this view as root, so the inflated children are attached here and
     * the lookups below find them. It then wires the keyboard hiding and draws the empty state.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(eu.ralvara.app.R.layout.view_tbc_report_temp, this);

        frame = view.findViewById(eu.ralvara.app.R.id.frame);
        viewTitle = view.findViewById(eu.ralvara.app.R.id.temp_view_title);
        spinnerUserInput = view.findViewById(eu.ralvara.app.R.id.temp);
        tempType = view.findViewById(eu.ralvara.app.R.id.temp_type);
        tempValues = view.findViewById(eu.ralvara.app.R.id.temp_values);
        tempValuesNA = view.findViewById(eu.ralvara.app.R.id.temps_values_na);
        tempLabel1 = view.findViewById(eu.ralvara.app.R.id.temp_label1);
        tempLabel2 = view.findViewById(eu.ralvara.app.R.id.temp_label2);
        tempLabel3 = view.findViewById(eu.ralvara.app.R.id.temp_label3);
        tempLabel4 = view.findViewById(eu.ralvara.app.R.id.temp_label4);
        tempLabel5 = view.findViewById(eu.ralvara.app.R.id.temp_label5);
        tempLabel6 = view.findViewById(eu.ralvara.app.R.id.temp_label6);
        tempValue1 = view.findViewById(eu.ralvara.app.R.id.temp_value1);
        tempValue2 = view.findViewById(eu.ralvara.app.R.id.temp_value2);
        tempValue3 = view.findViewById(eu.ralvara.app.R.id.temp_value3);
        tempValue4 = view.findViewById(eu.ralvara.app.R.id.temp_value4);
        tempValue5 = view.findViewById(eu.ralvara.app.R.id.temp_value5);
        tempValue6 = view.findViewById(eu.ralvara.app.R.id.temp_value6);

        // touching the spinner moves focus to the frame, which hides the soft keyboard
        spinnerUserInput.setOnTouchListener((v, event) -> {
            frame.requestFocus();
            return false;
        });
        // The keyboard is hidden through the application-wide InputMethodManager, using the window
        // token of the inflated view.
        frame.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        // mDevCfgTempReport is still null here, so only the placeholder branch of updateUI runs.
        updateUI(false);
    }

    /**
     * Only the spinner is enabled or disabled; super is not called, so the layout's own enabled
     * flag stays unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (spinnerUserInput != null) {
            spinnerUserInput.setEnabled(enabled);
        }
    }

    /**
     * Title, reader type and values are always refreshed from the model. When
     * textEditInFocusNotUpdate is true, the spinner keeps its adapter, selection and listener.
     */
    private void updateUI(boolean textEditInFocusNotUpdate) {
        if (mDevCfgTempReport != null) {

            // tempUnitNr 1 selects the first unit's title; any other number, 2 included, selects
            // the second.
            viewTitle.setText((mDevCfgTempReport.tempUnitNr == 1) ? getResources().getString(R.string.devconfig_report_temp1_label) : getResources().getString(R.string.devconfig_report_temp2_label));

            tempType.setText((mDevCfgTempReport.readerType != null) ? getContext().getResources().getString(translReaderType2ResId.get(mDevCfgTempReport.readerType)) : getResources().getString(R.string.devconfig_report_na));
            // The placeholder shows only when all six values are null. Otherwise every row is
            // shown and each null value reads as "not available". For example, tempValue1 "21.5"
            // with the rest null shows "21.5" in row 1 and "not available" in rows 2 to 6.
            if (mDevCfgTempReport.tempValue1 == null && mDevCfgTempReport.tempValue2 == null && mDevCfgTempReport.tempValue3 == null &&
                    mDevCfgTempReport.tempValue4 == null && mDevCfgTempReport.tempValue5 == null && mDevCfgTempReport.tempValue6 == null) {
                tempValuesNA.setVisibility(View.VISIBLE);
                tempValues.setVisibility(View.GONE);
            } else {
                tempValues.setVisibility(View.VISIBLE);
                tempValuesNA.setVisibility(View.GONE);
                // Each label is the shared temperature text followed by its row number, e.g.
                // "<temp text> 3: ".
                tempLabel1.setText(getResources().getString(R.string.devconfig_report_temp) + " 1: ");
                tempLabel2.setText(getResources().getString(R.string.devconfig_report_temp) + " 2: ");
                tempLabel3.setText(getResources().getString(R.string.devconfig_report_temp) + " 3: ");
                tempLabel4.setText(getResources().getString(R.string.devconfig_report_temp) + " 4: ");
                tempLabel5.setText(getResources().getString(R.string.devconfig_report_temp) + " 5: ");
                tempLabel6.setText(getResources().getString(R.string.devconfig_report_temp) + " 6: ");
                tempValue1.setText((mDevCfgTempReport.tempValue1 != null) ? mDevCfgTempReport.tempValue1 : getResources().getString(R.string.devconfig_report_na));
                tempValue2.setText((mDevCfgTempReport.tempValue2 != null) ? mDevCfgTempReport.tempValue2 : getResources().getString(R.string.devconfig_report_na));
                tempValue3.setText((mDevCfgTempReport.tempValue3 != null) ? mDevCfgTempReport.tempValue3 : getResources().getString(R.string.devconfig_report_na));
                tempValue4.setText((mDevCfgTempReport.tempValue4 != null) ? mDevCfgTempReport.tempValue4 : getResources().getString(R.string.devconfig_report_na));
                tempValue5.setText((mDevCfgTempReport.tempValue5 != null) ? mDevCfgTempReport.tempValue5 : getResources().getString(R.string.devconfig_report_na));
                tempValue6.setText((mDevCfgTempReport.tempValue6 != null) ? mDevCfgTempReport.tempValue6 : getResources().getString(R.string.devconfig_report_na));
            }

            if (!textEditInFocusNotUpdate) {
                // The spinner is rebuilt only for a non-empty state list and a non-null current
                // state; otherwise the previous adapter and listener stay in place.
                if (spinnerUserInput != null && mDevCfgTempReport.userInputList != null && mDevCfgTempReport.userInputList.size() > 0 && mDevCfgTempReport.stateUserInput != null) {
                    // Labels follow the order of userInputList, so spinner positions equal list
                    // indexes. For example, the list [OK, NOK, NOT_INSTALLED] with state NOK gives
                    // three labels and a selected index of 1.
                    String[] userLabel = new String[mDevCfgTempReport.userInputList.size()];
                    // Stays 0 when stateUserInput is not in userInputList, and then the first item
                    // is selected.
                    int indexStateUserInput = 0;
                    int i = 0;
                    for (DevCfgTempReportModel.StateType st : mDevCfgTempReport.userInputList) {
                        userLabel[i] = getContext().getResources().getString(translStateType2ResId.get(st));
                        if (st == mDevCfgTempReport.stateUserInput) {
                            indexStateUserInput = i;
                        }
                        i++;
                    }
                    // The closed spinner uses the platform's simple_list_item_1 layout, and the
                    // open list uses the app's dropdown item layout.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                            android.R.layout.simple_list_item_1, userLabel);
                    adapter.setDropDownViewResource(eu.ralvara.app.R.layout.item_checklist_dropdown_item);
                    spinnerUserInput.setAdapter(adapter);
                    // select the current state without triggering the previous listener
                    if (indexStateUserInput >= 0) {
                        spinnerUserInput.setOnItemSelectedListener(null);
                        spinnerUserInput.setSelection(indexStateUserInput, false);
                    }
                    // The listener keeps this model so that positions are read from the list the
                    // adapter was built from. The comparison, however, reads the state of whatever
                    // model mDevCfgTempReport holds when the event fires.
                    final DevCfgTempReportModel model = mDevCfgTempReport;
                    spinnerUserInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // A request is sent only when the picked state, taken from the list
                            // the spinner was built from, differs from the current model's state.
                            // Selecting the state already shown therefore sends nothing.
                            if (configReportChangeListener != null && mDevCfgTempReport != null && (mDevCfgTempReport.stateUserInput != model.userInputList.get(position))) {
                                // Unit 1 reports the GROUP_STATE_TEMP1 field and any other unit
                                // GROUP_STATE_TEMP2; the value is the picked StateType's toString.
                                configReportChangeListener.OnChangeReportValueReq((model.tempUnitNr == 1) ? DeviceConfigReport.UserInputFields.GROUP_STATE_TEMP1 : DeviceConfigReport.UserInputFields.GROUP_STATE_TEMP2, model.userInputList.get(position).toString());
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }
        } else {
            // With no model, only the values area is switched to the placeholder; the title,
            // reader type and spinner keep what they last showed.
            tempValuesNA.setVisibility(View.VISIBLE);
            tempValues.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the model and redraws at once. Passing null shows the placeholder, and passing true
     * keeps the spinner as the user left it.
     */
    public void updateData(DevCfgTempReportModel mDevCfgTempReport, boolean textEditInFocusNotUpdate) {
        this.mDevCfgTempReport = mDevCfgTempReport;
        updateUI(textEditInFocusNotUpdate);
    }

    /**
     * The listener is read when a selection happens, not when the spinner is built, so it can be
     * set before or after updateData.
     */
    public void setConfigChangeReqListener(IDeviceConfigReportChangeReqListener configReqChangeListener) {
        configReportChangeListener = configReqChangeListener;
    }
}
