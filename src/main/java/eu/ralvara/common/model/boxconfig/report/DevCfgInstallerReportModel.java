/*
 * Holds the installer section of a device config report, whose four texts all come from the user.
 * init() sets them all to null. getCopy() copies the four references, which is enough because
 * String is immutable.
 */
package eu.ralvara.common.model.boxconfig.report;

import java.io.Serializable;

/**
 * Installer part of the device config report, all entered by the user. signatureRefId refers to
 * the stored signature picture.
 */
public class DevCfgInstallerReportModel implements Serializable {

    public String company;
    public String nameInstaller;
    public String comment;
    public String signatureRefId;

    /**
     * Unlike the other sections, there is no check state to reset here.
     */
    public void init() {
        company = null;
        nameInstaller = null;
        comment = null;
        signatureRefId = null;
    }

    /**
     * Nothing of the installer part is read from the device.
     */
    public void clearSignalValues() {
    }

    public DevCfgInstallerReportModel getCopy() {
        DevCfgInstallerReportModel copy = new DevCfgInstallerReportModel();
        copy.company = company;
        copy.nameInstaller = nameInstaller;
        copy.comment = comment;
        copy.signatureRefId = signatureRefId;
        return copy;
    }
}
