/*
 * Renders a list of temperature-log entries into a multi-page A4 PDF built from an inflated
 * Android layout, writes it into a documents subfolder and can open it in a viewer.
 * createPDFReport first asks calcPages for the index of the first entry on each page, then calls
 * setPDFContent once per page. setPDFContent inflates the layout, lets initPages fill the header,
 * footer, entry table and signatures, and draws the view onto the page canvas. The config id of
 * the last temperature record on one page is returned up this chain and fed into the next page, so
 * a config change at a page break still gets its block of rows. The generated file name is kept in
 * a static field, so showPDFContent can only find the file after createPDFReport has run in the
 * same process.
 */
package eu.ralvara.app.helper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.torlerel.rt.core.util.StringUtils;
import com.solmetor.app.android.core.helper.FileAccessHelper;
import com.solmetor.app.android.core.helper.IntentHelper;
import com.solmetor.lib_string_res.R;

import eu.ralvara.app.Application;
import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.connect.TempLogConfig;
import eu.ralvara.common.model.connect.TempLogEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TempLogBlePDFReportHelper {

    /**
     * Name of the PDF most recently built by createPDFReport. showPDFContent reads it to rebuild
     * the file path, so it is state shared between those two calls and is null until a report has
     * been made.
     */
    private static String mPdfFileName;

    // Text sizes and paddings of the table cells
    private static final int TABLE_COL_PADDING_DIP = 4;
    /**
     * Text sizes are applied in raw pixel units. On a PdfDocument canvas one unit is one point, so
     * text keeps this size whatever the device's screen density.
     */
    private static final int TEXTSIZE_OF_VIEWS = 9;
    private static final int TEXTSIZE_FOOTER = 6;
    /**
     * Extra lines that calcPages reserves on the last page when any name or signature is given.
     * They can push the signature block onto a page of its own.
     */
    private static final int LINES_USED_FOR_SIGNATURE = 8;

    // Nr of lines per page
    private static final int MAX_LINES_1ST_PAGE = 37;
    /**
     * Line budgets used by calcPages. The first-page budget is further reduced by one line per
     * active sensor, because the first-page header lists each sensor on its own line. Later pages
     * have no header.
     */
    private static final int MAX_LINES_OTHER_PAGES = 50;

    /**
     * These formats use the device's default time zone and locale. Entry timestamps are in seconds
     * and are multiplied by 1000 before formatting.
     */
    static final SimpleDateFormat sdfDateAndTime = new SimpleDateFormat("dd.MM.yy HH:mm");
    /**
     * Day key that calcPages and setTableContent both compare to detect a change of day. Both must
     * use this same pattern, or the planned page breaks and the printed date rows drift apart.
     */
    static final SimpleDateFormat sdfDateShort = new SimpleDateFormat("dd.MM");
    static final SimpleDateFormat sdfTimeShort = new SimpleDateFormat("HH:mm");
    /**
     * Used only in the file name. The pattern contains no spaces, dots or colons.
     */
    static final SimpleDateFormat sdfDateAndTimeFileName = new SimpleDateFormat("yyyyMMdd-HHmmss");

    /**
     * Signed one-decimal format: positive values get a leading '+' and negative ones '-'. HALF_UP
     * is set in the static block, so 21.25 prints as +21.3 instead of the default HALF_EVEN result
     * +21.2.
     */
    private final static DecimalFormat decf = new DecimalFormat("+0.0;-0.0");
    static {
        decf.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * Builds every page, names the file, writes it and returns the name. Returns null only when
     * writing throws IOException. If storage is not mounted, or the permission is missing below
     * Android R, the name is still returned although no file was written. The four name and
     * signature arguments reach only the last page; the other pages get null.
     */
    public static String createPDFReport(Context context,
                                         ArrayList<TempLogEntry> tempLogEntryList,
                                         boolean[] sensorActivityArr,
                                         ArrayList<TempLogConfig> tempLogConfigList,
                                         FleetDev fleetDev,
                                         String serialNumber,
                                         String receiverName,
                                         String receiverSignature,
                                         String supplierName,
                                         String supplierSignature) {

        PdfDocument document = new PdfDocument();
        // Holds the first entry index of each page, e.g. [0, 34, 84]. It always has at least one
        // element, so even an empty log yields one page.
        ArrayList<Integer> pageList = TempLogBlePDFReportHelper.calcPages(tempLogEntryList,
                sensorActivityArr,
                receiverName,
                receiverSignature,
                supplierName,
                supplierSignature);
        int nrPages = pageList.size();
        // Config id carried over from page to page
        Integer initConfigId = null;

        for (int i=0; i<pageList.size(); i++) {

            boolean isLastPage = (i == pageList.size()-1);
            int firstEntryIdx = pageList.get(i);
            // A page ends one entry before the next page starts. On the last page, -1 tells
            // setTableContent to run to the end of the list. If the signatures were pushed to
            // their own page, that page's first index equals the list size and it gets no table.
            int lastEntryIdx = (isLastPage ? -1 : pageList.get(i+1)-1);

            // Sign on last page only
            if (isLastPage) {
                // Only the last page receives names and signatures. initPages also shows the
                // creation timestamp there.
                initConfigId = setPDFContent(context,
                        document,
                        tempLogEntryList,
                        sensorActivityArr,
                        tempLogConfigList,
                        fleetDev,
                        serialNumber,
                        i,
                        firstEntryIdx,
                        lastEntryIdx,
                        true, // Last page
                        initConfigId, // ConfigId when starting with this page
                        receiverName,
                        receiverSignature,
                        supplierName,
                        supplierSignature,
                        nrPages);
            } else {
                // The returned id is the last config id seen on this page and seeds the next page.
                // Without this carry-over, a config change right at a page break would print no
                // change rows.
                initConfigId = setPDFContent(context,
                        document,
                        tempLogEntryList,
                        sensorActivityArr,
                        tempLogConfigList,
                        fleetDev,
                        serialNumber,
                        i,
                        firstEntryIdx,
                        lastEntryIdx,
                        false, // Not last page
                        initConfigId, // ConfigId when starting with this page
                        null,
                        null,
                        null,
                        null,
                        nrPages);
            }

        }

        // filename
        String snr = getSerialNumber(fleetDev,serialNumber);
        // getSerialNumber returns "--" when no serial is known. In that case the serial suffix is
        // left out of the file name.
        if (snr == null || snr.equals("--")) {
            // Name pattern: report title, '-', creation stamp, an optional '-' plus serial, then
            // '.pdf'. The whole string is passed through StringUtils.cleanFilenameFromString.
            mPdfFileName = StringUtils.cleanFilenameFromString((context.getResources().getString(R.string.connect_temperature_report) +
                    "-" + sdfDateAndTimeFileName.format(new Date()) + ".pdf"));
        } else {
            mPdfFileName = StringUtils.cleanFilenameFromString((context.getResources().getString(R.string.connect_temperature_report) +
                    "-" + sdfDateAndTimeFileName.format(new Date()) + "-" + snr + ".pdf"));
        }

        // Only a mounted volume counts as writable. Otherwise nothing is written and the name is
        // still returned.
        if(isExternalStorageWritable()) {

            // Below Android R the runtime WRITE_EXTERNAL_STORAGE permission must be granted;
            // without it a toast is shown and nothing is written. From R on, the write is
            // attempted directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                    Log.e("CreatePDF", "No permission for writing external storage set");

                    Toast.makeText(context, R.string.no_permission_external_storage, Toast.LENGTH_LONG).show();
                } else {
                    Log.e("CreatePDF", "Permission for writing external storage set");

                    try {
                        // Target folder is idem_temperature inside the directory that
                        // FileAccessHelper resolves for the documents environment. showPDFContent
                        // builds the same path.
                        File myDir = FileAccessHelper.getFile(
                                FileAccessHelper.getExternalStoragePublicDirectory(
                                        FileAccessHelper.getEnvironmentDocuments()),
                                "idem_temperature");

                        if (!myDir.exists()){
                            // mkdirs also creates any missing parent folders.
                            myDir.mkdirs();
                        }

                        File file = FileAccessHelper.getFile(myDir, mPdfFileName);
                        FileOutputStream fileOutputStream = FileAccessHelper.getFileOutputStream(file);

                        // Every page must already have been finished by setPDFContent before
                        // writeTo serialises the document. close releases the document afterwards.
                        document.writeTo(fileOutputStream);
                        document.close();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        Log.e("CreatePDF", "Error generating file", e);
                        return null;
                    }
                }
            } else {
                Log.e("CreatePDF", "Permission for writing external storage set");

                // environment to write data
                try {
                    // Same write sequence as the pre-R branch, without the permission check.
                    File myDir = FileAccessHelper.getFile(
                            FileAccessHelper.getExternalStoragePublicDirectory(
                                    FileAccessHelper.getEnvironmentDocuments()),
                            "idem_temperature");

                    if (!myDir.exists()){
                        myDir.mkdirs();
                    }

                    File file = FileAccessHelper.getFile(myDir, mPdfFileName);
                    FileOutputStream fileOutputStream = FileAccessHelper.getFileOutputStream(file);

                    document.writeTo(fileOutputStream);
                    document.close();
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e("CreatePDF", "Error generating file", e);
                    return null;
                }

            }

        } else {
            Log.e("CreatePDF", "No external storage available to read and write");
        }

        return mPdfFileName;
    }

    /**
     * Simulates the rows setTableContent will emit to find the page breaks, returning the start
     * index of each page. It must count lines exactly as setTableContent produces rows, or printed
     * pages overflow or end early. Example with two active sensors and all entries on one day: the
     * first-page budget is 37 - 2 = 35. Entry 0 costs 2 lines and each later entry 1, so after
     * entry k the count is k + 2. That first exceeds 35 at k = 34, so page two starts with entry
     * 34.
     */
    public static ArrayList<Integer> calcPages(ArrayList<TempLogEntry> tempLogEntryList,
                                               boolean[] sensorActivityArr,
                                               String receiverName,
                                               String receiverSignature,
                                               String supplierName,
                                               String supplierSignature) {

        // Line counting per entry:
        // - One line for the entry itself
        // - One more line if the entry starts a new date
        // - On a config change 3 lines plus one line per used sensor

        ArrayList<Integer> pageList = new ArrayList<>();
        pageList.add(0); // First page starts with entry 0
        String oldDateString = "";

        // Count how many sensors are used
        int nrSensorsUsed = 0;
        for (int i=0; i<sensorActivityArr.length; i++) {
            if (sensorActivityArr[i] ) {
                nrSensorsUsed++;
            }
        }
        // Example: three active sensors leave 34 lines for the table on page one.
        int lineCountForPage = MAX_LINES_1ST_PAGE - nrSensorsUsed;

        Integer configId = null;
        int lineCount = 0;
        int entryIdx = 0; // start with entry 0
        for (TempLogEntry entry : tempLogEntryList) {

            // Timestamps are seconds. The first entry always differs from the initial empty
            // string, so it is always charged a date line.
            String dateString = sdfDateShort.format(new Date(entry.getTimestamp() * 1000L));
            int entryLineCount;
            boolean hasNewDate;
            if (!dateString.equals(oldDateString)) {
                entryLineCount = 2; // Line for date and line for entry
                hasNewDate = true;
            } else {
                entryLineCount = 1; // Line for entry
                hasNewDate = false;
            }

            if (entry.getEntryType() == TempLogEntry.TempLogEntryType.TEMPREC) {
                // A config change costs three extra rows (the change notice, the new config id and
                // the vehicle) plus one row per active sensor, matching the block setTableContent
                // prints. The first temperature record never counts as a change because configId
                // starts null. Event entries leave configId unchanged.
                if (configId != null && configId != entry.getConfigId()) {
                    entryLineCount += 3 + nrSensorsUsed; // Lines for config change and sensor config
                }
                configId = entry.getConfigId();
            } else if (entry.getEntryType() == TempLogEntry.TempLogEntryType.EVENT) {
                // Line is counted already
            }

            // Check, if new line has to go to new page
            lineCount += entryLineCount;
            // The entry that no longer fits moves to the new page, and from then on the budget is
            // MAX_LINES_OTHER_PAGES.
            if (lineCount > lineCountForPage) {
                // Start a new page with this entry
                pageList.add(entryIdx);
                lineCountForPage = MAX_LINES_OTHER_PAGES;
                // setTableContent restarts its date tracking on each page, so the first entry on a
                // page always prints a date row. If the date was not new, that row is added here.
                // Example: a same-day entry costing 1 line opens the next page with a count of 2.
                lineCount = entryLineCount + (hasNewDate ? 0 : 1); // Date (if not counted yet)
            }

            entryIdx++;
            oldDateString = dateString;
        }

        // Signature space is reserved only when at least one of the four strings is non-empty.
        if (StringUtils.isEmpty(receiverName) &&
                StringUtils.isEmpty(receiverSignature) &&
                StringUtils.isEmpty(supplierName) &&
                StringUtils.isEmpty(supplierSignature)) { // Nothing to do

        } else {
            // If the 8 signature lines do not fit, a page is added that starts at entryIdx.
            // entryIdx now equals the list size, so that page holds no entries, only the
            // signatures. Example: 45 lines used on a later page plus 8 gives 53, which is over
            // 50.
            lineCount += LINES_USED_FOR_SIGNATURE;
            if (lineCount > lineCountForPage) { // Need another page
                pageList.add(entryIdx);
            }
        }

        return pageList;
    }

    /**
     * Renders one page. It inflates the report layout, fills it via initPages, then measures and
     * lays it out to exactly the page size and draws it onto the page canvas. Returns the config
     * id of the last temperature record on the page, or the incoming id when the page has none.
     * PdfDocument allows only one open page at a time, so finishPage must run before the next
     * startPage.
     */
    private static Integer setPDFContent(Context context,
                                         PdfDocument document,
                                         ArrayList<TempLogEntry> tempLogEntryList,
                                         boolean[] sensorActivityArr,
                                         ArrayList<TempLogConfig> tempLogConfigList,
                                         FleetDev fleetDev,
                                         String serialNumber,
                                         int pagePdf,
                                         int firstEntryIdx,
                                         int lastEntryIdx,
                                         boolean isLastPage,
                                         Integer initTempLogConfigId,
                                         String receiverName,
                                         String receiverSignature,
                                         String supplierName,
                                         String supplierSignature,
                                         int nrPages) {

        // A4 size in PostScript points, the unit PdfDocument uses for page sizes.
        final int a4WidthDefault = 595;
        final int a4HeightDefault = 842;
        // Page info
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(a4WidthDefault, a4HeightDefault, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);

        int pageWidth = page.getCanvas().getWidth();
        int pageHeight = page.getCanvas().getHeight();
        // EXACTLY specs force the inflated root view to the full page size, whatever its own
        // layout parameters say.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.EXACTLY);

        // Inflate and set the layout for the view
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resourceLayout = getResourceLayout();
        View viewPDF = null;
        // Without a layout the page is still started and finished but stays blank. In that case
        // initPages returns the incoming config id.
        if (resourceLayout != 0) {
            // Inflated without a parent, so the root's XML layout parameters are not applied. The
            // EXACTLY measure specs size it instead.
            viewPDF = inflater.inflate(resourceLayout, null);
        }
            // resources: XMLs to show content and add dynamic content (text and images)
        Integer configIdLastEntry = TempLogBlePDFReportHelper.initPages(
                context,
                viewPDF,
                tempLogEntryList,
                sensorActivityArr,
                tempLogConfigList,
                fleetDev,
                serialNumber,
                pagePdf,
                nrPages,
                firstEntryIdx,
                lastEntryIdx,
                isLastPage,
                initTempLogConfigId,
                receiverName,
                receiverSignature,
                supplierName,
                supplierSignature);

        if (viewPDF != null) {
            // The view is never attached to a window, so measure and layout must run before draw;
            // otherwise it would have no size to draw into.
            viewPDF.measure(measuredWidth, measuredHeight);
            viewPDF.layout(0, 0, page.getCanvas().getWidth(), page.getCanvas().getHeight());
            viewPDF.draw(page.getCanvas());
        }

        // Close page
        document.finishPage(page);
        return configIdLastEntry;
    }

    private static int getResourceLayout() {
        return eu.ralvara.app.R.layout.templog_ble_report_pdf;
    }

    /**
     * Fills one inflated page view: the header on the first page only, the page counter, the entry
     * table for this page's index range and, on the last page, the names, signatures and creation
     * time. Returns the config id to carry into the next page, unchanged when the page has no
     * entries in range.
     */
    private static Integer initPages(Context context,
                                     View viewPDF,
                                     ArrayList<TempLogEntry> tempLogEntryList,
                                     boolean[] sensorActivityArr,
                                     ArrayList<TempLogConfig> tempLogConfigList,
                                     FleetDev fleetDev,
                                     String serialNumber,
                                     int pagePdf,
                                     int nrPages,
                                     int firstEntryIdx,
                                     int lastEntryIdx,
                                     boolean isLastPage,
                                     Integer initTempLogConfigId,
                                     String receiverName,
                                     String receiverSignature,
                                     String supplierName,
                                     String supplierSignature) {

        // Returning the incoming id keeps the carry-over chain intact even when a page cannot be
        // filled.
        if (context == null || viewPDF == null) {
            return initTempLogConfigId;
        }

        // *************************************************************
        // Header
        // *************************************************************
        if (pagePdf == 0) { // First page

            // The header block is visible only on page 0 and GONE on every other page. This is why
            // calcPages gives later pages the larger line budget.
            viewPDF.findViewById(eu.ralvara.app.R.id.header_temp_log_pdf).setVisibility(View.VISIBLE);

            TextView headerTitle = viewPDF.findViewById(eu.ralvara.app.R.id.header_title);
            // The title uses 14 px, against 9 for the other header fields.
            headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14);
            TextView headerSNR = viewPDF.findViewById(eu.ralvara.app.R.id.header_serial_number);
            headerSNR.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView serialNr = viewPDF.findViewById(eu.ralvara.app.R.id.serial_number_data);
            serialNr.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView headerConfigId = viewPDF.findViewById(eu.ralvara.app.R.id.header_config_id);
            headerConfigId.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView initTempLogConfigIdText = viewPDF.findViewById(eu.ralvara.app.R.id.config_id);
            initTempLogConfigIdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView headerLicPlate = viewPDF.findViewById(eu.ralvara.app.R.id.header_vehicle);
            headerLicPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView licPlate = viewPDF.findViewById(eu.ralvara.app.R.id.vehicle);
            licPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView headerDate = viewPDF.findViewById(eu.ralvara.app.R.id.header_date);
            headerDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView dateAndTime = viewPDF.findViewById(eu.ralvara.app.R.id.date);
            dateAndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView headerTempSensors = viewPDF.findViewById(eu.ralvara.app.R.id.header_temp_sensors);
            headerTempSensors.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView tempSensors = viewPDF.findViewById(eu.ralvara.app.R.id.temp_sensors); // Liste der Sensoren
            tempSensors.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);

            serialNr.setText(getSerialNumber(fleetDev, serialNumber));
            // The header shows the id of the first config in the list. The sensor list below uses
            // that same config, because getSensorIDs selects index 0 for a null id.
            initTempLogConfigIdText.setText(getInitialConfigIDText(tempLogConfigList));
            // The log period runs from the first to the last entry in list order.
            dateAndTime.setText(getLogDuration(tempLogEntryList));
            tempSensors.setText(getSensorIDs(null,
                    sensorActivityArr,
                    tempLogConfigList));
            // fleetDev is dereferenced here, so the first page needs a non-null FleetDev.
            licPlate.setText(fleetDev.getLicplate());

        } else { // All other pages than first page

            viewPDF.findViewById(eu.ralvara.app.R.id.header_temp_log_pdf).setVisibility(View.GONE);

        }

        // *********************************************************
        // Number of pages
        // *********************************************************
        TextView nr_page =  viewPDF.findViewById(eu.ralvara.app.R.id.nr_page);
        nr_page.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_FOOTER);
        TextView nr_page_total =  viewPDF.findViewById(eu.ralvara.app.R.id.nr_page_total);
        nr_page_total.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_FOOTER);
        TextView footer_page =  viewPDF.findViewById(eu.ralvara.app.R.id.footer_page);
        footer_page.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_FOOTER);
        TextView footer_page_of =  viewPDF.findViewById(eu.ralvara.app.R.id.footer_page_of);
        footer_page_of.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_FOOTER);
        TextView footer_legend =  viewPDF.findViewById(eu.ralvara.app.R.id.footer_legend);
        footer_legend.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_FOOTER);
        TextView footer_notice =  viewPDF.findViewById(eu.ralvara.app.R.id.footer_notice);
        footer_notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_FOOTER);
        TextView footer_hint =  viewPDF.findViewById(eu.ralvara.app.R.id.footer_hint);
        footer_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_FOOTER);

        // Example: the first page prints 1 here, and the total is the size of calcPages' list.
        nr_page.setText(" " + (pagePdf + 1) + " "); // Page counter is 0 based
        nr_page_total.setText(" " + nrPages);


        // *********************************************************
        // create table for sensor data and sensor events
        // *********************************************************
        TableLayout table =  viewPDF.findViewById(eu.ralvara.app.R.id.temp_entries);
        // If the first index lies outside the list, as on a signature-only page, neither the
        // column header row nor any entries are added, and the incoming id is returned.
        Integer configIdLastEntry = initTempLogConfigId;
        if (firstEntryIdx >= 0 && firstEntryIdx < tempLogEntryList.size()) {

            // Set first row
            setTableFirstRow(sensorActivityArr, context, table);

            configIdLastEntry = TempLogBlePDFReportHelper.setTableContent(sensorActivityArr,
                    tempLogEntryList,
                    firstEntryIdx,
                    lastEntryIdx,
                    tempLogConfigList,
                    configIdLastEntry,
                    context,
                    table,
                    fleetDev);
        }

        // Last page only
        if (isLastPage) {
            // Name and signatures
            addNamesAndSignatures(viewPDF, receiverName, receiverSignature, supplierName, supplierSignature);

            // timestamp of creation
            viewPDF.findViewById(eu.ralvara.app.R.id.timestamp_creation_wrapper).setVisibility(View.VISIBLE);
            TextView textHintTimestamp =  viewPDF.findViewById(eu.ralvara.app.R.id.hint_timestamp_of_creation);
            textHintTimestamp.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView textViewTimestamp =  viewPDF.findViewById(eu.ralvara.app.R.id.timestamp_of_creation);
            textViewTimestamp.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            textViewTimestamp.setText(" " + getDateAndTime());
            TextView textViewCEST =  viewPDF.findViewById(eu.ralvara.app.R.id.timestamp_cest);
            textViewCEST.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            // The creation time and the zone name both come from the device's default time zone at
            // the moment of printing, not at the entries' times.
            TimeZone defaultTZ = TimeZone.getDefault();
            TimeZone tz = TimeZone.getTimeZone(defaultTZ.getID());
            // The daylight form of the name is chosen only while daylight saving is in effect at
            // the current date.
            textViewCEST.setText(tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT));

            // font size of text
            TextView signatureReceiver = viewPDF.findViewById(eu.ralvara.app.R.id.sig_receiver);
            signatureReceiver.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView nameReceiver = viewPDF.findViewById(eu.ralvara.app.R.id.name_receiver);
            nameReceiver.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView signatureSupplier = viewPDF.findViewById(eu.ralvara.app.R.id.sig_supplier);
            signatureSupplier.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            TextView nameSupplier = viewPDF.findViewById(eu.ralvara.app.R.id.name_supplier);
            nameSupplier.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
        } else {
            // Non-last pages hide the whole names-and-signatures block.
            viewPDF.findViewById(eu.ralvara.app.R.id.content_names_sigs).setVisibility(View.GONE);
        }

        return configIdLastEntry;
    }

    /**
     * Prefers the serial number passed in, then the device's configured serial, and falls back to
     * "--", which createPDFReport treats as missing. Example: a null serialNumber and a FleetDev
     * with a serial yields that serial.
     */
    public static String getSerialNumber(FleetDev fleetDev, String serialNumber) {
        String snr = "--";
        if (!StringUtils.isEmpty(serialNumber)) { // Ble Serial number
            snr = serialNumber;
        } else if (fleetDev != null && !StringUtils.isEmpty(fleetDev.getSerialno())) { // Serial number from config
            snr = fleetDev.getSerialno();
        }
        return snr;
    }

    /**
     * Current device time in the dd.MM.yy HH:mm form, used for the creation stamp on the last
     * page.
     */
    public static String getDateAndTime() {
        return sdfDateAndTime.format(new Date());
    }

    /**
     * Shows the receiver or supplier column only for a side that has a name or a signature, and
     * hides the whole block when neither side has either.
     */
    private static void addNamesAndSignatures(View viewPDF, String receiverName, String receiverSignature, String supplierName, String supplierSignature) {

        // Signature strings are file names, resolved inside a pictures/ folder of the app's
        // external files area as returned by FileAccessHelper.
        File picturePath = FileAccessHelper.getExternalFile(Application.getInstance(), null, "pictures/");

        // Names and signatures
        View viewNamesSigs = viewPDF.findViewById(eu.ralvara.app.R.id.content_names_sigs);
        View viewReceiver = viewPDF.findViewById(eu.ralvara.app.R.id.content_receiver);
        View viewSupplier = viewPDF.findViewById(eu.ralvara.app.R.id.content_supplier);

        ImageView sigSupplier = viewPDF.findViewById(eu.ralvara.app.R.id.signature_view_supplier);
        ImageView sigReceiver = viewPDF.findViewById(eu.ralvara.app.R.id.signature_view_receiver);
        TextView nameReceiverTextView = viewPDF.findViewById(eu.ralvara.app.R.id.name_receiver);
        TextView nameSupplierTextView = viewPDF.findViewById(eu.ralvara.app.R.id.name_supplier);

        // Everything starts hidden. INVISIBLE rather than GONE keeps an empty column's space, so a
        // side that is present stays in its place when the other side is absent.
        viewNamesSigs.setVisibility(View.GONE);
        viewReceiver.setVisibility(View.INVISIBLE);
        viewSupplier.setVisibility(View.INVISIBLE);

        boolean nameReceiverSet = false;
        boolean nameSupplierSet = false;

        if (!StringUtils.isEmpty(receiverName)) {
            nameReceiverTextView.setText(receiverName);
            nameReceiverSet = true;
        } else {
            nameReceiverTextView.setText("");
        }

        // A signature name counts as set even when its file is missing. That side is then shown
        // with its name but with an invisible image.
        if (!StringUtils.isEmpty(receiverSignature)) {
            File f = FileAccessHelper.getFile(picturePath, receiverSignature);
            if (f.exists()) {
                sigReceiver.setImageURI(Uri.parse(f.getAbsolutePath()));
                sigReceiver.setVisibility(View.VISIBLE);
            } else {
                sigReceiver.setVisibility(View.INVISIBLE);
            }
            nameReceiverSet = true;
        } else {
            sigReceiver.setVisibility(View.INVISIBLE);
        }

        if (!StringUtils.isEmpty(supplierName)) {
            nameSupplierTextView.setText(supplierName);
            nameSupplierSet = true;
        } else {
            nameSupplierTextView.setText("");
        }

        if (!StringUtils.isEmpty(supplierSignature)) {
            File f = FileAccessHelper.getFile(picturePath, supplierSignature);
            if (f.exists()) {
                sigSupplier.setImageURI(Uri.parse(f.getAbsolutePath()));
                sigSupplier.setVisibility(View.VISIBLE);
            } else {
                sigSupplier.setVisibility(View.INVISIBLE);
            }
            nameSupplierSet = true;
        } else {
            sigSupplier.setVisibility(View.INVISIBLE);
        }

        // The outer block becomes visible only when at least one side has data.
        if (nameReceiverSet || nameSupplierSet) {
            viewNamesSigs.setVisibility(View.VISIBLE);
            if (nameReceiverSet) {
                viewReceiver.setVisibility(View.VISIBLE);
            }
            if (nameSupplierSet) {
                viewSupplier.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the first config in the list, or "---" when the list is null or empty.
     */
    public static String getInitialConfigIDText(ArrayList<TempLogConfig> tempLogConfigList) {
        String sConfigId = "---";
        if (tempLogConfigList != null && tempLogConfigList.size() > 0) {
            sConfigId = String.valueOf(tempLogConfigList.get(0).getId());
        }

        return sConfigId;
    }

    /**
     * Builds one "T<n>: id" line per active sensor, each ending in CR LF, from the config that
     * matches configId; a null id selects the first config. Example: activity [true, false, true]
     * gives lines for T1 and T3, and any sensor whose id is null is skipped. An id with no
     * matching config yields an empty string, because the index then equals the list size.
     */
    public static String getSensorIDs(Integer configId,
                                      boolean[] sensorActivityArr,
                                      ArrayList<TempLogConfig> tempLogConfigList) {
        String sSensorID = "";

        int selectedConfigIdx = getConfigIdxFromId(configId, tempLogConfigList);

        if (tempLogConfigList != null && tempLogConfigList.size() > selectedConfigIdx) {
            for (int i=0; i<sensorActivityArr.length; i++) {
                if (sensorActivityArr[i]) {
                    String sensorId = tempLogConfigList.get(selectedConfigIdx).getSensorId(i);
                    if (sensorId != null) {
                        sSensorID += "T" + (i+1) + ": " + sensorId + "\r\n";
                    }
                }
            }
        }

        return sSensorID;
    }

    /**
     * Returns the position of the first config whose id equals configId; null elements count as
     * mismatches. Returns 0 for a null or empty list or a null id, and the list size when nothing
     * matches, so callers must check the index against the size. Example: ids 5, 7, 9 give 1 for 7
     * and 3 for 8.
     */
    public static Integer getConfigIdxFromId(Integer configId, ArrayList<TempLogConfig> tempLogConfigList) {
        int selectedId = 0;
        if (tempLogConfigList != null && tempLogConfigList.size() > 0 && configId != null) {
            for (TempLogConfig config : tempLogConfigList) {
                if (config != null && config.getId() == configId) {
                    break;
                } else {
                    selectedId++;
                }
            }
        }
        return selectedId;
    }

    /**
     * Formats "start - end" from the first and last entry timestamps, both in seconds, taken in
     * list order. A null or empty list gives an empty string.
     */
    public static String getLogDuration(List<TempLogEntry> tempLogEntryList) {
        String sDuration = "";

        if (tempLogEntryList != null && tempLogEntryList.size() > 0) {
            Long startTimestamp = Long.valueOf(tempLogEntryList.get(0).getTimestamp())*1000;
            Date startTimestampDate = new Date(startTimestamp);
            sDuration = sdfDateAndTime.format(startTimestampDate);
            Long endTimestamp = Long.valueOf(tempLogEntryList.get(tempLogEntryList.size()-1).getTimestamp())*1000;
            Date endTimestampDate = new Date(endTimestamp);
            sDuration += " - " + sdfDateAndTime.format(endTimestampDate);
        }

        return sDuration;
    }

    /**
     * Opens the last generated report in an external viewer. The path is rebuilt from the same
     * folder and mPdfFileName, so createPDFReport must have run earlier in this process.
     */
    public static void showPDFContent(Context context) {

        File pdfFile = FileAccessHelper.getFile(
                FileAccessHelper.getExternalStoragePublicDirectory(
                        FileAccessHelper.getEnvironmentDocuments()),
                "idem_temperature/" + mPdfFileName);

        // The authority must match a FileProvider declared in the app manifest, and the file's
        // folder must be covered by its path configuration; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".fileProvider",
                pdfFile);

        boolean success = IntentHelper.startContentShareActivity(context, Intent.ACTION_VIEW,
                uri, "application/pdf");

        // A false result from IntentHelper is shown as a hint to install a PDF viewer.
        if (!success) {
            Toast.makeText(context,context.getResources().getString(R.string.hint_install_pdf_viewer),Toast.LENGTH_LONG).show();
        }
    }

    // Checks if a volume containing external storage is available
    // for read and write.
    private static boolean isExternalStorageWritable() {
        // MEDIA_MOUNTED_READ_ONLY and every other state count as not writable.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Adds the column header row: time, one T<n> per active sensor, then event. The data rows
     * built by setTableContent follow the same column order.
     */
    private static void setTableFirstRow(boolean[] sensorActivityArr,
                                         Context context, TableLayout table) {

        TableRow tableRow = buildNewRow(context, false);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));


        TextView timeCol = buildTextView(context, true);
        timeCol.setText(
                context.getResources().getString(R.string.alarm_list_time_label));
        // Set bold
        Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
        timeCol.setTypeface(boldTypeface);
        setTableCellPropertiesFirstRow(
                timeCol,
                context);
        tableRow.addView(timeCol);

        for (int i=0; i<sensorActivityArr.length; i++) {

            if (sensorActivityArr[i]) {
                TextView col = buildTextView(context, true);
                col.setText("T" + (i+1));
                // Set bold
                col.setTypeface(boldTypeface);
                setTableCellPropertiesFirstRow(col,context);
                tableRow.addView(col);
            }
        }

        TextView eventCol = buildTextView(context, true);
        eventCol.setText(
                context.getResources().getString(R.string.cfc_templog_event));
        // Set bold
        eventCol.setTypeface(boldTypeface);
        setTableCellPropertiesFirstRow(eventCol, context);
        tableRow.addView(eventCol);

        if (table != null) {
            table.addView(tableRow);
        }
    }

    /**
     * Creates a table row. useAltBg picks bg_level_3 instead of bg_content, and setTableContent
     * toggles it to stripe the rows.
     */
    private static TableRow buildNewRow(Context context, boolean useAltBg) {

        TableRow tableRow = new TableRow(context);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        int paddingDp = 4;

        // Converts 4 dp to pixels for the current display and rounds to nearest by adding 0.5
        // before the cast. Example: at density 1.4, 5.6 becomes 6.
        int paddingPixel = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, context.getResources().getDisplayMetrics()) + 0.5f);

        tableRow.setPadding(paddingPixel,0, paddingPixel,0);

        int alternatingColor = eu.ralvara.app.R.color.bg_content;
        if (useAltBg) {
            alternatingColor = eu.ralvara.app.R.color.bg_level_3;
        }
        tableRow.setBackgroundColor(context.getResources().getColor(alternatingColor));

        return tableRow;
    }

    /**
     * Creates a cell with the table text size and 4 dp of side padding. Cells that are not
     * left-aligned are end-aligned, so their values line up on the right.
     */
    private static TextView buildTextView(Context context, boolean alignLeft) {

        TextView col = new TextView(context);
        col.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
        int paddingPixel = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TABLE_COL_PADDING_DIP, context.getResources().getDisplayMetrics()) + 0.5f);
        col.setPadding(paddingPixel,0, paddingPixel,0);

        if (!alignLeft) {
            col.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        }

        return col;
    }

    /**
     * Adds one blank cell per active sensor, so that event text lands in the event column.
     */
    private static void addEmptySensorColumns(Context context, TableRow row, boolean[] sensorActivityArr) {

        if (row != null && sensorActivityArr != null) {
            for (int i=0; i<sensorActivityArr.length; i++) {
                if (sensorActivityArr[i]) {
                    TextView eventCol = buildTextView(context, false);
                    eventCol.setText("");
                    row.addView(eventCol);
                }
            }
        }
    }

    private static void addEventEntry2Row(Context context, TableRow row, boolean[] sensorActivityArr, String eventText) {

        // Add empty entries
        addEmptySensorColumns(context, row, sensorActivityArr);

        // Add event string
        TextView eventCol = buildTextView(context, false);
        eventCol.setText(eventText);
        row.addView(eventCol);
    }

    /**
     * Adds a complete row: a blank time cell, blank sensor cells and the given text in the event
     * column.
     */
    private static void addEventEntry2Table(Context context, TableLayout table, boolean[] sensorActivityArr, String eventText, boolean useAltbackground) {

        TableRow row = buildNewRow(context, useAltbackground);
        TextView eventCol = buildTextView(context, false);
        eventCol.setText("");
        row.addView(eventCol);
        addEventEntry2Row(context, row, sensorActivityArr, eventText);
        table.addView(row);
    }

    /**
     * Appends rows for the entries from indexOfEntry to indexOfLastEntry and returns the config id
     * of the last temperature record that had values. Date tracking starts empty on every call, so
     * each page's first entry gets a date row. A TEMPREC row holds the time and one cell per
     * active sensor. An EVENT or unknown row holds the time, blank sensor cells and a text.
     */
    private static Integer setTableContent(boolean[] sensorActivityArr,
                                       List<TempLogEntry> tempLogEntryList,
                                       int indexOfEntry,
                                       int indexOfLastEntry,
                                       ArrayList<TempLogConfig> tempLogConfigList,
                                       Integer configIdLastEntry,
                                       Context context, TableLayout table, FleetDev fleetDev) {

        // Check if TempLogEntries exist
        if (tempLogEntryList != null && tempLogEntryList.size() > 0 &&
                indexOfEntry >= 0 && indexOfEntry < tempLogEntryList.size()) {

            String oldDateString = "";
            // A negative or too-large end index means "to the end of the list"; createPDFReport
            // passes -1 for the last page.
            if (indexOfLastEntry >= tempLogEntryList.size() || indexOfLastEntry < 0) {
                indexOfLastEntry = tempLogEntryList.size() - 1;
            }
            boolean useAltbg = true;

            for (int i= indexOfEntry; i<=indexOfLastEntry; i++) {

                // Get next entry to print
                TempLogEntry entry = tempLogEntryList.get(i);

                // Null entries are skipped and do not flip the row striping.
                if (entry == null) {
                    continue;
                }

                // Each entry's first row takes the current shade and flips it for the next entry.
                TableRow row = buildNewRow(context, useAltbg);
                useAltbg = !useAltbg;
                TextView col = buildTextView(context, false);

                // Date and time
                if (entry.getTimestamp() != 0) {
                    Date entryDate = new Date(entry.getTimestamp() * 1000L);
                    String dateString = sdfDateShort.format(entryDate);
                    // On a new day a bold date-only row is added first. A fresh row then carries
                    // the time; because useAltbg has already flipped, !useAltbg gives it the same
                    // shade as the date row.
                    if (!dateString.equals(oldDateString)) {
                        col.setText(dateString);
                        // Set bold
                        Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
                        col.setTypeface(boldTypeface);
                        row.addView(col);

                        // Add row to table
                        if (table != null) {
                            table.addView(row);
                        }

                        // Next row
                        row = buildNewRow(context, !useAltbg);
                        col = buildTextView(context, false);
                        col.setText(sdfTimeShort.format(entryDate));
                        oldDateString = dateString;
                    } else {
                        col.setText(sdfTimeShort.format(entryDate));
                    }
                } else {
                    // A zero timestamp prints a placeholder and never starts a date row.
                    col.setText("   --");
                }
                row.addView(col);

                // Temperature record
                if (entry.getEntryType() == TempLogEntry.TempLogEntryType.TEMPREC) {
                    // Compare with latest config id, put header line with new config id
                    // if needed.
                    if (entry.getValues() != null) {
                        int configId = entry.getConfigId();
                        // configIdLastEntry is an Integer and configId an int, so the comparison
                        // unboxes and compares values. A null carried id, as at the start of the
                        // report, never counts as a change.
                        if (configIdLastEntry != null && configIdLastEntry != configId) { // New config id: add header with new config id
                            // The pending row with this entry's time gets the change notice in its
                            // event column and is added. Rows for the new config id, the vehicle
                            // and each active sensor's id follow, all in the opposite shade. These
                            // are the 3 + sensors lines that calcPages reserves.
                            addEventEntry2Row(context, row, sensorActivityArr,
                                    context.getResources().getString(R.string.connect_new_config_id_app));
                            if (table != null) {
                                table.addView(row);

                                // 2 Lines of infos
                                addEventEntry2Table(context, table, sensorActivityArr,
                                        context.getResources().getString(R.string.connect_temp_log_init_config_id) + ": " + configId,
                                        !useAltbg);
                                addEventEntry2Table(context, table, sensorActivityArr,
                                        context.getResources().getString(R.string.gw_pro_install_vehicle) + ": " + fleetDev.getLicplate(),
                                        !useAltbg);
                                // List of temp sensors
                                int selectedConfigIdx = getConfigIdxFromId(configId, tempLogConfigList);
                                // Sensor ids come from the config with the new id. If that id is
                                // not in the list, the index equals the size and no sensor rows
                                // are printed.
                                if (tempLogConfigList != null && tempLogConfigList.size() > selectedConfigIdx) {
                                    for (int j = 0; j < sensorActivityArr.length; j++) {
                                        if (sensorActivityArr[j]) {
                                            String sensorId = tempLogConfigList.get(selectedConfigIdx).getSensorId(j);
                                            if (sensorId != null) {
                                                addEventEntry2Table(context, table, sensorActivityArr,
                                                        "T" + (j+1) + ": " + sensorId, !useAltbg);
                                            }
                                        }
                                    }
                                }
                            }

                            // New row for temp vals
                            row = buildNewRow(context, useAltbg);
                            // The temperature values go on a new row that repeats the time and
                            // continues the striping.
                            useAltbg = !useAltbg;
                            col = buildTextView(context, false);

                            // New time attached
                            if (entry.getTimestamp() != 0) {
                                Date entryDate = new Date(entry.getTimestamp() * 1000L);
                                col.setText(sdfTimeShort.format(entryDate));
                            } else {
                                col.setText("   --");
                            }
                            row.addView(col);
                        }

                        // Only records that have a values array update the carried config id.
                        configIdLastEntry = configId;
                    }

                    // Add existing values(s)
                    for (int j = 0; j < sensorActivityArr.length; j++) {
                        if (sensorActivityArr[j]) {
                            col = buildTextView(context, false);

                            // A value is printed only when both arrays are long enough and that
                            // sensor's state is 1; otherwise the cell shows a placeholder.
                            if (entry.getValues() != null && entry.getStates() != null &&
                                    entry.getValues().length > j &&
                                    entry.getStates().length > j && entry.getStates()[j] == 1) {
                                // The raw value is divided by 10 and offset by 60 before
                                // formatting. Example: 812 gives 81.2 - 60 = 21.2, printed
                                // "+21.2", and 555 gives -4.5, printed "-4.5".
                                col.setText(decf.format((entry.getValues()[j] / 10.0) - 60.0)); // Show first digit after decimal point
                            } else {
                                col.setText("   --");
                            }
                            row.addView(col);
                        }
                    }
                }

                // Event entry
                else if (entry.getEntryType() == TempLogEntry.TempLogEntryType.EVENT) {

                    // Add empty fields for every sensor
                    addEmptySensorColumns(context, row, sensorActivityArr);

                    // Add text for event type, depending on what happened
                    TextView eventCol = buildTextView(context, false);

                    // Event code 2 selects the ignition texts: state 2 gives the ignoff text,
                    // state 3 the ignon text, and any other state the ignerror text. Code 1 gives
                    // the time error text and any other code the general error text.
                    if (entry.getEventCode() == 2) { // Ignition state
                        if (entry.getEventState() == 2) {
                            eventCol.setText(context.getResources().getString(R.string.cfc_templog_ignoff));
                        } else if (entry.getEventState() == 3) {
                            eventCol.setText(context.getResources().getString(R.string.cfc_templog_ignon));
                        } else {
                            eventCol.setText(context.getResources().getString(R.string.cfc_templog_ignerror));
                        }
                    } else if (entry.getEventCode() == 1) { // Time error
                        eventCol.setText(context.getResources().getString(R.string.cfc_templog_timeerror));
                    } else {
                        eventCol.setText(context.getResources().getString(R.string.cfc_templog_generror));

                    }
                    row.addView(eventCol);

                }

                // Unknown entry type: show data error
                else {

                    // Add empty fields for every sensor
                    addEmptySensorColumns(context, row, sensorActivityArr);

                    TextView eventCol = buildTextView(context, false);
                    // Entry types other than TEMPREC and EVENT still get a row, with the data
                    // error text in the event column.
                    eventCol.setText(context.getResources().getString(R.string.connect_gen_data_error));
                    row.addView(eventCol);
                }

                // Add row to table
                if (table != null) {
                    // When table is null, rows are built but not attached anywhere.
                    table.addView(row);
                }
            }
        }

        return configIdLastEntry;
    }

    private static void setTableCellPropertiesFirstRow(TextView col, Context context)
    {
        // Header cells get the dark text color. The size repeats the value buildTextView already
        // set.
        col.setTextColor(context.getResources().getColor(eu.ralvara.app.R.color.text_dark_1));
        col.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
    }

}
