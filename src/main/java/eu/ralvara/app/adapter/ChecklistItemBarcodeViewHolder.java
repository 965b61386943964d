/*
 * Binds a ChecklistItem to a read-only code text and a scan button. The scan result never passes
 * through this class; the row only records, in the adapter, where the result should go.
 */
package eu.ralvara.app.adapter;

import android.view.View;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.model.ChecklistItem;

/**
 * Checklist row for a scanned code. The scan button remembers in the adapter which item and
 * which text view asked for the code and starts the camera scan; the code comes back as
 * BarcodeScannedEvent to the task row that holds the adapter (TaskViewHolder), which enters it.
 */
class ChecklistItemBarcodeViewHolder extends ChecklistAdapter.ChecklistItemViewHolder {
    private final TextView value;
    private final TextView asteriskTextView;
    private final TextView label;
    private final View btn_scan;

    public ChecklistItemBarcodeViewHolder(View view, ChecklistAdapter.OnValuesChangedListener listener,
                                          ChecklistAdapter adapter) {
        super(view, listener, adapter);
        value = view.findViewById(R.id.barcode);
        asteriskTextView = view.findViewById(R.id.asterisk);
        label = view.findViewById(R.id.barcode_label);
        btn_scan = view.findViewById(R.id.btn_scan);
    }

    @Override
    public void onBind(ChecklistItem ci, boolean enabled, boolean focus) {
        asteriskTextView.setVisibility(ci.isCompulsory() ? View.VISIBLE : View.INVISIBLE);
        itemView.setTag(ci.getUniqueId());
        label.setText(ci.getName());
        value.setText(ci.getValue());

        // A disabled button keeps a read-only checklist from being scanned into.
        btn_scan.setEnabled(enabled);
        btn_scan.setOnClickListener(v -> {
            // These two adapter fields form one shared slot that each press overwrites, so a
            // result goes to the row whose button was pressed last.
            mAdapter.mChecklistItemThatRequestedTheBarcode = ci;
            mAdapter.mTextViewThatRequestedTheBarcode = value;
            // IntentIntegrator needs an Activity, and the scan result is delivered to that
            // Activity.
            new IntentIntegrator(Common.getActivityFromContext(v.getContext())).initiateScan();
        });

        if (focus)
            btn_scan.requestFocus();
    }
}
