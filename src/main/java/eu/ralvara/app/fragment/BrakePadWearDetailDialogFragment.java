/*
 * Shows a dialog with details for one brake pad wear record. newInstance packs the record, the
 * axle count and a display date into the fragment arguments. onCreateDialog reads them back and
 * fills a title whose text and colour depend on the record's problems. It also shows one of two
 * wheel-position diagrams and builds the detail text, while BrakePadWearHelper draws the wheel
 * image and the warning icon.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.BrakePadWearHelper;
import eu.ralvara.common.model.BrakePadWear;
import eu.ralvara.common.model.Brakes;

import java.util.Date;

public class BrakePadWearDetailDialogFragment extends DialogFragment {

    private Brakes mBrakes;
    /**
     * The axle count from the arguments. A value of 3 or less selects the three-axle wheel
     * diagram, and a larger value selects the six-axle one.
     */
    private int mCountAxis;

    /**
     * The values go into the fragment arguments, so they are still there when the dialog is
     * recreated. The keys must match the ones onCreateDialog reads.
     */
    public static BrakePadWearDetailDialogFragment newInstance(BrakePadWear brakePadWear, int countAxis, Date dateTimeDisplay) {
        BrakePadWearDetailDialogFragment f = new BrakePadWearDetailDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("brake_pad_wear", brakePadWear);
        args.putSerializable("dateTimeDisplay", dateTimeDisplay);
        args.putInt("countAxis", countAxis);
        f.setArguments(args);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_brakes_overlay, null);
        TextView title = view.findViewById(R.id.title);
        ImageView wheelPos_6_axis = view.findViewById(R.id.wheelPos_6_axis);
        ImageView wheelPos_3_axis = view.findViewById(R.id.wheelPos_3_axis);
        ImageView wheelEnd = view.findViewById(R.id.wheelEnd);
        ImageView warnIcon = view.findViewById(R.id.warnIcon);
        TextView detail_text = view.findViewById(R.id.detail_text);

        BrakePadWear breakPadWear = (BrakePadWear) getArguments().getSerializable("brake_pad_wear");
        Date dateTimeDisplay = (Date) getArguments().getSerializable("dateTimeDisplay");
        mCountAxis = getArguments().getInt("countAxis");

        title.setText(getDetailTitle(breakPadWear));
        title.setTextColor(getDetailTitleColor(breakPadWear));
        // Only one diagram stays visible. Its image level, from getWheelIndicatorPosition, selects
        // which wheel is marked.
        if (mCountAxis <= 3) {
            wheelPos_3_axis.setImageLevel(getWheelIndicatorPosition(breakPadWear));
            wheelPos_3_axis.setVisibility(View.VISIBLE);
            wheelPos_6_axis.setVisibility(View.GONE);
        } else if (mCountAxis > 3) {
            wheelPos_6_axis.setImageLevel(getWheelIndicatorPosition(breakPadWear));
            wheelPos_6_axis.setVisibility(View.VISIBLE);
            wheelPos_3_axis.setVisibility(View.GONE);
        } else {
            wheelPos_3_axis.setVisibility(View.GONE);
            wheelPos_6_axis.setVisibility(View.GONE);
        }
        // The helper draws the wheel image and the warning icon, with the display date passed
        // along to both.
        BrakePadWearHelper.setBrakeImageView(getActivity(), wheelEnd, breakPadWear, dateTimeDisplay);
        BrakePadWearHelper.setBrakeIssueView(getActivity(), warnIcon, breakPadWear, dateTimeDisplay);
        detail_text.setText(getDetailText(breakPadWear));

        // The positive button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(com.solmetor.lib_string_res.R.string.accepted, null)
                .create();
    }

    /**
     * An alarm title wins over a warning title. A sensor error, a worn-out status or a
     * remaining-thickness alert gives the alarm title. A service request alone gives the warning
     * title, and any other record gives the plain details title.
     */
    private int getDetailTitle(BrakePadWear bpw) {
        int title;
        if (BrakePadWearHelper.isSensorError(bpw)
                || bpw.getStatus() == BrakePadWear.SensorState.wornOut
                || BrakePadWearHelper.isBrakepadRemainingAlert(bpw)) {
            title = com.solmetor.lib_string_res.R.string.title_alarm;
        } else if (BrakePadWearHelper.isServiceRequested(bpw)) {
            title = com.solmetor.lib_string_res.R.string.tpms_help_warning;
        } else {
            title = com.solmetor.lib_string_res.R.string.bbv_details_title;
        }
        return title;
    }

    /**
     * The warning colour is used whenever BrakePadWearHelper.hasProblems reports any issue, and
     * the default text colour otherwise.
     */
    private int getDetailTitleColor(BrakePadWear bpw) {
        return BrakePadWearHelper.hasProblems(bpw) ? getResources().getColor(R.color.brake_warning)
                : getResources().getColor(R.color.text_default);
    }

    private int getWheelIndicatorPosition(BrakePadWear breakPadWear) {
        // Two positions per axle, with axles counted from 1. Example: axle 2, location 1 gives (2
        // - 1) * 2 + 1 = 3.
        return (breakPadWear.getAxle() - 1) * 2 + breakPadWear.getLocation();
    }

    /**
     * A sensor error produces only the sensor message. Otherwise the text gets at most one
     * thickness line, then a saddle line if there is one, and each line ends with a newline. A
     * record with none of these conditions gives an empty string.
     */
    private String getDetailText(BrakePadWear breakPadWear) {
        String msg = "";
        Context context = getContext();
        if (BrakePadWearHelper.isSensorError(breakPadWear)) {
            msg += context.getString(com.solmetor.lib_string_res.R.string.bbv_detail_se_uk);

        } else {
            // remaining thickness
            if (breakPadWear.getStatus() == BrakePadWear.SensorState.wornOut) {
                msg += context.getString(com.solmetor.lib_string_res.R.string.bbv_detail_se_crit) + "\n";
            } else if (breakPadWear.getThicknessRemaining() != null) {
                // The critical check comes first, so a thin pad gets only one line. Example: 8
                // gives the critical text, 25 the warning text, and 50 adds nothing.
                if (breakPadWear.getThicknessRemaining() <= 10) {
                    msg += context.getString(com.solmetor.lib_string_res.R.string.bbv_detail_remaining_crit) + "\n";
                } else if (breakPadWear.getThicknessRemaining() <= 40) {
                    msg += context.getString(com.solmetor.lib_string_res.R.string.bbv_detail_remaining_warn) + "\n";
                }
            }
            if (BrakePadWearHelper.hasSaddleError(breakPadWear)) {
                msg += context.getString(com.solmetor.lib_string_res.R.string.bbv_detail_sa_warn) + "\n";
            }
        }
        return msg;
    }

}
