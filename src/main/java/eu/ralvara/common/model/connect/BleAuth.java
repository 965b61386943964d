/*
 * Tracks one bluetooth connection's activation, PIN and service states together with the device
 * IMEI, a QR code, PIN strings, the service value and the last error code. Some setters also move
 * a state: setQrCode sets the activation state, setNewPin sets the PIN state, and
 * updateBleErrorCode maps a status byte to an error code. The copy constructor and getCopy copy
 * every field one by one. getDebugStateString prints the states on separate lines, with "-" for
 * unset values.
 */
package eu.ralvara.common.model.connect;

import java.io.Serializable;

//Authentication and service state of a bluetooth device connection
public class BleAuth implements Serializable {

    public enum activation_state
    {
        NONE,
        OK, //ok, no error
        NOK, //error
        NOK_WRONG_CODE,
        NOK_CODE_NOT_FOUND,
        NOK_WRONG_TYPE,
        NOK_NOCONN,
        CODE_SET,
        RUNNING,
    }

    public enum pin_state
    {
        NONE,
        OK,
        NOK,
        NEW_PIN_SET,
        CHANGING,
        CHANGED,
    }

    public enum service_state
    {
        NONE,
        ERROR,      //general error
        WAIT4ACT,  //not yet activated
        RUNNING,   //running a job
        OK,
        NOK,
    }

    public enum service_value
    {
        NONE,
        SIGNALS,
        TEMPLOG,
        SIGNALS_TEMPLOG,
        UNKOWN
    }

    private activation_state actState;
    private pin_state pinState;
    private service_state servState;
    private service_value servValue;
    private eu.ralvara.common.model.FleetDev.ble_error_code ble_error;
    private String imei;
    private String qrCode;
    private String newPin;
    private String pin2Set;

    /**
     * Only the IMEI and the three states are taken; the QR code, PIN strings, service value and
     * error all start null.
     */
    public BleAuth(String imei , activation_state actState, pin_state pinState, service_state servState){
        this.ble_error = null;
        this.qrCode = null;
        this.servValue = null;
        this.newPin = null;
        this.pin2Set = null;
        this.imei = imei;
        this.actState = actState;
        this.pinState = pinState;
        this.servState = servState;
    }

    /**
     * A null source yields an object with every field null; getCopy always passes this, so that
     * branch is reached only through direct calls.
     */
    public BleAuth(BleAuth obj){
        if(obj != null){
            this.imei = obj.getImei();
            this.actState = obj.getActState();
            this.pinState = obj.getPinState();
            this.servState = obj.getServState();
            this.servValue = obj.getServValue();
            this.qrCode = obj.getQrCode();
            this.newPin = obj.getNewPin();
            this.pin2Set = obj.getPin2Set();
            this.ble_error = obj.getBleError();
        } else {
            this.imei = null;
            this.actState = null;
            this.pinState = null;
            this.servState = null;
            this.servValue = null;
            this.qrCode = null;
            this.newPin = null;
            this.pin2Set = null;
            this.ble_error = null;
        }
    }

    public BleAuth getCopy(){
        return new BleAuth(this);
    }

    public boolean hasImei(){
        return ((this.imei != null) && (this.imei.length() > 0));
    }

    public boolean hasQrCode(){
        return ((this.qrCode != null) && (this.qrCode.length() > 0));
    }

    /**
     * Only the three code-related failures count, and only while a QR code is present; NOK or
     * NOK_NOCONN return false.
     */
    public boolean hasQrCodeError(){
        if(hasQrCode()){
            return ((this.actState == activation_state.NOK_CODE_NOT_FOUND) ||
                    (this.actState == activation_state.NOK_WRONG_CODE) ||
                    (this.actState == activation_state.NOK_WRONG_TYPE));
        } else {
            return false;
        }
    }

    public String getImei() {
        return imei;
    }

    public activation_state getActState() {
        return actState;
    }

    public void setActState(activation_state actState) {
        this.actState = actState;
    }

    public pin_state getPinState() {
        return pinState;
    }

    public void setPinState(pin_state pinState) {
        this.pinState = pinState;
    }

    public service_state getServState() {
        return servState;
    }

    public void setServState(service_state servState) {
        this.servState = servState;
    }

    public service_value getServValue() {
        return servValue;
    }

    public void setServValue(service_value value) {
        this.servValue = value;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {

        this.qrCode = qrCode;

        // A code of exactly 12 characters moves activation to CODE_SET. Null or any other length,
        // for example 11 characters, resets activation to NONE, which also overwrites an earlier
        // result such as OK.
        if((qrCode != null) && (qrCode.length() == 12)){
            actState = activation_state.CODE_SET;
        }
        else{
            actState = activation_state.NONE;
        }
    }

    public String getNewPin() {
        return newPin;
    }

    public void setNewPin(String newPin) {

        // Null clears the new PIN and drops the PIN state back to NONE.
        if(newPin == null){
            this.newPin = null;
            this.pinState = pin_state.NONE;
        }
        else{
            // Setting the same PIN again leaves pinState untouched, so a later state such as
            // CHANGING is not pushed back to NEW_PIN_SET.
            if(!newPin.equals(this.newPin)){
                this.newPin = newPin;
                this.pinState = pin_state.NEW_PIN_SET;
            }
        }
    }


    public boolean hasPin2Set(){
        return ((this.pin2Set != null) && (this.pin2Set.length() > 0));
    }

    public String getPin2Set() {
        return pin2Set;
    }

    public void setPin2Set(String pin2Set) {
        this.pin2Set = pin2Set;
    }



    public eu.ralvara.common.model.FleetDev.ble_error_code getBleError() {
        return ble_error;
    }

    public void setBleError(eu.ralvara.common.model.FleetDev.ble_error_code ble_error) {
        this.ble_error = ble_error;
    }

    /**
     * The bytes 0x00, 0x02, 0x03 and 0x04 each map to one error code, and every other byte maps to
     * UNKONW_ERROR.
     */
    public void updateBleErrorCode(byte code_byte){

        if(code_byte == (byte) 0x00){
            this.ble_error = eu.ralvara.common.model.FleetDev.ble_error_code.OK;
        }
        else if(code_byte == (byte) 0x02){
            this.ble_error = eu.ralvara.common.model.FleetDev.ble_error_code.SERVICE_NOT_ENABLED;
            // Only this case also changes the service value, setting it to NONE; the other codes
            // leave it as it was.
            this.setServValue(service_value.NONE);
        }
        else if(code_byte == (byte) 0x03){
            this.ble_error = eu.ralvara.common.model.FleetDev.ble_error_code.PIN_MISSING;
        }
        else if(code_byte == (byte) 0x04){
            this.ble_error = eu.ralvara.common.model.FleetDev.ble_error_code.PIN_WRONG;
        }
        else{
            this.ble_error = eu.ralvara.common.model.FleetDev.ble_error_code.UNKONW_ERROR;
        }
    }


    public String getDebugStateString(){
        String imeiShow = (imei == null) ? "-" : imei;
        String errorShow = (ble_error == null) ? "-" : ble_error.toString();
        String activationStateShow = (actState == null) ? "-" : actState.toString();
        String pinStateShow = (pinState == null) ? "-" : pinState.toString();
        String serviceStateShow = (servState == null) ? "-" : servState.toString();
        String serviceValueShow = (servValue == null) ? "-" : servValue.toString();


        // The output has one "key:value" line per item, with no trailing newline; the QR code and
        // PIN strings are left out.
        return "imei:"+imeiShow+
                "\nble_error:"+errorShow+
                "\nactState:"+activationStateShow+
                "\npinState:"+pinStateShow+
                "\nservState:"+serviceStateShow+
                "\nservValue:"+serviceValueShow;
    }
}
