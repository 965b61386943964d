/*
 * Tests how RS232Diagnostics decodes the cool unit byte vector for several products, and how it
 * checks set point ranges and comments. The product in the config decides how the same bytes are
 * read, as the MBTDJS case shows, so decode applies the config before it passes the vector.
 * Temperatures are expected in kelvin.
 */
package eu.ralvara.common.model.gwprodiagnostics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import eu.ralvara.common.model.GWProSignals;
import eu.ralvara.common.model.OBU;
import eu.ralvara.common.model.gwproconfig.InstallConfig;
import eu.ralvara.common.model.gwproconfig.RS232Config;

import org.junit.Test;

/** How the RS232 diagnostics decode the cool unit vectors of the OBU. */
public class RS232DiagnosticsTest {

    /**
     * Tolerance for comparing kelvin values as floats.
     */
    private static final float DELTA = 0.01f;

    /** Port 1, read from a config of the given kind, then updated with the vector of its temperature signal. */
    private static RS232Diagnostics decode(String type, String product, int... vector) {
        RS232Config config = new Gson().fromJson(
                "{'index':1,'type':'" + type + "','product':'" + product + "','isActivated':true}", RS232Config.class);
        RS232Diagnostics diag = new RS232Diagnostics(1);
        diag.setConfigFromObuConfig(config, new OBU(OBU.OBUType.GW_PRO));
        diag.updateSignalsFromObu(new Gson().fromJson("{'dataFailure':false,'signals':[{'name':'int_TemperatureVector_Tx','value':'"
                + hex(vector) + "','state':'VALID'}]}", GWProSignals.class));
        return diag;
    }

    /** "0x" followed by the bytes as two hex digits each, separated by spaces. */
    private static String hex(int... bytes) {
        // For example, bytes 0x0B and 200 give "0x0B C8", and the mask keeps each value within one
        // byte.
        StringBuilder sb = new StringBuilder("0x");
        for (int i = 0; i < bytes.length; i++) {
            sb.append(i > 0 ? " " : "").append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void iboxVectorHasFahrenheitTenthsHalfPercentFuelAndTwentiethHours() {
        int[] v = new int[40];
        v[0] = 0x0B;
        v[1] = 200;                     // fuel 100 %
        v[4] = 0x20; v[5] = 0x4E;       // 20000 * 0.05 h
        v[12] = 0xA0;                   // reading 1 and set point 1 valid, the others not
        v[14] = 0x40; v[15] = 0x01;     // 32.0 F
        v[36] = 0x8C; v[37] = 0x00;     // 14.0 F

        RS232Diagnostics diag = decode("COOLING_SYSTEM", "IBOX", v);

        // Fuel 200 in half percent is 100, and hours 0x4E20 = 20000 times 0.05 is 1000.
        assertEquals(Integer.valueOf(100), diag.getFuelLevel());
        assertEquals(Long.valueOf(1000), diag.getTotalEngineHours());
        // Return air 0x0140 = 320 tenths is 32.0 F, which is 273.15 K. Set point 140 tenths is
        // 14.0 F, which is 263.15 K. The unset validity bits leave the second values null.
        assertEquals(273.15f, diag.getReturnAirValues()[0], DELTA);
        assertNull(diag.getReturnAirValues()[1]);
        assertEquals(263.15f, diag.getSetPointValues()[0], DELTA);
        assertNull(diag.getSetPointValues()[1]);
    }

    @Test
    public void dataTracVectorHasOptionalSectionsWithReturnAirIn32ndDegrees() {
        RS232Diagnostics diag = decode("COOLING_SYSTEM", "DATATRAC",
                0x0F, 0x00, 0x80, 0x04,             // return air and total hours present
                0, 0, 0xA0, 0x00, 0, 0, 0xFF, 0x7F, 0, 0, 0x60, 0xFF, 0, 0,
                0x39, 0x30, 0x00, 0x00);            // 12345 h

        // The readings are little-endian 16-bit values in 32nds of a degree. 0x00A0 = 160 is 5 C
        // or 278.15 K, 0x7FFF gives null, and 0xFF60 = -160 is -5 C or 268.15 K. With no set point
        // section, the whole set point array is null.
        assertEquals(278.15f, diag.getReturnAirValues()[0], DELTA);
        assertNull(diag.getReturnAirValues()[1]);
        assertEquals(268.15f, diag.getReturnAirValues()[2], DELTA);
        assertNull(diag.getSetPointValues());
        assertEquals(Long.valueOf(12345), diag.getTotalEngineHours());
        assertEquals(Boolean.TRUE, diag.isCarrierAdvancedController());
    }

    @Test
    public void dataTracSetPointsWithoutZoneStatesKeepTheReturnAir() {
        RS232Diagnostics diag = decode("COOLING_SYSTEM", "DATATRAC",
                0x0F, 0x00, 0xC0, 0x00,             // set points and return air, no zone states
                0x80, 0xFD, 0xFF, 0x7F, 0xFF, 0x7F,
                0, 0, 0xA0, 0x00, 0, 0, 0xFF, 0x7F, 0, 0, 0x60, 0xFF, 0, 0);

        // The set point section is present, but without zone states the first set point stays
        // null, while return air still decodes as 160/32 = 5 C.
        assertEquals(278.15f, diag.getReturnAirValues()[0], DELTA);
        assertNull(diag.getSetPointValues()[0]);
    }

    @Test
    public void dataTracWithStandardBusVersionHasNoAdvancedController() {
        RS232Diagnostics diag = decode("COOLING_SYSTEM", "DATATRAC",
                0x0F, 0x00, 0x10, 0x00, 'S', 'T', 'A', 'N', 'D', 'A', 'R', 'D', 0, 0, 0);

        // When the version section holds the text STANDARD, the controller is reported as not
        // advanced.
        assertEquals(Boolean.FALSE, diag.isCarrierAdvancedController());
    }

    @Test
    public void multiTempVectorHasHalfDegreeSetPointsInTheProductRange() {
        int[] v = {0x2D, 0x01,
                0x16, 0xDC, 0xFF, 0x37, 0x00, 0x03,  // unit 1: set point -18.0, return air 5.5, running
                0x02, 0x50, 0x00,                    // unit 2: set point 40.0, out of range
                0x00};                               // unit 3: nothing

        RS232Diagnostics diag = decode("COOLING_SYSTEM", "MB_TU85_100", v);

        // Set points are in half degrees. 0xFFDC = -36 gives -18.0 C or 255.15 K, while unit 2's
        // 0x0050 = 80 gives 40.0 C, which is out of range and so null. Return air 0x0037 = 55
        // tenths is 5.5 C or 278.65 K.
        assertArrayEquals(new Float[]{255.15f, null, null}, diag.getSetPointValues());
        assertEquals(278.65f, diag.getReturnAirValues()[0], DELTA);
        assertEquals(Boolean.TRUE, diag.isCoolUnitActive());
        // The same bytes read as MBTDJS give no set point array at all.
        assertNull(decode("COOLING_SYSTEM", "MBTDJS", v).getSetPointValues());
    }

    @Test
    public void setPointRangeDependsOnProductAndMode() {
        RS232Diagnostics diag = new RS232Diagnostics(1);

        // The second argument picks the product and the optional third a mode. -35 passes and 31
        // fails for 1, 50 passes for 8 only in modes 1 and 2, and 0 fails for 9.
        assertTrue(diag.isSetpointValid(-35f, 1));
        assertFalse(diag.isSetpointValid(31f, 1));
        assertTrue(diag.isSetpointValid(50f, 8, 1));
        assertTrue(diag.isSetpointValid(50f, 8, 2));
        assertFalse(diag.isSetpointValid(50f, 8, 0));
        assertFalse(diag.isSetpointValid(0f, 9));
    }

    @Test
    public void commentIsCutToTheCommentLengthOfTheObu() {
        RS232Diagnostics diag = decode("COOLING_SYSTEM", "IBOX", 0x0B);
        StringBuilder longText = new StringBuilder();
        // Looping while the length is at most the limit guarantees the text is longer than the
        // limit, so it must be cut.
        while (longText.length() <= InstallConfig.MAX_LEN_LONG_TEXT_GWPRO) {
            longText.append("comment ");
        }

        // A changed comment returns true and is stored cut to the first MAX_LEN_LONG_TEXT_GWPRO
        // characters.
        assertTrue(diag.applyDiagnosticsUiChange(GWProDiagnosticsCategories.UserInputFields.COMMENT, longText.toString()));
        assertEquals(longText.substring(0, InstallConfig.MAX_LEN_LONG_TEXT_GWPRO), diag.getComment());
    }
}
