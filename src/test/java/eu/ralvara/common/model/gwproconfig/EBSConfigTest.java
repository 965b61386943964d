/*
 * Tests how EBSConfig fills its fields from OBU params and signals built by ObuData. read creates
 * a config for one OBU type, calls init and then setConfigFromOBU with the remaining flags false
 * or null. Each test therefore varies only the params, the signals and whether the OBU is GW Pro
 * or GW Basic.
 */
package eu.ralvara.common.model.gwproconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import eu.ralvara.common.model.GWProParams;
import eu.ralvara.common.model.GWProSignals;
import eu.ralvara.common.model.OBU;

import org.junit.Test;

/** How the EBS config reads the OBU's params and signals. */
public class EBSConfigTest {

    /**
     * Two names carry extra spaces around their commas. The GW Basic case still expects the whole
     * list to be found, so the entries are matched after trimming.
     */
    private static final String EBPMS_SIGNALS = "arr_EbpmsHistogramNorm, arr_EbpmsHistogram ,arr_EbpmsExtInfo,int_BemDataArray";

    private static EBSConfig read(OBU.OBUType type, GWProParams params, GWProSignals signals) {
        EBSConfig config = new EBSConfig();
        config.init(null, new OBU(type));
        config.setConfigFromOBU(params, signals, false, null, false);
        return config;
    }

    @Test
    public void configuredTypeComesFromAutoConfigModeAndType() {
        // Mode 2 with type 3 selects a concrete EBS type. Without a mode param the result is
        // AUTO_ONCE, and a mode that is not a number gives UNKOWN.
        assertEquals(EBSConfig.ebsType.KNORR_TEBS_G2, read(OBU.OBUType.GW_PRO, ObuData.params(false,
                "p_EbsAutoConfigureMode", "2", "LONG", "p_EbsAutoConfigureType", "3", "LONG"), null).getTypeConfigured());
        assertEquals(EBSConfig.ebsType.AUTO_ONCE, read(OBU.OBUType.GW_PRO, ObuData.params(false,
                "p_EbsAutoConfigureType", "3", "LONG"), null).getTypeConfigured());
        assertEquals(EBSConfig.ebsType.UNKOWN, read(OBU.OBUType.GW_PRO, ObuData.params(false,
                "p_EbsAutoConfigureMode", "x", "LONG"), null).getTypeConfigured());
    }

    @Test
    public void detectedTypeComesFromTheSignalCode() {
        // The detected type comes from the int_EbsTypeDetected signal code, and code 9 maps to
        // NONE.
        assertEquals(EBSConfig.ebsType.WABCO_TEBS_E, read(OBU.OBUType.GW_PRO, ObuData.params(false),
                ObuData.signals("int_EbsTypeDetected", "2")).getTypeDetected());
        assertEquals(EBSConfig.ebsType.NONE, read(OBU.OBUType.GW_PRO, ObuData.params(false),
                ObuData.signals("int_EbsTypeDetected", "9")).getTypeDetected());
    }

    @Test
    public void ebpmsTransmissionNeedsEverySignalOfTheObuTypeInTheList() {
        // GW Pro also needs int_Log2FtpNumOfEventsTotal in p_MOMsgAddDIs, so the bare EBPMS list
        // is enough only on GW Basic.
        assertEquals(Boolean.TRUE, read(OBU.OBUType.GW_PRO, ObuData.params(false,
                "p_MOMsgAddDIs", "int_Log2FtpNumOfEventsTotal , " + EBPMS_SIGNALS, "STRING"), null).isEbpmsTransmissionEnabled());
        assertEquals(Boolean.FALSE, read(OBU.OBUType.GW_PRO, ObuData.params(false,
                "p_MOMsgAddDIs", EBPMS_SIGNALS, "STRING"), null).isEbpmsTransmissionEnabled());
        assertEquals(Boolean.TRUE, read(OBU.OBUType.GW_BASIC, ObuData.params(false,
                "p_MOMsgAddDIs", EBPMS_SIGNALS, "STRING"), null).isEbpmsTransmissionEnabled());
    }

    @Test
    public void wabcoDtcsNeedBitZeroAndTheDtcSignalByNameOrCode() {
        // 5 has bit 0 set and the DTC signal is given by its code, so DTCs are enabled. 4 has bit
        // 0 clear, so even with the signal given by name they stay disabled.
        assertEquals(Boolean.TRUE, read(OBU.OBUType.GW_PRO, ObuData.params(false,
                "p_EbsExtendedFunctionActivation", "5", "LONG",
                "p_MOMsgAddDIs", "0x450F", "STRING"), null).isWabcoDtcsEnabled());
        assertEquals(Boolean.FALSE, read(OBU.OBUType.GW_PRO, ObuData.params(false,
                "p_EbsExtendedFunctionActivation", "4", "LONG",
                "p_MOMsgAddDIs", "int_EbsWabDtcLisCurTim", "STRING"), null).isWabcoDtcsEnabled());
    }

    @Test
    public void gwBasicReadsPackedLightParamsAndTheMaintenanceDate() {
        // 16777221 is 0x01000005, and the test expects 5 axles with EBS as the source from it.
        GWProParams params = ObuData.params(false,
                "p_AxleNum", "16777221", "LONG",
                "p_MaintBrRt", "1700000000", "LONG");

        EBSConfig basic = read(OBU.OBUType.GW_BASIC, params, null);
        assertEquals(Integer.valueOf(5), basic.getNumAxlesEbpms().getValue());
        assertEquals(EbpmsLightParam.ebpmsParamSource.EBS, basic.getNumAxlesEbpms().getSource());
        assertEquals(Long.valueOf(1700000000L), basic.getLastBrakeMaintenanceDate());
        // GW Pro does not read these packed params, so the axle count stays null.
        assertNull(read(OBU.OBUType.GW_PRO, params, null).getNumAxlesEbpms());
    }
}
