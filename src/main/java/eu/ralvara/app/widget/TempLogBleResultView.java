/*
 * Shows temperature log entries read over BLE as a table inside a custom LinearLayout, with
 * buttons to print them on a Zebra printer or open a PDF report. Results arrive through
 * OnUpdateFilteredResults. It stores the entries, sensor selection, configs and device in fields,
 * rebuilds the header and data rows, and forwards the same data to an optional PDF listener.
 * Printing reads those stored fields later, in onPrinterSelected, so it uses whatever the last
 * non-empty update left there. The expand icon toggles the table content, and collapsing it also
 * clears and hides the PDF view.
 */
package eu.ralvara.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.torlerel.rt.core.util.StringUtils;
import com.zendazo.lib_zebra_printer.GenericZebraPrintHelper;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.TemperatureLogBlePrinterHelper;
import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.TemperatureLog;
import eu.ralvara.common.model.TemperatureLogFilter;
import eu.ralvara.common.model.connect.TempLogConfig;
import eu.ralvara.common.model.connect.TempLogEntry;
import eu.ralvara.common.model.templog.TempLogFocusReqHandler;
import eu.ralvara.common.model.templog.TempLogPDFDataListener;
import eu.ralvara.common.model.templog.TempLogResultsListener;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TempLogBleResultView extends LinearLayout implements
        TempLogResultsListener,
        GenericZebraPrintHelper.PrinterSelectedCallback {
    public static String TAG = "TempLogResultView";

    View temp_log_result_wrapper = null;
    TableLayout table;

    /**
     * These five fields are filled together by OnUpdateFilteredResults and stay null until the
     * first non-empty update. An empty or null update sets all of them back to null.
     */
    ArrayList<TempLogEntry> mFilteredEntries;
    boolean[] mSensorsSelected;
    ArrayList<TempLogConfig> mConfigs;
    FleetDev mConnectedDevice = null;
    String mConnectedSerialNumber = null;
    TempLogPDFDataListener mPDFDataListener = null;
    TempLogFocusReqHandler mFocusReqHandler = null;

    ImageView ic_expand;
    TextView resultSerialNumber;
    View temp_log_result_content;

    // Btns
    Button printWithBTZebra;
    Button pdfReport;

    /**
     * The pattern always shows a sign and one decimal. For example, 25.0 formats as "+25.0" and
     * -5.0 as "-5.0". The formatter is shared by every instance, and its rounding mode is set once
     * in the static block below.
     */
    private static final DecimalFormat decf = new DecimalFormat("+0.0;-0.0");

    static {
        decf.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * All three constructors defer to init, so the layout and listeners are set up the same way
     * whichever one the inflater or caller uses.
     */
    public TempLogBleResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TempLogBleResultView(Context context) {
        super(context);
        init(context);
    }

    public TempLogBleResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as the root attaches the layout's children to it, which is why
        // the findViewById calls below can look them up from root.
        View root = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.view_templog_ble_result), this);
        temp_log_result_wrapper = root.findViewById(R.id.temp_log_result_wrapper);
        table = root.findViewById(R.id.temp_entries);
        temp_log_result_content = root.findViewById(R.id.content_result);
        TextView text = root.findViewById(R.id.temp_hint);
        // The hint view is optional in the layout, so it is only filled when present.
        if (text != null) {
            text.setText(getResources().getString(com.solmetor.lib_string_res.R.string.temp_log_temp) + ": " + getResources().getString(com.solmetor.lib_string_res.R.string.templog_temp_unit_hint));
        }
        ic_expand = root.findViewById(R.id.ic_expand_result_view);
        printWithBTZebra = root.findViewById(R.id.btn_print_zebra);
        pdfReport = root.findViewById(R.id.btn_pdf_report);
        resultSerialNumber = root.findViewById(R.id.result_serial_number);

        // The up icon matches the expanded state, in which the content is visible.
        ic_expand.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_up, null));
        ic_expand.setOnClickListener(this::hideResultsContent);
        // The button is disabled while a printer search runs and re-enabled in onPrinterSelected.
        printWithBTZebra.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrintClicked();
            }
        });
        pdfReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After asking the listener to show the PDF, the focus handler is asked to bring
                // the PDF view into focus, with an argument of 0.
                onPDFClicked();
                if (mFocusReqHandler != null) {
                    mFocusReqHandler.requestFocus(TempLogFocusReqHandler.TempLogViews.PDF, 0);
                }
            }
        });

        // The whole result block stays hidden until an update carries at least one entry.
        temp_log_result_wrapper.setVisibility(GONE);
    }

    /**
     * Callback from the printer helper once a search ends. A null name means no printer was
     * chosen, so nothing prints. The button is re-enabled in both cases, which undoes the disable
     * in startPrinterSearch.
     */
    @Override
    public void onPrinterSelected(String printerName) {
        if(printerName != null) {
            TemperatureLogBlePrinterHelper.print(
                    printerName,
                    getContext(),
                    mFilteredEntries,
                    mSensorsSelected,
                    mConfigs,
                    mConnectedDevice,
                    mConnectedSerialNumber);
        }
        printWithBTZebra.setEnabled(true);
    }

    private void onPrintClicked() {
        // Lists of 50 or more entries need a confirmation first. For example, 120 entries build a
        // message of part one, " 120 ", then part two. Choosing "no" dismisses the dialog without
        // searching, and the button stays enabled.
        if (mFilteredEntries != null && mFilteredEntries.size() >= 50) {
            String message = getResources().getString(com.solmetor.lib_string_res.R.string.connect_hint_many_entries_part_one)
                    + " " + mFilteredEntries.size() + " " +
                    getResources().getString(com.solmetor.lib_string_res.R.string.connect_hint_many_entries_part_two);

            new AlertDialog.Builder(getContext(),R.style.AlertDialogStyleDiag)
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(com.solmetor.lib_string_res.R.string.yes), (dialog, which) -> {
                                startPrinterSearch();
                            })
                    .setNegativeButton(getResources().getString(com.solmetor.lib_string_res.R.string.no), null)
                    .show();
        } else {
            startPrinterSearch();
        }
    }

    private void startPrinterSearch(){
        // Disabling first blocks a second search from starting before the helper calls back.
        printWithBTZebra.setEnabled(false);
        GenericZebraPrintHelper.findAndConnectPrinter(getContext(),this);
    }

    private void onPDFClicked() {
        if (mPDFDataListener != null) {
            mPDFDataListener.ShowPDFData();
        }
    }

    /**
     * filterId is not used. A non-empty list is stored and rendered. A null or empty list hides
     * the block and clears the stored data. In both cases the PDF listener then receives the
     * current field values, which are all nulls after an empty update.
     */
    @Override
    public void OnUpdateFilteredResults(long filterId, boolean[] sensorsSelected, ArrayList<TempLogEntry> filteredEntries, ArrayList<TempLogConfig> configs, FleetDev connectedDevice, String connectedSerialNumber) {

        // Update local data
        if (filteredEntries != null && filteredEntries.size() > 0) {
            mFilteredEntries = filteredEntries;
            mSensorsSelected = sensorsSelected;
            mConfigs = configs;
            mConnectedDevice = connectedDevice;
            mConnectedSerialNumber = connectedSerialNumber;

            // Fill view
            if (!StringUtils.isEmpty(mConnectedSerialNumber)) {
                resultSerialNumber.setText(mConnectedSerialNumber);
            } else if (mConnectedDevice != null && !StringUtils.isEmpty(mConnectedDevice.getSerialno())) {
                resultSerialNumber.setText(mConnectedDevice.getSerialno());
            } else {
                resultSerialNumber.setText("--");
            }
            // The table is cleared before the header is added, so repeated updates replace rows
            // instead of appending them.
            table.removeAllViews();
            setTableFirstRow(sensorsSelected);
            setTableContent(sensorsSelected, filteredEntries);
            temp_log_result_wrapper.setVisibility(VISIBLE);
            // A new result always reopens the content and resets the icon, even if the user had
            // collapsed it earlier.
            temp_log_result_content.setVisibility(VISIBLE);
            ic_expand.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_up, null));
        } else {
            temp_log_result_wrapper.setVisibility(GONE);
            mFilteredEntries = null;
            mSensorsSelected = null;
            mConfigs = null;
            mConnectedDevice = null;
            mConnectedSerialNumber = null;
        }

        // Update data listener if available
        if (mPDFDataListener != null) {
            mPDFDataListener.OnUpdateData(mSensorsSelected, mFilteredEntries, mConfigs, mConnectedDevice, mConnectedSerialNumber);
        }
    }

    /**
     * Cloud results are ignored by this view.
     */
    @Override
    public void OnUpdateFilteredResultsCloud(TemperatureLog temperatureLog, Integer filterId, TemperatureLogFilter filter, TemperatureLog origTemperatureLog) {
        // not needed here
    }

    /**
     * Only the table, the visibility and the PDF listener are reset here. The stored fields keep
     * their last values.
     */
    @Override
    public void clearResults() {
        table.removeAllViews();
        temp_log_result_wrapper.setVisibility(GONE);
        if (mPDFDataListener != null) {
            mPDFDataListener.Clear();
            mPDFDataListener.HidePDFData();
        }
    }

    /**
     * Builds the header row: a timestamp column, one "T<n>" column per selected sensor with n
     * counted from 1, and an event column. For example, sensors {true, false, true} give
     * Timestamp, T1, T3, Event. The four trailing spaces pad each column.
     */
    private void setTableFirstRow(boolean[] sensors) {
        Context context = getContext();
        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 8 dp to pixels and rounds to the nearest whole pixel. At a density of 2.0 this
        // gives 16.0 + 0.5, truncated to 16.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics());
        int dp = (int) (px + 0.5f);
        row.setPadding(dp, 0, dp, 0);

        TextView tvTimestamp = new TextView(context);
        tvTimestamp.setText(getContext().getString(com.solmetor.lib_string_res.R.string.alarms_timestamp_label) + "    ");
        setTableCellPropertiesFirstRow(tvTimestamp, context);
        row.addView(tvTimestamp);

        for (int i = 0; i < sensors.length; i++) {
            if (sensors[i]) {
                TextView sensor = new TextView(context);
                sensor.setText("T" + (i + 1) + "    ");
                setTableCellPropertiesFirstRow(sensor, context);
                row.addView(sensor);
            }
        }
        TextView tvEvent = new TextView(context);
        tvEvent.setText(getContext().getResources().getString(com.solmetor.lib_string_res.R.string.cfc_templog_event) + "    ");
        setTableCellPropertiesFirstRow(tvEvent, context);
        row.addView(tvEvent);

        table.addView(row);
    }

    // creates a row
    private static TableRow buildNewRow(Context context, boolean isBackgroundColor3) {
        TableRow row = new TableRow(context);
        row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        int dp = (int) (px + 0.5f);
        row.setPadding(dp, 0, dp, 0);

        int colorRes = isBackgroundColor3 ? R.color.bg_level_3 : R.color.bg_content;
        int color = context.getResources().getColor(colorRes);
        row.setBackgroundColor(color);
        return row;
    }

    /**
     * Adds one row per non-null entry, or two rows when the config changes. Each branch fills a
     * blank or value cell for every selected sensor, so the cells stay aligned with the header
     * columns built by setTableFirstRow.
     */
    private void setTableContent(boolean[] sensors, ArrayList<TempLogEntry> entries) {
        // Go through entries
        Context context = getContext();
        TableRow row;
        // The first data row gets bg_level_3. The flag flips after every row built, including the
        // extra row added on a config change, so colours keep alternating.
        boolean isBackgroundColor3 = true;
        // The date and time patterns use a fixed German locale. curDate carries across rows so
        // that the date is printed only when it differs from the previous timestamped row.
        DateFormat dfDate = new SimpleDateFormat("dd.MM.", Locale.GERMANY);
        DateFormat dfTime = new SimpleDateFormat("HH:mm", Locale.GERMANY);
        String curDate = "";

        if (entries != null && entries.size() > 0) {

            Integer currentConfigId = null;

            // go through entries and populate rows
            for (int i = 0; i < entries.size(); i++) {
                TempLogEntry entry = entries.get(i);

                // Null entries produce no row and do not flip the row colour.
                if (entry == null)
                    continue;

                row = buildNewRow(context, isBackgroundColor3);
                isBackgroundColor3 = !isBackgroundColor3;

                // Timestamp
                TextView tvDate = new TextView(context);
                // A zero timestamp shows "--" and leaves curDate unchanged.
                if (entry.getTimestamp() != 0) {
                    // Timestamps are in seconds, so they are multiplied by 1000 to get
                    // milliseconds for Date.
                    Date date = new Date((entry.getTimestamp() * 1000));
                    String newDate = dfDate.format(date);
                    // For example, entries at 23:50 on 01.03. and 00:10 on 02.03. show
                    // "01.03.\n23:50" and then "02.03.\n00:10". A following entry at 00:20 shows
                    // only "00:20".
                    if (!newDate.equals(curDate)) {
                        curDate = newDate;
                        tvDate.setText(curDate + "\n" + dfTime.format(date) + "    ");
                    } else {
                        tvDate.setText(dfTime.format(date) + "    ");
                    }
                } else {
                    tvDate.setText("--");
                }
                row.addView(tvDate);

                if (entry.getEntryType() == TempLogEntry.TempLogEntryType.TEMPREC) {

                    // Config tracking only looks at TEMPREC entries that have values.
                    // currentConfigId starts as null, so the first such entry never counts as a
                    // change.
                    if (entry.getValues() != null) {
                        int configId = entry.getConfigId();
                        // The Integer unboxes here, so the ids are compared by value. On a change,
                        // the row already holding this entry's timestamp becomes a marker row:
                        // blank sensor cells and the new-config note. A fresh row then takes the
                        // values.
                        if ((currentConfigId != null) && (currentConfigId != configId)) {
                            // configId changed: end this row with a note and start a new one
                            for (int j = 0; j < sensors.length; j++) {
                                if (sensors[j]) {
                                    TextView tempEntry = new TextView(context);
                                    tempEntry.setText("");
                                    row.addView(tempEntry);
                                }
                            }

                            TextView event = new TextView(context);
                            String text = getContext().getResources().getString(com.solmetor.lib_string_res.R.string.connect_new_config_id_app);
                            event.setText(text + "    ");
                            row.addView(event);

                            table.addView(row);

                            // start new row
                            row = buildNewRow(context, isBackgroundColor3);
                            isBackgroundColor3 = !isBackgroundColor3;

                            // curDate was already updated for the marker row above, so this
                            // repeated timestamp usually shows only the time.
                            TextView tvDateEnd = new TextView(context);
                            if (entry.getTimestamp() != 0) {
                                Date date = new Date((entry.getTimestamp() * 1000));
                                String newDate = dfDate.format(date);
                                if (!newDate.equals(curDate)) {
                                    curDate = newDate;
                                    tvDateEnd.setText(curDate + "\n" + dfTime.format(date) + "    ");
                                } else {
                                    tvDateEnd.setText(dfTime.format(date) + "    ");
                                }
                            } else {
                                tvDateEnd.setText("--");
                            }
                            row.addView(tvDateEnd);
                        }
                        // Remembered so the next TEMPREC entry can detect a config change.
                        currentConfigId = configId;
                    }

                    // Values
                    for (int j = 0; j < sensors.length; j++) {
                        if (sensors[j]) {
                            TextView tempEntry = new TextView(context);
                            // A value is shown only when both arrays reach index j and the state
                            // at j is 1. Otherwise the cell shows "--". TEMPREC rows add no event
                            // cell, so their event column stays empty.
                            if (entry.getValues() != null && entry.getStates() != null && entry.getValues().length > j && entry.getStates().length > j && entry.getStates()[j] == 1) {
                                double temp = entry.getValues()[j]; // temp should not be NULL
                                // The raw value is read as tenths with an offset of 60. For
                                // example, 812 gives 81.2 - 60, shown as "+21.2", and 250 gives
                                // 25.0 - 60, shown as "-35.0".
                                Double tempValue = (temp / 10 - 60);
                                tempEntry.setText(decf.format(tempValue) + "    ");
                            } else {
                                tempEntry.setText("--");
                            }
                            row.addView(tempEntry);
                        }
                    }
                } else if (entry.getEntryType() == TempLogEntry.TempLogEntryType.EVENT) {
                    // empty values
                    for (int j = 0; j < sensors.length; j++) {
                        if (sensors[j]) {
                            TextView tempEntry = new TextView(context);
                            tempEntry.setText("");
                            row.addView(tempEntry);
                        }
                    }

                    // add event text
                    TextView event = new TextView(context);
                    // Event code 2 picks cfc_templog_ignoff for state 2, cfc_templog_ignon for
                    // state 3, and cfc_templog_ignerror for any other state. Code 1 picks
                    // cfc_templog_timeerror. Every other code picks cfc_templog_generror.
                    if (entry.getEventCode() == 2) {
                        if (entry.getEventState() == 2) {
                            String text = getContext().getResources().getString(com.solmetor.lib_string_res.R.string.cfc_templog_ignoff);
                            event.setText(text);
                        } else if (entry.getEventState() == 3) {
                            String text = getContext().getResources().getString(com.solmetor.lib_string_res.R.string.cfc_templog_ignon);
                            event.setText(text);
                        } else {
                            String text = getContext().getResources().getString(com.solmetor.lib_string_res.R.string.cfc_templog_ignerror);
                            event.setText(text);
                        }
                    } else if (entry.getEventCode() == 1) {
                        String text = getContext().getResources().getString(com.solmetor.lib_string_res.R.string.cfc_templog_timeerror);
                        event.setText(text);
                    } else {
                    String text = getContext().getResources().getString(com.solmetor.lib_string_res.R.string.cfc_templog_generror);
                    event.setText(text);
                    }
                    row.addView(event);
                } else {
                    // empty values
                    for (int j = 0; j < sensors.length; j++) {
                        if (sensors[j]) {
                            TextView tempEntry = new TextView(context);
                            tempEntry.setText("");
                            row.addView(tempEntry);
                        }
                    }

                    // add fail text
                    TextView fail = new TextView(context);
                    String text = getContext().getResources().getString(com.solmetor.lib_string_res.R.string.connect_gen_data_error);
                    fail.setText(text);
                    row.addView(fail);
                }
                // Each non-null entry ends here by adding its final row to the table.
                table.addView(row);
            }
        }
    }

    /**
     * Only header cells get this text colour. Data cells keep the TextView default.
     */
    private static void setTableCellPropertiesFirstRow(TextView tv, Context context) {
        tv.setTextColor(context.getResources().getColor(R.color.btn_color_idem_blue));
    }

    /**
     * Always passes false, so each tap toggles the content between shown and hidden.
     */
    private void hideResultsContent(View v) {
        setViewVisibilityExpandIcon(temp_log_result_content, ic_expand, false);
    }

    /**
     * With hideView false, the view is shown if it is not visible and hidden otherwise. With true,
     * it is always hidden. Hiding also clears and hides the PDF view through the listener.
     */
    private void setViewVisibilityExpandIcon(View viewItem, ImageView imageView, boolean hideView) {
        if (!hideView && viewItem.getVisibility() != View.VISIBLE) {
            viewItem.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_up, null));
        } else {
            viewItem.setVisibility(View.GONE);
            imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_down, null));
            // Reset PDF view and widget if available
            if (mPDFDataListener != null) {
                mPDFDataListener.Clear();
                mPDFDataListener.HidePDFData();
            }
        }
    }

    /**
     * The listener only receives updates and clear calls made after it is set. Data already shown
     * is not sent again.
     */
    public void setPDFDataListener(TempLogPDFDataListener pdfDataListener) {
        mPDFDataListener = pdfDataListener;
    }

    /**
     * Used only after the PDF button is clicked, to request focus for the PDF view.
     */
    public void setFocusReqHandler(TempLogFocusReqHandler focusReqHandler) {
        mFocusReqHandler = focusReqHandler;
    }

}
