/*
 * Keeps one calibration session for the temperature recorder of an OBU: a list of entries, each
 * pairing a configured sensor with the last valid value its signal reported and a reference
 * temperature typed by the user. setConfigFromOBU builds a recorder config and passes it to
 * setConfigFromObuConfig, which rebuilds the list. That rebuild carries values over from entries
 * matched by isSameSensor, which needs the same slot and the same sensor ID. updateSignalsFromObu
 * fills measured values, while applyUiChange and startNewCalibration set reference values. The
 * list object is replaced on init and on every config change, so a list taken earlier from
 * getSensors goes stale.
 */
package eu.ralvara.common.model.gwprotrc;

import eu.ralvara.common.model.GWProParams;
import eu.ralvara.common.model.GWProSignals;
import eu.ralvara.common.model.OBU;
import eu.ralvara.common.model.OBUSignal;
import eu.ralvara.common.model.gwproconfig.GWProConfigCategories;
import eu.ralvara.common.model.gwproconfig.GWProConfigCategoryBase;
import eu.ralvara.common.model.gwproconfig.TempRecorderConfig;
import eu.ralvara.common.model.gwproconfig.TempSensor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Calibration data of the temperature recorder of one OBU (hostName): one entry per configured
 * sensor with the value its signal reports now and the reference temperature the user entered for
 * it. A calibration is complete when every sensor has a reference value.
 */
public class TempRecCalibrationData extends GWProConfigCategoryBase {

    /**
     * The fields are private and have no setters. The enclosing class writes measuredValue and
     * referenceValue directly, which Java allows for a nested class.
     */
    public static class SensorCalibration implements Serializable {

        private TempSensor sensor;
        /**
         * The signal value as text. It is null until a valid signal has been read, and null again
         * after clearValues.
         */
        private String measuredValue;
        /**
         * When set through applyUiChange, this is a numeric string with '.' as the decimal mark.
         * startNewCalibration copies a saved value as it is.
         */
        private String referenceValue;

        public SensorCalibration(TempSensor sensor) {
            this.sensor = sensor;
        }

        public TempSensor getSensor() {
            return sensor;
        }

        public String getMeasuredValue() {
            return measuredValue;
        }

        public String getReferenceValue() {
            return referenceValue;
        }

        SensorCalibration getCopy() {
            // A null sensor stays null. The strings are immutable, so the copy can share them.
            SensorCalibration copy = new SensorCalibration(sensor != null ? sensor.getCopy() : null);
            copy.measuredValue = measuredValue;
            copy.referenceValue = referenceValue;
            return copy;
        }

        boolean isSameSensor(SensorCalibration other) {
            // Needs equal slots (getTempNr compared with ==) and equal sensor IDs. A null sensor
            // on either side, or a null ID on this side, never matches.
            return other.sensor != null && sensor != null && other.sensor.getTempNr() == sensor.getTempNr()
                    && sensor.getSensorID() != null && sensor.getSensorID().equals(other.sensor.getSensorID());
        }
    }

    private String hostName;
    /**
     * Follows the order of the config's sensor list. It starts empty, so the loops and
     * isCalibrationComplete work before any config arrives.
     */
    private ArrayList<SensorCalibration> sensors = new ArrayList<>();

    /**
     * The list is reset before copying, so no entry of an earlier state survives. With a null
     * other, hostName is cleared and the list stays empty.
     */
    public void init(TempRecCalibrationData other, OBU obu) {
        super.init(other, obu);
        sensors = new ArrayList<>();
        if (other != null) {
            hostName = other.getHostName();
            for (SensorCalibration s : other.getSensors()) {
                sensors.add(s.getCopy());
            }
        } else {
            hostName = null;
        }
    }

    public TempRecCalibrationData getCopy() {
        TempRecCalibrationData copy = new TempRecCalibrationData();
        // Passes this object's mObu, so the copy is bound to the same OBU.
        copy.init(this, mObu);
        return copy;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Returns the live list, so changes made through it change this data.
     */
    public ArrayList<SensorCalibration> getSensors() {
        return sensors;
    }

    /**
     * Takes the sensors in use (with an ID) from the recorder config. Values entered for a sensor
     * that is still in the same slot are kept.
     */
    public void setConfigFromObuConfig(TempRecorderConfig config, GWProParams params) {
        // A null config leaves both the sensors and isActivated unchanged.
        if (config == null) {
            return;
        }
        isActivated = config.isActivated();
        ArrayList<SensorCalibration> newSensors = new ArrayList<>();
        for (TempSensor s : config.getSensorList()) {
            // Only slots with a non-empty sensor ID become entries. For example, IDs in slots 1
            // and 3 with an empty slot 2 give two entries.
            if (s != null && s.getSensorID() != null && s.getSensorID().length() > 0) {
                SensorCalibration entry = new SensorCalibration(s.getCopy());
                // Every old entry is checked, so if several match, the values of the last match
                // win.
                for (SensorCalibration old : sensors) {
                    if (old.isSameSensor(entry)) {
                        entry.measuredValue = old.measuredValue;
                        entry.referenceValue = old.referenceValue;
                    }
                }
                newSensors.add(entry);
            }
        }
        // The list is swapped only at the end, so the old entries stay available for matching
        // during the whole loop.
        sensors = newSensors;
    }

    /**
     * Reads the recorder config from the OBU params and signals and takes its sensors.
     */
    public void setConfigFromOBU(GWProParams params, GWProSignals signals, boolean isAtLeastOneAppConnected, boolean isLowPowerMode) {
        // A fresh config with no source and this OBU is filled from the params and signals.
        // Handing it to setConfigFromObuConfig also sets isActivated.
        TempRecorderConfig config = new TempRecorderConfig();
        config.init(null, mObu);
        config.setConfigFromOBU(params, signals, isAtLeastOneAppConnected, isLowPowerMode);
        setConfigFromObuConfig(config, params);
    }

    /**
     * Takes the current value of each sensor's signal while the signals are valid.
     */
    public void updateSignalsFromObu(GWProSignals signals) {
        // Goes on only when getDataFailure is exactly Boolean.FALSE. A flag that is true or null
        // keeps all the old measured values.
        if (signals == null || !Boolean.FALSE.equals(signals.getDataFailure())) {
            return;
        }
        for (SensorCalibration s : sensors) {
            OBUSignal signal = signals.getSignal(s.getSensor().getSignalName(), null);
            // An absent or non-VALID signal leaves the previous measured value in place instead of
            // clearing it.
            if (signal != null && signal.getState() == OBUSignal.signalState.VALID) {
                s.measuredValue = signal.getValue();
            }
        }
    }

    /**
     * A null or empty group, GROUP_TEMP_REC or GROUP_ALL clears the measured and entered values;
     * the sensors stay.
     */
    public void clearValues(String group) {
        // The group is compared with the toString text of the enum constants. Any other group
        // changes nothing.
        if (group == null || group.length() == 0
                || GWProConfigCategories.UserInputFields.GROUP_TEMP_REC.toString().equals(group)
                || GWProConfigCategories.UserInputFields.GROUP_ALL.toString().equals(group)) {
            for (SensorCalibration s : sensors) {
                s.measuredValue = null;
                s.referenceValue = null;
            }
        }
    }

    /**
     * Starts with no reference values. A saved calibration of the same OBU is resumed: its values
     * for sensors still in the same slot are taken over.
     */
    public void startNewCalibration(TempRecCalibrationData saved) {
        for (SensorCalibration s : sensors) {
            // Reference values are cleared even when a session is resumed. Measured values are
            // kept. With a null hostName here, nothing is ever resumed.
            s.referenceValue = null;
            if (saved != null && hostName != null && hostName.equals(saved.getHostName())) {
                for (SensorCalibration savedSensor : saved.getSensors()) {
                    if (s.isSameSensor(savedSensor)) {
                        s.referenceValue = savedSensor.referenceValue;
                    }
                }
            }
        }
    }

    public boolean isCalibrationComplete() {
        // An empty list counts as incomplete, so a recorder with no sensor IDs can never reach a
        // complete calibration.
        if (sensors.isEmpty()) {
            return false;
        }
        for (SensorCalibration s : sensors) {
            // Only presence is checked here, because the number format is checked when the value
            // is entered.
            if (s.referenceValue == null || s.referenceValue.length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the reference temperature (°C, "," or "." as decimal mark) of the sensor in slot
     * element (a TempSensor.TempNr name); an empty value removes it. False for an unknown slot or
     * a value that is no number. mode is not used by this data.
     */
    public boolean applyUiChange(String element, String value, String mode) {
        for (SensorCalibration s : sensors) {
            // The slot is matched by the toString of getTempNr. Only the first matching entry is
            // changed, then the method returns.
            if (s.getSensor().getTempNr() != null && s.getSensor().getTempNr().toString().equals(element)) {
                if (value == null || value.length() == 0) {
                    s.referenceValue = null;
                    return true;
                }
                try {
                    // Parsed only to check the value. For example, "21,5" is stored as "21.5",
                    // while "abc" returns false and leaves the old value in place.
                    Double.parseDouble(value.replace(',', '.'));
                } catch (NumberFormatException e) {
                    return false;
                }
                s.referenceValue = value.replace(',', '.');
                return true;
            }
        }
        return false;
    }

    /**
     * A reference value in other that differs from this data's value for the same sensor is a
     * change.
     */
    @Override
    public boolean isChangeDetectedSubItems(GWProConfigCategoryBase other) {
        // Casts other, so any other category type throws ClassCastException. An entry of other
        // counts as unchanged only if a same-sensor entry here has an equal reference value. A
        // value present only here is not a change.
        for (SensorCalibration o : ((TempRecCalibrationData) other).getSensors()) {
            if (o.referenceValue != null) {
                boolean same = false;
                for (SensorCalibration s : sensors) {
                    if (s.isSameSensor(o) && o.referenceValue.equals(s.referenceValue)) {
                        same = true;
                    }
                }
                if (!same) {
                    return true;
                }
            }
        }
        return false;
    }
}
