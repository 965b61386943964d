/*
 * Binds one checklist item to a toggle row: the name, a compulsory asterisk, the checked state
 * read from the item's value, and a listener that reports the new value. A change goes first to
 * onValueUpdated, and onValuesChanged and onValueChanged are called only when it returns true.
 */
package eu.ralvara.app.adapter;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import eu.ralvara.app.R;
import eu.ralvara.common.model.ChecklistItem;

/**
 * Checklist row for a switch that is up or down: the value is 0 for up, 1 for down.
 */
class ChecklistItemLhmUpDwnViewHolder extends ChecklistAdapter.ChecklistItemViewHolder {
    private final CompoundButton toggle;
    private final TextView asteriskTextView;
    private final TextView label;

    public ChecklistItemLhmUpDwnViewHolder(View view, ChecklistAdapter.OnValuesChangedListener listener,
                                           ChecklistAdapter adapter) {
        super(view, listener, adapter);
        toggle = view.findViewById(R.id.toggle);
        asteriskTextView = view.findViewById(R.id.asterisk);
        label = view.findViewById(R.id.label_lhm);
    }

    @Override
    public void onBind(ChecklistItem ci, boolean enabled, boolean focus) {
        asteriskTextView.setVisibility(ci.isCompulsory() ? View.VISIBLE : View.INVISIBLE);
        itemView.setTag(ci.getUniqueId());
        label.setText(ci.getName());

        // The old listener is removed before setChecked, so setting the bound value on a recycled
        // row does not report a change for the item bound before.
        toggle.setOnCheckedChangeListener(null);
        // Any value other than "1", including null, shows the toggle unchecked.
        toggle.setChecked("1".equals(ci.getValue()));
        toggle.setEnabled(enabled);
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String new_value = isChecked ? "1" : "0";
            if (mListener != null && mListener.onValueUpdated(ci, new_value)) {
                mListener.onValuesChanged();
                mListener.onValueChanged(ci, new_value);
            }
        });

        if (focus)
            toggle.requestFocus();
    }
}
