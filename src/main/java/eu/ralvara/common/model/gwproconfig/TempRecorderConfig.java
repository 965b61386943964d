/*
 * Holds the temperature-recorder part of a gateway configuration: sensors found by BLE and 1-Wire
 * scans, plus a per-slot list of the sensors chosen for use. init must run first, because it fills
 * the slot table and sizes the chosen-sensor list with null placeholders (8 slots for GW_PRO, 5
 * for GW_BASIC). setConfigFromOBU refreshes the scan lists from signals before reading the
 * configured sensors from params, so each configured sensor can be matched to a detected one by
 * signal name. The applyParamChange overloads apply user edits, and the sub-item checks compare
 * this config's slots with another config's slots index by index.
 */
package eu.ralvara.common.model.gwproconfig;

import eu.ralvara.common.helper.BleSignalsHelper;
import eu.ralvara.common.model.GWProParams;
import eu.ralvara.common.model.GWProSignals;
import eu.ralvara.common.model.OBU;
import eu.ralvara.common.model.OBUParam;
import eu.ralvara.common.model.OBUSignal;

import java.util.ArrayList;

public class TempRecorderConfig extends GWProConfigCategoryBase {
    /**
     * Maps slot index to TempNr (index 0 is TEMP1). init sets it only for GW_PRO or GW_BASIC, and
     * every lookup by TempNr scans this array.
     */
    private TempSensor.TempNr[] availableTempNumbers = null;
    private ArrayList<TempSensor> bt_sensors = new ArrayList<>(); // list of all found sensors responding over ble
    private ArrayList<TempSensor> ow_sensors = new ArrayList<>(); // list of all found sensors responding over onewire
    /**
     * Parsed value of the "ow_State" signal. It is null unless the device is GW_PRO and the signal
     * is VALID with an integer value.
     */
    private Integer owState = null;
    /**
     * Slot i corresponds to availableTempNumbers[i]. An unconfigured slot holds null until
     * getOrCreateSensorFromTempNr or setValuesForConfiguredSensor puts a sensor there.
     */
    private ArrayList<TempSensor> sensorList = new ArrayList<>(); // the sensors that are intended to be used

    public TempRecorderConfig() {

    }

    public ArrayList<TempSensor> getSensorList() {
        return sensorList;
    }

    /**
     * Copies the base state, then either deep-copies all three lists from copyFromConfig or resets
     * them. The slot table always comes from obuDevice's type, even when copying.
     */
    public void init(TempRecorderConfig copyFromConfig, OBU obuDevice){
        super.init(copyFromConfig, obuDevice);

        OBU.OBUType obuType = null;
        if(obuDevice != null) {
            obuType = obuDevice.getType();
        }

        if(obuType == OBU.OBUType.GW_PRO) {
            availableTempNumbers = new TempSensor.TempNr[]{TempSensor.TempNr.TEMP1, TempSensor.TempNr.TEMP2, TempSensor.TempNr.TEMP3, TempSensor.TempNr.TEMP4, TempSensor.TempNr.TEMP5, TempSensor.TempNr.TEMP6, TempSensor.TempNr.TEMP7, TempSensor.TempNr.TEMP8};

        }else if(obuType == OBU.OBUType.GW_BASIC) {
            availableTempNumbers = new TempSensor.TempNr[]{TempSensor.TempNr.TEMP1, TempSensor.TempNr.TEMP2, TempSensor.TempNr.TEMP3, TempSensor.TempNr.TEMP4, TempSensor.TempNr.TEMP5};
        }


        // When copying, the slot count is taken from the copied list and not from obuType, and
        // each sensor is copied through getCopy.
        if(copyFromConfig != null){
            bt_sensors = getSensorListCopy(copyFromConfig.getBtSensors());
            ow_sensors = getSensorListCopy(copyFromConfig.getOWSensors());
            sensorList = getSensorListCopy(copyFromConfig.getSensorList());
            owState = copyFromConfig.getOwState();

        }else{
            bt_sensors = new ArrayList<TempSensor>();
            ow_sensors = new ArrayList<TempSensor>();
            sensorList = new ArrayList<TempSensor>();

            // The null placeholders are needed because both sensorList.set calls replace an
            // existing index. For any other type the list stays empty, so slot lookups return null
            // and no configured sensors are read.
            if(obuType == OBU.OBUType.GW_PRO) {
                sensorList.add(null);
                sensorList.add(null);
                sensorList.add(null);
                sensorList.add(null);
                sensorList.add(null);
                sensorList.add(null);
                sensorList.add(null);
                sensorList.add(null);

            }else if(obuType == OBU.OBUType.GW_BASIC) {
                sensorList.add(null);
                sensorList.add(null);
                sensorList.add(null);
                sensorList.add(null);
                sensorList.add(null);
            }

            owState = null;
        }
    }

    /**
     * Builds a new instance through init, so its lists are independent copies while mObu is handed
     * over as is.
     */
    public TempRecorderConfig getCopy(){

        TempRecorderConfig copy = new TempRecorderConfig();
        copy.init(this, mObu);
        return copy;
    }

    public void clearValues(String convertedByteString){
        // Returns without change unless the argument is null, empty, or equals the string form of
        // GROUP_TEMP_REC or GROUP_ALL.
        if(convertedByteString != null && convertedByteString.length() > 0 && !GWProConfigCategories.UserInputFields.GROUP_TEMP_REC.toString().equals(convertedByteString) && !GWProConfigCategories.UserInputFields.GROUP_ALL.toString().equals(convertedByteString)){
            return;
        }

        // Base values are cleared first, then init(null) drops scan results, owState and all
        // chosen sensors, and restores the null slots.
        super.clearValues();
        init(null, mObu);
    }

    @Override
    public boolean requiresSignalUpdates(){
        return true;
    }

    public ArrayList<TempSensor> getBtSensors() {
        return bt_sensors;
    }

    public ArrayList<TempSensor> getOWSensors() {
        return ow_sensors;
    }

    /**
     * A null source yields an empty list instead of null, so init never leaves a list null. Null
     * slots are kept, so slot positions survive the copy.
     */
    private ArrayList<TempSensor> getSensorListCopy(ArrayList<TempSensor> listToCopy){
        ArrayList<TempSensor> copy;
        if(listToCopy != null){
            copy = new ArrayList<>(listToCopy.size());
            for(TempSensor s : listToCopy){
                if(s != null){
                    copy.add(s.getCopy());
                }else{
                    copy.add(null);
                }
            }
        }else{
            copy = new ArrayList<>();
        }
        return copy;
    }

    /**
     * A null isActivated counts as inactive. A slot counts as in use when it has a non-empty ID,
     * which includes the "MAC:" fallback IDs.
     */
    public boolean isAtLeastOneSensorInUse() {
        if(Boolean.TRUE.equals(isActivated) && sensorList != null){
            for(TempSensor s : sensorList) {
                if(s != null && s.getSensorID() != null && s.getSensorID().length() > 0){
                    return true;
                }
            }
        }
        return false;
    }



    @Override
    public boolean isChangeDetectedSubItems(GWProConfigCategoryBase other) {
        // Compares only when other is activated, or when other's flag is unset and this one is
        // activated. An explicit false on other means no change. other must be a
        // TempRecorderConfig, or the cast fails.
        if(Boolean.TRUE.equals(other.isActivated) || (!Boolean.FALSE.equals(other.isActivated) && Boolean.TRUE.equals(isActivated)) ){
            TempRecorderConfig otherSensorCfg = (TempRecorderConfig)other;
            if(otherSensorCfg.getSensorList() != null){
                int i = 0;
                for(TempSensor t : otherSensorCfg.getSensorList()) {
                    // Null entries in other's list are skipped, so clearing a slot in other is
                    // never reported as a change here.
                    if (t  != null) {
                        TempSensor mySensor = getSensorByIndex(i);
                        if(mySensor  == null){
                            // no item found in this category
                            return true;
                        }else{
                            // A null position in other means "not edited" and is not compared.
                            if(t.getSensorPosition() != null){
                                if(mySensor.getSensorPosition() != t.getSensorPosition()){
                                    // a sensor with a different position than the corresponding element in the other category's list
                                    return true;
                                }
                            }
                            if(t.getSensorID() != null){

                                if(!t.getSensorID().equals(mySensor.getSensorID())){
                                    // An empty ID in other is treated as equal to a null ID here.
                                    // For example, other "" against mine null is no change, but
                                    // other "" against mine "abc" is a change.
                                    if(!(t.getSensorID().length() == 0 && mySensor.getSensorID() == null)) {
                                        // another sensor is connected to this position
                                        return true;
                                    }
                                }
                            }

                        }
                    }
                    i++;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isConfigCompleteSubItmes(GWProConfigCategoryBase other) {
        // Returns true only if at least one slot has a position other than NONE and every such
        // slot has a non-empty ID. For example, slot 0 KAMMER1 with ID "abc" plus all other slots
        // NONE gives true, and all slots NONE gives false.
        boolean isComplete = false;
        if(Boolean.TRUE.equals(other.isActivated) || (other.isActivated == null && Boolean.TRUE.equals(this.isActivated))){
            TempSensor sOther;
            TempSensor sMy;
            // Iterates this config's slot count, and getSensorByIndex returns null for any index
            // beyond other's list.
            for(int i = 0; i < sensorList.size(); i++) {
                sOther = ((TempRecorderConfig) other).getSensorByIndex(i);
                sMy = getSensorByIndex(i);
                TempSensor.Position position = null;
                if(sOther != null && sOther.getSensorPosition() != null){
                    position = sOther.getSensorPosition();
                }else if(sMy != null){
                    position = sMy.getSensorPosition();
                }
                if(position != null){
                    if(position != TempSensor.Position.NONE){
                        // Starting from "" makes a slot with no ID on either side count as
                        // incomplete.
                        String sensorID = "";
                        if(sOther != null && sOther.getSensorID() != null){
                            sensorID = sOther.getSensorID();
                        }else if(sMy != null && sMy.getSensorID() != null){
                            sensorID = sMy.getSensorID();
                        }
                        if(sensorID.length() == 0){
                            // sensor configuration incomplete
                            return false;
                        }
                        isComplete = true;
                    }

                }
            }
        }
        return isComplete;
    }

    public boolean applyParamChange(String key, String value, TempRecorderConfig btConfig){
        // Only the exact string "true" activates the recorder, and the key is reported as handled.
        if(GWProConfigCategories.UserInputFields.GROUP_TEMP_REC.toString().equals(key)){
            isActivated = "true".equals(value);
            return true;

        }else if(GWProConfigCategories.UserInputFields.TPMS_STANDALONE.toString().equals(key) && "true".equals(value)){
            isActivated = false;
        }
        return false;
    }

    /**
     * temperatureSensorNr must name a TempNr constant, since valueOf throws otherwise. The ID
     * branch passes that exception on, while the position branch swallows it.
     */
    public boolean applyParamChange(String key, String value, String temperatureSensorNr, TempRecorderConfig btConfig){
        if (GWProConfigCategories.UserInputFields.TEMP_REC_SENSOR_ID.toString().equals(key)) {
            TempSensor sensor = getOrCreateSensorFromTempNr(TempSensor.TempNr.valueOf(temperatureSensorNr));
            if (sensor != null) {
                sensor.setSensorID(value);
                // The typed ID is looked up among btConfig's BLE scan results first, then among
                // its 1-Wire results, so btConfig must be non-null.
                TempSensor ownSensor = getSensorByIDInternal(value, btConfig.getBtSensors());
                if (ownSensor == null ) {
                    ownSensor = getSensorByIDInternal(value, btConfig.getOWSensors());
                }
                // With no scanned match the slot keeps the typed ID, but is shown as undetected
                // with empty signal and MAC and type NONE.
                if (ownSensor == null) {
                    sensor.setSignalName("");
                    sensor.setSensorDetected(false);
                    sensor.setMacAdress("");
                    sensor.setSensorType(TempSensor.SensorType.NONE);
                } else {
                    sensor.setSignalName(ownSensor.getSignalName());
                    sensor.setSensorDetected(true);
                    sensor.setMacAdress(ownSensor.getMacAdress());
                    sensor.setSensorType(ownSensor.getSensorType());
                }
            }
            return true;
        }else if(GWProConfigCategories.UserInputFields.TEMP_REC_SENSOR_POS.toString().equals(key)) {
            // An unknown position or slot name leaves the position unchanged, but the key still
            // counts as handled.
            try{
                TempSensor sensor = getOrCreateSensorFromTempNr(TempSensor.TempNr.valueOf(temperatureSensorNr));
                TempSensor.Position newPos = TempSensor.Position.valueOf(value);
                if(sensor != null) {
                    sensor.setSensorPosition(newPos);
                }
            }catch (Exception e) {}
            return true;
        }
        return false;
    }


    /**
     * @return the sensor in used list that has the given id. This might also be a sensor that is currently not available any more.
     */
    public TempSensor getUsedSensorById(String id){
        // A null or empty id returns null without scanning, so placeholder sensors without an ID
        // are never matched.
        if(id != null && id.length() > 0){
            for(TempSensor s : sensorList){
                if(s != null && id.equals(s.getSensorID())){
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Out-of-range indexes, or a slot table never set, yield NONE instead of throwing. For
     * example, index 5 gives TEMP6 on GW_PRO and NONE on GW_BASIC.
     */
    public TempSensor.TempNr getTempNrFromIndex(int idx){
        if(availableTempNumbers != null && availableTempNumbers.length > idx && idx >= 0){
            return availableTempNumbers[idx];
        }
        return TempSensor.TempNr.NONE;
    }

    /**
     * Returns -1 when the number isn't in this device's table, for example TEMP6 on GW_BASIC.
     */
    public int getSensorIndexFromTempNr(TempSensor.TempNr tempNr){
        for(int  i = 0; i < availableTempNumbers.length; i++){
            if(tempNr == availableTempNumbers[i]){
                return i;
            }
        }
        return -1;
    }

    public TempSensor getSensorByIndex(int idx){
        if(sensorList == null || idx < 0 || idx >= sensorList.size()){
            return null;

        }else{
            return sensorList.get(idx);
        }
    }

    /**
     * When the number isn't found, idx ends at the table length, which is not below the list size
     * set by init, so the result is null. Unlike getSensorByIndex, a placeholder without an ID
     * also gives null.
     */
    public TempSensor getSensorByNr(TempSensor.TempNr tempNr){
        if(tempNr != null){
            int idx = 0;
            while(idx < availableTempNumbers.length) {
                if (tempNr == availableTempNumbers[idx]) {
                    break;
                }
                idx++;
            }
            if(idx < 0 || idx >= sensorList.size()){
                return null;

            }else{
                TempSensor s = sensorList.get(idx);
                if(s == null || s.getSensorID() == null){
                    return null;
                }else{
                    return s;
                }
            }
        }else{
            return null;
        }
    }

    /**
     * Uses the same index search as getSensorByNr, but fills an empty slot with a new sensor
     * carrying only its TempNr, so edits made on the result are stored in sensorList.
     */
    private TempSensor getOrCreateSensorFromTempNr(TempSensor.TempNr tempNr){
        if(tempNr != null){
            int idx = 0;
            while(idx < availableTempNumbers.length) {
                if (tempNr == availableTempNumbers[idx]) {
                    break;
                }
                idx++;
            }
            if(idx < 0 || idx >= sensorList.size()){
                return null;

            }else{
                TempSensor s = sensorList.get(idx);
                if(s == null){
                    s = new TempSensor(tempNr, null, null, null, null, null, null, null, null, null);
                    sensorList.set(idx, s);
                }
                return s;
            }
        }else{
            return null;
        }
    }


    public boolean supports1WireSensors(){
        // Only GW_PRO supports 1-Wire; a missing OBU gives false.
        return (mObu != null && mObu.getType() == OBU.OBUType.GW_PRO);
    }


    /**
     * Scan lists must be refreshed before configured sensors are read, because
     * setValuesForConfiguredSensor matches against them. 1-Wire scan and state are read only on
     * GW_PRO.
     */
    public void setConfigFromOBU(GWProParams cfgParams, GWProSignals cfgSignals, boolean isAtLeastOneAppConnected, boolean isLowPowerMode){

        OBU.OBUType obuType = null;
        if(mObu != null) {
            obuType = mObu.getType();
        }

        if(cfgSignals != null){
            OBUSignal bleScan = cfgSignals.getSignal("ble_Scan", "ble_Scan");
            initBtSensorsFromObuSignal(bleScan);

            if(obuType == OBU.OBUType.GW_PRO) {
                OBUSignal owScan = cfgSignals.getSignal("ow_Scan", "ow_Scan");
                init1WireSensorsFromObuSignal(owScan);
                updateOwState(cfgSignals);
            }
        }

        if(cfgParams != null){
            initConfiguredSensorsFromObuConfig(cfgParams, obuType);
        }
    }

    protected void updateOwState(GWProSignals signals){
        // Reset first so a stale state never survives a missing, invalid or non-numeric signal.
        owState = null;
        if(getObuType() == OBU.OBUType.GW_PRO){
            final OBUSignal stateSignal = signals.getSignal("ow_State", null);
            if(stateSignal != null &&
                stateSignal.getState() ==  OBUSignal.signalState.VALID &&
                stateSignal.getValue() != null){
                try{
                    owState = Integer.parseInt(stateSignal.getValue());
                }catch (Exception e) {}
            }
        }
    }

    /**
     * The list is cleared only when the signal has a value, so a missing signal keeps the previous
     * results.
     */
    public void initBtSensorsFromObuSignal(OBUSignal btSignal){
        if(btSignal != null && btSignal.getValue() != null ){

            bt_sensors.clear();

            ArrayList<String[]> sensorFields = BleSignalsHelper.getBleSensorsFieldsFromBleScan(btSignal);
            if(sensorFields != null && sensorFields.size() > 0) {
                for (String[] fields : sensorFields) {
                    try{
                        // Field 3 is the type filter, for example "RHT" is kept and any other code
                        // is dropped. An entry with fewer than five fields throws on indexing and
                        // is skipped.
                        if(isAccteptedBtSensorType(fields[3])) {
                            TempSensor s = new TempSensor(null, fields[0], fields[1], fields[2], TempSensor.SensorType.BLUETOOTH, fields[4], null, null, null, true);
                            bt_sensors.add(s);
                        }
                    }catch (Exception e) {
                        //problem with field count or anythting else - > ignore this sensor
                    }
                }
            }
        }
    }

    /**
     * The value is a semicolon-separated list of entries, each split on commas with surrounding
     * whitespace removed. Only entries with exactly three fields are kept; for example "a, b
     * ,c;d,e" keeps one sensor (a, b, c) and drops "d,e".
     */
    public void init1WireSensorsFromObuSignal(OBUSignal owSignal){
        if(owSignal != null && owSignal.getValue() != null){
            ow_sensors.clear();

            String btScanString = owSignal.getValue();
            int idx = 0;
            int posSemicolon;
            String sensorString;
            // A trailing ";" moves idx to the string length and ends the loop, and an empty value
            // adds no sensors.
            while(idx < btScanString.length()){
                posSemicolon = btScanString.indexOf(";", idx);
                if(posSemicolon != -1){
                    sensorString = btScanString.substring(idx, posSemicolon);
                }else{
                    sensorString = btScanString.substring(idx);
                    // Pretending the separator sits at the end makes idx pass the end and stop the
                    // loop after the last entry.
                    posSemicolon = btScanString.length();
                }
                try {
                    String[] fields = sensorString.split("\\s*,\\s*");
                    if(fields != null && fields.length == 3){
                        TempSensor s = new TempSensor(null, fields[0], fields[1], fields[2], TempSensor.SensorType.ONEWIRE, null, null, null, null, true);
                        ow_sensors.add(s);
                    }
                } catch (Exception e) {
                    //problem with field count or anythting else - > ignore this sensor
                }
                idx = posSemicolon + 1;
            }

        }
    }

    /**
     * GW_PRO reads the alternate param set and GW_BASIC the normal one. Any other type reads
     * nothing and ends with isActivated false.
     */
    private void initConfiguredSensorsFromObuConfig(GWProParams cfgParams, OBU.OBUType obuType){

        ArrayList<OBUParam> params = null;
        if(cfgParams != null){
            if(obuType == OBU.OBUType.GW_PRO){
                params = cfgParams.getParamsAlt();
            }else if(obuType == OBU.OBUType.GW_BASIC){
                params = cfgParams.getParams();
            }
        }

        int sensorsConfigured = 0;
        boolean tempRecSensorCountFound = false;
        if(params != null && params.size() > 0){
            OBUParam param;
            if(obuType == OBU.OBUType.GW_PRO){
                // On GW_PRO, p_TempRecEnabled equal to "1" keeps the recorder active even when no
                // slot is configured.
                OBUParam param0 = cfgParams.getParam("p_TempRecEnabled", params);
                if(param0 != null && param0.getValue() != null && "1".equals(param0.getValue())){
                    tempRecSensorCountFound = true;
                }
            }
            int actualTempNr;

            String tempSensorParamValue;

            String[] tempParams;
            String paramNameTemplate = "p_TempRecTempSensor";
            if(obuType == OBU.OBUType.GW_BASIC){
                paramNameTemplate = "p_TempSensor";
            }

            int sensorCount = 0;
            if(sensorList != null){
                sensorCount = sensorList.size();
            }

            // Param names are numbered from 1, for example "p_TempRecTempSensor3" for the third
            // slot on GW_PRO or "p_TempSensor3" on GW_BASIC.
            for(actualTempNr = 1; actualTempNr <= sensorCount; actualTempNr++){
                param = cfgParams.getParam(paramNameTemplate + actualTempNr, params);
                if(param != null && param.getValue() != null){
                    tempSensorParamValue = param.getValue();
                    tempParams = splitTempParamString(tempSensorParamValue);
                }else {
                    tempParams = null;
                }
                try {
                    if(setValuesForConfiguredSensor(tempParams, actualTempNr, obuType)){
                        sensorsConfigured ++;
                    }
                }catch (Exception e){
                    // A malformed value resets that slot as unconfigured and is not counted.
                    setValuesForConfiguredSensor(null, actualTempNr, obuType);
                }
            }
        }

        // Active when at least one slot counted as active, or when the GW_PRO enable flag was
        // found.
        isActivated = true;
        if(sensorsConfigured == 0 && !tempRecSensorCountFound){
            isActivated = false;
        }
    }

    private String[] splitTempParamString(String input){
        // The limit of 6 keeps trailing empty fields and leaves any extra commas in the last
        // field. For example, "a,b,c,d,e,f,g" yields "f,g" as the sixth field.
        return input.split(",", 6);
    }

    /**
     * Expects fields: 0 signal name, 1 MAC, 2 type prefix, 3 "ID_Position", 4 calibration time, 5
     * calibration. actualTempNr is 1-based and must lie within both sensorList and
     * availableTempNumbers. Returns whether the slot counts as configured.
     */
    private boolean setValuesForConfiguredSensor(String[] configuredSensorParams, int actualTempNr, OBU.OBUType obuType){
        boolean isActiveSensor = true;

        TempSensor sensor = sensorList.get(actualTempNr - 1);
        if(sensor == null){
            sensor = new TempSensor(availableTempNumbers[actualTempNr - 1], null, null, null, null, null, null, null, null, null);
            sensorList.set(actualTempNr - 1, sensor);
        }

        boolean isNull = false;
        // A slot is treated as cleared when there are fewer than four fields, the signal or MAC is
        // empty or "NONE", or the type prefix is unknown.
        if(configuredSensorParams == null || configuredSensorParams.length < 4){
            isNull = true;
        }
        if(!isNull){
            if(configuredSensorParams[0] == null ||
                    configuredSensorParams[0].length() == 0 ||
                    "NONE".equals(configuredSensorParams[0]) ||
                    configuredSensorParams[1] == null ||
                    configuredSensorParams[1].length() == 0 ||
                    "NONE".equals(configuredSensorParams[1]) ||
                    getSensorType(configuredSensorParams[2]) == TempSensor.SensorType.NONE){

                isNull = true;
            }
        }

        if(isNull){
            sensor.setSensorID(null);
            sensor.setMacAdress(null);
            sensor.setSignalName(null);
            sensor.setSensorType(TempSensor.SensorType.NONE);
            TempSensor.Position position = TempSensor.Position.NONE;
            // A cleared slot still keeps its position from field 3. For example, ",,,x_Kammer2"
            // clears the sensor data but sets KAMMER2 and returns true.
            if (configuredSensorParams != null && configuredSensorParams.length > 3 && configuredSensorParams[3] != null) {
                position = getSensorPositionFromConfigParamValue(configuredSensorParams[3]);
            }
            sensor.setSensorPosition(position);
            if(position == TempSensor.Position.NONE){
                isActiveSensor = false;
            }
            sensor.setCalibrationTime("");
            sensor.setSensorCalibration("");
            return isActiveSensor;

        }else{
            // set all values
            sensor.setSensorID(configuredSensorParams[3] != null ? getSensorIdFromConfigParamValue(configuredSensorParams[3]) : null);
            sensor.setSignalName(configuredSensorParams[0]);
            sensor.setMacAdress(configuredSensorParams[1] != null && configuredSensorParams[1].length() > 0 ? configuredSensorParams[1] : "NONE");
            sensor.setSensorType(configuredSensorParams[2] != null ? getSensorType(configuredSensorParams[2]) : TempSensor.SensorType.NONE);
            sensor.setSensorPosition(configuredSensorParams[3] != null ? getSensorPositionFromConfigParamValue(configuredSensorParams[3]) : TempSensor.Position.NONE);

            // Calibration fields are read only on GW_PRO; other types always get empty strings.
            if(obuType == OBU.OBUType.GW_PRO){
                sensor.setCalibrationTime(configuredSensorParams.length > 4 && configuredSensorParams[4] != null ? configuredSensorParams[4] : "");
                sensor.setSensorCalibration(configuredSensorParams.length > 5 && configuredSensorParams[5] != null ? configuredSensorParams[5] : "");
            }else{
                sensor.setCalibrationTime("");
                sensor.setSensorCalibration("");
            }

            // Matches by signal name against the fresh scan lists, BLE first and then 1-Wire. A
            // match fills a missing ID and copies the signal strength.
            TempSensor detectedSensor = getSensorBySignalInternal(sensor.getSignalName(), getBtSensors());
            if(detectedSensor == null) detectedSensor = getSensorBySignalInternal(sensor.getSignalName(), getOWSensors());
            if(detectedSensor != null){
                if(sensor.getSensorID() == null){
                    sensor.setSensorID(detectedSensor.getSensorID());
                }
                sensor.setSignalStrength(detectedSensor.getSignalStrength());
                sensor.setSensorDetected(true);
            }else{
                if(sensor.getSensorID() == null){
                    // no id configured and sensor not detected: fall back to the mac address
                    sensor.setSensorID("MAC:" + sensor.getMacAdress());
                }
                sensor.setSensorDetected(false);
            }
            return true;
        }
    }

    private TempSensor.SensorType getSensorType(String configSignalPrefix){
        // The prefix must match exactly and is case-sensitive ("1Wire" or "BLE"); anything else
        // gives NONE.
        TempSensor.SensorType sensorType = TempSensor.SensorType.NONE;
        if(configSignalPrefix != null){
            if(configSignalPrefix.equals("1Wire")){
                sensorType = TempSensor.SensorType.ONEWIRE;
            }else if (configSignalPrefix.equals("BLE")){
                sensorType = TempSensor.SensorType.BLUETOOTH;
            }
        }

        return sensorType;
    }

    private String getSensorIdFromConfigParamValue(String configSensorID){
        if(configSensorID != null) {

            // Takes the text before the last underscore: "a_b_Kammer1" gives "a_b", "_Kammer1"
            // gives "", and no underscore gives null.
            int lastUnderscorePos = configSensorID.lastIndexOf("_");
            if (lastUnderscorePos >= 0 && lastUnderscorePos < configSensorID.length()) {
                return configSensorID.substring(0, lastUnderscorePos);
            }
        }
        return null;

    }

    private TempSensor.Position getSensorPositionFromConfigParamValue(String configSensorID){
        if(configSensorID != null) {
            // Keeps the text after the last underscore only if at least one character follows it.
            // Otherwise the whole string is compared, so "Kammer3" alone gives KAMMER3 and "x_"
            // gives NONE.
            int lastUnderscorePos = configSensorID.lastIndexOf("_");
            if (lastUnderscorePos >= 0 && (lastUnderscorePos + 1) < configSensorID.length()) {
                configSensorID = configSensorID.substring(lastUnderscorePos + 1);
            }
        }

        TempSensor.Position sensorPosition = TempSensor.Position.NONE;
        if(configSensorID != null){
            if(configSensorID.equals("Kammer1")){
                sensorPosition = TempSensor.Position.KAMMER1;
            }else  if(configSensorID.equals("Kammer2")) {
                sensorPosition = TempSensor.Position.KAMMER2;
            }else if(configSensorID.equals("Kammer3")){
                sensorPosition = TempSensor.Position.KAMMER3;
            }else if(configSensorID.equals("Kammer4")){
                sensorPosition = TempSensor.Position.KAMMER4;
            }else if(configSensorID.equals("Kammer5")){
                sensorPosition = TempSensor.Position.KAMMER5;
            }else if(configSensorID.equals("Kammer6")){
                sensorPosition = TempSensor.Position.KAMMER6;
            }
        }

        return sensorPosition;
    }

    public boolean isAccteptedBtSensorType(String type) {
        // Exact, case-sensitive codes; null gives false.
        return (type != null && "T".equals(type)) || "RHT".equals(type) || "TEN".equals(type);
    }

    /**
     * Returns the first scanned sensor with that ID. Each entry's ID is dereferenced, so scanned
     * entries are expected to carry one.
     */
    private TempSensor getSensorByIDInternal(String sensorID, ArrayList<TempSensor> availableSensorList){
        if(sensorID != null && availableSensorList != null && availableSensorList.size() > 0){
            for(TempSensor s : availableSensorList){
                if(s != null && s.getSensorID().equals(sensorID)){
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match rule by signal name. Each scanned entry's signal name is dereferenced, so
     * entries are expected to carry one.
     */
    private TempSensor getSensorBySignalInternal(String sensorSignal, ArrayList<TempSensor> availableSensorList){
        if(sensorSignal != null && availableSensorList != null && availableSensorList.size() > 0){
            for(TempSensor s : availableSensorList){
                if(s != null && s.getSignalName().equals(sensorSignal)){
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match rule by MAC address, with each entry's MAC dereferenced.
     */
    private TempSensor getSensorByMacInternal(String sensorMac, ArrayList<TempSensor> availableSensorList){
        if(sensorMac != null && availableSensorList != null && availableSensorList.size() > 0){
            for(TempSensor s : availableSensorList){
                if(s != null && s.getMacAdress().equals(sensorMac)){
                    return s;
                }
            }
        }
        return null;
    }

    public Integer getOwState() {
        return owState;
    }
}
