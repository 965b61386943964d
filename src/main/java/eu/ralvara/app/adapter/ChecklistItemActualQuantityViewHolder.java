/*
 * Binds a ChecklistItem to a number field with minus and plus buttons. All listeners are rewired
 * on each bind so that they capture the current item. Every path ends in commit, which makes the
 * field show the new text before the listener is asked about it. The buttons count from the field,
 * not the item, so a typed but uncommitted number is their base.
 */
package eu.ralvara.app.adapter;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import eu.ralvara.app.R;
import eu.ralvara.common.model.ChecklistItem;

/**
 * Checklist row for the actual quantity of a load: a whole number, typed or counted with the
 * minus and plus buttons (not below 0). Committed on every button press, and when the field
 * loses the focus or the keyboard's Done is pressed.
 */
class ChecklistItemActualQuantityViewHolder extends ChecklistAdapter.ChecklistItemViewHolder {
    private final EditText value;
    private final TextView asteriskTextView;
    private final TextView label;
    private final View minus;
    private final View plus;

    public ChecklistItemActualQuantityViewHolder(View view, ChecklistAdapter.OnValuesChangedListener listener,
                                                 ChecklistAdapter adapter) {
        super(view, listener, adapter);
        value = (EditText) view.findViewById(R.id.value);
        asteriskTextView = view.findViewById(R.id.asterisk);
        label = view.findViewById(R.id.label);
        minus = view.findViewById(R.id.minus);
        plus = view.findViewById(R.id.plus);
    }

    @Override
    public void onBind(ChecklistItem ci, boolean enabled, boolean focus) {
        asteriskTextView.setVisibility(ci.isCompulsory() ? View.VISIBLE : View.INVISIBLE);
        itemView.setTag(ci.getUniqueId());
        label.setText(ci.getName());

        // Cleared before the field is reset, so a listener still holding the earlier item cannot
        // commit to it during the rebind.
        value.setOnFocusChangeListener(null);
        value.setText(ci.getValue());
        // TYPE_NULL keeps the keyboard from opening on a disabled row.
        value.setInputType(enabled ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_NULL);
        value.setImeOptions(EditorInfo.IME_ACTION_DONE);
        value.setEnabled(enabled);
        value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                commit(ci, value.getText().toString());
        });
        value.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE)
                commit(ci, value.getText().toString());
            // Not consuming Done lets the default handling go on. A later focus loss can commit
            // the same text again, and onValueUpdated decides whether that is a change.
            return false;
        });

        minus.setEnabled(enabled);
        // Example: 0 stays 0 on minus, since max(0, -1) is 0; plus turns "7" into "8", and on an
        // unreadable field it gives "1".
        minus.setOnClickListener(v -> commit(ci, String.valueOf(Math.max(0, getQuantity() - 1))));
        plus.setEnabled(enabled);
        plus.setOnClickListener(v -> commit(ci, String.valueOf(getQuantity() + 1)));

        if (focus)
            value.requestFocus();
    }

    /**
     * The quantity shown; an empty or unreadable field counts as 0.
     */
    private int getQuantity() {
        try {
            return Integer.parseInt(value.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void commit(ChecklistItem ci, String new_value) {
        // The field is rewritten only when the text differs, so a commit of its own text does not
        // reset it or its cursor.
        if (!new_value.equals(value.getText().toString()))
            value.setText(new_value);
        // The change callbacks run only when a listener is set and onValueUpdated returns true.
        if (mListener != null && mListener.onValueUpdated(ci, new_value)) {
            mListener.onValuesChanged();
            mListener.onValueChanged(ci, new_value);
        }
    }
}
