/*
 * Shows the vehicle part of a device configuration report: the report type, the box IMEI, two
 * editable mandatory fields for registration number and truck manufacturer, and a warning with a
 * confirm button when an OBU change is detected. updateData stores the model and calls updateUI,
 * which copies model values into the edit fields only when they differ. Text watchers send
 * LICENSE_PLATE or TRUCK_MANUFACTURER change requests when the field text differs from the model
 * value. The confirm button sends the box IMEI to the listener. init finds the views, builds the
 * labels, attaches the watchers and then draws the empty state.
 */
package eu.ralvara.app.widget.boxconfig.report;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.R;
import eu.ralvara.app.fragment.IDeviceConfigReportChangeReqListener;
import eu.ralvara.common.model.boxconfig.report.DevCfgVehicleReportModel;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

public class DevCfgReportVehicleView extends LinearLayout {

    /**
     * Model being shown; while null, all fields are cleared. The text watchers and the confirm
     * button read it at event time.
     */
    private DevCfgVehicleReportModel mDevConfigVehicleReport;
    private DeviceConfigReport.State mReportState;

    private View frame;
    private TextView type;
    private TextView boxID;
    private TextView registrationNumberLabel;
    private EditText registrationNumber;
    private TextView manufacturerLabel;
    private EditText manufacturer;
    /**
     * The warning view and the confirm button are null-checked everywhere, so the layout may omit
     * them.
     */
    private View obu_change_warning;
    private Button confirm_imei;

    private IDeviceConfigReportChangeReqListener configReportChangeListener;

    /**
     * Calls init, so the layout is inflated the same way as with the other constructors.
     */
    public DevCfgReportVehicleView(Context context) {
        super(context);
        init();
    }

    public DevCfgReportVehicleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DevCfgReportVehicleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The watchers are attached before updateUI(false) runs with a null model. Its clearing
     * setText("") calls therefore reach the watchers, but with no model they compare against ""
     * and send nothing.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_tbc_report_vehicle, this);

        frame = view.findViewById(R.id.frame);
        type = view.findViewById(R.id.type_report);
        boxID = view.findViewById(R.id.box_id);
        registrationNumberLabel = view.findViewById(R.id.registration_number_label);
        registrationNumber = view.findViewById(R.id.registration_number);
        manufacturerLabel = view.findViewById(R.id.manufacturer_label);
        manufacturer = view.findViewById(R.id.manufacturer);
        obu_change_warning = view.findViewById(R.id.obu_change_warning);
        confirm_imei = view.findViewById(R.id.confirm_imei);

        mDevConfigVehicleReport = null;

        initCompulsoryFiels();

        initEdittext(view);

        updateUI(false);
    }

    public void setConfigChangeReqListener(IDeviceConfigReportChangeReqListener configReqChangeListener) {
        configReportChangeListener = configReqChangeListener;
    }

    // prefixes the mandatory field labels with a highlighted "* "
    private void initCompulsoryFiels() {
        // Each label is built in two pieces: setText with the accent-coloured "* " span, then
        // append of the field name in primary text colour.
        Spannable mandText = new SpannableString("* ");
        mandText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_accentbright)), 0, mandText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registrationNumberLabel.setText(mandText);
        Spannable wordtoSpan = new SpannableString(getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_registration_number));
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_text)), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registrationNumberLabel.append(wordtoSpan);

        mandText = new SpannableString("* ");
        mandText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_accentbright)), 0, mandText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        manufacturerLabel.setText(mandText);
        wordtoSpan = new SpannableString(getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_truck_manufacturer));
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_text)), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        manufacturerLabel.append(wordtoSpan);
    }

    /**
     * Only the two edit fields are toggled; super is not called, and the confirm button is not
     * affected.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (registrationNumber != null) {
            registrationNumber.setEnabled(enabled);
        }
        if (manufacturer != null) {
            manufacturer.setEnabled(enabled);
        }
    }

    /**
     * Both watchers work the same way and differ only in the model field they compare against and
     * the field they report. A model value that is null or empty counts as "". Because of this,
     * text that updateUI copies from the model sends nothing, while user edits that differ from it
     * do.
     */
    private void initEdittext(View view) {
        if (registrationNumber != null) {
            final TextWatcher regNr = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editTex) {
                    // For example, with registration_number "AB123", typing "AB1234" sends
                    // LICENSE_PLATE "AB1234", and restoring "AB123" sends nothing.
                    if (!((mDevConfigVehicleReport != null && !StringUtils.isEmpty(mDevConfigVehicleReport.registration_number)) ? mDevConfigVehicleReport.registration_number : "").equals(editTex.toString())) {
                        if (configReportChangeListener != null)
                            configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.LICENSE_PLATE, editTex.toString());
                    }

                }
            };
            registrationNumber.addTextChangedListener(regNr);
        }

        if (manufacturer != null) {
            final TextWatcher regNr = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable editTex) {
                    if (!((mDevConfigVehicleReport != null && !StringUtils.isEmpty(mDevConfigVehicleReport.manufacturer)) ? mDevConfigVehicleReport.manufacturer : "").equals(editTex.toString())) {
                        if (configReportChangeListener != null)
                            configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.TRUCK_MANUFACTURER, editTex.toString());
                    }

                }
            };
            manufacturer.addTextChangedListener(regNr);
        }

    }

    /**
     * True when the current text is empty and the new value is not, or when the current text is
     * non-empty and differs from the new value. So "ABC" against null gives true and the field is
     * cleared, while "" against null or "" gives false.
     */
    private boolean textChangeRequired(String oldStr, String newStr) {
        if ((StringUtils.isEmpty(oldStr) && !StringUtils.isEmpty(newStr))
                || (!StringUtils.isEmpty(oldStr) && !oldStr.equals(newStr))) {
            return true;
        } else {
            return false;
        }
    }

    private void updateUI(boolean textEditInFocusNotUpdate) {
        if (mDevConfigVehicleReport != null) {

            type.setText(!StringUtils.isEmpty(mDevConfigVehicleReport.type_report) ? mDevConfigVehicleReport.type_report : getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_na));
            boxID.setText(!StringUtils.isEmpty(mDevConfigVehicleReport.boxImei) ? mDevConfigVehicleReport.boxImei : getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_na));

            // When textEditInFocusNotUpdate is true, both edit fields keep the user's text. After
            // a copy, the cursor is moved to the end of the new text.
            if (!textEditInFocusNotUpdate && textChangeRequired(registrationNumber.getText().toString(), mDevConfigVehicleReport.registration_number)) {
                registrationNumber.setText(StringUtils.isEmpty(mDevConfigVehicleReport.registration_number) ? "" : mDevConfigVehicleReport.registration_number);
                registrationNumber.setSelection(registrationNumber.getText().length());
            }
            if (!textEditInFocusNotUpdate && textChangeRequired(manufacturer.getText().toString(), mDevConfigVehicleReport.manufacturer)) {
                manufacturer.setText(StringUtils.isEmpty(mDevConfigVehicleReport.manufacturer) ? "" : mDevConfigVehicleReport.manufacturer);
                manufacturer.setSelection(manufacturer.getText().length());
            }
            // The click listener is set again on every update while the warning shows. It reads
            // the model when clicked, so it sends the IMEI of the latest model.
            if (obu_change_warning != null) {
                if (mDevConfigVehicleReport.isObuChangeDetected()) {
                    obu_change_warning.setVisibility(View.VISIBLE);
                    if (confirm_imei != null) {
                        confirm_imei.setOnClickListener((v) -> {
                            if (configReportChangeListener != null && mDevConfigVehicleReport != null) {
                                configReportChangeListener.OnConfirmObuImeiReq(mDevConfigVehicleReport.boxImei);
                            }
                        });
                    }
                } else {
                    obu_change_warning.setVisibility(View.GONE);
                }
            }
        } else {
            // These setText calls reach the text watchers, which compare against "" because the
            // model is null, so no change request is sent.
            type.setText("");
            boxID.setText("");
            registrationNumber.setText("");
            manufacturer.setText("");
            if (obu_change_warning != null) {
                obu_change_warning.setVisibility(View.GONE);
            }
        }

    }

    /**
     * reportState is only stored here, and the redraw uses textEditInFocusNotUpdate to decide
     * whether the edit fields may be overwritten.
     */
    public void updateData(DevCfgVehicleReportModel devConfigVehicleReport, DeviceConfigReport.State reportState, boolean textEditInFocusNotUpdate) {
        mDevConfigVehicleReport = devConfigVehicleReport;
        mReportState = reportState;
        updateUI(textEditInFocusNotUpdate);
    }
}
