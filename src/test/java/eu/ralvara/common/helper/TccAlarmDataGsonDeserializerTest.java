/*
 * Checks how a Gson instance with TccAlarmDataGsonDeserializer registered for TccAlarm turns one
 * alarm message into asset fields and a list of alarm entries. Each test passes parse a JSON
 * fragment that is spliced into a fixed message header. It then reads the resulting list by
 * position and casts each entry to the class its "type" selects. The last test builds its own Gson
 * because parse always supplies assetId.
 */
package eu.ralvara.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.ralvara.common.model.TccAlarm;
import eu.ralvara.common.model.TccAlarmData;
import eu.ralvara.common.model.TccCoolUnitAlarmData;
import eu.ralvara.common.model.TccEbsAlarmData;
import eu.ralvara.common.model.TccTemperatureAlarmData;
import eu.ralvara.common.model.TccTpmsAlarmData;

import org.junit.Test;

import java.util.List;

/** Reading a TCC alarm message: entries dispatched on "type", fallbacks and required fields. */
public class TccAlarmDataGsonDeserializerTest {

    /**
     * The header holds assetId a1, a name and a description, and the argument is appended before
     * the closing brace. A non-empty fragment must therefore start with a comma, and an empty one
     * yields a message without an alarms key.
     */
    private static TccAlarm parse(String alarms) {
        Gson gson = new GsonBuilder().registerTypeAdapter(TccAlarm.class, new TccAlarmDataGsonDeserializer()).create();
        return gson.fromJson("{\"assetId\":\"a1\",\"assetName\":\"Trailer 1\",\"alarmDescription\":\"desc\"" + alarms + "}",
                TccAlarm.class);
    }

    @Test
    public void entriesAreReadAsTheClassOfTheirTypeAndUnknownTypesAreSkipped() {
        // Five entries go in, and "other" is not a known type, so it is dropped. The remaining
        // four keep their input order, so indexes 0 to 3 hold the tpms, temp, ebs and coolunit
        // entries.
        TccAlarm alarm = parse(",\"alarms\":["
                + "{\"type\":\"tpms\",\"tpmsAlarmType\":\"PRESSURE_LOW\"},"
                + "{\"type\":\"other\"},"
                + "{\"type\":\"temp\",\"firstSensorName\":\"T1\"},"
                + "{\"type\":\"ebs\",\"signalName\":\"ABS\"},"
                + "{\"type\":\"coolunit\",\"code\":\"E7\"}]");

        assertEquals("Trailer 1", alarm.getAssetName());
        assertEquals("desc", alarm.getAlarmDescription());
        List<TccAlarmData> list = alarm.getAlarms();
        assertEquals(4, list.size());
        assertEquals(TccTpmsAlarmData.tpmsAlarmType.PRESSURE_LOW, ((TccTpmsAlarmData) list.get(0)).getTpmsAlarmType());
        assertEquals("T1", ((TccTemperatureAlarmData) list.get(1)).getFirstSensorName());
        assertEquals(TccEbsAlarmData.ebsSignalNames.ABS, ((TccEbsAlarmData) list.get(2)).getSignalName());
        assertEquals("E7", ((TccCoolUnitAlarmData) list.get(3)).getCode());
    }

    @Test
    public void untypedEntryIsATemperatureAlarmOnlyWithAllItsTemperatureFields() {
        // Neither entry has a type. Only the first carries actualFirstTemperature, so only it is
        // accepted, and its type is then reported as temp.
        TccAlarm alarm = parse(",\"alarms\":["
                + "{\"firstSensorName\":\"T2\",\"timestamp\":1700000000000,\"actualFirstTemperature\":9.5},"
                + "{\"firstSensorName\":\"T3\",\"timestamp\":1700000000000}]");

        assertEquals(1, alarm.getAlarms().size());
        TccTemperatureAlarmData temp = (TccTemperatureAlarmData) alarm.getAlarms().get(0);
        assertEquals("T2", temp.getFirstSensorName());
        assertEquals("temp", temp.getType());
    }

    @Test
    public void unknownTpmsAndEbsNamesBecomeUnkown() {
        // FLAT is not a tpmsAlarmType constant, and the ebs entry has no signalName at all. Both
        // fall back to UNKOWN, spelled as in the enums.
        TccAlarm alarm = parse(",\"alarms\":["
                + "{\"type\":\"tpms\",\"tpmsAlarmType\":\"FLAT\"},"
                + "{\"type\":\"ebs\"}]");

        assertEquals(TccTpmsAlarmData.tpmsAlarmType.UNKOWN, ((TccTpmsAlarmData) alarm.getAlarms().get(0)).getTpmsAlarmType());
        assertEquals(TccEbsAlarmData.ebsSignalNames.UNKOWN, ((TccEbsAlarmData) alarm.getAlarms().get(1)).getSignalName());
    }

    @Test
    public void missingOrNonArrayAlarmsGiveAnEmptyList() {
        // An empty fragment omits alarms, and in the second case alarms is a string, not an array.
        // Both give an empty list rather than null.
        assertTrue(parse("").getAlarms().isEmpty());
        assertTrue(parse(",\"alarms\":\"none\"").getAlarms().isEmpty());
    }

    @Test
    public void messageWithoutAssetIdIsRejected() {
        // parse cannot be used here because it always adds assetId.
        Gson gson = new GsonBuilder().registerTypeAdapter(TccAlarm.class, new TccAlarmDataGsonDeserializer()).create();
        try {
            gson.fromJson("{\"assetName\":\"Trailer 1\",\"alarmDescription\":\"desc\",\"alarms\":[]}", TccAlarm.class);
            fail();
        } catch (RuntimeException expected) {
            // the app shows a placeholder alarm in this case
        }
    }
}
