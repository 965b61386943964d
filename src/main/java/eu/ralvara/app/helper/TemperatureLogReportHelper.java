/*
 * Renders a PDF by inflating one page layout per page, filling it and drawing it onto the page
 * canvas, then saves the document to shared storage. createPDFReport first splits the entries into
 * page start indexes. It then fills, for each page, the header on the first page, the table via
 * TemperatureLogPreviewHelper, and the names, signatures and creation time on the last page
 * through addNamesAndSignatures; setTextSize shrinks the table text once the rows exist. The
 * storage state and, on older releases, the write permission are checked only after all pages are
 * drawn.
 */
package eu.ralvara.app.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torlerel.rt.core.util.StringUtils;
import com.solmetor.app.android.core.helper.FileAccessHelper;
import com.solmetor.lib_string_res.R;

import eu.ralvara.app.Application;
import eu.ralvara.common.model.TemperatureLog;
import eu.ralvara.common.model.TemperatureLogEntry;
import eu.ralvara.common.model.TemperatureLogFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * PDF report of a filtered cloud temperature log of one asset: the cloud counterpart of
 * TempLogBlePDFReportHelper. Each A4 page is the layout templog_report_pdf_page with a table of
 * the entries in the columns the filter enables (as in the preview); the first page carries the
 * header, the last one the names and signatures.
 */
public class TemperatureLogReportHelper {

    private static final int TEXTSIZE_OF_VIEWS = 9;
    /**
     * Rows a page can hold: fewer on the first page because of the header, and on the last page
     * the signature block takes the room of eight rows.
     */
    private static final int ENTRIES_1ST_PAGE = 30;
    private static final int ENTRIES_OTHER_PAGES = 45;
    private static final int ENTRIES_USED_FOR_SIGNATURE = 8;

    static final SimpleDateFormat sdfDateAndTime = new SimpleDateFormat("dd.MM.yy HH:mm");
    static final SimpleDateFormat sdfDateAndTimeFileName = new SimpleDateFormat("yyyyMMdd-HHmmss");

    /**
     * Writes the report to Documents/idem_temperature and returns its file name, or null when it
     * could not be written.
     */
    public static String createPDFReport(Context context,
                                         TemperatureLog temperatureLog,
                                         TemperatureLogFilter filter,
                                         String assetName,
                                         String obuSerialNumber,
                                         int assetIdx,
                                         String receiverSignature,
                                         String receiverName,
                                         String supplierSignature,
                                         String supplierName) {
        ArrayList<TemperatureLogEntry> entries = temperatureLog != null ? temperatureLog.getLogEntries(assetIdx) : null;
        // From here on entries is never null, which getLogDuration relies on.
        if (entries == null) {
            entries = new ArrayList<>();
        }

        // first entry of each page; the signatures need room on the last page
        ArrayList<Integer> pageList = new ArrayList<>();
        pageList.add(0);
        // Example: 100 entries give starts 0, 30, 75; the last page holds 25 rows, and 25 + 8 fits
        // into 45, so there are three pages. With 70 entries the starts are 0 and 30; 40 + 8
        // exceeds 45, so a start at 70 is added and the third page carries only the signatures.
        int first = ENTRIES_1ST_PAGE;
        while (first < entries.size()) {
            pageList.add(first);
            first += ENTRIES_OTHER_PAGES;
        }
        int onLastPage = entries.size() - pageList.get(pageList.size() - 1);
        // A single page has the smaller first-page capacity: 25 entries need 33 rows of room
        // against 30, so they get a second, signature-only page, while an empty log stays on one
        // page.
        int lastPageSize = pageList.size() == 1 ? ENTRIES_1ST_PAGE : ENTRIES_OTHER_PAGES;
        if (onLastPage + ENTRIES_USED_FOR_SIGNATURE > lastPageSize) {
            pageList.add(entries.size());
        }

        PdfDocument document = new PdfDocument();
        for (int i = 0; i < pageList.size(); i++) {
            boolean isLastPage = (i == pageList.size() - 1);
            // Each page runs up to the next page's start; the last page runs to the end, which for
            // an added signature page is an empty range.
            int toIdx = isLastPage ? entries.size() : pageList.get(i + 1);

            // Page numbers are 1-based, and the page size is given in points.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, i + 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            View viewPDF = LayoutInflater.from(context).inflate(eu.ralvara.app.R.layout.templog_report_pdf_page, null);

            if (i == 0) {
                ((TextView) viewPDF.findViewById(eu.ralvara.app.R.id.vehicle)).setText(StringUtils.isEmpty(assetName) ? "--" : assetName);
                ((TextView) viewPDF.findViewById(eu.ralvara.app.R.id.serial_number_data)).setText(StringUtils.isEmpty(obuSerialNumber) ? "--" : obuSerialNumber);
                ((TextView) viewPDF.findViewById(eu.ralvara.app.R.id.date)).setText(getLogDuration(entries));
            } else {
                viewPDF.findViewById(eu.ralvara.app.R.id.header_temp_log_pdf).setVisibility(View.GONE);
            }

            TableLayout table = viewPDF.findViewById(eu.ralvara.app.R.id.temp_entries);
            // A page without entries, or a missing filter, gets no table at all, not even the
            // column titles.
            if (filter != null && pageList.get(i) < toIdx) {
                TemperatureLogPreviewHelper.addRowsAndHeaderTitles(context, table, filter);
                for (int e = pageList.get(i); e < toIdx; e++) {
                    // Shading alternates on the global entry index, so the stripe pattern carries
                    // on across page breaks.
                    TemperatureLogPreviewHelper.addLine(context, table, filter, entries.get(e), (e % 2) == 0);
                }
                // Runs after the rows are added, so the new cells get the small size too.
                setTextSize(table);
            }

            if (isLastPage) {
                addNamesAndSignatures(viewPDF, receiverName, receiverSignature, supplierName, supplierSignature);
                ((TextView) viewPDF.findViewById(eu.ralvara.app.R.id.timestamp_of_creation)).setText(" " + sdfDateAndTime.format(new Date()));
            } else {
                // Other pages hide the signature block and the creation time with GONE, so their
                // space goes to rows.
                viewPDF.findViewById(eu.ralvara.app.R.id.content_names_sigs).setVisibility(View.GONE);
                viewPDF.findViewById(eu.ralvara.app.R.id.timestamp_creation_wrapper).setVisibility(View.GONE);
            }

            ((TextView) viewPDF.findViewById(eu.ralvara.app.R.id.nr_page)).setText(" " + (i + 1) + " ");
            ((TextView) viewPDF.findViewById(eu.ralvara.app.R.id.nr_page_total)).setText(" " + pageList.size());

            // The view is never attached to a window, so it has to be measured and laid out to the
            // canvas size by hand; without this it has zero size and draws nothing.
            viewPDF.measure(View.MeasureSpec.makeMeasureSpec(page.getCanvas().getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(page.getCanvas().getHeight(), View.MeasureSpec.EXACTLY));
            viewPDF.layout(0, 0, page.getCanvas().getWidth(), page.getCanvas().getHeight());
            viewPDF.draw(page.getCanvas());
            document.finishPage(page);
        }

        // The file name holds the report title, the creation time as yyyyMMdd-HHmmss and the asset
        // name when present; this same name is what the caller gets back.
        String fileName = StringUtils.cleanFilenameFromString(context.getResources().getString(R.string.connect_temperature_report)
                + "-" + sdfDateAndTimeFileName.format(new Date())
                + (StringUtils.isEmpty(assetName) ? "" : "-" + assetName) + ".pdf");

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.e("CreatePDF", "No external storage available to read and write");
            // The pages are already drawn, so the document is closed to release them before
            // returning null.
            document.close();
            return null;
        }
        // Below Android 11 writing to the shared Documents folder needs the permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, R.string.no_permission_external_storage, Toast.LENGTH_LONG).show();
            document.close();
            return null;
        }
        try {
            File myDir = FileAccessHelper.getFile(FileAccessHelper.getExternalStoragePublicDirectory(
                    FileAccessHelper.getEnvironmentDocuments()), "idem_temperature");
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
            FileOutputStream fileOutputStream = FileAccessHelper.getFileOutputStream(FileAccessHelper.getFile(myDir, fileName));
            // writeTo streams all finished pages, so the document can only be closed after it.
            document.writeTo(fileOutputStream);
            document.close();
            fileOutputStream.close();
        } catch (IOException e) {
            Log.e("CreatePDF", "Error generating file", e);
            return null;
        }
        return fileName;
    }

    private static String getLogDuration(ArrayList<TemperatureLogEntry> entries) {
        // Unlike the print helper, this one shows an empty span as "--", and entries must not be
        // null.
        if (entries.isEmpty() || entries.get(0).getTimestamp() == null || entries.get(entries.size() - 1).getTimestamp() == null) {
            return "--";
        }
        return sdfDateAndTime.format(entries.get(0).getTimestamp()) + " - " + sdfDateAndTime.format(entries.get(entries.size() - 1).getTimestamp());
    }

    /**
     * Page sizes are in points, so the cells get a small pixel text size.
     */
    private static void setTextSize(ViewGroup group) {
        // Walks the whole view tree, resizing every TextView at any depth.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_OF_VIEWS);
            } else if (child instanceof ViewGroup) {
                setTextSize((ViewGroup) child);
            }
        }
    }

    /**
     * Names as given; signatures are file names under the app's external "pictures/" folder. A
     * side without name and signature stays empty, the block is hidden when both are.
     */
    private static void addNamesAndSignatures(View viewPDF, String receiverName, String receiverSignature, String supplierName, String supplierSignature) {
        // Both signature files are resolved under the same pictures folder, which is looked up
        // once.
        File picturePath = FileAccessHelper.getExternalFile(Application.getInstance(), null, "pictures/");
        boolean receiverSet = addNameAndSignature(picturePath, receiverName, receiverSignature,
                viewPDF.findViewById(eu.ralvara.app.R.id.content_receiver),
                viewPDF.findViewById(eu.ralvara.app.R.id.name_receiver),
                viewPDF.findViewById(eu.ralvara.app.R.id.signature_view_receiver));
        boolean supplierSet = addNameAndSignature(picturePath, supplierName, supplierSignature,
                viewPDF.findViewById(eu.ralvara.app.R.id.content_supplier),
                viewPDF.findViewById(eu.ralvara.app.R.id.name_supplier),
                viewPDF.findViewById(eu.ralvara.app.R.id.signature_view_supplier));
        // The block is hidden with GONE only when neither side has a name or a signature file
        // name, which frees its space on the last page.
        viewPDF.findViewById(eu.ralvara.app.R.id.content_names_sigs).setVisibility(receiverSet || supplierSet ? View.VISIBLE : View.GONE);
    }

    private static boolean addNameAndSignature(File picturePath, String name, String signature, View content, TextView nameView, ImageView signatureView) {
        nameView.setText(StringUtils.isEmpty(name) ? "" : name);
        File f = StringUtils.isEmpty(signature) ? null : FileAccessHelper.getFile(picturePath, signature);
        // A signature file name whose file is missing leaves the image invisible, but the side
        // still counts as set below.
        if (f != null && f.exists()) {
            signatureView.setImageURI(Uri.parse(f.getAbsolutePath()));
            signatureView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the space the image takes in the layout.
            signatureView.setVisibility(View.INVISIBLE);
        }
        boolean set = !StringUtils.isEmpty(name) || !StringUtils.isEmpty(signature);
        // An unset side is made invisible rather than gone, keeping its space in the layout.
        content.setVisibility(set ? View.VISIBLE : View.INVISIBLE);
        return set;
    }
}
