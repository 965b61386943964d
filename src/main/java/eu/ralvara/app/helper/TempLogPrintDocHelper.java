/*
 * Builds the whole print document as one CRLF-separated string and hands it to a background print
 * thread. print stores the text from getPrintText in the shared mZQ110 holder and then calls
 * connect, which copies it before starting the thread. getPrintText assembles the header, the log
 * span from getLogDuration, the value table from getValues and the signature lines, ending with a
 * form feed. The static date and number formats are shared by all calls.
 */
package eu.ralvara.app.helper;

import android.content.Context;

import com.torlerel.rt.core.util.StringUtils;
import com.solmetor.lib_string_res.R;
import com.zendazo.lib_zebra_printer.GenericZebraPrintHelper;

import eu.ralvara.common.model.TemperatureLog;
import eu.ralvara.common.model.TemperatureLogEntry;
import eu.ralvara.common.model.TemperatureLogFilter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Prints a filtered cloud temperature log of one asset on a Zebra Bluetooth printer: the cloud
 * counterpart of TemperatureLogBlePrinterHelper, with one column per value the filter enables.
 */
public class TempLogPrintDocHelper {

    /**
     * The pattern gives every value an explicit sign and one decimal: 4.25 prints as "+4.3" and
     * -18 as "-18.0".
     */
    private static final DecimalFormat decfTemperatures = new DecimalFormat("+0.0;-0.0");

    static {
        // Runs after the field above is assigned, because static initialisers execute in source
        // order; HALF_UP rounds ties away from zero.
        decfTemperatures.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * These formats use the device's default locale and time zone, so printed dates and times
     * follow the device setting.
     */
    static SimpleDateFormat sdfDateAndTime = new SimpleDateFormat("dd.MM.yy HH:mm");
    static SimpleDateFormat sdfDateShort = new SimpleDateFormat("dd.MM");
    static SimpleDateFormat sdfTimeShort = new SimpleDateFormat("HH:mm");

    /**
     * The printer the last document was prepared for; connect prints it.
     */
    public static ZQ110 mZQ110 = new ZQ110();

    public static class ZQ110 {
        /**
         * Written directly by print through the outer class, which may access this private field;
         * connect only reads it.
         */
        private String mDocument = "";

        /**
         * Connects to the printer with that address and prints the prepared document, on a new
         * thread.
         */
        public void connect(final String address) {
            // Copying into a local before starting the thread ties this job to the current
            // document, so a later print that replaces mDocument cannot change what this thread
            // sends.
            final String document = mDocument;
            new Thread(() -> GenericZebraPrintHelper.connectAndPrint(address, document)).start();
        }
    }

    public static void print(String address, Context context, TemperatureLog temperatureLog, TemperatureLogFilter filter,
                             String assetName, String obuSN, int assetIdx) {
        mZQ110.mDocument = getPrintText(context, temperatureLog, filter, assetName, obuSN, assetIdx);
        mZQ110.connect(address);
    }

    public static String getPrintText(Context context, TemperatureLog temperatureLog, TemperatureLogFilter filter,
                                      String assetName, String obuSN, int assetIdx) {
        // A missing log yields null entries, which getLogDuration and getValues both accept.
        ArrayList<TemperatureLogEntry> entries = temperatureLog != null ? temperatureLog.getLogEntries(assetIdx) : null;
        String sPrint = "";
        sPrint += context.getResources().getString(R.string.temperature_log);
        sPrint += "\r\n\r\n";
        sPrint += context.getResources().getString(R.string.connect_sn) + ": " + (StringUtils.isEmpty(obuSN) ? "--" : obuSN);
        sPrint += "\r\n";
        sPrint += context.getResources().getString(R.string.gw_pro_install_vehicle) + ": " + (StringUtils.isEmpty(assetName) ? "--" : assetName);
        sPrint += "\r\n";
        sPrint += getLogDuration(entries);
        sPrint += "\r\n\r\n";
        sPrint += getValues(context, filter, entries);
        sPrint += "\r\n\r\n";
        sPrint += context.getResources().getString(R.string.temp_log_temp) + ": " + context.getResources().getString(R.string.templog_temp_unit_hint);
        sPrint += "\r\n\r\n\r\n";
        // This timestamp is the moment the text is built, not a time taken from the log.
        sPrint += "_________________ " + sdfDateAndTime.format(new Date());
        sPrint += "\r\n";
        sPrint += context.getResources().getString(R.string.gw_pro_calibration_place);
        sPrint += "\r\n\r\n\r\n\r\n";
        sPrint += TemperatureLogBlePrinterHelper.getSignatureLine();
        sPrint += "\r\n";
        sPrint += TemperatureLogBlePrinterHelper.getSignatureLabel(context, 1);
        sPrint += "\r\n\r\n\r\n\r\n";
        sPrint += TemperatureLogBlePrinterHelper.getSignatureLine();
        sPrint += "\r\n";
        sPrint += TemperatureLogBlePrinterHelper.getSignatureLabel(context, 2);
        sPrint += "\r\n\r\n\r\n".concat("\f"); // page break
        return sPrint;
    }

    /**
     * First and last timestamp of the entries, which come in time order; empty without entries.
     */
    private static String getLogDuration(ArrayList<TemperatureLogEntry> entries) {
        // Only the first and last entry are read, so a null timestamp at either end drops the
        // whole span, whatever the entries in between hold.
        if (entries == null || entries.isEmpty() || entries.get(0).getTimestamp() == null
                || entries.get(entries.size() - 1).getTimestamp() == null) {
            return "";
        }
        return sdfDateAndTime.format(entries.get(0).getTimestamp()) + " - " + sdfDateAndTime.format(entries.get(entries.size() - 1).getTimestamp());
    }

    private static boolean isEnabled(Boolean[] flags, int i) {
        // A null flag counts as off; without the null check, unboxing it would throw.
        return flags[i] != null && flags[i];
    }

    /**
     * A header and one line per entry with a 7-character column per enabled value, and a date line
     * whenever the day changes. With more than three columns the line is too wide for the printer,
     * so each value gets a line of its own instead.
     */
    private static String getValues(Context context, TemperatureLogFilter filter, ArrayList<TemperatureLogEntry> entries) {
        // Labels are collected in the same order (temperatures, setpoints, doors) and by the same
        // flags as the values further down, and values.get(i) relies on this to belong to
        // labels.get(i). Example: temperature flags {true, null, true} and setpoint flags {true}
        // give T1, T3, S1.
        ArrayList<String> labels = new ArrayList<>();
        if (filter != null && filter.getTemperatureEnabled() != null) {
            for (int i = 0; i < filter.getTemperatureEnabled().length; i++) {
                if (isEnabled(filter.getTemperatureEnabled(), i)) {
                    labels.add("T" + (i + 1));
                }
            }
        }
        if (filter != null && filter.getSetpointEnabled() != null) {
            for (int i = 0; i < filter.getSetpointEnabled().length; i++) {
                if (isEnabled(filter.getSetpointEnabled(), i)) {
                    labels.add("S" + (i + 1));
                }
            }
        }
        if (filter != null && filter.getDoorOpenStateEnabled() != null) {
            for (int i = 0; i < filter.getDoorOpenStateEnabled().length; i++) {
                if (isEnabled(filter.getDoorOpenStateEnabled(), i)) {
                    labels.add("D" + (i + 1));
                }
            }
        }
        // Three labels fit on one line; a fourth switches every entry to one line per value, and
        // the header then carries only the time label.
        boolean narrow = labels.size() > 3;

        String sResult = context.getResources().getString(R.string.temp_label_time) + "  ";
        if (!narrow) {
            for (String label : labels) {
                sResult += "  " + label + TemperatureLogBlePrinterHelper.getFillerSpaces(5, label.length());
            }
        }
        sResult += "\r\n";
        // Without entries, only the header is returned.
        if (entries == null) {
            return sResult;
        }

        String sLastDate = "";
        for (TemperatureLogEntry entry : entries) {
            // Null entries are skipped entirely, printing neither time nor values.
            if (entry == null) {
                continue;
            }
            if (entry.getTimestamp() != null) {
                String sCurDate = sdfDateShort.format(entry.getTimestamp());
                // A date line is added whenever the day changes, preceded by a blank line except
                // before the first one; entries without a timestamp keep the last date.
                if (!sCurDate.equals(sLastDate)) {
                    sResult += (sLastDate.isEmpty() ? "" : "\r\n") + sCurDate + "\r\n";
                    sLastDate = sCurDate;
                }
                sResult += sdfTimeShort.format(entry.getTimestamp()) + "  ";
            } else {
                // The placeholder is padded to seven characters, the same width as "HH:mm" plus
                // two spaces, so the values stay aligned.
                sResult += "--     ";
            }

            ArrayList<String> values = new ArrayList<>();
            if (filter != null && filter.getTemperatureEnabled() != null) {
                for (int i = 0; i < filter.getTemperatureEnabled().length; i++) {
                    if (isEnabled(filter.getTemperatureEnabled(), i)) {
                        values.add(formatTemperature(entry.getTemperatures(), i));
                    }
                }
            }
            if (filter != null && filter.getSetpointEnabled() != null) {
                for (int i = 0; i < filter.getSetpointEnabled().length; i++) {
                    if (isEnabled(filter.getSetpointEnabled(), i)) {
                        values.add(formatTemperature(entry.getSetpoints(), i));
                    }
                }
            }
            if (filter != null && filter.getDoorOpenStateEnabled() != null) {
                for (int i = 0; i < filter.getDoorOpenStateEnabled().length; i++) {
                    if (isEnabled(filter.getDoorOpenStateEnabled(), i)) {
                        values.add(formatDoorState(context, entry.getDoorOpenStates(), i));
                    }
                }
            }

            for (int i = 0; i < values.size(); i++) {
                if (narrow) {
                    // In narrow mode the first value continues the time line and later ones are
                    // indented by seven spaces, the width of the time prefix; each value line ends
                    // itself, so no extra line break follows.
                    sResult += (i == 0 ? "" : "       ") + labels.get(i) + ":  " + values.get(i) + "\r\n";
                } else {
                    sResult += values.get(i) + TemperatureLogBlePrinterHelper.getFillerSpaces(7, values.get(i).length());
                }
            }
            if (!narrow) {
                sResult += "\r\n";
            }
        }
        return sResult;
    }

    private static String formatTemperature(Double[] temperatures, int i) {
        // A missing array, an array too short or a null value all print "--", so a filter with
        // more channels than an entry holds does not throw.
        if (temperatures == null || temperatures.length <= i || temperatures[i] == null) {
            return "--";
        }
        return decfTemperatures.format(temperatures[i]);
    }

    private static String formatDoorState(Context context, Boolean[] doorStates, int i) {
        if (doorStates == null || doorStates.length <= i || doorStates[i] == null) {
            return "--";
        }
        // Door states print as the short localised word for open or closed.
        return context.getResources().getString(doorStates[i] ? R.string.door_state_short_open : R.string.door_state_short_closed);
    }
}
