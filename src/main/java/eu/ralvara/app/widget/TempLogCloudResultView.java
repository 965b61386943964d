/*
 * Shows a collapsible preview table of a filtered temperature log for one asset, with buttons for
 * PDF export and Zebra printing. The host feeds it through OnUpdateFilteredResultsCloud. That call
 * renders the preview, stores the filtered log, filter and asset index, wires both buttons and
 * forwards the data to the PDF listener. Printing runs through onPrintClick, a Bluetooth check, an
 * optional confirmation for long logs and a printer search; the search's callback,
 * onPrinterSelected, prints and re-enables the button. Asset name and serial come from initAsset
 * and are passed as null if it was never called.
 */
package eu.ralvara.app.widget;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.zendazo.lib_zebra_printer.GenericZebraPrintHelper;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.TempLogPrintDocHelper;
import eu.ralvara.app.helper.TemperatureLogPreviewHelper;
import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.TemperatureLog;
import eu.ralvara.common.model.TemperatureLogFilter;
import eu.ralvara.common.model.connect.TempLogConfig;
import eu.ralvara.common.model.connect.TempLogEntry;
import eu.ralvara.common.model.templog.TempLogFocusReqHandler;
import eu.ralvara.common.model.templog.TempLogPDFDataListener;
import eu.ralvara.common.model.templog.TempLogResultsListener;

import java.util.ArrayList;

public class TempLogCloudResultView extends LinearLayout implements TempLogResultsListener, GenericZebraPrintHelper.PrinterSelectedCallback {

    View viewTemperatureLogResult = null;
    private ImageView ic_expand = null;
    private TableLayout previewTable;
    private Button mCreateReport = null;
    private Button mPrintReportWithZebra = null;
    private View temp_log_result_content = null;
    private LinearLayout buttonWrapper = null;

    private TemperatureLog mTemperaturelogFiltered = null;
    private TemperatureLogFilter mTemperatureLogFilter = null;
    private int mAssetIdx;
    private LinearLayout resultContent = null;

    TempLogFocusReqHandler mFocusReqHandler = null;
    TempLogPDFDataListener mPDFDataListener = null;
    private String obuSN = null;
    private String assetName = null;


    /**
     * Unlike the other two constructors, this one does not call init, so the layout is not
     * inflated and every view field stays null.
     */
    public TempLogCloudResultView(Context context) {
        super(context);
    }

    public TempLogCloudResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TempLogCloudResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * assetId is not stored; only the name and serial are kept, and they are later handed to the
     * PDF listener and the print helper.
     */
    public void initAsset(String assetId, String assetN, String obuSN ) {
        this.assetName = assetN;
        this.obuSN = obuSN;
    }

    public void init(Context context) {

        // Inflating with this as the root attaches the layout to this view, so the following
        // lookups find the inflated children.
        viewTemperatureLogResult = LayoutInflater.from(context).inflate(R.layout.view_temp_log_cloud_result, this);
        ic_expand = viewTemperatureLogResult.findViewById(R.id.ic_expand_result_view);
        previewTable = viewTemperatureLogResult.findViewById(R.id.table_preview_cloud);
        TextView temp_hint = viewTemperatureLogResult.findViewById(R.id.temp_hint);
        if(temp_hint!=null) {
            String temp_text = getResources().getString(com.solmetor.lib_string_res.R.string.temp_log_temp) + ": " + getResources().getString(com.solmetor.lib_string_res.R.string.templog_temp_unit_hint);
            temp_hint.setText(temp_text);
        }
        temp_log_result_content = viewTemperatureLogResult.findViewById(R.id.content_result);
        // The icon starts as expand-up, matching the content that is visible at start. Clicks pass
        // animate=false, so each click toggles based on the current visibility.
        ic_expand.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_up, null));
        ic_expand.setOnClickListener(view -> TempLogCloudResultView.this.setViewVisibilityExpandIcon(temp_log_result_content, ic_expand, false));
        resultContent = (LinearLayout) viewTemperatureLogResult.findViewById(R.id.result_content);

        buttonWrapper = (LinearLayout) viewTemperatureLogResult.findViewById(R.id.button_wrapper);
        // The export and print buttons stay hidden until a preview has been generated.
        buttonWrapper.setVisibility(GONE);
        mCreateReport = viewTemperatureLogResult.findViewById(R.id.btn_export_pdf);
        mPrintReportWithZebra = viewTemperatureLogResult.findViewById(R.id.btn_print_report);
    }

    /**
     * Nothing is shown when the preview table could not be found in the layout; otherwise the
     * whole view, the table and the buttons become visible before the helper fills the table.
     */
    public void generateReportPreview(int assetIdx, TemperatureLogFilter filter, TemperatureLog mTemperaturelogFiltered) {
        if (previewTable != null) {

            viewTemperatureLogResult.setVisibility(View.VISIBLE);
            previewTable.setVisibility(View.VISIBLE);
            buttonWrapper.setVisibility(VISIBLE);
            TemperatureLogPreviewHelper.generatePreview(getContext(), assetIdx, previewTable, filter, mTemperaturelogFiltered);
        }
    }

    @Override
    public void OnUpdateFilteredResultsCloud(TemperatureLog templog,  Integer assetIdx, TemperatureLogFilter mTemperatureLogFilterOld, TemperatureLog templogFiltered) {


        // A null filtered log means there is nothing to show. The content is hidden and the stored
        // log and filter are dropped, so onPrintClick's null check skips printing.
        if (templogFiltered != null) {
            generateReportPreview(assetIdx, mTemperatureLogFilterOld, templogFiltered);
            resultContent.setVisibility(View.VISIBLE);
            temp_log_result_content.setVisibility(View.VISIBLE);
            ic_expand.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_up, null));
            // These values are kept for the print path, which reads them later in onPrintClick and
            // onPrinterSelected rather than receiving them as arguments.
            mTemperaturelogFiltered = templogFiltered;
            mTemperatureLogFilter = mTemperatureLogFilterOld;
            mAssetIdx  = assetIdx;
            if (mCreateReport != null) {
                // The click listener is replaced on every update, so the focus request uses the
                // asset index of the latest update.
                mCreateReport.setOnClickListener(view -> {
                    TempLogCloudResultView.this.onPDFClicked();
                    if (mFocusReqHandler != null)
                        mFocusReqHandler.requestFocus(TempLogFocusReqHandler.TempLogViews.PDF, assetIdx);
                });

            }

           mPrintReportWithZebra.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View view) {
                    TempLogCloudResultView.this.onPrintClick();
               }
           });

        } else {
            resultContent.setVisibility(View.GONE);
            mTemperaturelogFiltered = null;
            mTemperatureLogFilter = null;
        }
        // The listener is notified in both branches; after a null result it receives null for the
        // filtered log.
        if(mPDFDataListener!=null) {
            mPDFDataListener.OnUpdateDataCloud(true, templogFiltered, mTemperatureLogFilterOld, this.assetName, this.obuSN, assetIdx);
        }
    }

    private void onPDFClicked() {
        if(mPDFDataListener!=null) {
            mPDFDataListener.ShowPDFData();
        }
    }

    @Override
    public void OnUpdateFilteredResults(long systemTime, boolean[] flags, ArrayList<TempLogEntry> entries, ArrayList<TempLogConfig> mTemperatureLogConfigs, FleetDev fd, String context) {

    }

    private void setViewVisibilityExpandIcon(View fromView, ImageView icon, boolean animate) {

        // animate=true forces a collapse regardless of the current state. Collapsing swaps the
        // icon to expand-down and also clears and hides the PDF data; expanding only restores
        // visibility and the icon.
        if (animate || fromView.getVisibility() == View.VISIBLE) {
            fromView.setVisibility(View.GONE);
            icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_down, null));
            if(mPDFDataListener!=null) {
                mPDFDataListener.Clear();
                mPDFDataListener.HidePDFData();
            }

        } else {
            fromView.setVisibility(View.VISIBLE);
            icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_expand_up, null));
        }
    }

    @Override
    public void clearResults() {
        // Empties the preview rows, hides the result content and clears and hides any PDF data
        // shown by the listener.
        previewTable.removeAllViews();
        resultContent.setVisibility(View.GONE);
        if(mPDFDataListener!=null) {
            mPDFDataListener.Clear();
            mPDFDataListener.HidePDFData();
        }
    }

    private void onPrintClick() {
        if (checkBasicBTConditions() && mTemperaturelogFiltered != null) {
            // Counts the entries of the asset selected in the last update. For example, 51 entries
            // opens the confirmation dialog and 50 starts the search at once. Choosing "no" or
            // cancelling the dialog leaves the button enabled and does nothing.
            int numEntries = this.mTemperaturelogFiltered.getLogEntries(mAssetIdx).size() ;
            if (numEntries > 50) { // long logs: ask for confirmation before printing
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyleDiag);
                alertDialog.setTitle(getResources().getString(com.solmetor.lib_string_res.R.string.temp_log_label_print_log))
                        .setMessage(getResources().getString(com.solmetor.lib_string_res.R.string.temp_log_hint_long_text))
                        .setCancelable(true)
                        .setPositiveButton(com.solmetor.lib_string_res.R.string.yes, (dialog, which) -> startPrinterSearch())
                        .setNegativeButton(com.solmetor.lib_string_res.R.string.no, null)
                        .show();
            } else {
                startPrinterSearch();
            }
        }
    }

    private void startPrinterSearch() {
        // The button stays disabled until onPrinterSelected runs, which blocks a second concurrent
        // search.
        mPrintReportWithZebra.setEnabled(false);   // disable print button
        GenericZebraPrintHelper.findAndConnectPrinter(getContext(), this);
    }


    /**
     * getDefaultAdapter returns null on devices without Bluetooth. Each failing check shows a long
     * toast and returns false, so the print flow stops before any dialog or search.
     */
    private Boolean checkBasicBTConditions() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            Toast.makeText(getContext(), getResources().getString(com.solmetor.lib_string_res.R.string.temp_log_no_bt), Toast.LENGTH_LONG).show();
            return false;
        }
        if (!btAdapter.isEnabled()) {
            Toast.makeText(getContext(), getResources().getString(com.solmetor.lib_string_res.R.string.temp_log_bt_disabled), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }



    @Override
    public void onPrinterSelected(String _printerName) {
        // A null name means no printer was chosen, so nothing is printed; the button is re-enabled
        // in either case.
        if(_printerName!=null){
            TempLogPrintDocHelper.print(_printerName, getContext(), mTemperaturelogFiltered, mTemperatureLogFilter, this.assetName, this.obuSN, mAssetIdx);
        }
        mPrintReportWithZebra.setEnabled(true);   // enable print button
    }


    /**
     * The listener may stay null; every use in this class checks for null first.
     */
    public void setPDFDataListener(TempLogPDFDataListener _listener) {
        mPDFDataListener = _listener;
    }

    public void setFocusReqHandler(TempLogFocusReqHandler _handler) {
        mFocusReqHandler = _handler;
    }
}
