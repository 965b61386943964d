/*
 * Rebuilds the spinner's choices from the item on every bind, selects the stored value, and then
 * listens for picks, which it reports through the change callbacks.
 */
package eu.ralvara.app.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import eu.ralvara.app.R;
import eu.ralvara.common.model.ChecklistItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checklist row for a choice from a list. The choices are held in the item's value2, separated
 * by ";"; the value is the choice picked. The first (empty) entry stands for no choice.
 */
class ChecklistItemDropdownViewHolder extends ChecklistAdapter.ChecklistItemViewHolder {
    private final Spinner value;
    private final TextView asteriskTextView;
    private final TextView label;

    public ChecklistItemDropdownViewHolder(View view, ChecklistAdapter.OnValuesChangedListener listener,
                                           ChecklistAdapter adapter) {
        super(view, listener, adapter);
        value = (Spinner) view.findViewById(R.id.value);
        asteriskTextView = view.findViewById(R.id.asterisk);
        label = view.findViewById(R.id.label);
    }

    @Override
    public void onBind(ChecklistItem ci, boolean enabled, boolean focus) {
        asteriskTextView.setVisibility(ci.isCompulsory() ? View.VISIBLE : View.INVISIBLE);
        itemView.setTag(ci.getUniqueId());
        label.setText(ci.getName());

        final List<String> choices = new ArrayList<>();
        // Index 0 is always the empty entry, so the choices from value2 start at index 1.
        choices.add("");
        if (ci.getValue2() != null)
            choices.addAll(Arrays.asList(ci.getValue2().split(";")));

        // Removed before the adapter and selection change, so the earlier item's listener cannot
        // report them.
        value.setOnItemSelectedListener(null);
        value.setAdapter(new ArrayAdapter<>(itemView.getContext(), R.layout.item_checklist_dropdown_item, choices));
        // indexOf gives -1 for a null value or for one not among the choices, and max turns that
        // into the empty entry.
        value.setSelection(Math.max(0, choices.indexOf(ci.getValue())));
        value.setEnabled(enabled);
        value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the empty entry reports "", and a null stored value is compared as "".
                String new_value = choices.get(position);
                // the spinner also reports the choice it was set to
                if (new_value.equals(ci.getValue() == null ? "" : ci.getValue()))
                    return;
                if (mListener != null && mListener.onValueUpdated(ci, new_value)) {
                    mListener.onValuesChanged();
                    mListener.onValueChanged(ci, new_value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (focus)
            value.requestFocus();
    }
}
