/*
 * Binds the item's name and value to a single CheckBox labelled with the name, and reports every
 * user toggle at once.
 */
package eu.ralvara.app.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import eu.ralvara.app.R;
import eu.ralvara.common.model.ChecklistItem;

/**
 * Checklist row for a yes/no item (BOOLEAN and every type without a row of its own): a check
 * box whose value is "true" or "false".
 */
class ChecklistItemCheckboxViewHolder extends ChecklistAdapter.ChecklistItemViewHolder {
    private final CheckBox checkbox;
    private final TextView asteriskTextView;

    public ChecklistItemCheckboxViewHolder(View view, ChecklistAdapter.OnValuesChangedListener listener,
                                           ChecklistAdapter adapter) {
        super(view, listener, adapter);
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        asteriskTextView = view.findViewById(R.id.asterisk);
    }

    @Override
    public void onBind(ChecklistItem ci, boolean enabled, boolean focus) {
        asteriskTextView.setVisibility(ci.isCompulsory() ? View.VISIBLE : View.INVISIBLE);
        itemView.setTag(ci.getUniqueId());

        // the listener of an earlier binding must not see the value of this one being set
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setText(ci.getName());
        // Only "true", in any letter case, checks the box; null, empty or any other value leaves
        // it unchecked.
        checkbox.setChecked(Boolean.parseBoolean(ci.getValue()));
        checkbox.setEnabled(enabled);
        // The listener is set after setChecked, so only toggles after binding report a value, e.g.
        // checking gives "true". The callbacks run only when onValueUpdated returns true.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String new_value = String.valueOf(isChecked);
            if (mListener != null && mListener.onValueUpdated(ci, new_value)) {
                mListener.onValuesChanged();
                mListener.onValueChanged(ci, new_value);
            }
        });

        if (focus)
            checkbox.requestFocus();
    }
}
