/*
 * Renders a temperature log as rows of an Android TableLayout. generatePreview clears the table,
 * adds one header row from the filter, then adds one data row per log entry of the chosen carousel
 * index, with row backgrounds alternating. Header and data rows stay aligned because
 * addRowsAndHeaderTitles and addLine walk the filter's temperature, setpoint and door-state flag
 * arrays in the same order and add a cell only where a flag is true. Both also put the time column
 * first and the cooling-unit and position columns last. The static DecimalFormat is shared by all
 * calls, and its rounding mode is set while the header is built.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import eu.ralvara.app.R;
import eu.ralvara.common.model.TemperatureLog;
import eu.ralvara.common.model.TemperatureLogEntry;
import eu.ralvara.common.model.TemperatureLogFilter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TemperatureLogPreviewHelper {

    /**
     * The positive pattern "+0.0" and the negative pattern "-0.0" give one decimal with an
     * explicit sign. Under HALF_UP, 4.25 prints as "+4.3" and -3.0 prints as "-3.0". The format
     * keeps its default rounding until addRowsAndHeaderTitles first runs.
     */
    private static  final DecimalFormat decfTemperatures = new DecimalFormat("+0.0;-0.0");

    public TemperatureLogPreviewHelper() {
    }

    /**
     * iCarouselIndex selects which entry list of the log is shown. A null filter leaves the table
     * empty, and a null log or entry list leaves only the header.
     */
    public static void generatePreview(Context ctxt, int iCarouselIndex, TableLayout tblLayout, TemperatureLogFilter temperatureLogFilter, TemperatureLog temperatureLog) {
        // Clearing first makes each call replace the previous preview rather than append to it.
        tblLayout.removeAllViews();

        if(temperatureLogFilter != null) {

            addRowsAndHeaderTitles(ctxt, tblLayout, temperatureLogFilter);

            if(temperatureLog != null && temperatureLog.getLogEntries(iCarouselIndex) != null) {
                // Starts true, so the first data row gets the bg_level_3 background and the next
                // one gets bg_content.
                boolean highlight = true;

                for( TemperatureLogEntry entry : temperatureLog.getLogEntries(iCarouselIndex)) {

                    addLine(ctxt, tblLayout, temperatureLogFilter, entry, highlight);
                    highlight = !highlight;
                }
            }
        }
    }

    /**
     * Only the header cells are recoloured; data cells keep the TextView's default text colour.
     */
    private static void setTableCellPropertiesFirstRow(TextView textView, Context ctxt) {
        textView.setTextColor(ctxt.getResources().getColor(R.color.btn_color_idem_blue));
    }

    /**
     * Adds the header row and sets HALF_UP on the shared format, so it must run before addLine for
     * that rounding to apply. Each enabled index gets its resource label plus a 1-based number.
     * For example, temperature flags {true, null, true} give two columns ending in 1 and 3, and a
     * null flag array adds no column for that group.
     */
    public static void addRowsAndHeaderTitles(Context ctxt, TableLayout tblLayout, TemperatureLogFilter temperatureLogFilter) {
        decfTemperatures.setRoundingMode(RoundingMode.HALF_UP);
        //Table header
        TableRow rowFirst = new TableRow(ctxt);
        tblLayout.addView(rowFirst);

        TextView txtTime = buildNewTextView(ctxt);
        txtTime.setText("  " + ctxt.getResources().getString(com.solmetor.lib_string_res.R.string.alarms_timestamp_label));
        setTableCellPropertiesFirstRow(txtTime, ctxt);
        rowFirst.addView(txtTime);

        if(temperatureLogFilter.getTemperatureEnabled() != null) {
            for (int i=0; i< temperatureLogFilter.getTemperatureEnabled().length; i++) {
                Boolean tempEnable = temperatureLogFilter.getTemperatureEnabled()[i];

                // Null and false flags both skip the column. addLine uses the same test so data
                // cells line up under these labels.
                if( tempEnable!= null && tempEnable == true) {
                    TextView txtTemp = buildNewTextView(ctxt);
                   setTableCellPropertiesFirstRow(txtTemp, ctxt);
                    txtTemp.setText("  " + ctxt.getResources().getString(com.solmetor.lib_string_res.R.string.temp_log_temp)+(i+1));
                    rowFirst.addView(txtTemp);
                }
            }
        }

        if(temperatureLogFilter.getSetpointEnabled()  != null) {
            for (int i=0; i<temperatureLogFilter.getSetpointEnabled().length; i++) {
                Boolean tempEnable = temperatureLogFilter.getSetpointEnabled()[i];

                if( tempEnable!= null && tempEnable == true) {
                    TextView txtSetpoint1 = buildNewTextView(ctxt);
                    setTableCellPropertiesFirstRow(txtSetpoint1, ctxt);
                    txtSetpoint1.setText("  " + ctxt.getResources().getString(com.solmetor.lib_string_res.R.string.temp_log_setpoint)+(i+1));
                    rowFirst.addView(txtSetpoint1);
                }
            }
        }

        if(temperatureLogFilter.getDoorOpenStateEnabled() != null) {
            for (int i=0; i<temperatureLogFilter.getDoorOpenStateEnabled().length; i++) {
                Boolean tempEnable = temperatureLogFilter.getDoorOpenStateEnabled()[i];

                if( tempEnable!= null && tempEnable == true) {
                    TextView txtDoorOpenState1 = buildNewTextView(ctxt);
                    setTableCellPropertiesFirstRow(txtDoorOpenState1, ctxt);
                    txtDoorOpenState1.setText("  " + ctxt.getResources().getString(com.solmetor.lib_string_res.R.string.temp_log_door) + (i + 1));
                    rowFirst.addView(txtDoorOpenState1);
                }
            }
        }

        // The cooling-unit and position columns are added whatever the filter says, so they are
        // always the last two columns.
        TextView txtCoolUnityState = buildNewTextView(ctxt);
        txtCoolUnityState.setText("  " + ctxt.getResources().getString(com.solmetor.lib_string_res.R.string.drvtask_cg_acdc_tz_2));
        setTableCellPropertiesFirstRow(txtCoolUnityState, ctxt);
        rowFirst.addView(txtCoolUnityState);

        TextView txtPosition = buildNewTextView(ctxt);
        txtPosition.setText("  " + ctxt.getResources().getString(com.solmetor.lib_string_res.R.string.drvtask_lc_dr_witness_address));
        setTableCellPropertiesFirstRow(txtPosition, ctxt);
        rowFirst.addView(txtPosition);
    }

    /**
     * Each cell has WRAP_CONTENT size and 8dp left and right margins. Adding 0.5 before truncation
     * rounds to the nearest pixel: at density 1.33, 8dp is 10.64, plus 0.5 is 11.14, which becomes
     * 11px.
     */
    private static TextView buildNewTextView(Context ctxt) {
        TextView txtView = new TextView(ctxt);
        TableRow.LayoutParams tl2 = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        final int padding_in_dp = 8;  // 8 dps
        int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, ctxt.getResources().getDisplayMetrics()) + 0.5f);
        tl2.setMargins(padding, 0, padding, 0);
        txtView.setLayoutParams(tl2);

        return txtView;
    }

    /**
     * A Date is printed with the fixed pattern and German locale, for example "05.03.2024 14:07".
     * Any other value goes through String.valueOf, so null becomes "null", which maps to "-". Any
     * value whose text is "true" or "false", not only a Boolean, maps to the cooling
     * active/inactive strings.
     */
    private static String formatValueToDisplayText(Context ctxt, Object value) {
        String strValue = "";

        if(value instanceof Date) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
            strValue = sdf.format((Date)value);
        } else {
            strValue = String.valueOf(value);
        }

        if(strValue.isEmpty() || strValue.equals("null")) {
            return "-";
        }else if(strValue.equals("true")) {
            return ctxt.getResources().getString(com.solmetor.lib_string_res.R.string.temp_log_cooling_active);
        } else if(strValue.equals("false")) {
            return ctxt.getResources().getString(com.solmetor.lib_string_res.R.string.temp_log_cooling_inactive);
        }

        return strValue;
    }

    /**
     * A null element of the temperature or setpoint array shows as "-".
     */
    private static String formatTemperatureValue(Double value){
        return value != null? decfTemperatures.format(value) : "-";
    }

    /**
     * Only Boolean.TRUE and Boolean.FALSE have labels; null shows as "-".
     */
    private static String formatDoorStateToDisplayText(Context ctxt, Boolean value) {
        if(Boolean.TRUE.equals(value)) {
            return ctxt.getResources().getString(com.solmetor.lib_string_res.R.string.door_state_short_open);
        } else if( Boolean.FALSE.equals(value)) {
            return ctxt.getResources().getString(com.solmetor.lib_string_res.R.string.door_state_short_closed);
        }
        return "-";
    }

    /**
     * The row background alternates with the highlight flag. Its 8dp left and right padding uses
     * the same pixel rounding as buildNewTextView.
     */
    private static TableRow buildNewRow(Context ctxt, boolean highlight) {
        TableRow row = new TableRow(ctxt);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(layoutParams);
        final int padding_in_dp = 8;  // 8 dps
        int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, ctxt.getResources().getDisplayMetrics()) + 0.5f);
        row.setPadding(padding, 0, padding, 0);
        row.setBackgroundColor(ctxt.getResources().getColor(highlight ? R.color.bg_level_3 : R.color.bg_content));
        return row;
    }

    /**
     *
     * @param tblLayout : table layout
     * @param temperatureLogFilter : temperature log filter
     * @param logEntry : temperature log entry
     * @param highlight : highlight some graphiclly differences
     */
    public static void addLine(Context ctxt, TableLayout tblLayout, TemperatureLogFilter temperatureLogFilter, TemperatureLogEntry logEntry, boolean highlight) {

        // The row is attached before its cells are added. Cells appear in insertion order, which
        // must follow the header's column order.
        TableRow row = buildNewRow(ctxt, highlight);
        tblLayout.addView(row);

        TextView txtTime = buildNewTextView(ctxt);
        txtTime.setText(formatValueToDisplayText(ctxt, logEntry.getTimestamp()));
        row.addView(txtTime);

        if(temperatureLogFilter.getTemperatureEnabled() != null) {
            for(int i=0; i<temperatureLogFilter.getTemperatureEnabled().length; i++) {
                Boolean tempEnable = temperatureLogFilter.getTemperatureEnabled()[i];

                if (tempEnable != null && tempEnable == true) {
                    TextView txtTemp = buildNewTextView(ctxt);
                    // When the temperatures array is null or too short, the cell shows "--" (two
                    // dashes). A null element inside the array shows a single "-".
                    txtTemp.setText(logEntry.getTemperatures() != null && logEntry.getTemperatures().length > i ? formatTemperatureValue(logEntry.getTemperatures()[i]) : "--");
                    row.addView(txtTemp);
                }
            }
        }

        if(temperatureLogFilter.getSetpointEnabled()  != null) {
            for (int i=0; i<temperatureLogFilter.getSetpointEnabled().length; i++) {
                Boolean tempEnable = temperatureLogFilter.getSetpointEnabled()[i];

                if (tempEnable != null && tempEnable == true) {
                    TextView txtSetpoint1 = buildNewTextView(ctxt);
                    // A missing or too short setpoint array still adds a "-" cell, so the columns
                    // to the right do not shift left.
                    if(logEntry.getSetpoints() != null && logEntry.getSetpoints().length > i ) {
                        txtSetpoint1.setText(formatTemperatureValue(logEntry.getSetpoints()[i]));
                    } else {
                        txtSetpoint1.setText("-");
                    }
                    row.addView(txtSetpoint1);
                }
            }
        }

        if(temperatureLogFilter.getDoorOpenStateEnabled() != null) {
            for (int i=0; i<temperatureLogFilter.getDoorOpenStateEnabled().length; i++) {
                Boolean tempEnable = temperatureLogFilter.getDoorOpenStateEnabled()[i];

                if (tempEnable != null && tempEnable == true) {
                    TextView txtDoorOpenState1 = buildNewTextView(ctxt);
                    // The door cell is kept even when the state array lacks this index, for the
                    // same column alignment.
                    if( logEntry.getDoorOpenStates() != null && logEntry.getDoorOpenStates().length > i ) {
                        txtDoorOpenState1.setText(formatDoorStateToDisplayText(ctxt, logEntry.getDoorOpenStates()[i]));
                    } else {
                        txtDoorOpenState1.setText("-");
                    }
                    row.addView(txtDoorOpenState1);
                }
            }
        }

        TextView txtCoolUnityState = buildNewTextView(ctxt);
        txtCoolUnityState.setText(formatValueToDisplayText(ctxt, logEntry.getCoolunitActive()));
        row.addView(txtCoolUnityState);

        TextView txtPosition = buildNewTextView(ctxt);
        // A null or empty position description shows as "-"; any other text is shown unchanged.
        txtPosition.setText(formatValueToDisplayText(ctxt, logEntry.getPositionDescription()));
        row.addView(txtPosition);
    }
}
