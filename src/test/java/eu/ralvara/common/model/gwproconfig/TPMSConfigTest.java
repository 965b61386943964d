/*
 * Tests how TPMSConfig builds its axle and tire layout from OBU params, parses a scanned sensor
 * list and maps axle indexes to and from one hex digit. config only calls init. Each test then
 * either loads params through setConfigFromOBU or calls a parsing method directly, and reads tires
 * from getAxleList by axle number and tire position.
 */
package eu.ralvara.common.model.gwproconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eu.ralvara.common.model.OBU;

import org.junit.Test;

import java.util.ArrayList;

/** How the TPMS config reads the OBU's params and signals and parses user positions. */
public class TPMSConfigTest {

    private static TPMSConfig config(OBU.OBUType type) {
        TPMSConfig config = new TPMSConfig();
        config.init(null, new OBU(type));
        return config;
    }

    @Test
    public void sensorPositionIsReadAsLongOrHexStringIntoEightHexDigits() {
        TPMSConfig config = config(OBU.OBUType.GW_PRO);
        // Type idem and one axle give a single axle entry keyed 1. Position 01 fills the first
        // tire and 02 the second.
        config.setConfigFromOBU(ObuData.params(false,
                "p_TpmsEnabled", "1", "LONG",
                "p_TpmsType", "idem", "STRING",
                "p_TpmsNumAxles", "1", "LONG",
                "p_SensorPosition01", "305419896", "LONG",
                "p_SensorPosition02", "0x00ab12cd", "STRING",
                "p_NominalPressure01", "900", "LONG"), null, false, null, false);

        assertEquals(TPMSConfig.tpmsType.IDEM_TPMS, config.getType());
        ArrayList<TPMSTire> axle1 = config.getAxleList().get(1);
        // 305419896 is 0x12345678 and comes out as eight hex digits, while the hex string value
        // keeps its lower case.
        assertEquals("12345678", axle1.get(0).getSensorID());
        assertEquals(TPMSTire.tpmsTireState.SET, axle1.get(0).getTireState());
        assertEquals(Integer.valueOf(900), axle1.get(0).getNominalPressure());
        assertEquals("00ab12cd", axle1.get(1).getSensorID());
        // Only position 01 has a nominal pressure param, so tire 2 stays null.
        assertNull(axle1.get(1).getNominalPressure());
    }

    @Test
    public void gwBasicTyreConfStringStartsWithTheNominalPressure() {
        TPMSConfig config = config(OBU.OBUType.GW_BASIC);
        // GW Basic takes the nominal pressure from p_TyreConf01 rather than from a separate param.
        config.setConfigFromOBU(ObuData.params(false,
                "p_TpmsType", "idem", "STRING",
                "p_TpmsNumAxles", "1", "LONG",
                "p_SensorPosition01", "305419896", "LONG",
                "p_TyreConf01", "850,385/65R22.5", "STRING"), null, false, null, false);

        TPMSTire tire = config.getAxleList().get(1).get(0);
        // The part before the first comma, 850, becomes the pressure, and the whole string is kept
        // as the tyre conf.
        assertEquals(Integer.valueOf(850), tire.getNominalPressure());
        assertEquals("850,385/65R22.5", tire.getTyreConfString());
    }

    @Test
    public void sensorListTakesTheIdOfEach39CharRecord() {
        TPMSConfig config = config(OBU.OBUType.GW_PRO);
        // After the 0x prefix, the text is cut into 39-character records. The ZZ record is not hex
        // and is skipped, and the short "12 34" tail is not a full record. That leaves two
        // sensors, whose ids have the spaces removed.
        config.createSensorIDList("0x" + record("12 34 56 78") + record("ZZ ZZ ZZ ZZ") + record("AB CD EF 01") + "12 34");

        assertEquals(2, config.getSensorList().size());
        assertEquals("12345678", config.getSensorList().get(0).getSensorID());
        assertEquals("ABCDEF01", config.getSensorList().get(1).getSensorID());
        // Sensors taken from the list start as not used.
        assertEquals(Boolean.FALSE, config.getSensorList().get(1).getSensorUsed());
    }

    /**
     * Pads an id with spaces to the 39-character record length.
     */
    private static String record(String id) {
        StringBuilder sb = new StringBuilder(id);
        while (sb.length() < 39) {
            sb.append(' ');
        }
        return sb.toString();
    }

    @Test
    public void axleIndexIsOneHexDigitOfTheParamName() {
        // A in the name is hex 10. It is accepted below the limit 12 but becomes 0 under the limit
        // 6, and the reverse mapping likewise turns 12 with limit 12 into "0".
        assertEquals(10, TPMSConfig.parseAxleIndexFromParam("p_SensorPositionA1", 12));
        assertEquals(0, TPMSConfig.parseAxleIndexFromParam("p_SensorPositionA1", 6));
        assertEquals("A", TPMSConfig.getAxleIndexStringFromInt(10, 12));
        assertEquals("0", TPMSConfig.getAxleIndexStringFromInt(12, 12));
    }

    @Test
    public void ebsDataTransmissionIsTheTopByteOfTheExtendedFunctionValue() {
        TPMSConfig config = config(OBU.OBUType.GW_PRO);
        config.setConfigFromOBU(ObuData.params(false,
                "p_EbsExtendedFunctionActivation", "50331648", "LONG"), null, false, null, false);

        // 50331648 is 0x03000000, whose top byte 3 selects AIRSAVE. The full raw value is kept as
        // well.
        assertEquals(TPMSConfig.ebsDataTransType.AIRSAVE, config.getEbsDataTransmissionType());
        assertEquals(Long.valueOf(50331648L), config.getEbsDataTransmissionObuValue());
    }

    @Test
    public void nominalPressurePositionIsAxleUnderscoreWheel() {
        TPMSConfig config = config(OBU.OBUType.GW_PRO);
        config.setConfigFromOBU(ObuData.params(false,
                "p_TpmsType", "idem", "STRING",
                "p_TpmsNumAxles", "2", "LONG"), null, false, null, false);
        String nomPressure = GWProConfigCategories.UserInputFields.TPMS_NOM_PRESSURE.toString();

        // "1_1" sets only the second tire of axle 1, so the wheel number after the underscore
        // counts from 0. "2_" has no wheel number and sets every tire of axle 2.
        config.applyParamChange(nomPressure, "800", "1_1", null);
        config.applyParamChange(nomPressure, "700", "2_", null);

        assertNull(config.getAxleList().get(1).get(0).getNominalPressure());
        assertEquals(Integer.valueOf(800), config.getAxleList().get(1).get(1).getNominalPressure());
        assertEquals(Integer.valueOf(700), config.getAxleList().get(2).get(0).getNominalPressure());
        assertEquals(Integer.valueOf(700), config.getAxleList().get(2).get(1).getNominalPressure());
    }
}
