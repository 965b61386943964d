/*
 * Declares what a unit can do: one boolean query per configuration or diagnostic feature, plus
 * text length limits and the largest number of TPMS axles per TPMS type. OBUCapabilitiesBase
 * answers every query with false or small limits, and subclasses override the answers that differ.
 */
package eu.ralvara.common.helper;

import eu.ralvara.common.model.gwproconfig.TPMSConfig;

public interface IOBUCapabilities {

    /**
     * Bit flags to be ORed together: PART1 is 1 and PART2 is 2, so 3 means both parts and 0 means
     * none.
     */
    public static final int CAPABILITIES_MOD_NONE = 0;
    public static final int CAPABILITIES_MOD_BASIC_CONFIG_PART1 = (1 << 0);
    public static final int CAPABILITIES_MOD_BASIC_CONFIG_PART2 = (1 << 1);

    public boolean supportsInstallConfig();
    public boolean supportsCan2Config();
    public boolean supportsRs232_1Config();
    public boolean supportsRs232_2Config();
    public boolean supportsInOutConfig();
    public boolean supportsEbsConfig();
    public boolean supportsTruckIdConfig();
    public boolean supportsTpmsConfig();
    public boolean supportsTpmsStandaloneConfig();
    public boolean supportsTempRecConfig();
    public boolean supportsTempRecCalibration();
    public boolean supportsAirSave();
    public boolean supportsGpsOdometerSync();


    public boolean supportsReboot();
    public boolean supportsObuDiag();
    public boolean supportsRs232_1Diag();
    public boolean supportsRs232_2Diag();
    public boolean supportsEiplDiagPics();
    public boolean supportsCan2Diag();
    public boolean supportsInOutDiag();

    public boolean supportsEbsDiag();
    public boolean supportsTruckIdDiag();
    public boolean supportsTpmsDiag();
    public boolean supportsTpmsStandaloneDiag();
    public boolean supportsTempRecDiag();

    public int getEmailMaxLength();
    public int getCommentMaxLength();
    public int getInstallConfigMaxShortText();
    public int getInstallConfigMaxLongText();
    /**
     * Takes the TPMS type because the axle limit differs per type; both shown implementations
     * return 0 for any type they don't list.
     */
    public int getMaxNumTpmsAxles(TPMSConfig.tpmsType tpmsType);
}
