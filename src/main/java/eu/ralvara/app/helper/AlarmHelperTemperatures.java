/*
 * Turns raw sensor names into a localized label for display.
 */
package eu.ralvara.app.helper;

import android.content.Context;

/**
 * Texts for the temperature entries of TCC alarms.
 */
public class AlarmHelperTemperatures {

    /**
     * A sensor name such as "sensor2" or "T2" becomes "Sensor 2"; a name without digits stays as
     * it is, null gives "".
     */
    public static String beautifySensorName(Context context, String sensorName) {
        if (sensorName == null) {
            return "";
        }
        // All digits are kept and joined wherever they stand: "t1s2" gives "12", so the label
        // becomes the sensor word followed by "12".
        String number = sensorName.replaceAll("[^0-9]", "");
        if (number.length() == 0) {
            return sensorName;
        }
        return context.getString(com.solmetor.lib_string_res.R.string.connect_label_sensor) + " " + number;
    }
}
