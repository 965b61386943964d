/*
 * Holds one tire's pressure-monitoring readings, where null means a value was not reported and an
 * rssi of 0 means no signal data. The checks read these fields differently depending on
 * TPMSConfig.tpmsType. EBS_PROVIDED looks only at pressure, temperature and state, while other
 * types also weigh the fault flags and signal strength. getCopy copies each field, sharing the
 * immutable boxed values.
 */
package eu.ralvara.common.model.gwproconfig;

import java.io.Serializable;

public class TPMSTireDiagnostics implements Serializable {
	public int iAxle = -1;    
    public int iTire = -1; 
    public Float fPressure = null;
    public Float fTemperature = null;
    public Integer iState = null;
    public Boolean bBatteryLow = null;
    public Boolean bCommunicationLost = null;
    public Boolean bSensorDefect = null;
    public Boolean bLeakDetected = null;

    public int rssi = 0; //No data

    public TPMSTireDiagnostics getCopy() {
        TPMSTireDiagnostics res = new TPMSTireDiagnostics();
        res.iAxle = this.iAxle;
        res.iTire = this.iTire;
        res.fPressure = this.fPressure;
        res.fTemperature = this.fTemperature;
        res.iState = this.iState;
        res.bBatteryLow = this.bBatteryLow;
        res.bCommunicationLost = this.bCommunicationLost;
        res.bSensorDefect = this.bSensorDefect;
        res.bLeakDetected = this.bLeakDetected;
        res.rssi = rssi;
        return(res);
    }

    /**
     * iState is not checked in either branch, so a tire with only a state still counts as having
     * no data.
     */
    public boolean noDataAvailable(TPMSConfig.tpmsType type) {
        if(type == TPMSConfig.tpmsType.EBS_PROVIDED) {
            return fPressure == null && fTemperature == null;
        } else {
            return (fPressure == null) && (fTemperature == null) && (bBatteryLow == null) && (bCommunicationLost == null) && (bSensorDefect == null) && (bLeakDetected == null) && (rssi == 0);
        }
    }

    public boolean hasIssues(TPMSConfig.tpmsType type) {
        if(type == TPMSConfig.tpmsType.EBS_PROVIDED) {
            // For EBS_PROVIDED, a missing pressure or state is an issue, and the fault flags are
            // ignored.
            return (fPressure == null) || (iState == null);
        }
        return (fPressure == null) || (fTemperature == null) || Boolean.TRUE.equals(bBatteryLow) || Boolean.TRUE.equals(bCommunicationLost) || Boolean.TRUE.equals(bSensorDefect) || Boolean.TRUE.equals(bLeakDetected) || noDataAvailable(type);
    }

    /**
     * Only IDEM_TPMS reports signal issues, when the state is NO_DATA or WEAK.
     */
    public boolean hasRSSIIssues(TPMSConfig.tpmsType type) {
        return (type == TPMSConfig.tpmsType.IDEM_TPMS && (getRSSIState() == RSSIState.NO_DATA || getRSSIState() == RSSIState.WEAK));
    }

    /**
     * For example, -79 gives GOOD, -80 and -90 give OK, and -91 gives WEAK. Zero is tested first,
     * so it never reaches GOOD.
     */
    public RSSIState getRSSIState()  {
        if(rssi == 0) return RSSIState.NO_DATA;
        else if(rssi > -80) return RSSIState.GOOD;
        else if(rssi >= -90) return RSSIState.OK;
        else return RSSIState.WEAK;
    }

    /**
     * Only the four fault flags are checked, not the readings or rssi.
     */
    public boolean noErrorDataAvailable() {
        return (bBatteryLow == null) && (bCommunicationLost == null) && (bSensorDefect == null) && (bLeakDetected == null);
    }

    public enum RSSIState {
        GOOD, OK, WEAK, NO_DATA
    }
}
