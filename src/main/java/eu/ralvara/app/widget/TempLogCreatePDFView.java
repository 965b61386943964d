/*
 * Shows a report form in which a supplier and a receiver each enter a name and draw a signature,
 * then builds a temperature-log PDF report from data pushed in through the TempLogPDFDataListener
 * callbacks. OnUpdateData stores Bluetooth-side entries, sensor selection, configs and device
 * details. OnUpdateDataCloud stores a cloud TemperatureLog with its filter and asset details, and
 * sets the flag that decides which report helper the create button calls. Each signature is drawn
 * in a dialog and saved as a timestamped PNG under a pictures directory; only its file name is
 * kept and handed to the helpers. Each data update and Clear resets names, signatures and
 * previews, while ShowPDFData and HidePDFData toggle the form.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.torlerel.android.comp.picmgr.IPictureMgr;
import com.torlerel.rt.core.util.StringUtils;
import com.solmetor.app.android.core.helper.FileAccessHelper;
import com.squareup.picasso.Picasso;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.helper.Base64RequestHandler;
import eu.ralvara.app.helper.TempLogBlePDFReportHelper;
import eu.ralvara.app.helper.TemperatureLogReportHelper;
import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.TemperatureLog;
import eu.ralvara.common.model.TemperatureLogFilter;
import eu.ralvara.common.model.connect.TempLogConfig;
import eu.ralvara.common.model.connect.TempLogEntry;
import eu.ralvara.common.model.templog.TempLogPDFDataListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TempLogCreatePDFView extends LinearLayout implements TempLogPDFDataListener {

    public static final String FileRefIdPrefixConnect = "Connect";

    /**
     * Shared by two steps: saved files are named with this prefix, and clearNamesAndSignatures
     * bulk-deletes by it, so renaming it changes which files get removed.
     */
    public static final String FileRefIdPrefixSignature = FileRefIdPrefixConnect + "_ReportSignature";

    public static String TAG = "CreatePDFView";

    Button createPDF;
    View createPDFWrapper;

    private EditText supplier;
    private EditText receiver;
    /**
     * File name relative to outDir, not a full path; null means no signature. It goes unchanged to
     * both report helpers.
     */
    private String mSignFile_Sup = null;
    private String mSignFile_Rec = null;

    private ImageView signatureSupplier;
    private ImageView signatureReceiver;

    private View emptySignatureSupplier;
    private View emptySignatureReceiver;

    private View deleteSignatureSupplierButton;
    private View deleteSignatureReceiverButton;

    ArrayList<TempLogEntry> mFilteredEntries;
    boolean[] mSensorsSelected;
    ArrayList<TempLogConfig> mConfigs;

    /**
     * Only OnUpdateDataCloud writes this; neither Clear nor OnUpdateData resets it. Once it is
     * true, the create button keeps using the cloud helper until OnUpdateDataCloud passes false.
     */
    boolean bIsCloud = false;
    TemperatureLog mTemperaturelog;
    TemperatureLogFilter mTemperatureLogFilter;

    String mAssetName;
    String mObuSerialNumber;
    int mAssetIdx;

    FleetDev mConnectedDevice = null;
    String mConnectedSerialNumber = null;

    /**
     * Every signature file is written, loaded and deleted relative to this directory, which is
     * resolved once per view.
     */
    private final @NonNull
    File outDir;
    /**
     * Stamps names to the second. Locale.US keeps the digits ASCII whatever the device locale, so
     * names stay predictable for the prefix-based deletion.
     */
    private final @NonNull
    SimpleDateFormat picDateFormat;

    public TempLogCreatePDFView(Context context) {
        super(context);
        // Each constructor must assign both final fields; init runs last so its listeners capture
        // a fully set-up view.
        outDir = FileAccessHelper.getExternalFile(Application.getInstance(), null, "pictures/");
        picDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        init(context);
    }

    public TempLogCreatePDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outDir = FileAccessHelper.getExternalFile(Application.getInstance(), null, "pictures/");
        picDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        init(context);
    }

    public TempLogCreatePDFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        outDir = FileAccessHelper.getExternalFile(Application.getInstance(), null, "pictures/");
        picDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        init(context);
    }

    /**
     * Inflates the layout into this view, wires the sign and delete buttons for both roles, puts
     * both signature slots in their empty state and hides the form until ShowPDFData.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(context.getResources().getLayout(R.layout.view_templog_ble_create_pdf), this);

        createPDFWrapper = view.findViewById(R.id.content_pdf);
        createPDF = view.findViewById(R.id.btn_create_pdf);

        supplier =  view.findViewById(R.id.name_supplier);
        receiver = view.findViewById(R.id.name_receiver);

        View signatureButtonReceiver = view.findViewById(R.id.signature_button_receiver);
        View signatureButtonSupplier = view.findViewById(R.id.signature_button_supplier);

        signatureSupplier = view.findViewById(R.id.photo_supplier);
        signatureReceiver = view.findViewById(R.id.photo_receiver);

        emptySignatureSupplier = view.findViewById(R.id.placeholder_supplier);
        emptySignatureReceiver = view.findViewById(R.id.placeholder_receiver);

        deleteSignatureSupplierButton = view.findViewById(R.id.delete_supplier);
        deleteSignatureReceiverButton = view.findViewById(R.id.delete_receiver);

        // The handlers receive the inflated root rather than the clicked button; they use it only
        // for its context.
        signatureButtonReceiver.setOnClickListener(view12 -> onSignButtonClickedReceiver(view, signatureReceiver));
        deleteSignatureReceiverButton.setOnClickListener(view1 -> onDeleteButtonClickedReceiver(view));

        signatureButtonSupplier.setOnClickListener(view12 -> onSignButtonClickedSupplier(view, signatureSupplier));
        deleteSignatureSupplierButton.setOnClickListener(view1 -> onDeleteButtonClickedSupplier(view));

        // This starting state is the same one updateImageFromSignature produces for a null file
        // name.
        signatureReceiver.setVisibility(GONE);
        emptySignatureReceiver.setVisibility(VISIBLE);
        deleteSignatureReceiverButton.setVisibility(GONE);

        signatureSupplier.setVisibility(GONE);
        emptySignatureSupplier.setVisibility(VISIBLE);
        deleteSignatureSupplierButton.setVisibility(GONE);

        createPDF.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank name becomes null, so the helpers get null rather than an empty string.
                String txt_supplier = null;
                if (supplier != null && !StringUtils.isEmpty(supplier.getText().toString())){
                    txt_supplier = supplier.getText().toString();
                }
                String txt_receiver = null;
                if (receiver != null && !StringUtils.isEmpty(receiver.getText().toString())){
                    txt_receiver = receiver.getText().toString();
                }
                try {
                    // The Bluetooth path returns the report name, or null on failure, and that
                    // value drives the result dialog. The cloud path shows no dialog here.
                    // Exceptions from either helper are only logged.
                    if (view != null && !bIsCloud) {
                        String strRes = TempLogBlePDFReportHelper.createPDFReport(view.getContext(), mFilteredEntries, mSensorsSelected, mConfigs, mConnectedDevice, mConnectedSerialNumber, txt_receiver, mSignFile_Rec, txt_supplier, mSignFile_Sup);
                        showReportResult(view.getContext(), strRes);
                    }

                    if (bIsCloud) {
                        TemperatureLogReportHelper.createPDFReport(getContext(), mTemperaturelog, mTemperatureLogFilter, mAssetName, mObuSerialNumber, mAssetIdx, mSignFile_Rec, txt_receiver, mSignFile_Sup, txt_supplier);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "createPDFReport -> ", ex);
                }
            }
        });

        // Stays hidden until a caller invokes ShowPDFData, normally after data has been supplied.
        createPDFWrapper.setVisibility(View.GONE);
    }

    /**
     * A null report name is treated as failure: the text shows an error string and the open button
     * is disabled with no listener. Otherwise the text is part1 + name + part2, and the open
     * button dismisses the dialog before opening the report.
     */
    private void showReportResult(Context context, String strReportName){
        View dialogLayout = inflate(context, R.layout.dialog_templog_ble_report_result_info, null);

        ImageView imagResult = (ImageView) dialogLayout.findViewById(R.id.resultIcon);
        TextView txtResult = (TextView) dialogLayout.findViewById(R.id.resultText);
        TextView txtPdfReport = (TextView) dialogLayout.findViewById(R.id.reportText);
        Button btnOpenPDFReport = (Button) dialogLayout.findViewById(R.id.btnOpenReport);
        Button btnClose = (Button) dialogLayout.findViewById(R.id.btnClose);

        android.app.AlertDialog reportResultDialog = new android.app.AlertDialog.Builder(context, R.style.AlertDialogStyleDiag)
                .setCancelable(true)
                .setView(dialogLayout).create();

        if (reportResultDialog != null) {
            if (txtResult != null && imagResult != null) {
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_installation_report, null);
                imagResult.setImageDrawable(drawable);
                imagResult.setColorFilter(context.getResources().getColor(R.color.content_ok));
                txtResult.setText(context.getResources().getString(com.solmetor.lib_string_res.R.string.connect_report_created));
            }
            if (txtPdfReport != null) {
                if (strReportName != null) {
                    txtPdfReport.setText(context.getResources().getString(com.solmetor.lib_string_res.R.string.connect_pdf_report_part1) + strReportName + context.getResources().getString(com.solmetor.lib_string_res.R.string.connect_pdf_report_part2));
                }else{
                    txtPdfReport.setText(context.getResources().getString(com.solmetor.lib_string_res.R.string.dialog_diagnostics_report_error));
                }
            }
            if (btnOpenPDFReport != null) {
                if (strReportName != null) {
                    btnOpenPDFReport.setEnabled(true);
                    // Dismiss runs first so the dialog does not stay over the viewer that
                    // showPDFContent opens.
                    btnOpenPDFReport.setOnClickListener(v -> {
                        reportResultDialog.dismiss();
                        TempLogBlePDFReportHelper.showPDFContent(context);
                    });
                }else{
                    btnOpenPDFReport.setEnabled(false);
                    btnOpenPDFReport.setOnClickListener(null);
                }
            }
            if (btnClose != null) {
                btnClose.setOnClickListener(v -> reportResultDialog.dismiss());
            }
            reportResultDialog.show();
        }
    }

    /**
     * The current file name is captured when the dialog opens, so that Save deletes that older
     * file before writing the new one.
     */
    private void onSignButtonClickedSupplier(View view, ImageView imageView) {
        String signFile = mSignFile_Sup;
        View dialogLayout = inflate(view.getContext(), R.layout.dialog_signature, null);
        SignatureView signature = (SignatureView) dialogLayout.findViewById(R.id.signature);
        AlertDialog dialog = new AlertDialog.Builder(view.getContext(), R.style.AlertDialogStyleDiag)
                .setCancelable(true)
                .setPositiveButton(com.solmetor.lib_string_res.R.string.save, (d, i) ->
                        onSaveSignatureClicked(signature, signFile, imageView, deleteSignatureSupplierButton, emptySignatureSupplier, "Sup"))
                .setNegativeButton(com.solmetor.lib_string_res.R.string.delete, null)
                .setView(dialogLayout)
                .create();
        // Touching outside does not close it, which avoids losing a drawing through a stray tap;
        // the back key still cancels because the dialog is cancelable.
        dialog.setCanceledOnTouchOutside(false);
        // the negative button clears the drawing instead of closing the dialog
        dialog.setOnShowListener(di -> {
            View button = ((AlertDialog) di).getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button != null) {
                button.setOnClickListener(v -> signature.clear());
            }
        });
        dialog.show();
        // show() does not block, so focus moves to the preview image as soon as the dialog opens,
        // not after Save.
        signatureSupplier.setFocusable(true);
        signatureSupplier.requestFocus();
    }

    /**
     * Mirrors the supplier flow with the receiver's views and the "Rec" tag; any change to one
     * should be made to the other.
     */
    private void onSignButtonClickedReceiver(View view, ImageView imageView) {
        String signFile = mSignFile_Rec;
        View dialogLayout = inflate(view.getContext(), R.layout.dialog_signature, null);
        SignatureView signature = (SignatureView) dialogLayout.findViewById(R.id.signature);
        AlertDialog dialog = new AlertDialog.Builder(view.getContext(), R.style.AlertDialogStyleDiag)
                .setCancelable(true)
                .setPositiveButton(com.solmetor.lib_string_res.R.string.save, (d, i) ->
                        onSaveSignatureClicked(signature, signFile, imageView, deleteSignatureReceiverButton, emptySignatureReceiver, "Rec"))
                .setNegativeButton(com.solmetor.lib_string_res.R.string.delete, null)
                .setView(dialogLayout)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // the negative button clears the drawing instead of closing the dialog
        dialog.setOnShowListener(di -> {
            View button = ((AlertDialog) di).getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button != null) {
                button.setOnClickListener(v -> signature.clear());
            }
        });
        dialog.show();
        signatureReceiver.setFocusable(true);
        signatureReceiver.requestFocus();
    }

    /**
     * Steps run in order: create the directory (errors ignored), delete the previous file, write
     * the new PNG, refresh the preview, and only then record the name. The first exception stops
     * the remaining steps and is logged.
     */
    private void onSaveSignatureClicked(@NonNull SignatureView signature, String signFile, ImageView imageView, View deleteButton, View emptyView, String suRe){
        // Save signature to file
        try {
            outDir.mkdirs();
        } catch (Exception ignore) {
        }
        try {
            deleteExistingSignatureFile(signFile);

            // For example, suRe "Rec" gives Connect_ReportSignature_Rec_ followed by the
            // yyyyMMdd-HHmmss stamp and ".png".
            String fileName = FileRefIdPrefixSignature + "_" + suRe + "_" + picDateFormat.format(new Date()) + ".png";
            signature.saveToFile(FileAccessHelper.getFile(outDir, fileName));

            updateImageFromSignature(fileName, imageView, deleteButton, emptyView);

            // Only "Rec" and "Sup" store a name; any other tag still writes a file but leaves both
            // fields unchanged.
            if (suRe.equals("Rec")) {
                mSignFile_Rec = fileName;
            } else if (suRe.equals("Sup")) {
                mSignFile_Sup = fileName;
            }
        } catch (Exception e) {
            Log.e("Idem App", "Error saving signature", e);
        }
    }
    /**
     * A non-empty name is loaded from outDir as a file URI, with a system icon shown if loading
     * fails, and the preview and delete button become visible. A null or empty name clears the
     * image and brings back the placeholder. Each call builds a new Picasso instance.
     */
    private void updateImageFromSignature(String fileName, ImageView imageView, View deleteButton, View emptyView) {
        if (!StringUtils.isEmpty(fileName)) {
            String fileUri = "file://" + outDir + "/" + fileName;
            Picasso picasso = new Picasso.Builder(imageView.getContext())
                    .addRequestHandler(new Base64RequestHandler())
                    .build();
            picasso.load(fileUri)
                    .error(android.R.drawable.ic_menu_close_clear_cancel)
                    .into(imageView);
            deleteButton.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(null);
            deleteButton.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the positive answer deletes; the negative button just closes the confirmation.
     */
    private void onDeleteButtonClickedReceiver(View view) {
        new AlertDialog.Builder(view.getContext(), R.style.AlertDialogStyleDiag)
                .setMessage(com.solmetor.lib_string_res.R.string.checklistitem_signature_delete_confirm)
                .setPositiveButton(com.solmetor.lib_string_res.R.string.yes, (d, i) -> {
                    deleteSignatureReceiver();
                })
                .setNegativeButton(com.solmetor.lib_string_res.R.string.no, null)
                .show();
    }

    /**
     * Deletes the file, forgets the name, then resets the preview, so the next report is built
     * without a receiver signature.
     */
    private void deleteSignatureReceiver() {
        deleteExistingSignatureFile(mSignFile_Rec);
        mSignFile_Rec = null;
        updateImageFromSignature(null, signatureReceiver, deleteSignatureReceiverButton, emptySignatureReceiver);
    }

    private void onDeleteButtonClickedSupplier(View view) {
        new AlertDialog.Builder(view.getContext(), R.style.AlertDialogStyleDiag)
                .setMessage(com.solmetor.lib_string_res.R.string.checklistitem_signature_delete_confirm)
                .setPositiveButton(com.solmetor.lib_string_res.R.string.yes, (d, i) -> {
                    deleteSignatureSupplier();
                })
                .setNegativeButton(com.solmetor.lib_string_res.R.string.no, null)
                .show();
    }
    private void deleteSignatureSupplier() {
        deleteExistingSignatureFile(mSignFile_Sup);
        mSignFile_Sup = null;
        updateImageFromSignature(null, signatureSupplier, deleteSignatureSupplierButton, emptySignatureSupplier);
    }
    /**
     * A null or empty name does nothing, and the result of delete() is not checked.
     */
    private void deleteExistingSignatureFile(String fileName) {
        if (!StringUtils.isEmpty(fileName)) {
            File sigPic = FileAccessHelper.getFile(outDir, fileName);
            sigPic.delete();
        }
    }

    /**
     * New Bluetooth data replaces the old and resets the form, so names and signatures entered for
     * earlier data do not carry over. bIsCloud is left as it was.
     */
    @Override
    public void OnUpdateData(boolean[] aSelectedSensor, ArrayList<TempLogEntry> aFilteredEntries, ArrayList<TempLogConfig> aObuCfgs, FleetDev aConnectDevice, String aSerialNumber){
        // filtered Data for PDF
        mFilteredEntries = aFilteredEntries;
        mSensorsSelected = aSelectedSensor;
        mConfigs = aObuCfgs;
        mConnectedDevice = aConnectDevice;
        mConnectedSerialNumber = aSerialNumber;

        clearNamesAndSignatures();
    }

    /**
     * The asset name, serial number and index are stored only to pass straight through to the
     * cloud report helper.
     */
    @Override
    public void OnUpdateDataCloud(boolean isCloud, TemperatureLog aTmpLog, TemperatureLogFilter aTmpLogFilter, String aAssetName, String aSerialNumber, int aAssetIdx){
        // filtered Data for PDF
        bIsCloud = isCloud;
        mTemperaturelog = aTmpLog;
        mTemperatureLogFilter = aTmpLogFilter;

        mAssetName = aAssetName;
        mObuSerialNumber = aSerialNumber;
        mAssetIdx = aAssetIdx;

       clearNamesAndSignatures();
    }

    /**
     * When a "PicMgr" runtime component is registered, every file with the signature prefix is
     * removed; otherwise files on disk stay but are no longer referenced. The fields are nulled
     * before the previews are reset, so passing mSignFile_Sup further down has the same effect as
     * passing null.
     */
    private void clearNamesAndSignatures(){
        IPictureMgr picMgr = (IPictureMgr) com.torlerel.rt.core.Runtime.getComponent("PicMgr");
        if (picMgr != null){
            // delete old files if exist
            picMgr.deletePictures(FileRefIdPrefixSignature);
        }
        mSignFile_Rec = null;
        mSignFile_Sup = null;

        updateImageFromSignature(null, signatureReceiver, deleteSignatureReceiverButton, emptySignatureReceiver);
        updateImageFromSignature(mSignFile_Sup, signatureSupplier, deleteSignatureSupplierButton, emptySignatureSupplier);

        if (receiver != null) receiver.setText("");
        if (supplier != null) supplier.setText("");
    }

    /**
     * Hides the form and drops only the Bluetooth data; the cloud log, its filter and bIsCloud are
     * kept.
     */
    @Override
    public void Clear(){
        HidePDFData();
        mFilteredEntries = null;
        mSensorsSelected = null;
        mConfigs = null;
        mConnectedDevice = null;
        mConnectedSerialNumber = null;

        clearNamesAndSignatures();
    }

    @Override
    public void HidePDFData(){
        createPDFWrapper.setVisibility(View.GONE);
    }

    @Override
    public void ShowPDFData(){
        createPDFWrapper.setVisibility(VISIBLE);
    }
}
