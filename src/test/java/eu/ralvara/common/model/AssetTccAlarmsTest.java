/*
 * Exercises AssetTccAlarms, which keeps for each temperature sensor index the ranges it may use,
 * the selected range id and an alarm state, plus an optional favourites array. The fixture gives
 * sensor 0 the ranges r1 and r2, sensor 1 the range r3 and sensor 2 none. The tests drive local
 * requests, direct state setting, a merge of a freshly read instance, a server update and
 * favourites, and read the results back per sensor index.
 */
package eu.ralvara.common.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eu.ralvara.common.model.AssetTccAlarms.TccAlarmState;

import org.junit.Before;
import org.junit.Test;

/** The per-sensor temperature alarm state: requests, merges of server updates and favourites. */
public class AssetTccAlarmsTest {

    private AssetTccAlarms alarms;

    @Before
    public void setUp() {
        // init with the asset id comes before any range is added, and every test starts from this
        // same three-sensor layout.
        alarms = new AssetTccAlarms();
        alarms.init("asset-1");
        alarms.addPossibleRange(0, new TemperatureRange("r1"));
        alarms.addPossibleRange(0, new TemperatureRange("r2"));
        alarms.addPossibleRange(1, new TemperatureRange("r3"));
    }

    @Test
    public void requestBecomesPendingButAConfirmedStateIsNotRequestedAgain() {
        // A new request returns true, sets the requested state and marks confirmation as pending.
        assertTrue(alarms.requestSelectedTemperatureRangeId(0, "r1"));
        assertEquals(TccAlarmState.REQUESTED_ACTIVE, alarms.getTemperatureAlarmState(0));
        assertTrue(alarms.isConfirmationPending());

        alarms.setSelectedRangeAndState(0, "r1", TccAlarmState.ACTIVE);
        // Requesting the range that is already active changes nothing and returns false. A null id
        // requests deactivation instead.
        assertFalse(alarms.requestSelectedTemperatureRangeId(0, "r1"));
        assertEquals(TccAlarmState.ACTIVE, alarms.getTemperatureAlarmState(0));

        assertTrue(alarms.requestSelectedTemperatureRangeId(0, null));
        assertEquals(TccAlarmState.REQUESTED_INACTIVE, alarms.getTemperatureAlarmState(0));
        // Index 12 is refused and returns false.
        assertFalse(alarms.requestSelectedTemperatureRangeId(12, "r1"));
    }

    @Test
    public void selectedRangeIsACopyWithTheSensorStateElseAPlaceholder() {
        TemperatureRange r1 = alarms.getPossibleRanges(0).get(0);
        alarms.setSelectedRangeAndState(0, "r1", TccAlarmState.ACTIVE);
        alarms.setSelectedRangeAndState(1, null, TccAlarmState.INACTIVE);

        // Sensor 0 has a real selection, sensor 1 an explicit null selection, and sensor 2 was
        // never set.
        TemperatureRange selected = alarms.getSelectedTemperatureRange(0);
        TemperatureRange none = alarms.getSelectedTemperatureRange(1);
        TemperatureRange loading = alarms.getSelectedTemperatureRange(2);

        assertEquals("r1", selected.getId());
        // The returned range is a separate object that carries the sensor's state. The entry in
        // the possible ranges keeps a null state, so the range list is left untouched.
        assertNotSame(r1, selected);
        assertEquals(TccAlarmState.ACTIVE, selected.getRangeState());
        assertNull(r1.getRangeState());
        assertEquals(TemperatureRange.RangeType.NONE, none.getType());
        assertEquals(TccAlarmState.INACTIVE, none.getRangeState());
        assertEquals(TemperatureRange.RangeType.LOADING, loading.getType());
        assertEquals(TccAlarmState.WAITING, loading.getRangeState());
    }

    @Test
    public void mergeKeepsLocalSelectionAndReportsRemovedRanges() {
        alarms.setSelectedRangeAndState(0, "r2", TccAlarmState.REQUESTED_ACTIVE);
        alarms.setSelectedRangeAndState(1, "r3", TccAlarmState.ACTIVE);
        AssetTccAlarms update = new AssetTccAlarms();
        update.init("asset-1");
        update.addPossibleRange(0, new TemperatureRange("r2"));

        // The update has no r3, so sensor 1 loses its selection. The result lists the affected
        // sensors counted from one, so index 1 appears as "2".
        String removed = alarms.mergeAlarmsAndGetListMissingOfSensors(update);

        assertEquals("2", removed);
        // The merge writes into the update object. Sensor 0's pending local selection is carried
        // over because r2 still exists there.
        assertEquals("r2", update.getSelectedTemperatureRangeId(0));
        assertEquals(TccAlarmState.REQUESTED_ACTIVE, update.getTemperatureAlarmState(0));
        assertNull(update.getSelectedTemperatureRangeId(1));
        assertEquals(TccAlarmState.RANGE_REMOVED, update.getTemperatureAlarmState(1));
    }

    @Test
    public void remoteUpdateConfirmsRequestsKeepsPendingOnesAndReportsRemoteChanges() {
        // Sensor 0 goes through the request path, while sensors 1 and 2 are set directly. The
        // update only selects r3 on sensor 3, which has no ranges of its own.
        alarms.requestSelectedTemperatureRangeId(0, "r1");
        alarms.setSelectedRangeAndState(1, "r3", TccAlarmState.REQUESTED_INACTIVE);
        alarms.setSelectedRangeAndState(2, "r9", TccAlarmState.ACTIVE);
        AssetTccAlarms update = new AssetTccAlarms();
        update.init("asset-1");
        update.setSelectedRangeAndState(3, "r3", TccAlarmState.ACTIVE);

        // Unlike the merge, this writes into the local object. It returns the one-based numbers of
        // indexes 2 and 3, the remote clear and the error, joined by a comma and a space.
        String errors = alarms.updateAlarmStates(update);

        // sensor 0: pending activation within the timeout is kept
        assertEquals("r1", alarms.getSelectedTemperatureRangeId(0));
        assertEquals(TccAlarmState.REQUESTED_ACTIVE, alarms.getTemperatureAlarmState(0));
        // sensor 1: the server confirms the deactivation
        assertNull(alarms.getSelectedTemperatureRangeId(1));
        assertEquals(TccAlarmState.INACTIVE, alarms.getTemperatureAlarmState(1));
        // sensor 2: cleared on the server without request
        assertEquals(TccAlarmState.INACTIVE_REMOTE, alarms.getTemperatureAlarmState(2));
        // sensor 3: a range unknown to this sensor selected on the server
        assertEquals("r3", alarms.getSelectedTemperatureRangeId(3));
        assertEquals(TccAlarmState.ERROR, alarms.getTemperatureAlarmState(3));
        assertEquals("3, 4", errors);
    }

    @Test
    public void savedFavouritesAreDroppedOnlyWhenAskedAndTheirRangeIsGone() {
        // The saved array has one slot per possible sensor. r2 exists for sensor 0, but sensor 1
        // has no range called gone.
        String[] saved = new String[AssetTccAlarms.MAX_NUM_TEMPERATURE_SENSORS];
        saved[0] = "r2";
        saved[1] = "gone";

        // Without the check flag, the saved ids are taken as they are and false is returned, so
        // the stale id survives.
        assertFalse(alarms.checkAndUpdateFavoriteList(saved, false));
        assertEquals("gone", alarms.getFavoriteAlarms()[1]);

        // With the flag, the id whose range is missing is cleared, and true reports the change.
        assertTrue(alarms.checkAndUpdateFavoriteList(saved, true));
        String[] favourites = alarms.getFavoriteAlarms();
        assertEquals("r2", favourites[0]);
        assertNull(favourites[1]);
    }

    @Test
    public void currentSelectionBecomesTheFavourites() {
        // Before any favourites are set, the getter gives null, not an empty array.
        assertFalse(alarms.hasFavoriteAlarms());
        assertNull(alarms.getFavoriteAlarms());
        alarms.setSelectedRangeAndState(1, "r3", TccAlarmState.ACTIVE);

        // Copies each sensor's selected range id into the favourites. Sensors without a selection
        // stay null, so only slot 1 holds a value.
        alarms.setCurrentSelectionAsFavorites();

        String[] expected = new String[AssetTccAlarms.MAX_NUM_TEMPERATURE_SENSORS];
        expected[1] = "r3";
        assertArrayEquals(expected, alarms.getFavoriteAlarms());
    }
}
