/*
 * Builds a plain-text temperature log report and sends it to a Zebra printer through
 * GenericZebraPrintHelper.connectAndPrint on a new thread. print stores its arguments in the
 * static fields through setValues, then getPrintText assembles the report by calling the section
 * getters in a fixed order. Each getter reads those static fields instead of taking them as
 * parameters, so setValues must run before getPrintText. Lines are joined with CRLF, and the
 * report ends with a form feed.
 */
package eu.ralvara.app.helper;

import android.content.Context;

import com.torlerel.rt.core.util.StringUtils;
import com.solmetor.lib_string_res.R;
import com.zendazo.lib_zebra_printer.GenericZebraPrintHelper;

import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.connect.TempLogConfig;
import eu.ralvara.common.model.connect.TempLogEntry;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TemperatureLogBlePrinterHelper {
    /**
     * The positive pattern adds an explicit plus sign and the negative one a minus, each with one
     * decimal: 18.5 prints as "+18.5" and -18 as "-18.0".
     */
    private static final DecimalFormat decfTemperatures = new DecimalFormat("+0.0;-0.0");

    /**
     * These formatters use the default locale and time zone, because no Locale or TimeZone is
     * passed.
     */
    static SimpleDateFormat sdfDateAndTime = new SimpleDateFormat("dd.MM.yy HH:mm");
    static SimpleDateFormat sdfDateShort = new SimpleDateFormat("dd.MM");
    static SimpleDateFormat sdfTimeShort = new SimpleDateFormat("HH:mm");

    /**
     * The static fields below hold the data for the report being built; they stay null until
     * setValues runs, and every getter reads them.
     */
    static ArrayList<TempLogEntry> mFilteredEntries;
    static boolean[] mSensorsSelected;
    static ArrayList<TempLogConfig> mConfigs;
    static FleetDev mConnectedDevice;
    static String mConnectedSerialNumber;


    /**
     * Stores the given references without copying them, so later changes the caller makes to the
     * lists or the array show up in the printed text.
     */
    public static void setValues(ArrayList<TempLogEntry> toPrintEntries, boolean[] sensorsSelected,
                                ArrayList<TempLogConfig> configs, FleetDev connectedDevice, String serialNumber)
    {
        mFilteredEntries = toPrintEntries;
        mSensorsSelected = sensorsSelected;
        mConfigs = configs;
        mConnectedDevice = connectedDevice;
        mConnectedSerialNumber = serialNumber;
    }

    /**
     * Returns at once; the report text is built and printed on the new thread, and no result or
     * error is passed back to the caller.
     */
    public static void print(final String address, Context context,
                            ArrayList<TempLogEntry> toPrintEntries, boolean[] sensorsSelected,
                             ArrayList<TempLogConfig> configs, FleetDev connectedDevice, String serialNumber)
    {
        Runnable printTask=new Runnable() {
            @Override
            public void run() {
                // The values are stored inside the runnable, right before getPrintText reads them
                // on the same thread.
                setValues(toPrintEntries, sensorsSelected, configs, connectedDevice, serialNumber);
                GenericZebraPrintHelper.connectAndPrint(address, getPrintText(context));
            }
        };
        Thread printThread=new Thread(printTask);
        printThread.start();
    }

    /**
     * Returns an empty string for a null context, before any field is read. Otherwise the sections
     * follow in a fixed order: title, serial, first config ID, vehicle, sensor IDs, time span,
     * readings, hint, place and date line, then the supplier and recipient signature blocks.
     */
    public static String getPrintText(Context context)
    {
        String sPrint = "";
        if (context == null) {
            return "";
        }
        sPrint += context.getResources().getString(R.string.temperature_log);
        sPrint += "\r\n\r\n";
        sPrint += getSerialNumber(context);
        sPrint += "\r\n";
        sPrint += getInitialConfigID(context);
        sPrint += "\r\n";
        // Index 0 takes the plate of the first configuration, with the device fallbacks in
        // getLicencePlate.
        sPrint += getLicencePlateString(context, 0);
        sPrint += "\r\n";
        // A null config ID makes getConfigIdxFromId pick the first configuration.
        sPrint += getSensorIDs(context, null);
        sPrint += "\r\n";
        sPrint += getLogDuration();
        sPrint += "\r\n\r\n";
        sPrint += getTempValues(context);
        sPrint += "\r\n\r\n";
        sPrint += getHintText(context);
        sPrint += "\r\n\r\n\r\n";
        // The short underline ends with a space, so the current date and time follow on the same
        // line.
        sPrint += getLocationSignatureLine() + getDateAndTime();
        sPrint += "\r\n";
        sPrint += context.getResources().getString(R.string.gw_pro_calibration_place);
        sPrint += "\r\n\r\n\r\n\r\n"; //Add blank lines
        sPrint += getSignatureLine();
        sPrint += "\r\n";
        sPrint += getSignatureLabel(context, 1);
        sPrint += "\r\n\r\n\r\n\r\n"; //Add blank lines
        sPrint += getSignatureLine();
        sPrint += "\r\n";
        sPrint += getSignatureLabel(context, 2);
        sPrint += "\r\n\r\n\r\n".concat("\f"); // page break

        return  sPrint;
    }

    /**
     * An explicitly passed serial number takes precedence over the device's own, and "--" is
     * printed when neither is set.
     */
    public static String getSerialNumber(Context context)
    {
        String sSerial = "--";
        if (!StringUtils.isEmpty(mConnectedSerialNumber)) {
            sSerial = mConnectedSerialNumber;
        } else if( mConnectedDevice != null && !StringUtils.isEmpty(mConnectedDevice.getSerialno())) {
            sSerial = mConnectedDevice.getSerialno();
        }
        return context.getResources().getString(R.string.connect_sn) + ": " + sSerial;
    }

    /**
     * The configuration plate is used only when the index is in range, the plate is non-empty and
     * it is not "n.a.". Otherwise the device plate is tried, then the device asset name, then
     * "--". An index of -1 from getConfigIdxFromId always reaches the device fallback.
     */
    public static String getLicencePlate(int iConfigIdx)
    {
        String sLicence = "--";
        if( mConfigs != null && iConfigIdx >= 0 && mConfigs.size() > iConfigIdx &&
                !StringUtils.isEmpty(mConfigs.get(iConfigIdx).getLicPlate()) && !mConfigs.get(iConfigIdx).getLicPlate().equals("n.a.") )
        {
            sLicence = mConfigs.get(iConfigIdx).getLicPlate();
        }
        else if( mConnectedDevice != null )
        {
            if( !StringUtils.isEmpty(mConnectedDevice.getLicplate()) )
            {
                sLicence = mConnectedDevice.getLicplate();
            }
            else if( !StringUtils.isEmpty(mConnectedDevice.getAssetName()) )
            {
                sLicence = mConnectedDevice.getAssetName();
            }
        }
        return sLicence;
    }

    public static String getLicencePlateString(Context context, Integer iConfigIdx)
    {
        return context.getResources().getString(R.string.gw_pro_install_vehicle) + ": " + getLicencePlate(iConfigIdx);
    }
    /**
     * Timestamps are seconds and are multiplied by 1000 for Date. The span uses the first and last
     * entries in list order, not the earliest and latest values; an empty or null list gives "".
     */
    public static String getLogDuration()
    {
        String sDuration = "";
        if( mFilteredEntries != null && mFilteredEntries.size() > 0 )
        {
            long timestampMillis = mFilteredEntries.get(0).getTimestamp() * 1000;
            Date firstDate = new Date(timestampMillis);
            String sFirstDate = sdfDateAndTime.format(firstDate);

            timestampMillis = mFilteredEntries.get(mFilteredEntries.size()-1).getTimestamp() * 1000;
            Date lastDate = new Date(timestampMillis);
            String sLastDate = sdfDateAndTime.format(lastDate);

            sDuration = sFirstDate + " - " + sLastDate;
        }
        return sDuration;
    }
    /**
     * Shows the ID of the first configuration in the list, or "---" when there are none.
     */
    public static String getInitialConfigID(Context context)
    {
        String sConfigID = "---";
        if( mConfigs != null && mConfigs.size() > 0 )
        {
            sConfigID = String.valueOf(mConfigs.get(0).getId());
        }
        return context.getResources().getString(R.string.connect_temp_log_init_config_id) + ": " + sConfigID;
    }
    /**
     * Returns "" when the config ID matches no configuration. Otherwise it adds one line per
     * selected sensor that has an ID: a selection of {true, false, true} can give lines for T1 and
     * T3 only.
     */
    public static String getSensorIDs(Context context, Integer iConfigID)
    {
        int iConfigIdx = getConfigIdxFromId(iConfigID);
        String sSensorIDs = "";

        if( mConfigs != null && mConfigs.size() > iConfigIdx && iConfigIdx >= 0 )
        {
            for( int i = 0; i < mSensorsSelected.length; ++i )
            {
                if( mSensorsSelected[i] )
                {
                    String sSensorID = mConfigs.get(iConfigIdx).getSensorId(i);
                    if( sSensorID != null )
                    {
                        sSensorIDs += context.getResources().getString(R.string.connect_label_sensor) + " T" + (i+1) + ": " + sSensorID + "\r\n";
                    }
                }
            }
        }
        return sSensorIDs;
    }

    /**
     * Returns -1 when there are no configurations or no ID matches, 0 for a null ID, and otherwise
     * the position of the first configuration with that ID.
     */
    public static int getConfigIdxFromId(Integer iConfigID)
    {
        if( mConfigs == null || mConfigs.size() <= 0 )
            return -1;

        //Check, if there is no config id set -> return first config idx
        if( iConfigID == null )
            return 0;

        int iIdx = 0;
        for( TempLogConfig config : mConfigs )
        {
            if( config != null && config.getId() == iConfigID )
            {
                return iIdx;
            }
            ++iIdx;
        }
        return -1;
    }

    /**
     * Pads a column to a fixed width: (7, 5) gives two spaces, and any length already at or above
     * the width gives "".
     */
    public static String getFillerSpaces(int iStringLength, int iCurLength)
    {
        String result = "";
        int iDiffLength = iStringLength - iCurLength;
        if( iDiffLength > 0 )
        {
            for( int i = 0; i < iDiffLength; ++i )
            {
                result += " ";
            }
        }
        return result;
    }
    /**
     * Builds two layouts in one pass over the entries. The wide layout puts each entry on one row,
     * with a 7-character column per selected sensor. The narrow layout puts each sensor on its own
     * line. The narrow one is returned when more than three sensors are selected.
     */
    public static String getTempValues(Context context)
    {
        int iNumSensors = 0;
        String sResult = "";
        String sNarrowResult = "";
        String sLastDate = "";
        // Tracks the plate most recently shown, starting with the header's plate, so a plate line
        // is printed in the readings only when a configuration change brings a different plate.
        String sCurLicencePlate = getLicencePlate(0);
        sResult += context.getResources().getString(R.string.temp_label_time) + "  ";
        Boolean firstDate = true;

        // With no entries the result is only the time label, with no sensor columns.
        if( mFilteredEntries != null && mFilteredEntries.size() > 0 )
        {
            // Each "  T<n>   " header is 7 characters wide, matching the width of each value
            // column below it.
            for (int i = 0; i < mSensorsSelected.length; ++i) {
                if (mSensorsSelected[i]) {
                    iNumSensors++;
                    sResult += "  T" + (i + 1) + "   ";
                }
            }
            sResult += "\r\n";
            Integer iPrevConfigID = null;
            for (int i = 0; i < mFilteredEntries.size(); ++i) {
                TempLogEntry entry = mFilteredEntries.get(i);
                if (entry != null) {
                    Date valueDate = new Date(entry.getTimestamp() * 1000);
                    String sCurDate = sdfDateShort.format(valueDate);
                    // A date line is added to the wide layout whenever the dd.MM day changes, with
                    // a blank line before every date line except the first.
                    if (!sCurDate.equals(sLastDate)) {
                        sResult += (firstDate ? "" : "\r\n") + (sCurDate) + "\r\n";
                        firstDate = false;
                    }

                    // A zero timestamp prints "--" padded to 7 characters, the same width as
                    // "HH:mm" plus two spaces.
                    if (entry.getTimestamp() != 0) {
                        sResult += sdfTimeShort.format(new Date(entry.getTimestamp() * 1000)) + "  ";
                        sNarrowResult += sdfTimeShort.format(new Date(entry.getTimestamp() * 1000)) + "  ";
                    } else {
                        sResult += "--     ";
                        sNarrowResult += "--     ";
                    }

                    if (entry.getEntryType() == TempLogEntry.TempLogEntryType.TEMPREC) {
                        if( entry.getValues() == null || entry.getStates() == null )
                        {
                            // getFillerSpaces(7, 2) gives five spaces, so each missing value keeps
                            // the 7-character column width.
                            for (int j = 0, bIsFirst = 1; j < mSensorsSelected.length; ++j) {
                                if (mSensorsSelected[j]) {
                                    sResult += "--" + getFillerSpaces(7, 2);
                                    // In the narrow layout the first sensor line continues after
                                    // the time, and later lines are indented seven spaces to align
                                    // under it.
                                    sNarrowResult += (bIsFirst == 1 ? "T" : "       T") + (j + 1) + ":  --\r\n";
                                    bIsFirst = 0;
                                }
                            }
                        }
                        else
                        {
                            int iConfigID = entry.getConfigId();
                            // An ID with no matching configuration yields index -1, so the plate
                            // falls back to the device's values.
                            String sLicencePlate = getLicencePlate(getConfigIdxFromId(iConfigID));
                            // The first record with values only sets the baseline, so a config
                            // banner appears only between consecutive records whose IDs differ.
                            if (iPrevConfigID != null)
                            {
                                if (iPrevConfigID != iConfigID) {
                                    // The banner goes after the time already written, then the
                                    // time is written again so the values row that follows starts
                                    // with its time.
                                    sResult += context.getResources().getString(R.string.connect_new_config_id_pdf) + " " + iConfigID + "\r\n";
                                    sResult += printLicPlateIfChanged(context, sCurLicencePlate, sLicencePlate, iConfigID);
                                    sResult += getSensorIDs(context, iConfigID) + "\r\n";
                                    sResult += sdfTimeShort.format(new Date(entry.getTimestamp() * 1000)) + "  ";
                                    sNarrowResult += context.getResources().getString(R.string.connect_new_config_id_pdf) + " " + iConfigID + "\r\n";
                                    sNarrowResult += printLicPlateIfChanged(context, sCurLicencePlate, sLicencePlate, iConfigID);
                                    sNarrowResult += getSensorIDs(context, iConfigID) + "\r\n";
                                    sNarrowResult += sdfTimeShort.format(new Date(entry.getTimestamp() * 1000)) + "  ";
                                    sCurLicencePlate = sLicencePlate;
                                }
                            }
                            iPrevConfigID = iConfigID;
                            for (int j = 0, bIsFirst = 1; j < mSensorsSelected.length; ++j) {
                                if (mSensorsSelected[j]) {
                                    // A value is printed only when both arrays reach index j and
                                    // the state there is 1; otherwise the column shows "--".
                                    if (entry.getValues().length > j && entry.getStates().length > j &&
                                            entry.getStates()[j] == 1) {
                                        // Raw values are tenths of a degree offset by 60: raw 785
                                        // gives 78.5 - 60 = 18.5, printed as "+18.5" and padded
                                        // with two spaces to 7 characters.
                                        String sTemp = decfTemperatures.format(entry.getValues()[j] / 10.0 - 60);
                                        sResult += sTemp + getFillerSpaces(7, sTemp.length());
                                        sNarrowResult += (bIsFirst == 1 ? "T" + (j + 1) + ":  " + sTemp + "\r\n" : "       T" + (j + 1) + ":  " + sTemp + "\r\n");
                                    } else {
                                        sResult += "--     ";
                                        sNarrowResult += (bIsFirst == 1 ? "T" : "       T") + (j + 1) + ":  --\r\n";
                                    }
                                    bIsFirst = 0;
                                }
                            }
                        }
                    } else if (entry.getEntryType() == TempLogEntry.TempLogEntryType.EVENT) {
                        // Event code 2 uses event state 2 for cfc_templog_ignoff, 3 for
                        // cfc_templog_ignon, and any other state for cfc_templog_ignerror. Code 1
                        // uses cfc_templog_timeerror, and any other code uses the generic data
                        // error.
                        if (entry.getEventCode() == 2) {
                            if (entry.getEventState() == 2) {
                                sResult += context.getResources().getString(R.string.cfc_templog_ignoff);
                                sNarrowResult += context.getResources().getString(R.string.cfc_templog_ignoff);
                            } else if (entry.getEventState() == 3) {
                                sResult += context.getResources().getString(R.string.cfc_templog_ignon);
                                sNarrowResult += context.getResources().getString(R.string.cfc_templog_ignon);
                            } else {
                                sResult += context.getResources().getString(R.string.cfc_templog_ignerror);
                                sNarrowResult += context.getResources().getString(R.string.cfc_templog_ignerror);
                            }
                        } else if (entry.getEventCode() == 1) {
                            sResult += context.getResources().getString(R.string.cfc_templog_timeerror);
                            sNarrowResult += context.getResources().getString(R.string.cfc_templog_timeerror);
                        } else {
                            sResult += context.getResources().getString(R.string.connect_gen_data_error);
                            sNarrowResult += context.getResources().getString(R.string.connect_gen_data_error);
                        }
                    } else //Other code
                    {
                        sResult += context.getResources().getString(R.string.connect_gen_data_error);
                        sNarrowResult += context.getResources().getString(R.string.connect_gen_data_error);
                    }
                    // In the narrow layout each sensor line already ends with CRLF, so this extra
                    // break leaves a blank line after each reading.
                    sResult += "\r\n";
                    sNarrowResult += "\r\n";

                    // Only non-null entries update the last date, so a null entry never triggers a
                    // new date line.
                    sLastDate = sCurDate;
                }
            }
        }

        if (iNumSensors > 3) {
            sResult = sNarrowResult;
        }

        return sResult;
    }
    /**
     * Returns the vehicle line only when the new plate differs from the previous one and is
     * non-empty; otherwise it returns "".
     */
    private static String printLicPlateIfChanged(Context context, String sPreviousPlate, String sCurPlate, Integer iConfigID )
    {
        if( !sPreviousPlate.equals(sCurPlate) && sCurPlate != null && sCurPlate.length() > 0 )
            return getLicencePlateString(context, getConfigIdxFromId(iConfigID)) + "\r\n";
        return "";
    }

    private static String getHintText(Context context)
    {
        String sHint = context.getResources().getString(R.string.temp_log_temp);
        sHint += ": " + context.getResources().getString(R.string.templog_temp_unit_hint);
        return sHint;
    }

    public static String getDateAndTime()
    {
        Date curDate = new Date();
        String sCurDate = sdfDateAndTime.format(curDate);

        return sCurDate;
    }

    /**
     * A value of 1 gives the supplier label; any other value gives the recipient label.
     */
    public static String getSignatureLabel(Context context, int iSupplierOrRecipient)
    {
        if( iSupplierOrRecipient == 1 ) //Supplier
        {
            return context.getResources().getString(R.string.connect_signature_supplier);
        }
        return context.getResources().getString(R.string.connect_signature_recipient);
    }
    private static String getLocationSignatureLine()
    {
        return "_________________ ";
    }
    /**
     * Wider than the location underline, because it stands alone above a signature label.
     */
    public static String getSignatureLine()
    {
        return "_______________________________";
    }

}
