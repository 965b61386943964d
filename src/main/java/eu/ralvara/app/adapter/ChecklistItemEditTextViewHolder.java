/*
 * Binds an item to a text field whose keyboard, Done action and enabled state are set from the
 * item on each bind. commit reads the field's whole text and hands it to the listener. The change
 * callbacks run only when a listener is set and onValueUpdated returns true.
 */
package eu.ralvara.app.adapter;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import eu.ralvara.app.R;
import eu.ralvara.common.model.ChecklistItem;

/**
 * Checklist row for a typed value: INTEGER, DOUBLE, STRING, STRING_ML (several lines) and
 * DATE_TIME (ISO 8601 text). The keyboard follows the value type. The text is committed when the
 * field loses the focus or the keyboard's Done is pressed.
 */
class ChecklistItemEditTextViewHolder extends ChecklistAdapter.ChecklistItemViewHolder {
    private final EditText value;
    private final TextView asteriskTextView;
    private final TextInputLayout label;

    public ChecklistItemEditTextViewHolder(View view, ChecklistAdapter.OnValuesChangedListener listener,
                                           ChecklistAdapter adapter) {
        super(view, listener, adapter);
        value = (EditText) view.findViewById(R.id.value);
        asteriskTextView = view.findViewById(R.id.asterisk);
        label = view.findViewById(R.id.label);
    }

    @Override
    public void onBind(ChecklistItem ci, boolean enabled, boolean focus) {
        asteriskTextView.setVisibility(ci.isCompulsory() ? View.VISIBLE : View.INVISIBLE);
        itemView.setTag(ci.getUniqueId());
        label.setHint(ci.getName());

        // the listener of an earlier binding must not commit while this one is set up
        value.setOnFocusChangeListener(null);
        // getInputType picks the keyboard from the value type.
        value.setInputType(getInputType(ci.getValueType()));
        // Multi-line fields get no Done action, so their text is committed only when the field
        // loses focus.
        value.setImeOptions(ci.getValueType() == ChecklistItem.ValueType.STRING_ML ? EditorInfo.IME_ACTION_NONE : EditorInfo.IME_ACTION_DONE);
        value.setText(ci.getValue());

        value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus)
                commit(ci);
        });
        value.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE)
                commit(ci);
            // Not consuming Done lets the default handling go on. A later focus loss can commit
            // the same text again, and onValueUpdated decides whether that is a change.
            return false;
        });

        // Applied after the value-type input type, so a disabled row opens no keyboard whatever
        // its type.
        if (!enabled)
            value.setInputType(InputType.TYPE_NULL);
        value.setEnabled(enabled);

        if (focus)
            value.requestFocus();
    }

    private void commit(ChecklistItem ci) {
        String new_value = value.getText().toString();
        if (mListener != null && mListener.onValueUpdated(ci, new_value)) {
            mListener.onValuesChanged();
            mListener.onValueChanged(ci, new_value);
        }
    }

    /**
     * Example: INTEGER allows a sign, as in "-12", and DOUBLE also allows a decimal point, as in
     * "-1.5"; STRING and any type not listed get plain text.
     */
    private static int getInputType(ChecklistItem.ValueType valueType) {
        switch (valueType) {
            case INTEGER:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
            case DOUBLE:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case STRING_ML:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            case DATE_TIME:
                return InputType.TYPE_CLASS_DATETIME;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }
}
