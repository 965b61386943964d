/*
 * Capability set for one unit variant. It overrides every boolean query from OBUCapabilitiesBase
 * and returns true for all of them except the two standalone TPMS queries. It raises the three
 * text limits to the GWPRO constants of InstallConfig and lifts the IDEM_TPMS axle limit from 6 to
 * 12. The email limit is inherited unchanged.
 */
package eu.ralvara.common.helper;

import eu.ralvara.common.model.gwproconfig.InstallConfig;
import eu.ralvara.common.model.gwproconfig.TPMSConfig;

public class OBUCapabilitiesGwPro extends OBUCapabilitiesBase {
    @Override
    public boolean supportsInstallConfig() {
        return true;
    }

    @Override
    public boolean supportsCan2Config() {
        return true;
    }

    @Override
    public boolean supportsRs232_1Config() {
        return true;
    }

    @Override
    public boolean supportsRs232_2Config() {
        return true;
    }

    @Override
    public boolean supportsInOutConfig() {
        return true;
    }

    @Override
    public boolean supportsEbsConfig() {
        return true;
    }

    @Override
    public boolean supportsTruckIdConfig() {
        return true;
    }

    @Override
    public boolean supportsTpmsConfig() {
        return true;
    }

    /**
     * Stays false as in the base class. Together with supportsTpmsStandaloneDiag these are the
     * only false answers here, while supportsTpmsConfig and supportsTpmsDiag return true.
     */
    @Override
    public boolean supportsTpmsStandaloneConfig() {
        return false;
    }

    @Override
    public boolean supportsTempRecConfig() {
        return true;
    }

    @Override
    public boolean supportsTempRecCalibration() {
        return true;
    }

    @Override
    public boolean supportsAirSave() {
        return true;
    }

    @Override
    public boolean supportsGpsOdometerSync() {
        return true;
    }

    @Override
    public boolean supportsReboot() {
        return true;
    }

    @Override
    public boolean supportsObuDiag() {
        return true;
    }

    @Override
    public boolean supportsRs232_1Diag() {
        return true;
    }

    @Override
    public boolean supportsRs232_2Diag() {
        return true;
    }

    @Override
    public boolean supportsEiplDiagPics() {
        return true;
    }

    @Override
    public boolean supportsCan2Diag() {
        return true;
    }

    @Override
    public boolean supportsInOutDiag() {
        return true;
    }

    @Override
    public boolean supportsEbsDiag() {
        return true;
    }

    @Override
    public boolean supportsTruckIdDiag() {
        return true;
    }

    @Override
    public boolean supportsTpmsDiag() {
        return true;
    }

    @Override
    public boolean supportsTpmsStandaloneDiag() {
        return false;
    }

    @Override
    public boolean supportsTempRecDiag() {
        return true;
    }

    /**
     * Comments share the long-text limit, so changing MAX_LEN_LONG_TEXT_GWPRO changes both this
     * value and getInstallConfigMaxLongText.
     */
    @Override
    public int getCommentMaxLength() {
        return InstallConfig.MAX_LEN_LONG_TEXT_GWPRO;
    }

    @Override
    public int getInstallConfigMaxShortText() {
        return InstallConfig.MAX_LEN_SHORT_TEXT_GWPRO;
    }

    @Override
    public int getInstallConfigMaxLongText() {
        return InstallConfig.MAX_LEN_LONG_TEXT_GWPRO;
    }

    /**
     * Same branches as the base class: IDEM_TPMS rises to 12, EBS_PROVIDED stays 5, and any other
     * or null type gives 0.
     */
    @Override
    public int getMaxNumTpmsAxles(TPMSConfig.tpmsType tpmsType) {
        if (tpmsType == TPMSConfig.tpmsType.IDEM_TPMS) {
            return 12;
        } else if (tpmsType == TPMSConfig.tpmsType.EBS_PROVIDED) {
            return 5;
        } else {
            return 0;
        }
    }
}
