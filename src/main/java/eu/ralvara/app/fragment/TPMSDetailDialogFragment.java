/*
 * Builds a dialog showing the details of one tire-pressure sensor: a title and its colour, a
 * wheel-position marker, the tire image, a warning icon, formatted pressure and temperature, and a
 * text that lists the active warnings. newInstance stores the tire, a greyed flag, a twin-tire
 * flag and the axle count as fragment arguments. onCreateDialog reads these back and passes the
 * tire to small helpers, each of which turns tire state into one displayed value.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.TPMSViewHelper;
import eu.ralvara.common.model.Tire;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class TPMSDetailDialogFragment extends DialogFragment {

    /**
     * Arguments must be set here because onCreateDialog reads them back; the tire is stored as a
     * Serializable.
     */
    public static TPMSDetailDialogFragment newInstance(Tire tire, boolean greyed, boolean hasTwinTials, int num_axles) {
        TPMSDetailDialogFragment frag = new TPMSDetailDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("tire", tire);
        args.putBoolean("tire_greyed", greyed);
        args.putBoolean("has_twin_tires", hasTwinTials);
        args.putInt("num_axles", num_axles);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Create dialog using View inflated from XML-Code
        View customView = View.inflate(getActivity(), R.layout.dialog_tpms_overlay, null);

        // Get references to the views
        TextView titleText = (TextView) customView.findViewById(R.id.title);
        ImageView wheelMarker = (ImageView) customView.findViewById(R.id.wheelPos);
        View tireImage = (View) customView.findViewById(R.id.tire);
        TextView pressureText = (TextView) customView.findViewById(R.id.pressure);
        TextView temperatureText = (TextView) customView.findViewById(R.id.temperature);
        ImageView warningImage = (ImageView) customView.findViewById(R.id.warnIcon);
        TextView detailText = (TextView) customView.findViewById(R.id.detail_text);

        //get selected tire from arguments
        Tire tire = (Tire) this.getArguments().getSerializable("tire");
        boolean tire_greyed = this.getArguments().getBoolean("tire_greyed");
        boolean has_twin_tires = this.getArguments().getBoolean("has_twin_tires");
        // Falls back to 3 axles when the argument is missing, which selects the smaller
        // wheel-position drawable.
        int num_axles = this.getArguments().getInt("num_axles", 3);

        // Tire view title
        titleText.setText(getDetailTitle(tire));
        titleText.setTextColor(getDetailTitleColor(tire));

        // Tire view wheel position
        wheelMarker.setImageDrawable(getWheelPosDrawable(has_twin_tires, num_axles));
        // The computed index is set as the image level of the marker drawable, which chooses the
        // highlighted wheel.
        wheelMarker.setImageLevel(getWheelIndicatorPosition(tire, has_twin_tires));

        // Tire view image
        TPMSViewHelper.setTPMSImageView(getActivity(), tireImage, tire, tire_greyed, false);

        // Tire view warning icon
        TPMSViewHelper.setTPMSIssueView(getActivity(), warningImage, tire, tire_greyed, false);

        // TPMS Values
        pressureText.setText(getPressureText(tire));
        temperatureText.setText(getTemperatureText(tire));
        detailText.setText(getDetailText(tire));



        // The positive button has no listener, so tapping it just closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
            .setView(customView)
            .setPositiveButton(com.solmetor.lib_string_res.R.string.accepted, null)
            .create();


        // Return the AlertDialog
        return alertDialog;
    }


    private int getDetailTitle (Tire tire)
    {
        // Status 2 or a sensor error gives the alarm title, status 0 the normal details title, and
        // any other status the warning title.
        if (tire.getStatus() == 2 || tire.hasSensorError())
            return com.solmetor.lib_string_res.R.string.title_alarm;
        else if (tire.getStatus() == 0)
            return com.solmetor.lib_string_res.R.string.bbv_details_title;
        else
            return com.solmetor.lib_string_res.R.string.tpms_help_warning;
    }

    private int getDetailTitleColor (Tire tire)
    {
        int textColor;
        // The default text colour is used only when status is 0 and there is no sensor error;
        // every other case uses the warning colour.
        if (tire.getStatus() == 0 && !tire.hasSensorError())
            textColor = getResources().getColor(R.color.text_default);
        else
            textColor = getResources().getColor(R.color.brake_warning);
        return textColor;
    }

    private Drawable getWheelPosDrawable (boolean hasTwinTires, int num_axles)
    {
        Drawable wheelMarkerIcon;
        // Up to 3 axles use the base drawables, more axles the "_6" variants; the twin-tire flag
        // selects the double or spare layout.
        if (num_axles <= 3) {
            wheelMarkerIcon = hasTwinTires ? getResources().getDrawable(R.drawable.trailer_wheel_position_double_indicator) :
                    getResources().getDrawable(R.drawable.trailer_wheel_position_spare_indicator);
        } else {
            wheelMarkerIcon = hasTwinTires ? getResources().getDrawable(R.drawable.trailer_wheel_position_double_indicator_6) :
                    getResources().getDrawable(R.drawable.trailer_wheel_position_spare_indicator_6);
        }
        return wheelMarkerIcon;
    }

    private int getWheelIndicatorPosition (Tire tire, boolean hasTwinTires)
    {
        int position;
        // Twin tires: four positions per axle, e.g. axle 2, location 3 gives (2-1)*4+3 = 7. Spare
        // tires use their location directly.
        if (hasTwinTires)
            position = (tire.getAxle() - 1) * 4 + tire.getLocation();
        else if (tire.isSpareTire())
            position = tire.getLocation();
        else {
            position = tire.getLocation();
            // Single tires: location is capped at 2 and 2*axle is added, e.g. axle 1, location 5
            // gives 2+2 = 4.
            if (position > 2)
                position = 2;
            position += 2 * tire.getAxle();
        }
        return position;
    }


    private String getPressureText (Tire tire)
    {
        String pressureText;
        // Pressure counts as invalid on a sensor error, a null value, or Double.MAX_VALUE, and is
        // then shown as "-:-".
        boolean pressureInvalid = (tire.hasSensorError() || tire.getPressure() == null || tire.getPressure() == Double.MAX_VALUE);

        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // One decimal with half-up rounding, e.g. 8.25 becomes "8.3".
        pressureText = pressureInvalid ? "-:-" : decimalFormat.format(tire.getPressure());
        return pressureText;
    }


    private String getTemperatureText (Tire tire)
    {
        DecimalFormat decimalFormat;
        String temperatureText;
        // Temperature is also invalid when its state is unknown, in addition to the cases checked
        // for pressure.
        boolean temperatureInvalid = (tire.hasSensorError() || tire.hasUnknownTemperatureState() || tire.getTemperature() == null || tire.getTemperature() == Double.MAX_VALUE);
        // The pattern gives a signed whole number with unit, e.g. 21.5 becomes "+22 °C" and -3.4
        // becomes "-3 °C".
        decimalFormat = new DecimalFormat("+0 °C;-0 °C");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        temperatureText = temperatureInvalid ? "-:-" : decimalFormat.format(tire.getTemperature());
        return temperatureText;
    }


    private String getDetailText (Tire tire) {
        Context context = getContext();
        String detail_text;
        // A sensor error replaces all other details with a single message.
        if (tire.hasSensorError()) {
            detail_text = context.getString(com.solmetor.lib_string_res.R.string.tpms_detail_sensor_error);
        } else {
            //add info abut possible pressure leakage
            detail_text = tire.hasLeakageDetected() ? context.getString(com.solmetor.lib_string_res.R.string.tpms_detail_leakage) + "\n" : "";

            //add info abut pressure and temperature
            switch (tire.getStatePressure()) {
                // Pressure state 1 adds the high-pressure warning, 3 the low-pressure warning, and
                // 4 the low-pressure alert; any other state adds nothing.
                case 1: {
                    detail_text += context.getString(com.solmetor.lib_string_res.R.string.tpms_detail_pressure_high_warn) + "\n";
                    break;
                }
                case 3: {
                    detail_text += context.getString(com.solmetor.lib_string_res.R.string.tpms_detail_pressure_low_warn) + "\n";
                    break;
                }
                case 4: {
                    detail_text += context.getString(com.solmetor.lib_string_res.R.string.tpms_detail_pressure_low_alert) + "\n";
                    break;
                }
            }

            // Temperature state 0 adds the high-temperature warning; otherwise an unknown
            // temperature state adds its own line.
            if (tire.getStateTemperature() == 0) {
                detail_text += context.getString(com.solmetor.lib_string_res.R.string.tpms_detail_temp_high_warn) + "\n";
            } else if (tire.hasUnknownTemperatureState()) {
                detail_text += context.getString(com.solmetor.lib_string_res.R.string.tpms_detail_temp_state_unknown) + "\n";
            }

            //add info if battery is low
            detail_text = tire.hasBatteryAlert() ? detail_text + context.getString(com.solmetor.lib_string_res.R.string.tpms_detail_battery_low) + "\n" : detail_text;
        }
        // Each added message ends with a newline, and a low battery appends one more line after
        // the pressure and temperature lines.
        return detail_text;
    }
}
