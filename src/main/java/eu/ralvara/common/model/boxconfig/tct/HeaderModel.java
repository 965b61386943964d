/*
 * Holds the header settings of a box: current and previous IMEI, sending interval, shutdown delay
 * and a separate sending interval for roaming. isObuChangeDetected compares the two IMEIs. getCopy
 * rebuilds through the four-argument constructor and then sets the roaming interval, which neither
 * constructor takes.
 */
package eu.ralvara.common.model.boxconfig.tct;

public class HeaderModel{

    //fields
    public String boxImei;
    public String last_boxImei = null;
    public int sending_interval_seconds;            //Interval to send data packets, samples etc.
    public int shutdown_delay_minutes;
    public int sending_interval_seconds_roaming;    //Interval to send data packets, samples etc. but if TDU is in roaming mode

    //Constructors
    public HeaderModel(String boxImei, String last_boxImei, int sending_interval_seconds, int shutdown_delay_minutes){
        this.boxImei = boxImei;
        this.last_boxImei = last_boxImei;
        this.sending_interval_seconds = sending_interval_seconds;
        this.shutdown_delay_minutes = shutdown_delay_minutes;
    }

    /**
     * last_boxImei stays null here, so isObuChangeDetected returns true for any non-null boxImei.
     */
    public HeaderModel(String boxImei, int sending_interval_seconds, int shutdown_delay_minutes){
        this.boxImei = boxImei;
        this.sending_interval_seconds = sending_interval_seconds;
        this.shutdown_delay_minutes = shutdown_delay_minutes;
    }

    public boolean isObuChangeDetected(){
        // A null current IMEI always gives false; for example "A" against null or "B" gives true,
        // and "A" against "A" gives false.
        return ((boxImei != null) && (!boxImei.equals(last_boxImei)));
    }

    public HeaderModel getCopy(){
        HeaderModel result = new HeaderModel(this.boxImei, this.last_boxImei, this.sending_interval_seconds, this.shutdown_delay_minutes);
        result.sending_interval_seconds_roaming = this.sending_interval_seconds_roaming;
        return result;
    }
}
