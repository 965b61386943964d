/*
 * Holds the EBS part of a gateway configuration: the configured and detected EBS type, whether
 * EBPMS transmission and WABCO DTCs are enabled, four EBPMS light parameters and a brake
 * maintenance time. setConfigFromOBU fills it from OBU parameters and signals, applyParamChange
 * applies one user edit by field name, and isChangeDetectedSubItems compares it against another
 * instance. init and getCopy copy another instance, giving the copy its own EbpmsLightParam
 * objects, while clearValues resets the fields when the cleared group is EBS or all. Behaviour
 * that depends on the device uses the OBU type of the inherited mObu, and GW_PRO and GW_BASIC read
 * different parameter names.
 */
package eu.ralvara.common.model.gwproconfig;

import eu.ralvara.common.helper.ObuSignalNameHelper;
import eu.ralvara.common.model.GWProParams;
import eu.ralvara.common.model.GWProSignals;
import eu.ralvara.common.model.OBU;
import eu.ralvara.common.model.OBUParam;
import eu.ralvara.common.model.OBUSignal;

public class EBSConfig extends GWProConfigCategoryBase
{

    public static final int MAX_LIFT_AXLES = 2;

    /**
     * AUTO_ONCE and AUTO_ALWAYS are configuration modes that this class only assigns to
     * typeConfigured. UNKOWN marks OBU codes that map to no type. NONE marks an empty or reset
     * configuration and, for typeDetected, a detected code outside 0 to 3.
     */
    public enum ebsType
    {
        UNKOWN,
        NONE,
        AUTO_ONCE,
        AUTO_ALWAYS,
        BPW_HALDEX_EBP,
        WABCO_TEBS_E,
        KNORR_TEBS_G2
    }

    /**
     * Tri-state: null means not read yet. Otherwise it is set from the p_MOMsgAddDIs list in
     * setConfigFromOBU or by a user edit.
     */
    private Boolean ebpmsTransmissionEnabled = null;

    /**
     * Raw value of the extended function parameter; setConfigFromOBU reads bit 0 as the WABCO DTC
     * flag.
     */
    private Long ebsExt_obuValue = null;

    /**
     * Null when unread or when WABCO DTCs do not apply to the type, otherwise false or true; see
     * the last step of setConfigFromOBU.
     */
    private Boolean wabcoDtcsEnabled = null;

    /**
     * Comma-separated signal list from p_MOMsgAddDIs, stored as read. setConfigFromOBU leaves it
     * unchanged on an advisor change unless forceWrite is set.
     */
    private String strAddDis;

    /**
     * typeConfigured is the mode or type the OBU is set to use, and typeDetected is the type the
     * OBU reports in int_EbsTypeDetected.
     */
    private ebsType typeConfigured;
    private ebsType typeDetected;

    private EbpmsLightParam numAxlesEbpms;
    private EbpmsLightParam numLiftAxlesEbpms;
    private EbpmsLightParam minWeightEbpms;
    private EbpmsLightParam maxWeightEbpms;

    /**
     * Parsed as a long from p_MaintBrRt or from user input; no unit is applied here.
     */
    private Long lastBrakeMaintenanceDate;


    public ebsType getTypeConfigured()
    {
        return typeConfigured;
    }

    public void setTypeConfigured(ebsType typeConfigured)
    {
        this.typeConfigured = typeConfigured;
    }

    public ebsType getTypeDetected()
    {
        return typeDetected;
    }

    public void setTypeDetected(ebsType typeDetected)
    {
        this.typeDetected = typeDetected;
    }

    public String getAddDis()
    {
        return strAddDis;
    }

    public Boolean isEbpmsTransmissionEnabled() { return ebpmsTransmissionEnabled; }

    public Long getEbsExtObuValue()
    {
        return ebsExt_obuValue;
    }

    public Boolean isWabcoDtcsEnabled()
    {
        return wabcoDtcsEnabled;
    }

    public EbpmsLightParam getNumAxlesEbpms()
    {
        return numAxlesEbpms;
    }

    public EbpmsLightParam getNumLiftAxlesEbpms()
    {
        return numLiftAxlesEbpms;
    }

    public EbpmsLightParam getMinWeightEbpms()
    {
        return minWeightEbpms;
    }

    public EbpmsLightParam getMaxWeightEbpms()
    {
        return maxWeightEbpms;
    }

    public Long getLastBrakeMaintenanceDate()
    {
        return lastBrakeMaintenanceDate;
    }

    /**
     * Copies every field from config after the base class has copied its own state, or resets them
     * all when config is null. Booleans, Longs, Strings and enums are immutable and can be shared.
     * Each EbpmsLightParam is copied because parseEbpmsParamChange edits those objects in place,
     * and a shared one would change config as well.
     */
    public void init(EBSConfig config, OBU obu)
    {
        super.init(config,obu);

        if (config != null)
        {
            strAddDis = config.getAddDis();

            ebpmsTransmissionEnabled = config.isEbpmsTransmissionEnabled();

            ebsExt_obuValue = config.getEbsExtObuValue();

            wabcoDtcsEnabled = config.isWabcoDtcsEnabled();

            typeConfigured = config.getTypeConfigured();
            typeDetected = config.getTypeDetected();

            numAxlesEbpms = config.getNumAxlesEbpms() != null ? config.getNumAxlesEbpms().getCopy() : null;
            numLiftAxlesEbpms = config.getNumLiftAxlesEbpms() != null ? config.getNumLiftAxlesEbpms().getCopy() : null;
            minWeightEbpms = config.getMinWeightEbpms() != null ? config.getMinWeightEbpms().getCopy() : null;
            maxWeightEbpms = config.getMaxWeightEbpms() != null ? config.getMaxWeightEbpms().getCopy() : null;
            lastBrakeMaintenanceDate = config.getLastBrakeMaintenanceDate();
        }
        else
        {
            strAddDis = null;

            ebpmsTransmissionEnabled = null;

            ebsExt_obuValue = null;

            wabcoDtcsEnabled = null;

            // A null config yields NONE rather than null, which is the same state that clearValues
            // leaves.
            typeConfigured = ebsType.NONE;
            typeDetected = ebsType.NONE;

            numAxlesEbpms = null;
            numLiftAxlesEbpms = null;
            minWeightEbpms = null;
            maxWeightEbpms = null;
            lastBrakeMaintenanceDate = null;
        }
    }

    /**
     * Builds the copy through init and passes this instance's mObu, so the copy owns separate
     * EbpmsLightParam objects.
     */
    public EBSConfig getCopy()
    {
        EBSConfig conf = new EBSConfig();
        conf.init(this, mObu);
        return conf;
    }

    /**
     * Clears only when sNewOBU is null, empty, or names the EBS or ALL group; any other group name
     * leaves the config unchanged. Unlike init with a null config, this keeps strAddDis.
     */
    public void clearValues(String sNewOBU)
    {
        if (sNewOBU == null || sNewOBU.length() == 0 || GWProConfigCategories.UserInputFields.GROUP_EBS.toString().equals(sNewOBU) || GWProConfigCategories.UserInputFields.GROUP_ALL.toString().equals(sNewOBU))
        {
            super.clearValues();

            typeConfigured = ebsType.NONE;
            typeDetected = ebsType.NONE;
            ebpmsTransmissionEnabled = null;
            ebsExt_obuValue = null;
            wabcoDtcsEnabled = null;

            numAxlesEbpms = null;
            numLiftAxlesEbpms = null;
            minWeightEbpms = null;
            maxWeightEbpms = null;
            lastBrakeMaintenanceDate = null;
        }
    }

    /**
     * Check if any Top-Level parameter has changed
     *
     * @param config Configuration to compare to
     * @return True if any parameter has changed or false otherwise
     */
    @Override
    public boolean isChangeDetectedSubItems(GWProConfigCategoryBase config)
    {
        // The cast expects an EBSConfig. The comparison is one-sided: a field counts only when the
        // argument holds a value (not null, and for the type not NONE) that differs from this
        // instance. For example, an argument whose only set field is typeConfigured WABCO_TEBS_E
        // returns false against an instance already set to WABCO_TEBS_E.
        EBSConfig ebsConfig = (EBSConfig)config;
        if (ebsConfig.getTypeConfigured() != ebsType.NONE && typeConfigured != ebsConfig.getTypeConfigured())
        {
            return true;
        }

        if (ebsConfig.isEbpmsTransmissionEnabled() != null && (isEbpmsTransmissionEnabled() == null || ebsConfig.isEbpmsTransmissionEnabled().booleanValue() != isEbpmsTransmissionEnabled().booleanValue()))
        {
            return true;
        }

        if (ebsConfig.isWabcoDtcsEnabled() != null && (wabcoDtcsEnabled == null || ebsConfig.isWabcoDtcsEnabled().booleanValue() != wabcoDtcsEnabled.booleanValue()))
        {
            return true;
        }

        // EbpmsLightParam.equals compares source, write protection and value, so the same value
        // with a different source still counts as a change.
        if (ebsConfig.getNumAxlesEbpms() != null && (numAxlesEbpms == null || !ebsConfig.getNumAxlesEbpms().equals(numAxlesEbpms)))
        {
            return true;
        }
        if (ebsConfig.getNumLiftAxlesEbpms() != null && (numLiftAxlesEbpms == null || !ebsConfig.getNumLiftAxlesEbpms().equals(numLiftAxlesEbpms)))
        {
            return true;
        }
        if (ebsConfig.getMinWeightEbpms() != null && (minWeightEbpms == null || !ebsConfig.getMinWeightEbpms().equals(minWeightEbpms)))
        {
            return true;
        }
        if (ebsConfig.getMaxWeightEbpms() != null && (maxWeightEbpms == null || !ebsConfig.getMaxWeightEbpms().equals(maxWeightEbpms)))
        {
            return true;
        }
        // Compared through longValue, because != on two Long objects would compare references; the
        // Boolean checks above use booleanValue for the same reason.
        if (ebsConfig.getLastBrakeMaintenanceDate() != null && (lastBrakeMaintenanceDate == null || ebsConfig.getLastBrakeMaintenanceDate().longValue() != lastBrakeMaintenanceDate.longValue()))
        {
            return true;
        }

        return false;
    }

    /**
     * Check every user changeable parameters of this class
     * if it matches to the parameter name and apply the new value
     *
     * @param sParamName name of the changed parameter
     * @param sNewValue new value of the parameter
     * @return True if a matching parameter was found or false otherwise
     */
    @Override
    public boolean applyParamChange(String sParamName, String sNewValue)
    {
        // GROUP_EBS switches the whole category. Only the exact string "true" activates it, and
        // anything else, including null, deactivates it.
        if (GWProConfigCategories.UserInputFields.GROUP_EBS.toString().equals(sParamName))
        {
            isActivated = "true".equals(sNewValue);
            return true;
        }
        else if (GWProConfigCategories.UserInputFields.EBS_TYPE.toString().equals(sParamName))
        {
            // Accepts only the three explicit EBS types; the auto modes, NONE and UNKOWN return
            // false and leave the type unchanged. BPW_HALDEX_EBP and KNORR_TEBS_G2 clear
            // wabcoDtcsEnabled, while WABCO_TEBS_E keeps the current flag.
            if (ebsType.BPW_HALDEX_EBP.toString().equals(sNewValue))
            {
                typeConfigured = ebsType.BPW_HALDEX_EBP;
                wabcoDtcsEnabled = null;
            }
            else if (ebsType.WABCO_TEBS_E.toString().equals(sNewValue))
            {
                typeConfigured = ebsType.WABCO_TEBS_E;
            }
            else if (ebsType.KNORR_TEBS_G2.toString().equals(sNewValue))
            {
                typeConfigured = ebsType.KNORR_TEBS_G2;
                wabcoDtcsEnabled = null;
            }
            else
            {
                return false;
            }
            return true;
        }
        else if (GWProConfigCategories.UserInputFields.EBS_EBPMS_MAINTENANCE_DATE.toString().equals(sParamName))
        {
            // An unparsable date keeps the previous value, but the method still returns true, so
            // the parameter counts as handled.
            try
            {
                lastBrakeMaintenanceDate = Long.parseLong(sNewValue);
            }
            catch (Exception e)
            {
            }

            return true;
        }
        else if (GWProConfigCategories.UserInputFields.EBS_WABCO_DTCS.toString().equals(sParamName))
        {
            // Any value other than "true" stores false, never null; the same holds for the
            // transmission flag below.
            wabcoDtcsEnabled = "true".equals(sNewValue);
        }
        else if (GWProConfigCategories.UserInputFields.EBS_EBPMSTRANS.toString().equals(sParamName))
        {
            ebpmsTransmissionEnabled = "true".equals(sNewValue);
        }
        else if (GWProConfigCategories.UserInputFields.EBS_EBPMS_CNT_AXLES.toString().equals(sParamName))
        {
            // EBPMS fields are changed in place through parseEbpmsParamChange. An empty value
            // marks the parameter for reset instead of removing it.
            numAxlesEbpms = parseEbpmsParamChange(numAxlesEbpms, sNewValue);
        }
        else if (GWProConfigCategories.UserInputFields.EBS_EBPMS_CNT_LIFT_AXLES.toString().equals(sParamName))
        {
            numLiftAxlesEbpms = parseEbpmsParamChange(numLiftAxlesEbpms, sNewValue);
        }
        else if (GWProConfigCategories.UserInputFields.EBS_EBPMS_MIN_WEIGHT.toString().equals(sParamName))
        {
            minWeightEbpms = parseEbpmsParamChange(minWeightEbpms, sNewValue);
        }
        else if (GWProConfigCategories.UserInputFields.EBS_EBPMS_MAX_WEIGHT.toString().equals(sParamName))
        {
            maxWeightEbpms = parseEbpmsParamChange(maxWeightEbpms, sNewValue);
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * Creates the param when it is absent, then sets it. A null or empty value calls
     * setValue(null), which requests a reset, and "12" gives value 12 with CONFIGURED source and
     * protection. A non-numeric value leaves an existing param as it was, but a field that was
     * null comes back as a fresh empty param, which isDefault treats as unset.
     */
    private EbpmsLightParam parseEbpmsParamChange(EbpmsLightParam param, String value)
    {
        if (param == null)
        {
            param = new EbpmsLightParam();
        }
        try
        {
            if (value == null || value.length() == 0)
            {
                param.setValue(null);
            }
            else
            {
                param.setValue(Integer.parseInt(value));
            }
        }
        catch (Exception e)
        {
        }
        return param;
    }

    /**
     * Rebuilds the config from the OBU and marks the category active. The steps run in this order:
     * the additional signal list and EBPMS transmission flag, the configured type from the
     * auto-configure parameters, the advisor reset, the GW_BASIC EBPMS parameters, the detected
     * type from signals, and last the WABCO DTC flag, which needs both types and the signal list
     * read earlier. With params null, only isActivated changes.
     */
    public void setConfigFromOBU(GWProParams params, GWProSignals signals, boolean abAdvisorChange, EBSConfig oldEbsConfig, boolean forceWrite)
    {
        isActivated = true;

        OBU.OBUType obuType = mObu != null?mObu.getType():null;

        /****  get the content of OBU params to read/update current config ****/

        if (params != null)
        {
            // get additional signal infos
            OBUParam addDis = params.getParam("p_MOMsgAddDIs", params.getParams());
            String sAddDis = null;
            if (addDis != null && addDis.getOrgType() == OBUParam.fv_type.STRING)
            {
                sAddDis = addDis.getValue();
            }

            // The transmission flag is always recomputed from the list just read, even when
            // strAddDis itself is kept. A missing or non-string parameter gives false.
            ebpmsTransmissionEnabled = isEbpmsTransmissionEnabledInConfigString(sAddDis);
            if (!abAdvisorChange || forceWrite)
                strAddDis = sAddDis;

            // get EBS type configuration
            int nAutoConfigMode = 0;
            int nAutoConfigType = -1;
            OBUParam autoConfigMode = params.getParam("p_EbsAutoConfigureMode", params.getParams());
            OBUParam autoConfigType = params.getParam("p_EbsAutoConfigureType", params.getParams());
            if (autoConfigMode != null && autoConfigMode.getValue() != null && autoConfigMode.getValue().length() > 0)
            {
                try
                {
                    nAutoConfigMode = Integer.parseInt(autoConfigMode.getValue());
                }
                catch (Exception e)
                {
                    nAutoConfigMode = -1;
                }
            }
            if (autoConfigType != null && autoConfigType.getValue() != null && autoConfigType.getValue().length() > 0)
            {
                try
                {
                    nAutoConfigType = Integer.parseInt(autoConfigType.getValue());
                }
                catch (Exception e)
                {
                    nAutoConfigType = -1;
                }
            }

            // Mode 0 gives AUTO_ONCE, mode 1 gives AUTO_ALWAYS, and mode 2 takes a fixed type from
            // the type parameter (1 BPW_HALDEX_EBP, 2 WABCO_TEBS_E, 3 KNORR_TEBS_G2, anything else
            // UNKOWN). A missing mode parameter leaves mode 0 and so reads as AUTO_ONCE. A
            // non-numeric mode becomes -1 and gives UNKOWN.
            if (nAutoConfigMode == 0)
            {
                typeConfigured = ebsType.AUTO_ONCE;
            }
            else if (nAutoConfigMode == 1)
            {
                typeConfigured = ebsType.AUTO_ALWAYS;
            }
            else if (nAutoConfigMode == 2)
            {
                if (nAutoConfigType == 0)
                    typeConfigured = ebsType.UNKOWN;
                else if (nAutoConfigType == 1)
                    typeConfigured = ebsType.BPW_HALDEX_EBP;
                else if (nAutoConfigType == 2)
                    typeConfigured = ebsType.WABCO_TEBS_E;
                else if (nAutoConfigType == 3)
                    typeConfigured = ebsType.KNORR_TEBS_G2;
                else
                    typeConfigured = ebsType.UNKOWN;
            }
            else
            {
                typeConfigured = ebsType.UNKOWN;
            }

            // on an advisor change without forced write, an old auto mode whose detected type
            // equals the type now read from the OBU resets both types
            if (abAdvisorChange && !forceWrite && oldEbsConfig != null &&
                (oldEbsConfig.getTypeConfigured() == ebsType.AUTO_ONCE || oldEbsConfig.getTypeConfigured() == ebsType.AUTO_ALWAYS))
            {
                // For example, an old config of AUTO_ONCE with detected WABCO_TEBS_E, against an
                // OBU now set to mode 2 and type 2, has typeConfigured WABCO_TEBS_E here, so both
                // types become NONE. The signal step below can still overwrite typeDetected
                // afterwards.
                if (oldEbsConfig.getTypeDetected() == typeConfigured)
                {
                    typeConfigured = ebsType.NONE;
                    typeDetected = ebsType.NONE;
                }
            }

            // Only GW_BASIC carries the EBPMS light parameters. Each one is replaced only when its
            // parameter is present and non-empty; otherwise the previous value stays.
            if (obuType == OBU.OBUType.GW_BASIC)
            {
                OBUParam axleCntMx = params.getParam("p_AxleLoadSumMax", params.getParams());
                OBUParam axleCntMn = params.getParam("p_AxleLoadSumMin", params.getParams());
                OBUParam nAxle = params.getParam("p_AxleNum", params.getParams());
                OBUParam nLiftAxle = params.getParam("p_LiftAxleNum", params.getParams());
                OBUParam lastMaintained = params.getParam("p_MaintBrRt", params.getParams());

                if (axleCntMx != null && axleCntMx.getValue() != null && axleCntMx.getValue().length() > 0)
                {
                    maxWeightEbpms = new EbpmsLightParam(axleCntMx.getValue());
                }
                if (axleCntMn != null && axleCntMn.getValue() != null && axleCntMn.getValue().length() > 0)
                {
                    minWeightEbpms = new EbpmsLightParam(axleCntMn.getValue());
                }
                if (nAxle != null && nAxle.getValue() != null && nAxle.getValue().length() > 0)
                {
                    numAxlesEbpms = new EbpmsLightParam(nAxle.getValue());
                }
                if (nLiftAxle != null && nLiftAxle.getValue() != null && nLiftAxle.getValue().length() > 0)
                {
                    numLiftAxlesEbpms = new EbpmsLightParam(nLiftAxle.getValue());
                }
                if (lastMaintained != null && lastMaintained.getValue() != null && lastMaintained.getValue().length() > 0)
                {
                    // Cleared before parsing, so an unparsable value leaves null instead of the
                    // previous date.
                    lastBrakeMaintenanceDate = null;
                    try
                    {
                        lastBrakeMaintenanceDate = Long.parseLong(lastMaintained.getValue());
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            if (signals != null)
            {
                // get current detected EBS type
                OBUSignal detectedSignal = signals.getSignal("int_EbsTypeDetected", null);
                // Only a VALID, non-empty signal updates typeDetected; otherwise the previous
                // value stays. Code 0 and non-numeric values give UNKOWN, codes 1 to 3 give the
                // explicit types, and any other number gives NONE.
                if (detectedSignal != null && detectedSignal.getState() == OBUSignal.signalState.VALID && detectedSignal.getValue() != null && detectedSignal.getValue().length() > 0)
                {
                    int nTypeDetected = 0;
                    try
                    {
                        nTypeDetected = Integer.parseInt(detectedSignal.getValue());
                    }
                    catch (Exception e)
                    {
                        nTypeDetected = 0;
                    }

                    if (nTypeDetected == 0)
                        typeDetected = ebsType.UNKOWN;
                    else if (nTypeDetected == 1)
                        typeDetected = ebsType.BPW_HALDEX_EBP;
                    else if (nTypeDetected == 2)
                        typeDetected = ebsType.WABCO_TEBS_E;
                    else if (nTypeDetected == 3)
                        typeDetected = ebsType.KNORR_TEBS_G2;
                    else
                        typeDetected = ebsType.NONE;
                }
            }

            // set WABCO DTCs supported if sent with OBU value
            OBUParam extFunc = null;
            // Each OBU type names the extended function parameter differently. With no OBU or
            // another type, extFunc stays null and the fallback branches below decide the flag.
            if (obuType == OBU.OBUType.GW_PRO)
            {
                extFunc = params.getParam("p_EbsExtendedFunctionActivation", params.getParams());
            }
            else if (obuType == OBU.OBUType.GW_BASIC)
            {
                extFunc = params.getParam("p_EbsExtFuncActiv", params.getParams());
            }

            int wabcoDtcs = 0;
            // Requires a LONG parameter. Bit 0 enables WABCO DTCs, but the flag becomes true only
            // if the additional signal list also carries the WABCO DTC signal. A value of 5 has
            // bit 0 set and gives true when the signal is listed, while 4 gives false. On a parse
            // failure ebsExt_obuValue keeps its previous value and the flag is false.
            if (extFunc != null && extFunc.getOrgType() == OBUParam.fv_type.LONG && extFunc.getValue() != null && extFunc.getValue().length() > 0)
            {
                try
                {
                    ebsExt_obuValue = Long.parseLong(extFunc.getValue());
                    wabcoDtcs = (int) (ebsExt_obuValue & 1L);
                }
                catch (Exception e)
                {
                    wabcoDtcs = 0;
                }

                boolean isSupportedInStrAddDis = isWabcoDtcSignalInAddDis(sAddDis);

                wabcoDtcsEnabled = (wabcoDtcs == 1 && isSupportedInStrAddDis) ? Boolean.TRUE : Boolean.FALSE;
            }
            else if (typeConfigured == ebsType.WABCO_TEBS_E || (typeConfigured == ebsType.AUTO_ALWAYS || typeConfigured == ebsType.AUTO_ONCE) && typeDetected == ebsType.WABCO_TEBS_E)
            {
                wabcoDtcsEnabled = Boolean.FALSE;
            }
            else
            {
                wabcoDtcsEnabled = null;
            }
        }
    }

    /**
     * Returns true only when every signal required for the OBU type appears in the list. GW_PRO
     * needs five names and GW_BASIC four; with no OBU or another type the result is false. The
     * split trims whitespace around commas, so "a , b" gives "a" and "b".
     */
    private boolean isEbpmsTransmissionEnabledInConfigString(String sAddDis)
    {
        OBU.OBUType type = mObu != null ? mObu.getType() : null;
        String[] requires = null;

        // note: every signal that needs EBPSM transmission to be activated has
        //       to be added in the below list

        if (type == OBU.OBUType.GW_PRO)
        {
            requires = new String[]{
                "int_Log2FtpNumOfEventsTotal",
                "arr_EbpmsHistogramNorm",
                "arr_EbpmsHistogram",
                "arr_EbpmsExtInfo",
                "int_BemDataArray"};
        }
        else if (type == OBU.OBUType.GW_BASIC)
        {
            requires = new String[]{
                    "arr_EbpmsHistogramNorm",
                    "arr_EbpmsHistogram",
                    "arr_EbpmsExtInfo",
                    "int_BemDataArray"};
        }

        String[] add = sAddDis != null ? sAddDis.split("\\s*,\\s*") : null;

        // A list shorter than the required names cannot hold them all, so it is rejected before
        // the search. Extra names in the list are ignored.
        if (requires == null || add == null || add.length < requires.length)
        {
            return false;
        }

        for (String n : requires)
        {
            boolean bFound = false;
            for (String a : add)
            {
                if (n.equals(a))
                {
                    bFound = true;
                    break;
                }
            }
            if (!bFound)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one of the four EBPMS params holds more than the unset default. After
     * setValue(null) a param has resetRequested set, so isDefault is false and a pending reset
     * also counts as configuration.
     */
    public boolean hasEbPmsLightConfig()
    {
        // we currently do not check for changed pending values and assume only values differing
        // from "non-set" default values will be interpreted as configured values
        if ((numAxlesEbpms == null || numAxlesEbpms.isDefault()) &&
                (numLiftAxlesEbpms == null || numLiftAxlesEbpms.isDefault()) &&
                (minWeightEbpms == null || minWeightEbpms.isDefault()) &&
                (maxWeightEbpms == null || maxWeightEbpms.isDefault()))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private boolean isWabcoDtcSignalInAddDis(String sAddDis)
    {
        // Matches the signal by its long name or by the code that ObuSignalNameHelper gives for
        // it; a null list gives false.
        String longSignalName = "int_EbsWabDtcLisCurTim";
        String longObuSignalCode = ObuSignalNameHelper.getObuSignalCodeFromSignalName(longSignalName);

        String[] add = sAddDis != null ? sAddDis.split("\\s*,\\s*") : null;

        if (add != null && add.length > 0)
        {
            for (String atm : add)
            {
                if (atm != null && (atm.equals(longSignalName) || atm.equals(longObuSignalCode)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports the EBS category as complete without inspecting conf.
     */
    @Override
    public boolean isConfigCompleteSubItmes(GWProConfigCategoryBase conf)
    {

        return true;
    }
}
