/*
 * Builds a three-page installation report PDF from a DeviceConfigReport and opens it in an
 * external viewer. createPDFReport stores the report in a static field and then handles each page
 * the same way. It inflates a layout, binds its views into static fields (initializePageN), fills
 * them from the report (insertValuesOfPageN) and draws the measured view onto a PdfDocument page.
 * The finished document is written under the external storage root, and its generated name is kept
 * in a static field so that showPDFContent, called afterwards, can find the same file. Because the
 * views, the report and the file name all live in static fields, the class holds state for one
 * report at a time.
 */
package eu.ralvara.app.helper;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.torlerel.rt.core.util.StringUtils;
import com.solmetor.lib_string_res.R;

import eu.ralvara.app.Application;
import eu.ralvara.common.model.DeviceConfigDigIn;
import eu.ralvara.common.model.DeviceConfigTemper;
import eu.ralvara.common.model.VehicleModel;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static and there is no instance state. Each bind method must run before its
 * matching fill method, because the fill methods write into whatever views the last bind call
 * stored.
 */
public class TBConfigReportPDFHelper {

    /**
     * Set by createPDFReport and read by showPDFContent. It is null until a report has been
     * created in this process, so showPDFContent depends on createPDFReport having run first.
     */
    private static String mPdfFileName;

    /**
     * Receives the signature image on page 3 when the referenced file exists. Otherwise it keeps
     * whatever the page 3 layout defines.
     */
    private static ImageView signatureView;

    /**
     * These view fields are rebound from freshly inflated layouts on every createPDFReport call,
     * so they always refer to the views of the most recent report.
     */
    private static TextView temp1State;
    private static TextView temp1Type;
    private static TextView temp2State;
    private static TextView temp2Type;

    private static TextView resistance;
    private static TextView mileageD8;
    private static TextView driverCardId;
    private static TextView fuelLevel;
    private static TextView cntMsgsCan;

    private static TextView company;
    private static TextView installer;
    private static TextView date;
    private static TextView comment;

    private static TextView registrationNr;
    private static TextView vuConnected;
    private static TextView fmsActivated;

    private static TextView fmsState;
    private static TextView driverStateD8;
    private static TextView vehicleID;
    private static TextView fmsMileage;
    private static TextView speedOfRotation;
    private static TextView engineTemperature;
    private static TextView engineHours;

    private static TextView gpsState;
    private static TextView ignitionState;
    private static TextView gpsFix;
    private static TextView tcoType;
    private static TextView serialNr;
    private static TextView diginState;
    private static TextView digin1;
    private static TextView digin2;
    private static TextView digin3;
    private static TextView digin4;
    private static TextView tcoState;
    private static TextView connectionState;
    private static TextView onlineState;
    private static TextView ignitionValue;
    private static TextView gpsCountSatelites;
    private static TextView manufacturer;
    private static TextView reportType;

    /**
     * Six value views per temperature reader. When all six values of a reader are null, only the
     * first is shown and the other five are hidden.
     */
    private static TextView temp1_1;
    private static TextView temp1_2;
    private static TextView temp1_3;
    private static TextView temp1_4;
    private static TextView temp1_5;
    private static TextView temp1_6;
    private static TextView temp2_1;
    private static TextView temp2_2;
    private static TextView temp2_3;
    private static TextView temp2_4;
    private static TextView temp2_5;
    private static TextView temp2_6;
    /**
     * Labels paired with the value views above. The first label of each reader is reused for a
     * summary caption when that reader has no values at all.
     */
    private static TextView temp1_1Label;
    private static TextView temp1_2Label;
    private static TextView temp1_3Label;
    private static TextView temp1_4Label;
    private static TextView temp1_5Label;
    private static TextView temp1_6Label;
    private static TextView temp2_1Label;
    private static TextView temp2_2Label;
    private static TextView temp2_3Label;
    private static TextView temp2_4Label;
    private static TextView temp2_5Label;
    private static TextView temp2_6Label;

    /**
     * Each page number view shows the text for page N of 3, with the total written as a literal in
     * each fill method.
     */
    private static TextView gpsTimestamp;
    private static TextView pageNr1;
    private static TextView pageNr2;
    private static TextView pageNr3;

    /**
     * The report being rendered, shared by all three fill methods. When it is null, those methods
     * blank the data fields instead of reading from it.
     */
    private static DeviceConfigReport mDeviceConfigReport;

    /**
     * Translates the tacho type into a string resource id for page 1. The looked-up Integer is
     * unboxed when passed to getString, so every tachoType that reaches insertValuesOfPage1 needs
     * an entry here.
     */
    private static final Map<VehicleModel.VehicleD8Values, Integer> transD8Type2ResId = new HashMap<VehicleModel.VehicleD8Values, Integer>();

    static {
        // NA shares its text resource with the NA entry of the reader-type map below.
        transD8Type2ResId.put(VehicleModel.VehicleD8Values.NA, R.string.devcfg_temp_na);
        transD8Type2ResId.put(VehicleModel.VehicleD8Values.AUS, R.string.devcfg_tco_off);
        transD8Type2ResId.put(VehicleModel.VehicleD8Values.AN, R.string.devcfg_tco_on);
        transD8Type2ResId.put(VehicleModel.VehicleD8Values.AN_STONERIDGE, R.string.devcfg_tco_on_stoneridge);
        transD8Type2ResId.put(VehicleModel.VehicleD8Values.MANUELLE_FAHRERANMELDUNG, R.string.devcfg_tco_manual);
    }

    /**
     * Translates a temperature reader type into a string resource id for page 3. As with the map
     * above, the value is unboxed, so each readerType that reaches insertValuesOfPage3 must have
     * an entry here.
     */
    private static final Map<DeviceConfigTemper.ReaderTypes, Integer> translReaderType2ResId = new HashMap<DeviceConfigTemper.ReaderTypes, Integer>();

    static {
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.NA, R.string.devcfg_temp_na);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.NONE, R.string.devcfg_temp_none);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.RTMP, R.string.devcfg_temp_rtmp);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.EUROSCAN_X2, R.string.devcfg_temp_eurox2);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.EUROSCAN_X3, R.string.devcfg_temp_eurox3);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.TRANSCAN, R.string.devcfg_temp_trans);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.TCONTROL, R.string.devcfg_temp_tcon);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.DC500, R.string.devcfg_temp_dc500);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.DC600, R.string.devcfg_temp_dc600);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.TOUCHPRINT, R.string.devcfg_temp_touchp);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.IBOX, R.string.devcfg_temp_ibox);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.MBTDJS_EL, R.string.devcfg_temp_mbtdjsel);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.MBTDJS, R.string.devcfg_temp_mbtdjs);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.MB_TU85_100, R.string.devcfg_temp_mbtu85100);
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.TRANSCAN_ADV, R.string.devcfg_temp_transadv);
        // The ERROR reader type is shown with the generic data format error text instead of a
        // reader name.
        translReaderType2ResId.put(DeviceConfigTemper.ReaderTypes.ERROR, R.string.devcfg_data_format_error);
    }

    /**
     * Renders the three pages in order and writes the PDF to external storage. Nothing is
     * returned, so success can only be seen by the file existing. If storage is not mounted or the
     * write permission is not granted, only a log line is written and no file is produced.
     * mPdfFileName has already been set by then, so a later showPDFContent call refers to a file
     * that was not written.
     */
    public static void createPDFReport(Context ctx, DeviceConfigReport deviceConfigReport) {

        // Must be set before the fill methods run, because they read this field instead of taking
        // the report as a parameter.
        mDeviceConfigReport = deviceConfigReport;

        PdfDocument pdfDocument = new PdfDocument();

        // One PageInfo of 595 by 842 is reused for all three pages, so every page gets the same
        // canvas size.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

        PdfDocument.Page pdf_report_page1 = pdfDocument.startPage(pageInfo);
        // EXACTLY specs force the inflated layout to the full canvas size instead of letting it
        // choose its own size.
        int pageWidth1 = View.MeasureSpec.makeMeasureSpec(pdf_report_page1.getCanvas().getWidth(), View.MeasureSpec.EXACTLY);
        int pageHeight1 = View.MeasureSpec.makeMeasureSpec(pdf_report_page1.getCanvas().getHeight(), View.MeasureSpec.EXACTLY);

        LayoutInflater layoutInflater1 = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the view is never attached to a window. It is only
        // measured, laid out and drawn by hand below.
        View view1 = layoutInflater1.inflate(eu.ralvara.app.R.layout.tbconfig_report_pdf_page1, null);

        // Insert values into view fields
        initializePage1(view1);
        // The bind call above must come first, because this fill reads the static view fields it
        // has just set.
        insertValuesOfPage1(ctx);

        // Render it
        view1.measure(pageWidth1, pageHeight1);
        // Layout must follow measure and come before draw. A view that was never laid out has zero
        // size and would draw nothing onto the canvas.
        view1.layout(0, 0, pdf_report_page1.getCanvas().getWidth(), pdf_report_page1.getCanvas().getHeight());
        view1.draw(pdf_report_page1.getCanvas());

        // Each page must be finished before the next startPage call, because PdfDocument allows
        // only one open page at a time.
        pdfDocument.finishPage(pdf_report_page1);


        // Same steps as page 1, using the page 2 layout and its bind and fill methods.
        PdfDocument.Page pdf_report_page2 = pdfDocument.startPage(pageInfo);
        int pageWidth2 = View.MeasureSpec.makeMeasureSpec(pdf_report_page2.getCanvas().getWidth(), View.MeasureSpec.EXACTLY);
        int pageHeight2 = View.MeasureSpec.makeMeasureSpec(pdf_report_page2.getCanvas().getHeight(), View.MeasureSpec.EXACTLY);

        LayoutInflater layoutInflater2 = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view2 = layoutInflater2.inflate(eu.ralvara.app.R.layout.tbconfig_report_pdf_page2, null);

        // Insert values into view fields
        initializePage2(view2);
        insertValuesOfPage2(ctx);

        // Render it
        view2.measure(pageWidth2, pageHeight2);
        view2.layout(0, 0, pdf_report_page2.getCanvas().getWidth(), pdf_report_page2.getCanvas().getHeight());
        view2.draw(pdf_report_page2.getCanvas());

        pdfDocument.finishPage(pdf_report_page2);


        // Same steps again for page 3, which holds the temperature readers, the installer details
        // and the signature.
        PdfDocument.Page pdf_report_page3 = pdfDocument.startPage(pageInfo);
        int pageWidth3 = View.MeasureSpec.makeMeasureSpec(pdf_report_page3.getCanvas().getWidth(), View.MeasureSpec.EXACTLY);
        int pageHeight3 = View.MeasureSpec.makeMeasureSpec(pdf_report_page3.getCanvas().getHeight(), View.MeasureSpec.EXACTLY);

        LayoutInflater layoutInflater3 = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view3 = layoutInflater3.inflate(eu.ralvara.app.R.layout.tbconfig_report_pdf_page3, null);

        // Insert values into view fields
        initializePage3(view3);
        insertValuesOfPage3(ctx);

        // Render it
        view3.measure(pageWidth3, pageHeight3);
        view3.layout(0, 0, pdf_report_page3.getCanvas().getWidth(), pdf_report_page3.getCanvas().getHeight());
        view3.draw(pdf_report_page3.getCanvas());

        pdfDocument.finishPage(pdf_report_page3);


        // Name file
        Date date = Calendar.getInstance().getTime();
        // Day, month, year, hour, minute and second are run together without separators. The name
        // is therefore only digits between the fixed prefix and the .pdf extension. Two reports
        // created within the same second get the same name, and the later one replaces the
        // earlier.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyyyhhmmss");
        String currentDate = simpleDateFormat.format(date);
        // showPDFContent rebuilds the full path from this name, so both places must agree on the
        // directory used below.
        mPdfFileName = "Einbaubericht"+ currentDate +".pdf";

        // Both conditions must hold for the file to be written. If either fails, the method only
        // logs and returns.
        if (isExternalStorageWritable()){
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                Log.e("CreatePDF", "No permission for writing external storage set");
            } else {
                Log.e("CreatePDF", "Permission for writing external storage set");
                // Write the document content
                try {
                    // This subdirectory is relative to the external storage root. showPDFContent
                    // uses the same relative path, so a change here must be made there as well.
                    File directory = new File(Environment.getExternalStorageDirectory(), "Documents/idem_installation");
                    if (!directory.exists()) {
                        // mkdirs also creates any missing parent directories. Its boolean result
                        // is not checked, so a failure shows up as an IOException when the stream
                        // is opened below.
                        directory.mkdirs(); //create folder if not exists
                    }

                    File file = new File(directory, mPdfFileName);
                    FileOutputStream filOutputStream = new FileOutputStream(file);
                    // writeTo serialises every finished page. It has to run before close, because
                    // a closed PdfDocument cannot be written.
                    pdfDocument.writeTo(filOutputStream);
                    pdfDocument.close();
                    filOutputStream.close();
                } catch (IOException exception) {
                    // Write failures are not handled here. They are rethrown unchecked with the
                    // IOException as the cause, so they reach the caller of createPDFReport.
                    throw new RuntimeException("Error generating file", exception);
                }
            }
        } else {
            Log.e("CreatePDF", "No external storage available to read and write");
        }
    }

    /**
     * Looks up the page 1 views by id in the freshly inflated view and stores them in the static
     * fields. If an id is missing from the layout, findViewById returns null and the fill method
     * would fail on that field.
     */
    private static void initializePage1(View view) {

        date = view.findViewById(eu.ralvara.app.R.id.date);
        reportType = view.findViewById(eu.ralvara.app.R.id.pdf_report_type);
        serialNr = view.findViewById(eu.ralvara.app.R.id.pdf_report_serial_number);
        registrationNr = view.findViewById(eu.ralvara.app.R.id.pdf_report_registration_number);
        manufacturer = view.findViewById(eu.ralvara.app.R.id.pdf_report_manufacturer);
        tcoState = view.findViewById(eu.ralvara.app.R.id.pdf_report_tco_state);
        tcoType = view.findViewById(eu.ralvara.app.R.id.pdf_report_tco_type);
        vuConnected = view.findViewById(eu.ralvara.app.R.id.pdf_report_vu_connected);
        resistance = view.findViewById(eu.ralvara.app.R.id.pdf_report_resistance_ok);
        mileageD8 = view.findViewById(eu.ralvara.app.R.id.pdf_report_mileage_d8);
        driverCardId = view.findViewById(eu.ralvara.app.R.id.pdf_report_driver_card_id);
        driverStateD8 = view.findViewById(eu.ralvara.app.R.id.pdf_report_driver_state_d8);
        fmsState = view.findViewById(eu.ralvara.app.R.id.pdf_report_fms_state);
        fmsActivated = view.findViewById(eu.ralvara.app.R.id.pdf_report_fms_activated);
        vehicleID = view.findViewById(eu.ralvara.app.R.id.pdf_report_vehicle_nr);
        fmsMileage = view.findViewById(eu.ralvara.app.R.id.pdf_report_fms_mileage);
        speedOfRotation = view.findViewById(eu.ralvara.app.R.id.pdf_report_speed_of_rotation);
        engineHours = view.findViewById(eu.ralvara.app.R.id.pdf_report_engine_hours);
        engineTemperature = view.findViewById(eu.ralvara.app.R.id.pdf_report_engine_temperature);
        fuelLevel = view.findViewById(eu.ralvara.app.R.id.pdf_report_fms_fuel_level);
        cntMsgsCan = view.findViewById(eu.ralvara.app.R.id.pdf_report_count_can_messages);
        pageNr1 = view.findViewById(eu.ralvara.app.R.id.page_nr_1);
    }

    /**
     * Binds the page 2 views: GPS, connection, ignition, the four digital inputs and the page
     * number.
     */
    private static void initializePage2(View view2) {
        gpsState = view2.findViewById(eu.ralvara.app.R.id.pdf_report_gps_state);
        gpsCountSatelites = view2.findViewById(eu.ralvara.app.R.id.pdf_report_gps_count_satelites);
        gpsFix = view2.findViewById(eu.ralvara.app.R.id.pdf_report_gps_fix);
        gpsTimestamp = view2.findViewById(eu.ralvara.app.R.id.pdf_report_gps_timestamp);

        connectionState = view2.findViewById(eu.ralvara.app.R.id.pdf_report_connection_state);
        onlineState = view2.findViewById(eu.ralvara.app.R.id.pdf_report_online_state);

        ignitionState = view2.findViewById(eu.ralvara.app.R.id.pdf_report_ignition_state);
        ignitionValue = view2.findViewById(eu.ralvara.app.R.id.pdf_report_ignition_value);

        diginState = view2.findViewById(eu.ralvara.app.R.id.pdf_report_digin_state);
        digin1 = view2.findViewById(eu.ralvara.app.R.id.pdf_report_digin_1);
        digin2 = view2.findViewById(eu.ralvara.app.R.id.pdf_report_digin_2);
        digin3 = view2.findViewById(eu.ralvara.app.R.id.pdf_report_digin_3);
        digin4 = view2.findViewById(eu.ralvara.app.R.id.pdf_report_digin_4);
        pageNr2 = view2.findViewById(eu.ralvara.app.R.id.page_nr_2);
    }

    /**
     * Binds the page 3 views: the state, type, six labels and six values of each of the two
     * temperature readers, then the installer fields, the signature image view and the page
     * number.
     */
    private static void initializePage3(View view3) {
        temp1State = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp1_state);
        temp1Type = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp1_type);
        temp1_1Label = view3.findViewById(eu.ralvara.app.R.id.temp1_1_label);
        temp1_2Label = view3.findViewById(eu.ralvara.app.R.id.temp1_2_label);
        temp1_3Label = view3.findViewById(eu.ralvara.app.R.id.temp1_3_label);
        temp1_4Label = view3.findViewById(eu.ralvara.app.R.id.temp1_4_label);
        temp1_5Label = view3.findViewById(eu.ralvara.app.R.id.temp1_5_label);
        temp1_6Label = view3.findViewById(eu.ralvara.app.R.id.temp1_6_label);
        temp1_1 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp1_1);
        temp1_2 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp1_2);
        temp1_3 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp1_3);
        temp1_4 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp1_4);
        temp1_5 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp1_5);
        temp1_6 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp1_6);

        temp2State = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp2_state);
        temp2Type = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp2_type);
        temp2_1Label = view3.findViewById(eu.ralvara.app.R.id.temp2_1_label);
        temp2_2Label = view3.findViewById(eu.ralvara.app.R.id.temp2_2_label);
        temp2_3Label = view3.findViewById(eu.ralvara.app.R.id.temp2_3_label);
        temp2_4Label = view3.findViewById(eu.ralvara.app.R.id.temp2_4_label);
        temp2_5Label = view3.findViewById(eu.ralvara.app.R.id.temp2_5_label);
        temp2_6Label = view3.findViewById(eu.ralvara.app.R.id.temp2_6_label);
        temp2_1 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp2_1);
        temp2_2 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp2_2);
        temp2_3 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp2_3);
        temp2_4 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp2_4);
        temp2_5 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp2_5);
        temp2_6 = view3.findViewById(eu.ralvara.app.R.id.pdf_report_temp2_6);

        company = view3.findViewById(eu.ralvara.app.R.id.installation_company);
        installer = view3.findViewById(eu.ralvara.app.R.id.name_installer);
        comment = view3.findViewById(eu.ralvara.app.R.id.comment);
        signatureView = view3.findViewById(eu.ralvara.app.R.id.signature);
        pageNr3 = view3.findViewById(eu.ralvara.app.R.id.page_nr_3);
    }

    /**
     * Fills page 1 from the vehicle, tacho and FMS parts of the report. Several text fields follow
     * one pattern: a null value shows the "not available" resource, an empty string shows "---",
     * and anything else is shown as is. State fields go through getUserInputStateText, and Boolean
     * fields are mapped to ok, yes or no texts. With no report every data field is blanked, but
     * the page number is written in both cases.
     */
    private static void insertValuesOfPage1(Context ctx) {

        if (mDeviceConfigReport != null) {

            // PAGE 1:
            reportType.setText(mDeviceConfigReport.devConfigVehicleReport.type_report != null ?
                    (!StringUtils.isEmpty(mDeviceConfigReport.devConfigVehicleReport.type_report) ? mDeviceConfigReport.devConfigVehicleReport.type_report : "---")
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // The boxImei value is shown as the serial number, with the same null and empty
            // handling as the report type.
            serialNr.setText(mDeviceConfigReport.devConfigVehicleReport.boxImei != null ?
                    (!StringUtils.isEmpty(mDeviceConfigReport.devConfigVehicleReport.boxImei) ? mDeviceConfigReport.devConfigVehicleReport.boxImei : "---")
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            registrationNr.setText(mDeviceConfigReport.devConfigVehicleReport.registration_number != null ?
                    (!StringUtils.isEmpty(mDeviceConfigReport.devConfigVehicleReport.registration_number) ? mDeviceConfigReport.devConfigVehicleReport.registration_number : "---")
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            manufacturer.setText(mDeviceConfigReport.devConfigVehicleReport.manufacturer != null ?
                    (!StringUtils.isEmpty(mDeviceConfigReport.devConfigVehicleReport.manufacturer) ? mDeviceConfigReport.devConfigVehicleReport.manufacturer : "---")
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // String.valueOf turns the state into text, which getUserInputStateText matches
            // against fixed names such as "OK" or "NOK". The null check must come first, because
            // String.valueOf of a null object yields "null", which would end up as "?".
            tcoState.setText(mDeviceConfigReport.devConfigTachoReport.stateUserInput != null ?
                    getUserInputStateText(ctx, String.valueOf(mDeviceConfigReport.devConfigTachoReport.stateUserInput))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // The tacho type is turned into text through transD8Type2ResId; for example, AUS gives
            // the devcfg_tco_off text.
            tcoType.setText(mDeviceConfigReport.devConfigTachoReport.tachoType != null ?
                    (StringUtils.isEmpty(String.valueOf(mDeviceConfigReport.devConfigTachoReport.tachoType)) ? "---" :
                            ctx.getResources().getString(transD8Type2ResId.get(mDeviceConfigReport.devConfigTachoReport.tachoType)))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // A vuConnected of true shows the "ok" text and false shows the "no" text.
            vuConnected.setText(mDeviceConfigReport.devConfigTachoReport.vuConnected != null ?
                    (StringUtils.isEmpty(String.valueOf(mDeviceConfigReport.devConfigTachoReport.vuConnected)) ? "---" :
                            (mDeviceConfigReport.devConfigTachoReport.vuConnected ?
                                    ctx.getResources().getString(R.string.devconfig_report_spinner_ok) :
                                    ctx.getResources().getString(R.string.devconfig_report_spinner_no)))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            resistance.setText(mDeviceConfigReport.devConfigTachoReport.resistanceUserInput != null ?
                    getUserInputStateText(ctx, String.valueOf(mDeviceConfigReport.devConfigTachoReport.resistanceUserInput))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            mileageD8.setText(mDeviceConfigReport.devConfigTachoReport.mileage != null ?
                    (!StringUtils.isEmpty(String.valueOf(mDeviceConfigReport.devConfigTachoReport.mileage)) ? mDeviceConfigReport.devConfigTachoReport.mileage : "---")
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            driverCardId.setText(mDeviceConfigReport.devConfigTachoReport.driverCardID != null ?
                    (!StringUtils.isEmpty(mDeviceConfigReport.devConfigTachoReport.driverCardID) ? mDeviceConfigReport.devConfigTachoReport.driverCardID : "---")
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            fmsState.setText(mDeviceConfigReport.devConfigFMSReport.stateUserInput != null ?
                    getUserInputStateText(ctx, String.valueOf(mDeviceConfigReport.devConfigFMSReport.stateUserInput))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // Unlike vuConnected, true here shows the "yes" text instead of "ok".
            fmsActivated.setText(mDeviceConfigReport.devConfigFMSReport.activated != null ?
                    (mDeviceConfigReport.devConfigFMSReport.activated ? ctx.getResources().getString(R.string.devconfig_report_spinner_yes)
                            : ctx.getResources().getString(R.string.devconfig_report_spinner_no))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // The FMS values from here through engineHours only distinguish null from non-null. An
            // empty string is printed as empty instead of as "---".
            vehicleID.setText(mDeviceConfigReport.devConfigFMSReport.vin != null ?
                    mDeviceConfigReport.devConfigFMSReport.vin
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            fmsMileage.setText(mDeviceConfigReport.devConfigFMSReport.mileage != null ?
                    mDeviceConfigReport.devConfigFMSReport.mileage
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // String.valueOf keeps both branches of the conditional as text, so setText always
            // receives a string.
            speedOfRotation.setText(mDeviceConfigReport.devConfigFMSReport.engineRPM != null ?
                    String.valueOf(mDeviceConfigReport.devConfigFMSReport.engineRPM)
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            engineTemperature.setText(mDeviceConfigReport.devConfigFMSReport.engineTemperature != null ?
                    mDeviceConfigReport.devConfigFMSReport.engineTemperature
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            engineHours.setText(mDeviceConfigReport.devConfigFMSReport.totalEngineHours != null ?
                    String.valueOf(mDeviceConfigReport.devConfigFMSReport.totalEngineHours)
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // A unit suffix is appended; for example, a fuelLevel of 75 is shown as "75 %".
            fuelLevel.setText(mDeviceConfigReport.devConfigFMSReport.fuelLevel != null ?
                    mDeviceConfigReport.devConfigFMSReport.fuelLevel + " %"
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // The message rate gets the per-second text after a space; for example, 120 becomes
            // "120 " followed by that text.
            cntMsgsCan.setText(mDeviceConfigReport.devConfigFMSReport.canMsgsPerSecond != null ?
                    (mDeviceConfigReport.devConfigFMSReport.canMsgsPerSecond + " " + ctx.getResources().getString(R.string.devconfig_report_pdf_per_sec))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // The date is the moment the PDF is generated, not a value from the report.
            // getDateTimeInstance formats it with the default locale and time zone, and the
            // GERMANY calendar only supplies the current instant.
            DateFormat df = SimpleDateFormat.getDateTimeInstance();
            Calendar cal = Calendar.getInstance(Locale.GERMANY);
            String currentDate = df.format(cal.getTime());
            date.setText(currentDate);


            // A null driver state maps to -1, which falls through to the default branch and shows
            // "not available". Otherwise the state is converted by WorkStateHelper and its int
            // value chooses the text; for example, a value of 3 selects the pause title and 4 the
            // driving title.
            int driverStateID = mDeviceConfigReport.devConfigTachoReport.driverStateD8 != null ?
                    WorkStateHelper.WORK_STATE.getWorkState(mDeviceConfigReport.devConfigTachoReport.driverStateD8).getIntValue() : -1;
            switch(driverStateID) {
                case 0:
                    driverStateD8.setText(ctx.getResources().getString(R.string.workstate_undefined_title));
                    break;
                case 1:
                    driverStateD8.setText(ctx.getResources().getString(R.string.workstate_not_working_title));
                    break;
                case 2:
                    driverStateD8.setText(ctx.getResources().getString(R.string.workstate_working_title));
                    break;
                case 3:
                    driverStateD8.setText(ctx.getResources().getString(R.string.workstate_pause_title));
                    break;
                case 4:
                    driverStateD8.setText(ctx.getResources().getString(R.string.workstate_driving_title));
                    break;
                default:
                    driverStateD8.setText(ctx.getResources().getString(R.string.devconfig_report_na));
            }
        } else {
            // Without a report, the text views are empty

            // PAGE 1
            date.setText("");
            reportType.setText("");
            serialNr.setText("");
            registrationNr.setText("");
            manufacturer.setText("");
            tcoState.setText("");
            tcoType.setText("");
            vuConnected.setText("");
            resistance.setText("");
            mileageD8.setText("");
            driverCardId.setText("");
            driverStateD8.setText("");
            fmsState.setText("");
            fmsActivated.setText("");
            vehicleID.setText("");
            fmsMileage.setText("");
            speedOfRotation.setText("");
            engineTemperature.setText("");
            engineHours.setText("");
            fuelLevel.setText("");
            cntMsgsCan.setText("");
        }

        // The total of 3 is written literally here and in the other two fill methods, and it must
        // match the number of pages createPDFReport renders. For page 1 the text is the page
        // resource, " 1 ", the sum-page resource and " 3".
        pageNr1.setText(ctx.getResources().getString(R.string.devconfig_report_pdf_page) + " 1 " + ctx.getResources().getString(R.string.devconfig_report_pdf_sum_page) + " 3");
    }

    /**
     * Fills page 2 with GPS, digital input, connection and ignition data. State fields use
     * getUserInputStateText as on page 1, and Boolean fields map to online/offline and ignition
     * on/off texts. Without a report the data fields are blanked, and the page number is written
     * in both cases.
     */
    private static void insertValuesOfPage2(Context ctx) {
        if (mDeviceConfigReport != null) {
            // PAGE 2:
            gpsState.setText(mDeviceConfigReport.devConfigGPSReport.stateUserInput != null ?
                    getUserInputStateText(ctx, String.valueOf(mDeviceConfigReport.devConfigGPSReport.stateUserInput))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // The satellite count is converted with String.valueOf in both the empty check and the
            // displayed value, so setText receives text.
            gpsCountSatelites.setText(mDeviceConfigReport.devConfigGPSReport.countSatelite != null ?
                    (!StringUtils.isEmpty(String.valueOf(mDeviceConfigReport.devConfigGPSReport.countSatelite)) ? String.valueOf(mDeviceConfigReport.devConfigGPSReport.countSatelite) : "---")
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            diginState.setText(mDeviceConfigReport.devConfigDiginReport.stateUserInput != null ?
                    getUserInputStateText(ctx, String.valueOf(mDeviceConfigReport.devConfigDiginReport.stateUserInput))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // A missing input configuration shows "---" instead of the "not available" text used
            // elsewhere. Otherwise concatDiginString builds the text from the input number, its
            // Boolean value and its configuration.
            digin1.setText(mDeviceConfigReport.devConfigDiginReport.digIn1Config != null ?
                    concatDiginString(ctx, 1, mDeviceConfigReport.devConfigDiginReport.digin1, mDeviceConfigReport.devConfigDiginReport.digIn1Config)
                    : "---");
            digin2.setText(mDeviceConfigReport.devConfigDiginReport.digIn2Config != null ?
                    concatDiginString(ctx, 2, mDeviceConfigReport.devConfigDiginReport.digin2, mDeviceConfigReport.devConfigDiginReport.digIn2Config)
                    : "---");
            digin3.setText(mDeviceConfigReport.devConfigDiginReport.digIn3Config != null ?
                    concatDiginString(ctx, 3, mDeviceConfigReport.devConfigDiginReport.digin3, mDeviceConfigReport.devConfigDiginReport.digIn3Config)
                    : "---");
            digin4.setText(mDeviceConfigReport.devConfigDiginReport.digIn4Config != null ?
                    concatDiginString(ctx, 4, mDeviceConfigReport.devConfigDiginReport.digin4, mDeviceConfigReport.devConfigDiginReport.digIn4Config)
                    : "---");

            connectionState.setText(mDeviceConfigReport.devConfigConnectionReport.stateUserInput != null ?
                    getUserInputStateText(ctx, String.valueOf(mDeviceConfigReport.devConfigConnectionReport.stateUserInput))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            onlineState.setText(mDeviceConfigReport.devConfigConnectionReport.onlineState != null ?
                    (mDeviceConfigReport.devConfigConnectionReport.onlineState ? ctx.getResources().getString(R.string.status_online)
                            : ctx.getResources().getString(R.string.status_offline))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            ignitionState.setText(mDeviceConfigReport.devConfigIgnitionReport.stateUserInput != null ?
                    getUserInputStateText(ctx, String.valueOf(mDeviceConfigReport.devConfigIgnitionReport.stateUserInput))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            ignitionValue.setText(mDeviceConfigReport.devConfigIgnitionReport.ignitionValue != null ?
                    (mDeviceConfigReport.devConfigIgnitionReport.ignitionValue ? ctx.getResources().getString(R.string.devconfig_report_ignition_on)
                            : ctx.getResources().getString(R.string.devconfig_report_ignition_off))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // The fix value selects the text: 3 gives 3D, 2 gives 2D, 1 gives time only, 0 gives
            // no signal, and any other number gives the GPS error text. A null fix gives "not
            // available".
            if(mDeviceConfigReport.devConfigGPSReport.fix != null) {
                if (mDeviceConfigReport.devConfigGPSReport.fix == 3) {
                    gpsFix.setText(ctx.getResources().getString(R.string.devconfig_report_gps_fix_3d));
                } else if (mDeviceConfigReport.devConfigGPSReport.fix == 2) {
                    gpsFix.setText(ctx.getResources().getString(R.string.devconfig_report_gps_fix_2d));
                } else if (mDeviceConfigReport.devConfigGPSReport.fix == 1) {
                    gpsFix.setText(ctx.getResources().getString(R.string.devconfig_report_gps_fix_only_time));
                } else if (mDeviceConfigReport.devConfigGPSReport.fix == 0) {
                    gpsFix.setText(ctx.getResources().getString(R.string.devconfig_report_gps_fix_no_signal));
                } else {
                    gpsFix.setText(ctx.getResources().getString(R.string.devconfig_report_gps_error));
                }
            } else {
                gpsFix.setText(ctx.getResources().getString(R.string.devconfig_report_na));
            }

            // When the timestamp is null nothing is written here, so the view keeps the text from
            // the page 2 layout.
            if(mDeviceConfigReport.devConfigGPSReport.timestamp != null) {
                // timestamp is given in seconds
                long value = mDeviceConfigReport.devConfigGPSReport.timestamp;
                // Seconds are multiplied by 1000 in long arithmetic because Date expects
                // milliseconds; for example, a value of 90 gives 90000 ms, 90 seconds after the
                // epoch. The format uses the 24-hour HH field and the default time zone.
                Date dff = new Date(value * 1000);
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                String strDate = sdf.format(dff);

                gpsTimestamp.setText(mDeviceConfigReport.devConfigGPSReport.timestamp != null ?
                        strDate : ctx.getResources().getString(R.string.devconfig_report_na));
            }
        } else {
            // Without a report, the text views are empty

            // PAGE 2
            gpsState.setText("");
            gpsCountSatelites.setText("");
            gpsFix.setText("");
            gpsTimestamp.setText("");

            connectionState.setText("");
            onlineState.setText("");

            ignitionState.setText("");
            ignitionValue.setText("");

            diginState.setText("");
            digin1.setText("");
            digin2.setText("");
            digin3.setText("");
            digin4.setText("");
        }

        // Same page-of-total pattern as page 1, with 2 as the page number.
        pageNr2.setText(ctx.getResources().getString(R.string.devconfig_report_pdf_page) + " 2 " + ctx.getResources().getString(R.string.devconfig_report_pdf_sum_page) + " 3");
    }

    /**
     * Fills page 3 with the two temperature readers, the installer details and the signature
     * image. Reader types are translated through translReaderType2ResId and states through
     * getUserInputStateText. A reader whose six values are all null is collapsed to one summary
     * row; otherwise each null value shows "not available". The page number is written in both
     * cases.
     */
    private static void insertValuesOfPage3(Context ctx) {
        if (mDeviceConfigReport != null) {

            // PAGE 3:
            temp1State.setText(mDeviceConfigReport.devConfigTemp1Report.stateUserInput != null ?
                    getUserInputStateText(ctx, String.valueOf(mDeviceConfigReport.devConfigTemp1Report.stateUserInput))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // The looked-up resource id is unboxed, so every readerType used here must have an
            // entry in the map.
            temp1Type.setText(mDeviceConfigReport.devConfigTemp1Report.readerType != null ?
                    ctx.getResources().getString(translReaderType2ResId.get(mDeviceConfigReport.devConfigTemp1Report.readerType))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            temp2State.setText(mDeviceConfigReport.devConfigTemp2Report.stateUserInput != null ?
                    getUserInputStateText(ctx, String.valueOf(mDeviceConfigReport.devConfigTemp2Report.stateUserInput))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            temp2Type.setText(mDeviceConfigReport.devConfigTemp2Report.readerType != null ?
                    ctx.getResources().getString(translReaderType2ResId.get(mDeviceConfigReport.devConfigTemp2Report.readerType))
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // All six values must be null for the collapsed form. A single non-null value keeps
            // all six rows, and the missing ones read "not available".
            if(mDeviceConfigReport.devConfigTemp1Report.tempValue1 == null &&
               mDeviceConfigReport.devConfigTemp1Report.tempValue2 == null &&
               mDeviceConfigReport.devConfigTemp1Report.tempValue3 == null &&
               mDeviceConfigReport.devConfigTemp1Report.tempValue4 == null &&
               mDeviceConfigReport.devConfigTemp1Report.tempValue5 == null &&
               mDeviceConfigReport.devConfigTemp1Report.tempValue6 == null) {

                // The first label and value are reused as a one-line summary. GONE, unlike
                // INVISIBLE, removes the other rows from the layout, so they take no space on the
                // page.
                temp1_1Label.setText(ctx.getResources().getString(R.string.devconfig_report_pdf_tempdata));
                temp1_2Label.setVisibility(View.GONE);
                temp1_3Label.setVisibility(View.GONE);
                temp1_4Label.setVisibility(View.GONE);
                temp1_5Label.setVisibility(View.GONE);
                temp1_6Label.setVisibility(View.GONE);

                temp1_1.setText(ctx.getResources().getString(R.string.devconfig_report_pdf_not_available));
                temp1_2.setVisibility(View.GONE);
                temp1_3.setVisibility(View.GONE);
                temp1_4.setVisibility(View.GONE);
                temp1_5.setVisibility(View.GONE);
                temp1_6.setVisibility(View.GONE);

            } else {
                // Each value is shown as given; no unit or formatting is added.
                temp1_1.setText(mDeviceConfigReport.devConfigTemp1Report.tempValue1 != null ?
                        mDeviceConfigReport.devConfigTemp1Report.tempValue1
                        : ctx.getResources().getString(R.string.devconfig_report_na));

                temp1_2.setText(mDeviceConfigReport.devConfigTemp1Report.tempValue2 != null ?
                        mDeviceConfigReport.devConfigTemp1Report.tempValue2
                        : ctx.getResources().getString(R.string.devconfig_report_na));

                temp1_3.setText(mDeviceConfigReport.devConfigTemp1Report.tempValue3 != null ?
                        mDeviceConfigReport.devConfigTemp1Report.tempValue3
                        : ctx.getResources().getString(R.string.devconfig_report_na));

                temp1_4.setText(mDeviceConfigReport.devConfigTemp1Report.tempValue4 != null ?
                        mDeviceConfigReport.devConfigTemp1Report.tempValue4
                        : ctx.getResources().getString(R.string.devconfig_report_na));

                temp1_5.setText(mDeviceConfigReport.devConfigTemp1Report.tempValue5 != null ?
                        mDeviceConfigReport.devConfigTemp1Report.tempValue5
                        : ctx.getResources().getString(R.string.devconfig_report_na));

                temp1_6.setText(mDeviceConfigReport.devConfigTemp1Report.tempValue6 != null ?
                        mDeviceConfigReport.devConfigTemp1Report.tempValue6
                        : ctx.getResources().getString(R.string.devconfig_report_na));
            }

            // The same collapse rule is applied to the second reader, checked independently of the
            // first.
            if(mDeviceConfigReport.devConfigTemp2Report.tempValue1 == null &&
                    mDeviceConfigReport.devConfigTemp2Report.tempValue2 == null &&
                    mDeviceConfigReport.devConfigTemp2Report.tempValue3 == null &&
                    mDeviceConfigReport.devConfigTemp2Report.tempValue4 == null &&
                    mDeviceConfigReport.devConfigTemp2Report.tempValue5 == null &&
                    mDeviceConfigReport.devConfigTemp2Report.tempValue6 == null) {
                temp2_1Label.setText(ctx.getResources().getString(R.string.devconfig_report_pdf_tempdata));
                temp2_2Label.setVisibility(View.GONE);
                temp2_3Label.setVisibility(View.GONE);
                temp2_4Label.setVisibility(View.GONE);
                temp2_5Label.setVisibility(View.GONE);
                temp2_6Label.setVisibility(View.GONE);

                temp2_1.setText(ctx.getResources().getString(R.string.devconfig_report_pdf_not_available));
                temp2_2.setVisibility(View.GONE);
                temp2_3.setVisibility(View.GONE);
                temp2_4.setVisibility(View.GONE);
                temp2_5.setVisibility(View.GONE);
                temp2_6.setVisibility(View.GONE);

            } else {
                temp2_1.setText(mDeviceConfigReport.devConfigTemp2Report.tempValue1 != null ?
                        mDeviceConfigReport.devConfigTemp2Report.tempValue1
                        : ctx.getResources().getString(R.string.devconfig_report_na));

                temp2_2.setText(mDeviceConfigReport.devConfigTemp2Report.tempValue2 != null ?
                        mDeviceConfigReport.devConfigTemp2Report.tempValue2
                        : ctx.getResources().getString(R.string.devconfig_report_na));

                temp2_3.setText(mDeviceConfigReport.devConfigTemp2Report.tempValue3 != null ?
                        mDeviceConfigReport.devConfigTemp2Report.tempValue3
                        : ctx.getResources().getString(R.string.devconfig_report_na));

                temp2_4.setText(mDeviceConfigReport.devConfigTemp2Report.tempValue4 != null ?
                        mDeviceConfigReport.devConfigTemp2Report.tempValue4
                        : ctx.getResources().getString(R.string.devconfig_report_na));

                temp2_5.setText(mDeviceConfigReport.devConfigTemp2Report.tempValue5 != null ?
                        mDeviceConfigReport.devConfigTemp2Report.tempValue5
                        : ctx.getResources().getString(R.string.devconfig_report_na));

                temp2_6.setText(mDeviceConfigReport.devConfigTemp2Report.tempValue6 != null ?
                        mDeviceConfigReport.devConfigTemp2Report.tempValue6
                        : ctx.getResources().getString(R.string.devconfig_report_na));
            }

            // The installer fields only check for null, so an empty string is printed as empty.
            company.setText(mDeviceConfigReport.devConfigInstallerReport.company != null ?
                    mDeviceConfigReport.devConfigInstallerReport.company
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            installer.setText(mDeviceConfigReport.devConfigInstallerReport.nameInstaller != null ?
                    mDeviceConfigReport.devConfigInstallerReport.nameInstaller
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            comment.setText(mDeviceConfigReport.devConfigInstallerReport.comment != null ?
                    mDeviceConfigReport.devConfigInstallerReport.comment
                    : ctx.getResources().getString(R.string.devconfig_report_na));

            // The report holds only a reference to the signature file. The image itself is read
            // from the app's external files directory.
            String signature = mDeviceConfigReport.devConfigInstallerReport.signatureRefId;

            // get pictures directory
            File dest = new File(Application.getInstance().getExternalFilesDir(null), "pictures/");
            // mkdirs makes sure the pictures directory exists. If the signature file is not there,
            // the image view is left as laid out and the page is drawn without a signature.
            dest.mkdirs();
            // get file handler for file
            File imgFile = new  File(dest + "/" + signature);
            // Only an existing file is loaded. Uri.parse of a bare absolute path gives a Uri with
            // no scheme, which ImageView loads as a file path.
            if(imgFile.exists()){
                // get the uri of the file
                Uri uri = Uri.parse(imgFile.getAbsolutePath());
                // set image view to picture
                signatureView.setImageURI(uri);
            }
        } else {
            // Without a report, the text views are empty

            // PAGE 3
            temp1State.setText("");
            temp1Type.setText("");
            temp1_1.setText("");
            temp1_2.setText("");
            temp1_3.setText("");
            temp1_4.setText("");
            temp1_5.setText("");
            temp1_6.setText("");

            temp2State.setText("");
            temp2Type.setText("");
            temp2_1.setText("");
            temp2_2.setText("");
            temp2_3.setText("");
            temp2_4.setText("");
            temp2_5.setText("");
            temp2_6.setText("");

            company.setText("");
            date.setText("");
            installer.setText("");
            comment.setText("");
        }

        // Third page number, again using the literal total.
        pageNr3.setText(ctx.getResources().getString(R.string.devconfig_report_pdf_page) + " 3 " + ctx.getResources().getString(R.string.devconfig_report_pdf_sum_page) + " 3");
    }

    /* Checks if external storage is available for read and write
     */
    private static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable, so a read-only mount or absent storage returns
        // false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    /**
     * Builds the text for one digital input from its configuration type and current value. A
     * non-null Boolean is appended as " : 1" or " : 0"; for the enabled, disabled and DAUERBETRIEB
     * cases a null value leaves the suffix off. typeOfDigin must not be null, because equals is
     * called on it; the callers ensure this by checking the configuration first. A type matching
     * none of the branches returns an empty string.
     */
    private static String concatDiginString (Context ctx, int diginNumber, Boolean diginValue, DeviceConfigDigIn.DigIns typeOfDigin) {
        String value = "";
        Integer digInValue = null;
        if(diginValue != null) {
            // Converts the Boolean to 1 or 0 for display. It stays null when no value was read.
            digInValue = diginValue ? 1 : 0;
        }
        if(typeOfDigin.equals(DeviceConfigDigIn.DigIns.DEACTIVATED)) {
            value = diginValue != null ? ctx.getResources().getString(R.string.devcfg_digin_disabled)+ " : " + digInValue
                    : ctx.getResources().getString(R.string.devcfg_digin_disabled);
        } else if (typeOfDigin.equals(DeviceConfigDigIn.DigIns.ACTIVATED)) {
            value = diginValue != null ? ctx.getResources().getString(R.string.devcfg_digin_enabled)+ " : " + digInValue
                    : ctx.getResources().getString(R.string.devcfg_digin_enabled);
        } else if (typeOfDigin.equals(DeviceConfigDigIn.DigIns.DAUERBETRIEB)) {
            // DAUERBETRIEB is only shown for input 1; any other input shows the "not available"
            // tacho text with no value. For example, input 1 with value true gives the permanent
            // text followed by " : 1", while input 3 with the same settings gives only the "not
            // available" text.
            if(diginNumber == 1) {
                value = diginValue != null ? ctx.getResources().getString(R.string.digin_permanent)+ " : " + digInValue
                        : ctx.getResources().getString(R.string.digin_permanent);
            } else {
                value = ctx.getResources().getString(R.string.devcfg_tco_na);
            }
        } else if (typeOfDigin.equals(DeviceConfigDigIn.DigIns.NOTHING)) {
            value = ctx.getResources().getString(R.string.devcfg_tco_na) + " : " + digInValue;
        }
        return value;
    }

    /**
     * Maps the name of a user input state to its display text. The match is exact and
     * case-sensitive; for example, "NOT_TESTABLE" yields the not-testable spinner text, and any
     * unlisted string, including "null", gives "?". userInputState must not be null, because
     * switching on a null String throws NullPointerException. Callers pass String.valueOf of a
     * value they have already checked for null.
     */
    private static String getUserInputStateText (Context ctx, String userInputState) {
        String userInputStateText;
        switch (userInputState) {
            case "OK":
                userInputStateText = ctx.getResources().getString(R.string.devconfig_report_spinner_ok);
                break;
            case "NOK":
                userInputStateText = ctx.getResources().getString(R.string.devconfig_report_spinner_nok);
                break;
            case "NO_SELECTION":
                // NO_SELECTION reuses the devcfg_temp_na text, the same text as the NA entries of
                // both maps.
                userInputStateText = ctx.getResources().getString(R.string.devcfg_temp_na);
                break;
            case "NOT_AVAILABLE":
                userInputStateText = ctx.getResources().getString(R.string.devconfig_report_spinner_not_available);
                break;
            case "NOT_CONNECTED":
                userInputStateText = ctx.getResources().getString(R.string.devconfig_report_spinner_not_connected);
                break;
            case "NOT_TESTABLE":
                userInputStateText = ctx.getResources().getString(R.string.devconfig_report_spinner_not_testable);
                break;
            case "NOT_INSTALLED":
                userInputStateText = ctx.getResources().getString(R.string.devconfig_report_not_installed);
                break;
            default:
                userInputStateText = "?";
        }
        return userInputStateText;
    }

    // Opens the pdf report in an external viewer
    public static void showPDFContent(Context ctx){
        // Opens the file written by the last createPDFReport call in an app the user picks. The
        // file is shared as a content Uri from FileProvider instead of a file path. getUriForFile
        // throws IllegalArgumentException if the file lies outside the paths the provider is
        // configured for.
        Intent intent=new Intent(Intent.ACTION_VIEW);

        File newFile = new File(Environment.getExternalStorageDirectory(), "Documents/idem_installation/"+ mPdfFileName);
        // The authority must equal the one declared for the FileProvider in the app manifest;
        // otherwise no provider is found for it.
        String authority = ctx.getApplicationContext().getPackageName() + ".fileProvider";
        Uri path2 = FileProvider.getUriForFile(ctx, authority, newFile);

        intent.setDataAndType(path2, "application/pdf");
        // setFlags replaces any flags already on the intent. The read grant lets the viewer open
        // the content Uri, and NO_HISTORY keeps the viewer activity out of the back stack once the
        // user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        PackageManager packageManager = ctx.getPackageManager();
        if (packageManager != null) {
            try {
                // Checks that at least one app can show a PDF before starting the chooser. If none
                // can, the user gets a toast suggesting a PDF viewer instead.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (activities.size() > 0) {
                    ctx.startActivity(Intent.createChooser(intent, "Open File"));
                } else {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.hint_install_pdf_viewer), Toast.LENGTH_LONG).show();
                }
            } catch (ActivityNotFoundException e) {
            }
        }
    }

}
