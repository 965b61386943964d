/*
 * Sorts tire alarm entries into a fixed display order, using a comparator built from two key
 * helpers.
 */
package eu.ralvara.app.helper;

import eu.ralvara.common.model.TccAlarmData;
import eu.ralvara.common.model.TccTpmsAlarmData;

import java.util.Collections;
import java.util.List;

/**
 * Order of the tire entries of TCC alarms.
 */
public class AlarmHelperTpms {

    /**
     * Sorts the tire entries in place by axle from front to back, the spare wheel (axle 0) last,
     * and on an axle by position. Entries without axle or position count as 0.
     */
    public static void reorganizeTpmsAlarmData(List<TccAlarmData> tpmsData) {
        // Every entry must be a TccTpmsAlarmData, or the cast throws ClassCastException.
        // Collections.sort is stable, so entries equal in axle and position keep their order. For
        // example, axles 2, 0, 1 sort as 1, 2, 0.
        Collections.sort(tpmsData, (a, b) -> {
            int axleA = axleOrder((TccTpmsAlarmData) a);
            int axleB = axleOrder((TccTpmsAlarmData) b);
            if (axleA != axleB) {
                return Integer.compare(axleA, axleB);
            }
            return Integer.compare(position((TccTpmsAlarmData) a), position((TccTpmsAlarmData) b));
        });
    }

    private static int axleOrder(TccTpmsAlarmData data) {
        int axle = data.getAxle() != null ? data.getAxle() : 0;
        // Mapping 0 to Integer.MAX_VALUE puts the spare wheel, and any entry without an axle,
        // behind every real axle.
        return axle == 0 ? Integer.MAX_VALUE : axle;
    }

    private static int position(TccTpmsAlarmData data) {
        // A null position counts as 0 and sorts before any positive position on the same axle.
        return data.getPosition() != null ? data.getPosition() : 0;
    }
}
