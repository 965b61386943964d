/*
 * Shows one TCC alarm as a list. The constructor fetches the filtered entries once.
 * getItemViewType sorts each entry into one of five row kinds by its concrete data class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row from that
 * same entry. Row kinds and layouts must stay in step, because a holder built for one kind is only
 * bound to entries of that kind. All rows share one ViewHolder class whose views are looked up by
 * id, so a view absent from a layout stays null. A link press reports the whole alarm to the
 * listener, not the entry.
 */
package eu.ralvara.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.AlarmHelper;
import eu.ralvara.app.helper.AlarmHelperTemperatures;
import eu.ralvara.common.model.TccAlarm;
import eu.ralvara.common.model.TccAlarmData;
import eu.ralvara.common.model.TccCoolUnitAlarmData;
import eu.ralvara.common.model.TccEbsAlarmData;
import eu.ralvara.common.model.TccGenericAlarmData;
import eu.ralvara.common.model.TccTemperatureAlarmData;
import eu.ralvara.common.model.TccTpmsAlarmData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The entries of a TCC alarm (AlarmHelper.categorizeAndFilter), one row per entry. Only the last
 * row shows the link button, which leads to the screen of the alarm's kind.
 */
public class AlarmDetailAdapter extends RecyclerView.Adapter<AlarmDetailAdapter.ViewHolder> {

    /**
     * Called when a row's link button is pressed; it gets the alarm this adapter was built for,
     * whichever row was pressed.
     */
    public interface OnLinkButtonClickedListener {
        void onLinkButtonClicked(TccAlarm tccAlarm);
    }

    /**
     * View type numbers returned by getItemViewType and switched on in onCreateViewHolder; any
     * entry not of the four special data classes gets TYPE_TEXT.
     */
    private static final int TYPE_TEMPERATURE = 0;
    private static final int TYPE_TPMS = 1;
    private static final int TYPE_EBS = 2;
    private static final int TYPE_COOLUNIT = 3;
    private static final int TYPE_TEXT = 4;

    private Context mContext;
    private TccAlarm mTccAlarm;
    /**
     * Set once in the constructor and never replaced, so a changed alarm needs a new adapter.
     */
    private List<TccAlarmData> mAlarmData;
    private OnLinkButtonClickedListener mOnLinkButtonClickedListener;

    /**
     * Holds every view any of the five layouts might contain; a view missing from the inflated
     * layout is null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mMsgView;
        TextView mValueView;
        TextView mSetpointView;
        TextView mTirePosView;
        Button mLinkButton;

        public ViewHolder(View v) {
            super(v);
            mMsgView = (TextView) v.findViewById(R.id.alarm_msg);
            mValueView = (TextView) v.findViewById(R.id.alarm_deviationvalue);
            mSetpointView = (TextView) v.findViewById(R.id.alarm_setpointvalue);
            mTirePosView = (TextView) v.findViewById(R.id.alarm_tire_pos);
            mLinkButton = (Button) v.findViewById(R.id.alarm_link);
        }
    }

    public AlarmDetailAdapter(Context context, TccAlarm tccAlarm, OnLinkButtonClickedListener onLinkButtonClickedListener) {
        mContext = context;
        mTccAlarm = tccAlarm;
        // getItemCount, getItemViewType and onBindViewHolder all index into this one list, so
        // their positions always agree.
        mAlarmData = AlarmHelper.categorizeAndFilter(tccAlarm);
        mOnLinkButtonClickedListener = onLinkButtonClickedListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The instanceof order matches onBindViewHolder; a TccGenericAlarmData, or any other
        // class, falls through to the text row.
        TccAlarmData data = mAlarmData.get(position);
        if (data instanceof TccTemperatureAlarmData) {
            return TYPE_TEMPERATURE;
        } else if (data instanceof TccTpmsAlarmData) {
            return TYPE_TPMS;
        } else if (data instanceof TccEbsAlarmData) {
            return TYPE_EBS;
        } else if (data instanceof TccCoolUnitAlarmData) {
            return TYPE_COOLUNIT;
        }
        return TYPE_TEXT;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case TYPE_TEMPERATURE:
                layout = R.layout.item_alarm_temperature_tcc;
                break;
            case TYPE_TPMS:
                layout = R.layout.item_alarm_tpms_tcc;
                break;
            case TYPE_EBS:
                layout = R.layout.item_alarm_ebs_tcc;
                break;
            case TYPE_COOLUNIT:
                layout = R.layout.item_alarm_coolunit_tcc;
                break;
            default:
                layout = R.layout.item_alarm_tcc_text;
        }
        // Inflated with the parent for its layout parameters but not attached, since RecyclerView
        // attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TccAlarmData data = mAlarmData.get(position);
        if (data instanceof TccTemperatureAlarmData) {
            TccTemperatureAlarmData temp = (TccTemperatureAlarmData) data;
            String text = AlarmHelperTemperatures.beautifySensorName(mContext, temp.getFirstSensorName());
            // The timestamp is read as milliseconds since the epoch and appended in the device's
            // time zone; without one, only the sensor name is shown.
            if (temp.getTimestamp() != null) {
                text += " - " + new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.GERMAN).format(new Date(temp.getTimestamp()));
            }
            holder.mMsgView.setText(text);
            // The sign is always shown, with the default locale's decimal separator: 4.56 gives
            // "+4.6 °C" and -2 gives "-2.0 °C". A missing reading shows "-".
            holder.mValueView.setText(temp.getActualFirstTemperature() != null
                    ? new DecimalFormat("+0.0 °C;-0.0 °C").format(temp.getActualFirstTemperature()) : "-");
            holder.mLinkButton.setText(com.solmetor.lib_string_res.R.string.alarms_linkbutton_label_tempmonitor);
        } else if (data instanceof TccTpmsAlarmData) {
            TccTpmsAlarmData tpms = (TccTpmsAlarmData) data;
            holder.mTirePosView.setText(getTirePosition(tpms));
            // Pressure alarms get their direction in the message; any other TPMS alarm type gets
            // the general TPMS text.
            if (tpms.getTpmsAlarmType() == TccTpmsAlarmData.tpmsAlarmType.PRESSURE_HIGH) {
                holder.mMsgView.setText(com.solmetor.lib_string_res.R.string.alarm_tcctpms_pressure_high);
            } else if (tpms.getTpmsAlarmType() == TccTpmsAlarmData.tpmsAlarmType.PRESSURE_LOW) {
                holder.mMsgView.setText(com.solmetor.lib_string_res.R.string.alarm_tcctpms_pressure_low);
            } else {
                holder.mMsgView.setText(com.solmetor.lib_string_res.R.string.alarm_tcctpms);
            }
            // One format serves both values, e.g. 8 gives "8.0 bar"; each missing value shows "-"
            // on its own.
            DecimalFormat pressureFormat = new DecimalFormat("0.0 bar");
            holder.mValueView.setText(tpms.getPressure() != null ? pressureFormat.format(tpms.getPressure()) : "-");
            holder.mSetpointView.setText(tpms.getTargetPressure() != null ? pressureFormat.format(tpms.getTargetPressure()) : "-");
            holder.mLinkButton.setText(com.solmetor.lib_string_res.R.string.alarm_tcctpms_linkbtn);
        } else if (data instanceof TccEbsAlarmData) {
            TccEbsAlarmData ebs = (TccEbsAlarmData) data;
            // The signal name becomes a string resource id, which setText takes directly.
            holder.mMsgView.setText(getEbsSignalText(ebs.getSignalName()));
            holder.mValueView.setText(ebs.getValue());
            holder.mLinkButton.setText(com.solmetor.lib_string_res.R.string.alarm_tccebs_linkbtn);
        } else if (data instanceof TccCoolUnitAlarmData) {
            TccCoolUnitAlarmData coolUnit = (TccCoolUnitAlarmData) data;
            // Cool unit entries show "code: message"; no value or setpoint is filled.
            holder.mMsgView.setText(coolUnit.getCode() + ": " + coolUnit.getMessage());
            holder.mLinkButton.setText(com.solmetor.lib_string_res.R.string.alarms_linkbutton_label_tempmonitor);
        } else if (data instanceof TccGenericAlarmData) {
            // Generic entries fill only the message; no link label is set for them here.
            holder.mMsgView.setText(((TccGenericAlarmData) data).getDescription());
        }
        // The null check lets a layout without a link button be bound. AlarmHelper decides per
        // position whether the button shows and whether a press runs the wrapped callback.
        if (holder.mLinkButton != null) {
            holder.mLinkButton.setVisibility(AlarmHelper.setButtonVisibility(mAlarmData, position));
            holder.mLinkButton.setOnClickListener(AlarmHelper.setButtonListener(mAlarmData, position,
                    v -> mOnLinkButtonClickedListener.onLinkButtonClicked(mTccAlarm)));
        }
    }

    @Override
    public int getItemCount() {
        return mAlarmData.size();
    }

    /**
     * Axle 0 is the spare wheel; on an axle positions 1 to 4 run left outer, left inner, right
     * inner, right outer.
     */
    private String getTirePosition(TccTpmsAlarmData tpms) {
        // Null and 0 both give the spare-wheel text, with no position added.
        if (tpms.getAxle() == null || tpms.getAxle() == 0) {
            return mContext.getString(com.solmetor.lib_string_res.R.string.alarm_tcctpms_sparewheel);
        }
        String text = tpms.getAxle() + ".";
        // Example: axle 2, position 3 gives "2." plus right and inner, since 3 is above 2 and is
        // neither 1 nor 4. A missing or out-of-range position leaves just "2.".
        if (tpms.getPosition() != null && tpms.getPosition() >= 1 && tpms.getPosition() <= 4) {
            int pos = tpms.getPosition();
            text += " " + mContext.getString(pos <= 2 ? com.solmetor.lib_string_res.R.string.alarm_tcctpms_left : com.solmetor.lib_string_res.R.string.alarm_tcctpms_right)
                    + " " + mContext.getString(pos == 1 || pos == 4 ? com.solmetor.lib_string_res.R.string.alarm_tcctpms_outer : com.solmetor.lib_string_res.R.string.alarm_tcctpms_inner);
        }
        return text;
    }

    /**
     * Maps each known EBS signal to its message resource; any other signal name falls back to the
     * general EBS message.
     */
    private int getEbsSignalText(TccEbsAlarmData.ebsSignalNames signalName) {
        switch (signalName) {
            case ABS:
                return com.solmetor.lib_string_res.R.string.alarm_ttcebs_abs;
            case AMBER:
                return com.solmetor.lib_string_res.R.string.alarm_ttcebs_amber;
            case RED:
                return com.solmetor.lib_string_res.R.string.alarm_ttcebs_red;
            case BRAKE_WEAR:
                return com.solmetor.lib_string_res.R.string.alarm_ttcebs_brakewear;
            case BRAKE_CONDITION:
                return com.solmetor.lib_string_res.R.string.alarm_ttcebs_brakecond;
            case WEIGHT:
                return com.solmetor.lib_string_res.R.string.alarm_ttcebs_weight;
            case DTC_CRITICAL:
                return com.solmetor.lib_string_res.R.string.alarm_ttcebs_dtccritical;
            case DTC_ERROR:
                return com.solmetor.lib_string_res.R.string.alarm_ttcebs_dtcerror;
            default:
                return com.solmetor.lib_string_res.R.string.alarm_tccebs;
        }
    }
}
