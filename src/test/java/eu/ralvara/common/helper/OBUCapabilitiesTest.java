/*
 * Checks OBUHelper.getCapabilities for each OBU type, and the TPMS axle limit of a TPMSConfig
 * initialized with an OBU. GW_PRO supports TPMS configuration, calibration and EBS diagnostics,
 * but not standalone TPMS, and gets the long comment limit. null, UNKOWN and GW_BASIC get no
 * feature, a comment limit of 0 and the email limit, so a null type is handled like an unknown
 * one. Only the IDEM_TPMS axle limit depends on the OBU type.
 */
package eu.ralvara.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.ralvara.common.model.OBU;
import eu.ralvara.common.model.gwproconfig.InstallConfig;
import eu.ralvara.common.model.gwproconfig.TPMSConfig;

import org.junit.Test;

/** The OBU capability table: which OBU type gets which features and limits. */
public class OBUCapabilitiesTest {

    @Test
    public void gwProGetsEveryFeatureButStandaloneTpms() {
        IOBUCapabilities caps = OBUHelper.getCapabilities(OBU.OBUType.GW_PRO);

        assertTrue(caps.supportsTpmsConfig());
        assertTrue(caps.supportsTempRecCalibration());
        assertTrue(caps.supportsEbsDiag());
        assertFalse(caps.supportsTpmsStandaloneConfig());
        assertFalse(caps.supportsTpmsStandaloneDiag());
        assertEquals(InstallConfig.MAX_LEN_LONG_TEXT_GWPRO, caps.getCommentMaxLength());
    }

    @Test
    public void otherAndUnknownTypesGetNoFeatureAndOnlyTheEmailLimit() {
        // The null in the array checks that getCapabilities returns capabilities rather than
        // throwing when no type is given.
        for (OBU.OBUType type : new OBU.OBUType[] { null, OBU.OBUType.UNKOWN, OBU.OBUType.GW_BASIC }) {
            IOBUCapabilities caps = OBUHelper.getCapabilities(type);

            assertFalse(caps.supportsTpmsConfig());
            assertFalse(caps.supportsReboot());
            assertEquals(0, caps.getCommentMaxLength());
            assertEquals(InstallConfig.MAX_LEN_EMAIL, caps.getEmailMaxLength());
        }
    }

    @Test
    public void tpmsAxleLimitOfAConfigFollowsItsObuType() {
        TPMSConfig gwPro = new TPMSConfig();
        // init is given null as its first argument; the OBU alone decides the limit.
        gwPro.init(null, new OBU(OBU.OBUType.GW_PRO));
        TPMSConfig gwBasic = new TPMSConfig();
        gwBasic.init(null, new OBU(OBU.OBUType.GW_BASIC));

        // IDEM_TPMS allows 12 axles on GW_PRO but 6 on GW_BASIC. EBS_PROVIDED is 5 on both, and
        // NONE or a null type gives 0.
        assertEquals(12, gwPro.getMaxNumTpmsAxles(TPMSConfig.tpmsType.IDEM_TPMS));
        assertEquals(6, gwBasic.getMaxNumTpmsAxles(TPMSConfig.tpmsType.IDEM_TPMS));
        assertEquals(5, gwPro.getMaxNumTpmsAxles(TPMSConfig.tpmsType.EBS_PROVIDED));
        assertEquals(5, gwBasic.getMaxNumTpmsAxles(TPMSConfig.tpmsType.EBS_PROVIDED));
        assertEquals(0, gwPro.getMaxNumTpmsAxles(TPMSConfig.tpmsType.NONE));
        assertEquals(0, gwBasic.getMaxNumTpmsAxles(null));
    }
}
