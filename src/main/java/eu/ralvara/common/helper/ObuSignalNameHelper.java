/*
 * Keeps a fixed table of signal names and code strings in two static maps, one per direction,
 * filled once when the class loads. Both lookups are exact, case-sensitive string matches and
 * return null when the key is null or not in the table.
 */
package eu.ralvara.common.helper;

import java.util.HashMap;
import java.util.Map;

// Maps OBU signal names to signal codes and back
public class ObuSignalNameHelper
{
    private static final Map<String, String> obuSignalName2SignalCode = new HashMap<String, String>();
    private static final Map<String, String> obuSignalCode2SignalName;
    static
    {
        obuSignalName2SignalCode.put("int_TailLiftNextMaintenanceTime", "0x5303");
        obuSignalName2SignalCode.put("arr_TailLiftIdentity", "0x5302");
        obuSignalName2SignalCode.put("arr_TailLiftState", "0x5301");
        obuSignalName2SignalCode.put("int_DM1InCh1SrcB0Fixed", "0x5306");
        obuSignalName2SignalCode.put("int_Log2FtpNumOfEventsTotal", "0x5202");
        obuSignalName2SignalCode.put("arr_EbpmsHistogramNorm", "0x4520");
        obuSignalName2SignalCode.put("arr_EbpmsExtInfo", "0x451E");
        obuSignalName2SignalCode.put("int_BemDataArray", "0x4502");
        obuSignalName2SignalCode.put("int_EbsWabDtcLisCurTim", "0x450F");

        // Built from the forward map after all puts, so an entry added after this loop would be
        // missing from the reverse lookup. All codes are distinct, which keeps the reverse map
        // one-to-one.
        obuSignalCode2SignalName = new HashMap<String, String>(); // reverse map
        for (Map.Entry<String, String> item : obuSignalName2SignalCode.entrySet() )
            obuSignalCode2SignalName.put(item.getValue(), item.getKey());
    }

    /**
     * For example "arr_TailLiftState" gives "0x5301", and getObuSignalNameFromSignalCode("0x5301")
     * gives the name back. "0x451e" in lower case finds nothing, because the stored code is
     * "0x451E".
     */
    public static String getObuSignalCodeFromSignalName(String obuSignalName)
    {
        if (obuSignalName != null)
            return obuSignalName2SignalCode.get(obuSignalName);
        else
            return null;
    }

    public static String getObuSignalNameFromSignalCode(String obuSignalCode)
    {
        if (obuSignalCode != null)
            return obuSignalCode2SignalName.get(obuSignalCode);
        else
            return null;
    }
}
