/*
 * Binds the item to a text view that opens the pickers when tapped. pickDate seeds one Calendar
 * from the stored value, and the date dialog writes year, month and day into it. The time dialog
 * opens only once a date is chosen. The time chosen there completes the calendar, which is then
 * formatted, shown and reported.
 */
package eu.ralvara.app.adapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import eu.ralvara.app.R;
import eu.ralvara.common.model.ChecklistItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Checklist row for a date and time, picked in a date dialog and then a time dialog. The value is
 * held as "dd.MM.yyyy HH:mm"; the dialogs start at the value, or at now when there is none.
 */
class ChecklistItemDatePickerViewHolder extends ChecklistAdapter.ChecklistItemViewHolder {
    private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm";

    private final TextView date;
    private final TextView asteriskTextView;
    private final TextView label;

    public ChecklistItemDatePickerViewHolder(View view, ChecklistAdapter.OnValuesChangedListener listener,
                                             ChecklistAdapter adapter) {
        super(view, listener, adapter);
        date = view.findViewById(R.id.date);
        asteriskTextView = view.findViewById(R.id.asterisk);
        label = view.findViewById(R.id.label);
    }

    @Override
    public void onBind(ChecklistItem ci, boolean enabled, boolean focus) {
        asteriskTextView.setVisibility(ci.isCompulsory() ? View.VISIBLE : View.INVISIBLE);
        itemView.setTag(ci.getUniqueId());
        label.setText(ci.getName());
        date.setText(ci.getValue());

        date.setEnabled(enabled);
        date.setOnClickListener(v -> pickDate(ci));

        if (focus)
            date.requestFocus();
    }

    private void pickDate(ChecklistItem ci) {
        // A fixed locale keeps the stored text the same whatever the device language is.
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.GERMANY);
        final Calendar calendar = Calendar.getInstance();
        if (ci.getValue() != null) {
            try {
                calendar.setTime(format.parse(ci.getValue()));
            } catch (ParseException ignored) {
                // an unreadable value: start at now
            }
        }
        // Both dialogs share this calendar. Cancelling either one leaves the stored value and the
        // shown text untouched, since nothing is written before a time is picked.
        new DatePickerDialog(itemView.getContext(), (datePicker, year, month, dayOfMonth) -> {
            // DatePickerDialog counts months from 0, as Calendar does, so the month passes through
            // unchanged.
            calendar.set(year, month, dayOfMonth);
            new TimePickerDialog(itemView.getContext(), (timePicker, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // The format has minutes only, so any seconds kept from the seeded calendar are
                // dropped.
                String new_value = format.format(calendar.getTime());
                date.setText(new_value);
                if (mListener != null && mListener.onValueUpdated(ci, new_value)) {
                    mListener.onValuesChanged();
                    mListener.onValueChanged(ci, new_value);
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
