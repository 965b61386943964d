/*
 * Shows one IGurt record in a dialog. newInstance puts the record and a staleness timeout into the
 * fragment arguments. onCreateDialog binds the views, reads both values back and calls updateUI,
 * which maps the record onto the text fields, the alarm hints, the graphic's state and a signal
 * icon level. The fragment stays registered with the default EventBus from onCreate to onDestroy.
 * An IGurtUpdateEvent whose Bluetooth address matches the shown record replaces that record and
 * reruns updateUI, so an open dialog follows live updates.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torlerel.rt.core.util.StringUtils;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.R;
import eu.ralvara.app.event.IGurtUpdateEvent;
import eu.ralvara.app.widget.iGurtProgress;
import eu.ralvara.app.widget.iGurtView;
import eu.ralvara.common.model.IGurt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IGurtDetailDialogFragment extends DialogFragment
{
    /**
     * Lower bounds of the signal-strength bands used in updateUI; each band maps to an image level
     * of 25, 50, 75 or 100.
     */
    private static int[] SIGNAL_STR_LEVELS = {0, 40, 55, 70};

    iGurtView iGurtView = null;
    IGurt     mIGurt = null;
    TextView titleIGurtName = null;
    TextView titleView = null;
    TextView timeStampLabel = null;
    TextView timeStamp = null;
    TextView targetTension = null;
    TextView tensionChange = null;
    TextView batteryLevel = null;
    ImageView signalicon = null;

    /**
     * Maximum age in milliseconds, compared with differences of Date.getTime values, before the
     * record counts as stale.
     */
    long     mTimeoutInterval;

    View viewAlarmHintLabel = null;
    View viewAlarmHint = null;
    View viewAlarmIcon = null;

    /**
     * Both values travel in the arguments Bundle, so they survive the fragment being recreated.
     * The long is boxed and stored as a Serializable, which is why onCreateDialog casts it back to
     * long.
     */
    public static IGurtDetailDialogFragment newInstance(IGurt iGurt, long timeoutInterval) {
        IGurtDetailDialogFragment fragment = new IGurtDetailDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("iGurt", iGurt);
        args.putSerializable("timeout", timeoutInterval);
        fragment.setArguments(args);
        return fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_igurt_overlay, null);
        viewAlarmIcon = view.findViewById(R.id.alarm_icon);
        titleView = view.findViewById(R.id.title);
        titleIGurtName = view.findViewById(R.id.title_igurt_name);
        timeStampLabel = view.findViewById(R.id.timestamp_label);
        timeStamp = view.findViewById(R.id.timestamp);
        targetTension = view.findViewById(R.id.igurt_set_tension_value);
        tensionChange = view.findViewById(R.id.igurt_tension_lost_perc);
        batteryLevel = view.findViewById(R.id.igurt_battery_level);
        signalicon = view.findViewById(R.id.igurt_signal);
        viewAlarmHintLabel = view.findViewById(R.id.igurt_alarm_hint_label);
        viewAlarmHint = view.findViewById(R.id.igurt_alarm_hint);
        iGurtView = view.findViewById(R.id.igurt_graphic);
        iGurtView.setLargeShadow(true);

        mIGurt = (IGurt) getArguments().getSerializable("iGurt");
        mTimeoutInterval = (long) getArguments().getSerializable("timeout");

        // Every view must be bound before this call, because updateUI writes to all of them.
        updateUI();


        AlertDialog builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
        return builder;
    }

    private void updateUI() {
        if (mIGurt != null) {
            // Pattern is day.month.year - hours:minutes:seconds, in 24-hour form, with the German
            // locale.
            DateFormat timestampFormat = new java.text.SimpleDateFormat("dd.MM.yyyy - HH:mm:ss", Locale.GERMANY);
            if (mIGurt.getTimestamp() != null) {
                // Layouts with a separate label view get the label and the time in two fields.
                // Otherwise both are joined into the timestamp field with a space.
                if (timeStampLabel != null) {
                    Date d = new Date();

                    // Time elapsed since the gurt has been updated
                    long dif = (d.getTime() - mIGurt.getTimestamp().getTime());
                    // Stale when older than the timeout: with a timeout of 60000 and a record
                    // 90000 ms old, the warning text takes the place of the time. In this branch
                    // the label view keeps the text it already had.
                    if (dif > mTimeoutInterval) {
                        timeStamp.setText(getResources().getString(com.solmetor.lib_string_res.R.string.igurt_timestamp_warning_old));
                    }
                    else {
                        timeStampLabel.setText(getResources().getString(com.solmetor.lib_string_res.R.string.igurt_timestamp_label));
                        timeStamp.setText(timestampFormat.format(mIGurt.getTimestamp()));
                    }
                } else {
                    // Time elapsed since the gurt has been updated
                    long dif = (new Date().getTime() - mIGurt.getTimestamp().getTime());
                    if (dif > mTimeoutInterval) {
                        timeStamp.setText(getResources().getString(com.solmetor.lib_string_res.R.string.igurt_timestamp_label) + " " + getResources().getString(com.solmetor.lib_string_res.R.string.igurt_timestamp_warning_old));
                    }
                    else {
                        timeStamp.setText(getResources().getString(com.solmetor.lib_string_res.R.string.igurt_timestamp_label) + " " + timestampFormat.format(mIGurt.getTimestamp()));
                    }
                }
            }

            // Only the last two characters of the id are bold, e.g. id 4711 shows 47 plain and 11
            // bold. Ids shorter than two characters, or empty, give an empty title.
            Spannable spannable = null;
            if (!StringUtils.isEmpty(mIGurt.getId())) {
                String idStr = mIGurt.getId();
                int len = idStr.length();
                if (len >= 2) {
                    spannable = new SpannableStringBuilder(idStr);
                    spannable.setSpan(new StyleSpan(Typeface.BOLD), len - 2, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            titleIGurtName.setText(spannable == null ? "" : spannable);

            // When no alarm is active, the alarm icon is removed from the layout, while the hint
            // views become INVISIBLE and so still take up their space.
            if (mIGurt.isAlarmActive()) {
                titleView.setText(getResources().getString(com.solmetor.lib_string_res.R.string.igurt_label_alarm));
                viewAlarmIcon.setVisibility(View.VISIBLE);
                viewAlarmHintLabel.setVisibility(View.VISIBLE);
                viewAlarmHint.setVisibility(View.VISIBLE);
            } else {
                titleView.setText(getResources().getString(com.solmetor.lib_string_res.R.string.igurt_label_details));
                viewAlarmIcon.setVisibility(View.GONE);
                viewAlarmHintLabel.setVisibility(View.INVISIBLE);
                viewAlarmHint.setVisibility(View.INVISIBLE);
            }

            if (mIGurt.getTargetTension() != null) {
                int tension = mIGurt.getTargetTension();
                targetTension.setText(Integer.toString(tension) + " " + getResources().getString(com.solmetor.lib_string_res.R.string.igurt_dan));
            } else {
                targetTension.setText("-");
            }

            // The loss text is set only when both tensions are known; otherwise the field keeps
            // whatever text it had.
            if (mIGurt.getActualTension() != null && mIGurt.getTargetTension() != null) {
                String changePercent = mIGurt.getTensionLossPercentStr();
                tensionChange.setText(changePercent);
            }


            // A missing or stale timestamp is checked before the alarm flag, so a stale record
            // that is in alarm still draws in the TIMEOUT state.
            if (mIGurt.getTimestamp() == null || mIGurt.getTimestamp().getTime() + mTimeoutInterval < new Date().getTime()) {
                iGurtView.setState(iGurtProgress.State.TIMEOUT);
            } else if (mIGurt.isAlarmActive()) {
                iGurtView.setState(iGurtProgress.State.ALARM);
            } else iGurtView.setState(iGurtProgress.State.NORMAL);

            iGurtView.setSetpoint(mIGurt.getTargetTension());
            iGurtView.setValue(mIGurt.getActualTension());

            if (mIGurt.getBattery() != null) {
                batteryLevel.setText(mIGurt.getBattery() + "%");
            }
            // The bands are half-open: 1 to 39 gives 25, 40 to 54 gives 50, 55 to 69 gives 75.
            // Values of 70 or more fall to the else branch and give 100, as does any value not
            // above 0.
            if (mIGurt.getSignalStrength() != null) {
                int level = 0;
                int value = mIGurt.getSignalStrength();
                if (value > SIGNAL_STR_LEVELS[0] && value < SIGNAL_STR_LEVELS[1]) {
                    level = 25;
                } else if (value >= SIGNAL_STR_LEVELS[1] && value < SIGNAL_STR_LEVELS[2]) {
                    level = 50;
                } else if (value >= SIGNAL_STR_LEVELS[2] && value < SIGNAL_STR_LEVELS[3]) {
                    level = 75;
                } else {
                    level = 100;
                }
                signalicon.setImageLevel(level);
                signalicon.setVisibility(View.VISIBLE);
            } else signalicon.setVisibility(View.GONE);
        }
    }

    /**
     * Registration in onCreate and removal in onDestroy mean events arrive for the whole life of
     * the fragment instance, not only while the dialog is visible.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for every posted update. Only an update whose
     * Bluetooth address equals the shown one replaces mIGurt; updates for other devices are
     * ignored.
     */
    public void onEventMainThread(IGurtUpdateEvent event) {
        IGurt updatedIGurt = event.getIGurt();
        if (mIGurt.getBtAdr().equals(updatedIGurt.getBtAdr())) {
            mIGurt = updatedIGurt;
            updateUI();
        }
    }
}
