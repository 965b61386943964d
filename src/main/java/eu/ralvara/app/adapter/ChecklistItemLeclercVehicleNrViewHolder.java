/*
 * Row holder for a checklist item whose value is four characters with a dot second, such as 1.23,
 * entered by typing or by scanning a barcode. onBind attaches a text watcher that reshapes typed
 * text into that form. It reports the value to the listener when the field loses focus or the Done
 * action fires, calling onValueUpdated first and the two change callbacks only when it accepts.
 * For items whose ref id is one of three prefixes, a scan button starts a hardware scan behind a
 * waiting dialog, or a camera scan through IntentIntegrator, and registers the holder on the
 * default EventBus. onEventMainThread then strips the prefix, checks the format and writes the
 * value. A static weak reference tracks the last holder that started a scan, so a new scan on
 * another row stops the previous row from listening.
 */
package eu.ralvara.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.torlerel.rt.core.util.StringUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.event.BarcodeScannedEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.common.model.ChecklistItem;
import eu.ralvara.common.model.Driver;

import java.lang.ref.WeakReference;

public class ChecklistItemLeclercVehicleNrViewHolder extends ChecklistAdapter.ChecklistItemViewHolder {
    public EditText value;
    private final TextView asteriskTextView;
    private final TextInputLayout label;

    private ImageButton btn_scan;
    /**
     * Ref id of the bound item. It decides whether the scan button shows and is the prefix
     * stripped from scanned barcodes.
     */
    private String mRefId = null;
    /**
     * Set when the scan button is pressed; used for the dialog and for the invalid-barcode toast.
     */
    private Context mContext = null;
    /**
     * Item from the last bind. onEventMainThread reports scan results against it, since the event
     * carries no item.
     */
    private ChecklistItem mChecklistItem = null;
    /**
     * Waiting dialog of a hardware scan. onEventMainThread dismisses it on a valid result and sets
     * it to null.
     */
    private androidx.appcompat.app.AlertDialog openDlg = null;
    /**
     * Input type from the layout, restored when an earlier disabled bind set TYPE_NULL.
     */
    private final int mDefaultInputType;
    // The holder whose scan was started last; a scan on another row replaces it.
    private static WeakReference<ChecklistItemLeclercVehicleNrViewHolder> sScanHolder = null;

    public ChecklistItemLeclercVehicleNrViewHolder(View view, ChecklistAdapter.OnValuesChangedListener listener,
                                                   ChecklistAdapter adapter) {
        super(view, listener, adapter);
        value = (EditText) view.findViewById(R.id.value);
        // Read once in the constructor, before any bind can change the input type.
        mDefaultInputType = value.getInputType();
        asteriskTextView = view.findViewById(R.id.asterisk);
        label = view.findViewById(R.id.label);
        btn_scan = view.findViewById(R.id.btn_scan);
    }

    @Override
    public void onBind(ChecklistItem ci, boolean enabled, boolean focus) {
        asteriskTextView.setVisibility(ci.isCompulsory() ? View.VISIBLE : View.INVISIBLE);
        itemView.setTag(ci.getUniqueId());

        label.setHint(ci.getName());

        mChecklistItem = ci;

        mRefId = ci.getRefId();
        // An empty ref id hides the scan button; otherwise initScanBtn decides by the exact
        // prefix.
        if (!StringUtils.isEmpty(mRefId)) {
            initScanBtn(ci);
        } else {
            btn_scan.setVisibility(View.GONE);
        }

        value.setText(ci.getValue());
        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the field at four characters, the length of a value like 1.23; the dot inserted by
        // the watcher counts toward this cap.
        FilterArray[0] = new InputFilter.LengthFilter(4);
        value.setFilters(FilterArray);
        value.setVisibility(ci.isCompulsory() ? View.VISIBLE : View.INVISIBLE);
        value.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Listener zum Prüfen und Korrigieren des eingegebenen Werts
        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

            }

            // Rewrites the text into digit-dot-rest form and writes back only when new_value was
            // set. The setText below re-enters this method with text that needs no further change,
            // so it stops there.
            @Override
            public void afterTextChanged(Editable e) {
                String str = value.getText().toString();
                String new_value = null;

                // Falls nur ein Zeichen, prüfen ob es ein Punkt ist, falls ja diesen löschen,
                // falls nicht ein . dazufügen
                if (str.length() == 1) {
                    // A lone "." is cleared. Any other single character gets a dot appended, so
                    // deleting back from "1." to "1" restores "1.".
                    if (str.equals(".")) {
                        new_value = "";
                    } else {
                        new_value = str + ".";
                    }
                }


                if (str.length() >= 2) {
                    // falls 1. Zeichen ein Punkt ist, diesen löschen
                    if (str.substring(0, 1).equals(".")) {
                        // A leading dot is dropped: ".5" becomes "5", and the re-entered call then
                        // turns it into "5.".
                        str = str.substring(1);
                        new_value = str;
                    }

                    // 2. Zeichen muss ein Punkt sein, sonst eins einfügen
                    if (str.length() >= 2 && !str.substring(1, 2).equals(".")) {
                        // Inserts the dot after the first character, so "12" becomes "1.2" and
                        // "123" becomes "1.23".
                        str = str.substring(0, 1) + "." + str.substring(1);
                        new_value = str;
                    }

                    // Doppelte Punkte löschen
                    while (str.length() > 2 && str.indexOf(".", 2) > 0) {
                        int index = str.indexOf(".", 2);
                        str = str.substring(0, index) + (index + 1 < str.length() ? str.substring(index + 1) : "");
                        new_value = str;
                    }

                }

                // Validierter String wieder setzen
                if (new_value != null) {
                    value.setText(new_value);
                    // Moves the cursor to the end after the rewrite, so typing continues after any
                    // inserted dot.
                    value.setSelection(value.getText().length());
                }
            }
        });


        if (focus)
            value.requestFocus();


        // Leaving the field reports its text. The change callbacks fire only when onValueUpdated
        // accepts the text.
        value.setOnFocusChangeListener((v, hasFocus) -> {
            String new_value = value.getText().toString();
            if (!hasFocus && mListener != null && mListener.onValueUpdated(ci, new_value)) {
                mListener.onValuesChanged();
                mListener.onValueChanged(ci, new_value);
            }
        });

        // A disabled bind sets TYPE_NULL so no keyboard opens; an enabled bind on a recycled
        // holder restores the layout's input type.
        if (!enabled)
            value.setInputType(InputType.TYPE_NULL);
        else if (value.getInputType() != mDefaultInputType)
            value.setInputType(mDefaultInputType);

        value.setEnabled(enabled);
        value.setFocusable(enabled);
        value.setFocusableInTouchMode(enabled);

        // Done hides the keyboard, clears focus and reports the text like leaving the field.
        // Returning false leaves the default handling of the action in place.
        value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    value.clearFocus();
                    String new_value = value.getText().toString();
                    if (mListener != null && mListener.onValueUpdated(ci, new_value)) {
                        mListener.onValuesChanged();
                        mListener.onValueChanged(ci, new_value);
                    }
                }
                return false;
            }
        });
        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * init vom Scan Button
     */
    private void initScanBtn(ChecklistItem ci) {


        // Only the exact ref ids trailer:, truck: and vehicle: get a scan button; any other
        // non-empty ref id hides it.
        if ("trailer:".equals(mRefId) ||
                "truck:".equals(mRefId) ||
                "vehicle:".equals(mRefId)) {
            btn_scan.setVisibility(View.VISIBLE);
            btn_scan.setOnClickListener((v) -> {
                mContext = v.getContext();
                final Driver driver = Application.getInstance().getDriver();

                ConfigHelper config = null;

                if (driver != null)
                    config = new ConfigHelper(driver);

                // A hardware scan needs a driver, a config that reports a hardware scanner, and
                // isScanCtrlMissing false; in every other case the camera scan through
                // IntentIntegrator is used.
                boolean bHasScanConfigured = config != null && config.hasHardwareScanner() && !config.isScanCtrlMissing();

                // start the scan

                if (bHasScanConfigured) {
                    // open dlg, that you have to scan now
                    androidx.appcompat.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);


                    // The message is the truck or trailer text for those ref ids, and the vehicle
                    // text for vehicle:.
                    alertDialog.setTitle(com.solmetor.lib_string_res.R.string.scan)
                            .setMessage(mRefId.equals("truck:") ? com.solmetor.lib_string_res.R.string.lc_scan_truck :
                                    mRefId.equals("trailer:") ? com.solmetor.lib_string_res.R.string.lc_scan_trailer :
                                            com.solmetor.lib_string_res.R.string.lc_scan_vehicle)
                            .setNegativeButton(com.solmetor.lib_string_res.R.string.dialog_abort, (dialog, which) -> {
                                // Inside these lambdas, this is the holder, so aborting
                                // unregisters the holder from EventBus before the dialog closes.
                                if (openDlg != null) {
                                    EventBus.getDefault().unregister(this);
                                    openDlg.dismiss();
                                }
                            });

                    // Kept in openDlg so that a valid scan result can dismiss it.
                    openDlg = alertDialog.create();
                    openDlg.show();

                } else {
                    new IntentIntegrator(Common.getActivityFromContext(mContext)).initiateScan();
                }
                // Subscribes after starting either scan path, once: a press while still
                // subscribed (an earlier scan gave no result) does not register again.
                // A row still subscribed from an earlier scan stops listening.
                ChecklistItemLeclercVehicleNrViewHolder prev = sScanHolder != null ? sScanHolder.get() : null;
                if (prev != null && prev != this && EventBus.getDefault().isRegistered(prev))
                    EventBus.getDefault().unregister(prev);
                sScanHolder = new WeakReference<>(this);
                if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);


            });

        } else
            btn_scan.setVisibility(View.GONE);
    }

    /**
     * event zum empfangen der scann ergebnisse
     */
    public void onEventMainThread(BarcodeScannedEvent event) {
        // A null event or barcode, or an empty ref id, is ignored entirely, and the holder stays
        // registered.
        String barcode = event != null ? event.getBarcode() : null;
        if (barcode != null && !StringUtils.isEmpty(mRefId)) {

            String value = null;
            // The row's own prefix is stripped, so ref id truck: with barcode truck:1.23 gives
            // 1.23. A vehicle: row also accepts truck: or trailer: codes, stripping 6 or 8
            // characters, the lengths of those prefixes.
            if (barcode.startsWith(mRefId))
                value = barcode.substring(mRefId.length());
            else if ("vehicle:".equals(mRefId)) {
                if (barcode.startsWith("truck:"))
                    value = barcode.substring(6);
                else if (barcode.startsWith("trailer:"))
                    value = barcode.substring(8);
            }

            // es wird ein . zwischen dem 1. u. 2. Zeichen gefordert
            // test auf gültiges numerisches format, falls nicht: value=null
            if (value != null && value.length() == 4 && value.substring(1, 2).equals(".") && android.text.TextUtils.isDigitsOnly(value.replace(".", ""))) {
            } else
                value = null;

            // Only values like 1.23 pass the check above: exactly four characters, a dot second
            // and digits elsewhere. Values such as 12.3 or 1.2a were set to null.
            if (!StringUtils.isEmpty(value)) {
                this.value.setText(value);
                // The scanned text is shown in the field, while the change callbacks fire only
                // when onValueUpdated accepts it.
                if (mListener != null && mListener.onValueUpdated(mChecklistItem, value)) {
                    mListener.onValuesChanged();
                    mListener.onValueChanged(mChecklistItem, value);
                }
                // A valid result closes the waiting dialog and clears openDlg, which lets the
                // holder unregister below.
                if (openDlg != null) {
                    openDlg.dismiss();
                    openDlg = null;

                }
            } else {
                // An invalid or unmatched barcode only shows a toast, and any waiting dialog stays
                // open.
                Toast.makeText(mContext, com.solmetor.lib_string_res.R.string.lc_invalid_barcode, Toast.LENGTH_LONG).show();
            }


            // The holder stays registered only while a waiting dialog is open, so a hardware scan
            // with an invalid code can be retried; otherwise the first result ends listening.
            if (openDlg == null)
                EventBus.getDefault().unregister(this);


        }
    }

}
