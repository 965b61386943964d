/*
 * Shows the vehicle settings reported by the device next to controls the user can edit, and turns
 * the user's edits into parameter change requests. Callers pass a VehicleModel and a device state
 * to updateData, which stores both and rebuilds every label and control in updateUI. The listener
 * set through setConfigChangeReqListener receives the change requests and the info-text requests
 * from the three info icons. Each control's listener is removed before its value is set from code,
 * so that refreshing the view sends no requests.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solmetor.lib_string_res.R;

import eu.ralvara.app.fragment.IDeviceConfigChangeReqListener;
import eu.ralvara.common.model.DeviceConfig;
import eu.ralvara.common.model.VehicleModel;

import java.util.HashMap;
import java.util.Map;

public class VehicleView extends LinearLayout {


    /**
     * Maps each D8 value to the string resource that names it, for both the reported value label
     * and the spinner options. Every value that can be shown needs an entry here, because the
     * lookup result is unboxed to an int resource id.
     */
    private static final Map<VehicleModel.VehicleD8Values, Integer> transD8Type2ResId = new HashMap<>();

    static {
        transD8Type2ResId.put(VehicleModel.VehicleD8Values.NA, R.string.devcfg_temp_na);
        transD8Type2ResId.put(VehicleModel.VehicleD8Values.AUS, R.string.devcfg_tco_off);
        transD8Type2ResId.put(VehicleModel.VehicleD8Values.AN, R.string.devcfg_tco_on);
        transD8Type2ResId.put(VehicleModel.VehicleD8Values.AN_STONERIDGE, R.string.devcfg_tco_on_stoneridge);
        transD8Type2ResId.put(VehicleModel.VehicleD8Values.MANUELLE_FAHRERANMELDUNG, R.string.devcfg_tco_manual);
    }


    /**
     * Holds the latest model from updateData. While it is null, updateUI changes no label or
     * control.
     */
    private VehicleModel vehicleConfig;

    private IDeviceConfigChangeReqListener configChangeListener;
    /**
     * Holds the device state from the latest updateData. It decides whether the editable controls
     * are enabled.
     */
    private DeviceConfig.State state;
    /**
     * Text views showing the values the box reports, next to the matching editable controls.
     */
    private TextView tco_d8_box, tco_dl_box, fms_box;
    private ImageView tco_d8_info, tco_dl_info, fms_info;

    /**
     * Editable controls. Their user changes go to configChangeListener as requests.
     */
    private Spinner tco_d8;
    private CheckBox tco_dl, fms_data;


    /**
     * Inflates the layout into this view, looks up the child views, and wires the info icons to
     * showInfo with indexes 1, 2 and 3. Every constructor calls it.
     */
    public void init(Context context) {
        // Inflate the view from a predefined XML layout
        View view = inflate(context, eu.ralvara.app.R.layout.fragment_tbc_vehicle, this);
        tco_d8 = (Spinner) view.findViewById(eu.ralvara.app.R.id.vehicle_data_d8);
        tco_dl = (CheckBox) view.findViewById(eu.ralvara.app.R.id.vehicle_data_download);
        fms_data = (CheckBox) view.findViewById(eu.ralvara.app.R.id.vehicle_fms);

        tco_d8_box = (TextView) view.findViewById(eu.ralvara.app.R.id.vehicle_data_d8_value);
        tco_dl_box = (TextView) view.findViewById(eu.ralvara.app.R.id.vehicle_data_dl_value);
        fms_box = (TextView) view.findViewById(eu.ralvara.app.R.id.vehicle_data_fms_value);

        tco_d8_info = (ImageView) view.findViewById(eu.ralvara.app.R.id.vehicle_data_d8_info);
        tco_dl_info = (ImageView) view.findViewById(eu.ralvara.app.R.id.vehicle_data_download_info);
        fms_info = (ImageView) view.findViewById(eu.ralvara.app.R.id.vehicle_fms_info);

        // The spinner starts with no options until updateUI receives a model with a non-empty
        // option list.
        tco_d8.setAdapter(null);

        // The info icons are optional in the layout, so each one is wired only when findViewById
        // finds it.
        if(tco_d8_info != null) {
            tco_d8_info.setOnClickListener((v) -> {

                showInfo(1);

            });
        }
        if(tco_dl_info != null) {
            tco_dl_info.setOnClickListener((v) -> {
                showInfo(2);

            });
        }
        if(fms_info != null) {
            fms_info.setOnClickListener((v) -> {
                showInfo(3);

            });
        }
    }
    public VehicleView(Context context) {
        super(context);
        init(context);
    }

    public VehicleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VehicleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Rebuilds the labels and controls from vehicleConfig and state. Each editable control is
     * enabled only when not waiting; for example, state WRITING makes waiting true and disables
     * the spinner and both checkboxes.
     */
    private void updateUI() {
        // controls stay disabled while the state is unknown or a write/reboot is in progress
        boolean waiting = (state == null || ( state == DeviceConfig.State.WRITING || state == DeviceConfig.State.WRITING_REQ_REBOOT || state == DeviceConfig.State.REBOOTING));

        if(vehicleConfig != null) {

            if(tco_d8_box != null) {
                // The reported D8 value is shown through the same resource map used for the
                // spinner options.
                tco_d8_box.setText(getContext().getResources().getString(transD8Type2ResId.get(vehicleConfig.d8ValuesBox)));
            }
            if(tco_dl_box != null) {
                // A true or false reported flag shows the on or off label. A null flag shows the
                // off label followed by the default-value label in parentheses.
                String value = vehicleConfig.dlValuesBox != null ? (Boolean.TRUE.equals(vehicleConfig.dlValuesBox) ? getContext().getResources().getString(R.string.devcfg_temp_label_virtins_on) : getContext().getResources().getString(R.string.devcfg_temp_label_virtins_off))
                        : getContext().getResources().getString(R.string.devcfg_temp_label_virtins_off) + " (" + getContext().getResources().getString(R.string.devcfg_temp_default_value) + ")";
                tco_dl_box.setText(value);
            }
            if(fms_box != null) {
                String value = vehicleConfig.fmsDataBox != null ? (Boolean.TRUE.equals(vehicleConfig.fmsDataBox) ? getContext().getResources().getString(R.string.devcfg_temp_label_virtins_on) : getContext().getResources().getString(R.string.devcfg_temp_label_virtins_off))
                        : getContext().getResources().getString(R.string.devcfg_temp_label_virtins_off) + " (" + getContext().getResources().getString(R.string.devcfg_temp_default_value) + ")";
                fms_box.setText(value);
            }

            if(vehicleConfig.tcoD8List != null && vehicleConfig.tcoD8List.size() > 0 && tco_d8 != null) {
                String[] d8ValuesText = new String[vehicleConfig.tcoD8List.size()];
                // This stays -1 when the current value is not among the options; the first option
                // is then shown without sending a change request.
                int selectedIndex = -1;
                int i = 0;
                // Builds the option labels in list order and records the position of the current
                // d8Values. For example, the list [AUS, AN, AN_STONERIDGE] with d8Values AN gives
                // selectedIndex 1.
                for(VehicleModel.VehicleD8Values type : vehicleConfig.tcoD8List) {
                    d8ValuesText[i] = getContext().getResources().getString(transD8Type2ResId.get(type));
                    if(type == vehicleConfig.d8Values) {
                        selectedIndex = i;
                    }
                    i++;
                }

                ArrayAdapter<String> adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, d8ValuesText);
                adapter.setDropDownViewResource(eu.ralvara.app.R.layout.item_checklist_dropdown_item);

                tco_d8.setAdapter(adapter);
                // The listener is removed before setSelection, so moving to the current value does
                // not send a request.
                tco_d8.setOnItemSelectedListener(null);
                tco_d8.setSelection(selectedIndex >= 0 ? selectedIndex : 0, false);
                tco_d8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int pos, long id) {

                        // A request is sent only when the chosen option differs from the current
                        // value, so choosing the current entry again sends nothing. The value sent
                        // is the enum constant's toString().
                        if (null != configChangeListener && vehicleConfig.tcoD8List.get(pos) != vehicleConfig.d8Values) {
                            configChangeListener.OnChangeParamReq(DeviceConfig.ConfigurableParams.VEH_USE_TCO8, vehicleConfig.tcoD8List.get(pos).toString());
                        }
                    }
                    public void onNothingSelected(AdapterView<?> parent) {}
                });

                tco_d8.setEnabled(!waiting);

            } else {
                tco_d8.setAdapter(null);
            }

            if(tco_dl != null) {
                // The listener is removed first, so setChecked from code does not send a request.
                tco_dl.setOnCheckedChangeListener(null);
                // Uses tcoDownload when it is set, falls back to the reported dlValuesBox, and
                // leaves the box unchecked when both are null.
                tco_dl.setChecked(vehicleConfig.tcoDownload != null ? Boolean.TRUE.equals(vehicleConfig.tcoDownload) : (vehicleConfig.dlValuesBox != null && Boolean.TRUE.equals(vehicleConfig.dlValuesBox)));
                tco_dl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(configChangeListener != null) {
                            // The new value is sent as the string "true" or "false".
                            configChangeListener.OnChangeParamReq(DeviceConfig.ConfigurableParams.VEH_USE_TCORDL, isChecked ? "true" : "false");
                        }

                    }
                });
                tco_dl.setEnabled(!waiting);
            }

            if(fms_data != null) {
                fms_data.setOnCheckedChangeListener(null);
                // Uses fmsData when it is set, falls back to the reported fmsDataBox, and leaves
                // the box unchecked when both are null. As above, the listener was removed
                // beforehand.
                fms_data.setChecked(vehicleConfig.fmsData != null ? Boolean.TRUE.equals(vehicleConfig.fmsData) : (vehicleConfig.fmsDataBox != null && Boolean.TRUE.equals(vehicleConfig.fmsDataBox)));
                fms_data.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(configChangeListener != null) {
                            configChangeListener.OnChangeParamReq(DeviceConfig.ConfigurableParams.VERH_USE_FMS, isChecked ? "true" : "false");
                        }

                    }
                });
                fms_data.setEnabled(!waiting);
            }
        }
    }

    /**
     * Replaces the state and the model together, then redraws. A null config stores null and
     * leaves the controls as they were.
     */
    public void updateData(VehicleModel config, DeviceConfig.State lstate) {
        state = lstate;
        vehicleConfig = config;
        updateUI();
    }

    /**
     * The listeners read this field only when they fire, so it can be set before or after
     * updateData. A null listener sends no change requests.
     */
    public void setConfigChangeReqListener(IDeviceConfigChangeReqListener listener) {
        this.configChangeListener = listener;
    }

    /**
     * Maps an icon index to the key passed to OnShowInfoText. Any index other than 1, 2 or 3 does
     * nothing.
     */
    public void showInfo(int index) {
        switch(index) {
            case 1:
                configChangeListener.OnShowInfoText("D8");
                break;
            case 2:
                configChangeListener.OnShowInfoText("TCO_DL");
                break;
            case 3:
                configChangeListener.OnShowInfoText("FMS");
                break;
        }
    }
}
