/*
 * Supplies the default capability set: every boolean query returns false, the email limit comes
 * from InstallConfig, the other text limits are 0, and the axle limit depends on TPMS type.
 * Subclasses such as OBUCapabilitiesGwPro extend it and override only what differs. Because every
 * interface method is answered here, a subclass still compiles if it overrides none of them.
 */
package eu.ralvara.common.helper;

import eu.ralvara.common.model.gwproconfig.InstallConfig;
import eu.ralvara.common.model.gwproconfig.TPMSConfig;

public class OBUCapabilitiesBase implements IOBUCapabilities {
    public boolean supportsInstallConfig(){return false;}
    @Override public boolean supportsCan2Config() {return false;}
    @Override public boolean supportsRs232_1Config() {return false;}
    @Override public boolean supportsRs232_2Config() {return false;}
    @Override public boolean supportsInOutConfig() {return false;}
    @Override public boolean supportsEbsConfig() {return false;}
    @Override public boolean supportsTruckIdConfig() {return false;}
    @Override public boolean supportsTpmsConfig() {return false;}
    @Override public boolean supportsTpmsStandaloneConfig() {return false;}
    @Override public boolean supportsTempRecConfig() {return false;}
    @Override public boolean supportsTempRecCalibration() {return false;}
    @Override public boolean supportsAirSave() {return false;}
    @Override public boolean supportsGpsOdometerSync() { return false; }

    @Override public boolean supportsReboot() {return false;}
    @Override public boolean supportsObuDiag() {return false;}
    @Override public boolean supportsRs232_1Diag() {return false;}
    @Override public boolean supportsRs232_2Diag() {return false;}
    @Override public boolean supportsEiplDiagPics() {return false;}
    @Override public boolean supportsCan2Diag() {return false;}
    @Override public boolean supportsInOutDiag() {return false;}

    @Override public boolean supportsEbsDiag() {return false;}
    @Override public boolean supportsTruckIdDiag() {return false;}
    @Override public boolean supportsTpmsDiag() {return false;}
    @Override public boolean supportsTpmsStandaloneDiag() {return false;}
    @Override public boolean supportsTempRecDiag() {return false;}

    /**
     * The only text limit with a non-zero default; OBUCapabilitiesGwPro inherits it unchanged.
     */
    @Override public int getEmailMaxLength() {return InstallConfig.MAX_LEN_EMAIL;}
    /**
     * Comment, short text and long text limits are all 0 by default.
     */
    @Override public int getCommentMaxLength() {return 0;}
    @Override public int getInstallConfigMaxShortText() {return 0;}
    @Override public int getInstallConfigMaxLongText() {return 0;}
    /**
     * Compares with ==, so a null type falls through to 0 rather than throwing. IDEM_TPMS allows 6
     * axles and EBS_PROVIDED allows 5.
     */
    @Override public int getMaxNumTpmsAxles(TPMSConfig.tpmsType tpmsType){
        if (tpmsType == TPMSConfig.tpmsType.IDEM_TPMS) {
            return 6;
        } else if (tpmsType == TPMSConfig.tpmsType.EBS_PROVIDED) {
            return 5;
        } else {
            return 0;
        }
    }
}
