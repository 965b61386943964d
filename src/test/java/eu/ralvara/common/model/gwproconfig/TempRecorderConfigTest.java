/*
 * Tests how TempRecorderConfig turns comma-separated sensor params into TempSensor slots, and how
 * it reads the ble_Scan and ow_Scan signals into lists of found sensors. config only calls init.
 * Each test either loads params through setConfigFromOBU, optionally with a scan signal to match
 * configured sensors against detected ones, or passes one OBUSignal straight to a scan parser.
 */
package eu.ralvara.common.model.gwproconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import eu.ralvara.common.model.OBU;
import eu.ralvara.common.model.OBUSignal;

import org.junit.Test;

/** How the temperature recorder config reads its sensor params and the sensor scans. */
public class TempRecorderConfigTest {

    private static TempRecorderConfig config(OBU.OBUType type) {
        TempRecorderConfig config = new TempRecorderConfig();
        config.init(null, new OBU(type));
        return config;
    }

    private static OBUSignal signal(String name, String value) {
        // The JSON uses single quotes, and name and value are inserted without escaping, so they
        // must not contain quotes.
        return new Gson().fromJson("{'name':'" + name + "','value':'" + value + "','state':'VALID'}", OBUSignal.class);
    }

    @Test
    public void sensorParamIsSignalMacTypeIdPositionAndCalibration() {
        TempRecorderConfig config = config(OBU.OBUType.GW_PRO);
        // GW Pro reads the alt list. The fields are signal name, MAC, type, ID and position joined
        // by an underscore, calibration time and calibration value.
        config.setConfigFromOBU(ObuData.params(true,
                "p_TempRecTempSensor1", "sig1,AA:BB,BLE,ID7_Kammer2,1700000000,0.5", "STRING"), null, false, false);

        TempSensor s = config.getSensorByIndex(0);
        assertEquals("ID7", s.getSensorID());
        assertEquals("sig1", s.getSignalName());
        assertEquals("AA:BB", s.getMacAdress());
        assertEquals(TempSensor.SensorType.BLUETOOTH, s.getSensorType());
        assertEquals(TempSensor.Position.KAMMER2, s.getSensorPosition());
        assertEquals("1700000000", s.getCalibrationTime());
        assertEquals("0.5", s.getSensorCalibration());
        assertEquals(Boolean.TRUE, config.isActivated());
    }

    @Test
    public void withoutIdTheDetectedSensorOfTheSameSignalOrElseTheMacIsUsed() {
        TempRecorderConfig config = config(OBU.OBUType.GW_PRO);
        // Neither param has an ID before its position. sig1 appears in the scan, whose fifth field
        // is the signal strength.
        config.setConfigFromOBU(ObuData.params(true,
                "p_TempRecTempSensor1", "sig1,AA:BB,BLE,Kammer1", "STRING",
                "p_TempRecTempSensor2", "sig2,CC:DD,1Wire,Kammer3", "STRING"),
                ObuData.signals("ble_Scan", "sig1,AA:BB,IDX,T,-60"), false, false);

        TempSensor detected = config.getSensorByIndex(0);
        assertEquals("IDX", detected.getSensorID());
        assertEquals("-60", detected.getSignalStrength());
        assertEquals(Boolean.TRUE, detected.isSensorDetected());
        TempSensor notDetected = config.getSensorByIndex(1);
        // sig2 is not in the scan, so its ID falls back to "MAC:" followed by the configured MAC.
        assertEquals("MAC:CC:DD", notDetected.getSensorID());
        assertEquals(TempSensor.Position.KAMMER3, notDetected.getSensorPosition());
        assertEquals(Boolean.FALSE, notDetected.isSensorDetected());
    }

    @Test
    public void anUnknownSensorTypeClearsTheSlotButKeepsItsPosition() {
        TempRecorderConfig config = config(OBU.OBUType.GW_PRO);
        // XYZ is not a known type, so the slot loses its ID and type but keeps its position. The
        // recorder still counts as activated.
        config.setConfigFromOBU(ObuData.params(true,
                "p_TempRecTempSensor1", "sig1,AA:BB,XYZ,ID9_Kammer1", "STRING"), null, false, false);

        TempSensor s = config.getSensorByIndex(0);
        assertNull(s.getSensorID());
        assertEquals(TempSensor.SensorType.NONE, s.getSensorType());
        assertEquals(TempSensor.Position.KAMMER1, s.getSensorPosition());
        assertEquals(Boolean.TRUE, config.isActivated());
    }

    @Test
    public void gwBasicReadsTheMainListAndKeepsNoCalibration() {
        TempRecorderConfig config = config(OBU.OBUType.GW_BASIC);
        // GW Basic reads the main list, and p_TempSensor5 fills the TEMP5 slot.
        config.setConfigFromOBU(ObuData.params(false,
                "p_TempSensor5", "sig5,EE:FF,BLE,ID5_Kammer1,1700000000,0.5", "STRING"), null, false, false);

        TempSensor s = config.getSensorByNr(TempSensor.TempNr.TEMP5);
        assertEquals("ID5", s.getSensorID());
        // On GW Basic the calibration fields given in the param are dropped and read back as empty
        // strings, not null.
        assertEquals("", s.getCalibrationTime());
        assertEquals("", s.getSensorCalibration());
    }

    @Test
    public void oneWireScanHasThreeFieldsPerEntry() {
        TempRecorderConfig config = config(OBU.OBUType.GW_PRO);
        // Entries are split at semicolons and fields at commas, with spaces trimmed. "g,h" has
        // only two fields and the empty text after the last semicolon yields nothing, which leaves
        // two sensors.
        config.init1WireSensorsFromObuSignal(signal("ow_Scan", "a,b,c;d , e , f;g,h;"));

        assertEquals(2, config.getOWSensors().size());
        TempSensor s = config.getOWSensors().get(1);
        assertEquals("d", s.getSignalName());
        assertEquals("e", s.getMacAdress());
        assertEquals("f", s.getSensorID());
        assertEquals(TempSensor.SensorType.ONEWIRE, s.getSensorType());
    }

    @Test
    public void bleScanKeepsOnlyTemperatureSensorTypesWithFiveFields() {
        TempRecorderConfig config = config(OBU.OBUType.GW_PRO);
        // Of s1 to s3, only the types T and RHT are kept. s4 has the accepted type TEN but only
        // four fields, so it is dropped too.
        config.initBtSensorsFromObuSignal(signal("ble_Scan", "s1,m1,i1,T,-60;s2,m2,i2,X,-70;s3,m3,i3,RHT,-50;s4,m4,i4,TEN"));

        assertEquals(2, config.getBtSensors().size());
        assertEquals("i1", config.getBtSensors().get(0).getSensorID());
        assertEquals("-50", config.getBtSensors().get(1).getSignalStrength());
        assertTrue(config.isAccteptedBtSensorType("TEN"));
        // A null type is refused rather than causing a failure.
        assertFalse(config.isAccteptedBtSensorType(null));
    }
}
