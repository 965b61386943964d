package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Alarm state for up to MAX_NUM_TEMPERATURE_SENSORS sensors of one asset, indexed 0 to 11. All
 * arrays stay null until init() runs, so most accessors check for null and a bad index and fall
 * back to UNKNOWN or null.
 */
public class AssetTccAlarms implements Serializable {

    /**
     * 10 * 60 * 1000 = 600000 ms. It is compared with getLastPendingRequestDuration() to decide
     * how long a pending request keeps its local state.
     */
    public static final long TCC_ALARM_MGR_REQUEST_CONFIRMATION_TIMEOUT = 10 * 60 * 1000l; // 10 min
    public static final int MAX_NUM_TEMPERATURE_SENSORS = 12;

    /* AssetId is only filled for NT assets */
    private String mAssetId;
    private String mAssetName;
    private ArrayList<ArrayList<TemperatureRange>> mTemperatureRangesAvailable = null;
    private String mSelectedTemperatureRangeIds[] = null;
    private TccAlarmState mTccAlarmStatesTemperatures[] = null;
    private Date lastPendingRequest = null;
    private String[] mFavoriteAlarms = null;

    /**
     * Resets every field. Each sensor gets an empty range list rather than null, so
     * getPossibleRanges() never returns null for a valid index afterwards. This must run before
     * addPossibleRange() or setCurrentSelectionAsFavorites(), which do not check for null.
     */
    public void init(String assetId) {
        int i;

        mAssetId = assetId;
        mAssetName = null;
        lastPendingRequest = null;
        mTemperatureRangesAvailable = new ArrayList<ArrayList<TemperatureRange>>();
        mSelectedTemperatureRangeIds = new String[MAX_NUM_TEMPERATURE_SENSORS];
        mFavoriteAlarms = new String[MAX_NUM_TEMPERATURE_SENSORS];
        mTccAlarmStatesTemperatures = new TccAlarmState[MAX_NUM_TEMPERATURE_SENSORS];
        for ( i = 0; i < MAX_NUM_TEMPERATURE_SENSORS; i++) {
            mTemperatureRangesAvailable.add(new ArrayList<TemperatureRange>());
            mSelectedTemperatureRangeIds[i] = null;
            mFavoriteAlarms[i] = null;
            mTccAlarmStatesTemperatures[i] = TccAlarmState.UNKNOWN;
        }
    }

    public enum FavoriteCmds {
        CLEAR_ALL,             /* clear all favorites */
        SET_FAVS,              /* set the favorites to favs stored in favorites */
        SAVE_CUR               /* save the current selected alarms (selected ranges)
                                  as favorites */
    }

    public enum  TccAlarmState {
        UNKNOWN,            /* No status possible (asset has no control unit etc.*/
        ERROR,              /* Error occured (e.g. asset seems online, but we can not controll
                               the alarm / Asset went offline and alarms can not be
                               synchronized */
        REQUESTED_ACTIVE,   /* User it waiting for activation confirmation */
        REQUESTED_INACTIVE, /* User it waiting for deactivation confirmation */
        ACTIVE ,            /* Confirmed by ack message from vehicle */
        INACTIVE,           /* Confirmed by ack message */
        ACTIVE_REMOTE,      /* Active independent of App cmds, detected by NT server */
        INACTIVE_REMOTE,    /* Inactive independent of App cmds and alarm was active before */
        RANGE_REMOVED,      /* Activated range was removed in backend */
        WAITING             /* Range selection not yet done / not meaningfull */
    }

    /**
     * Returns UNKNOWN for an index outside 0..11 or before init().
     */
    public TccAlarmState getTemperatureAlarmState(int sensorId) {

        if ( sensorId < 0 || sensorId >= MAX_NUM_TEMPERATURE_SENSORS || mTccAlarmStatesTemperatures == null)
            return TccAlarmState.UNKNOWN;
        else
            return mTccAlarmStatesTemperatures[sensorId];

    }

    /* just use to adjust the internal states! */
    public void setTemperaturealarmTccState(int sensorId, TccAlarmState state) {

        if ( sensorId < 0 || sensorId >= MAX_NUM_TEMPERATURE_SENSORS || mTccAlarmStatesTemperatures == null)
            return;

        mTccAlarmStatesTemperatures[sensorId] = state;
    }


    /**
     * Returns the selected range if its id is among the sensor's possible ranges. Otherwise it
     * returns a NONE placeholder with an empty id while the state is not UNKNOWN, and a
     * LOADING/WAITING placeholder otherwise.
     */
    public TemperatureRange getSelectedTemperatureRange(int sensorId) {
        String selectedRangeId = null;


        if (sensorId >= 0 && sensorId < MAX_NUM_TEMPERATURE_SENSORS && mSelectedTemperatureRangeIds != null && mTemperatureRangesAvailable != null) {
            selectedRangeId = mSelectedTemperatureRangeIds[sensorId];
            ArrayList<TemperatureRange> sensorRanges = mTemperatureRangesAvailable.get(sensorId);

            if (sensorRanges != null && selectedRangeId != null && selectedRangeId.length() > 0)
                for (TemperatureRange testRange : sensorRanges){
                    if (selectedRangeId.equals(testRange.getId())) {
                        // The state is set on a copy so the range held in the list is not changed.
                        testRange = testRange.getCopy();
                        testRange.setRangeState(getTemperatureAlarmState(sensorId));
                        return testRange;
                    }
                }
        }
        /* if no current error and ranges exist for this sensor -> return INACTIVE range */
        if ((getPossibleRanges(sensorId) != null) && (getTemperatureAlarmState(sensorId) != TccAlarmState.UNKNOWN)) {
            // After init() the range list for a valid index is never null, so this branch depends
            // on the state only.
            TemperatureRange inactiveRange = new TemperatureRange("");
            inactiveRange.setType(TemperatureRange.RangeType.NONE);
            inactiveRange.setRangeState(getTemperatureAlarmState(sensorId));
            return inactiveRange;
        }

        /* do not create an inactive range if no ranges are available or error occcured!) */
        TemperatureRange waitForRequest = new TemperatureRange("");
        waitForRequest.setType(TemperatureRange.RangeType.LOADING);
        waitForRequest.setRangeState(TccAlarmState.WAITING);
        return waitForRequest;
    }

    public String getSelectedTemperatureRangeId(int sensorId) {
         if (sensorId >= 0 && sensorId < MAX_NUM_TEMPERATURE_SENSORS && mSelectedTemperatureRangeIds != null)
            return mSelectedTemperatureRangeIds[sensorId];
        else
             return null;
    }

    /**
     * Does nothing for a bad index or before init(). The range id is not checked against the
     * possible ranges.
     */
    public void setSelectedRangeAndState(int sensorId, String rangeId, TccAlarmState state) {

        if (sensorId >= 0 && sensorId < MAX_NUM_TEMPERATURE_SENSORS && mSelectedTemperatureRangeIds != null && mTccAlarmStatesTemperatures != null) {
            mSelectedTemperatureRangeIds[sensorId] = rangeId;
            mTccAlarmStatesTemperatures[sensorId] = state;
        }
    }


    /* Just set the current selected range, does not really control the range in the backend!  */
    public boolean requestSelectedTemperatureRangeId(int sensorId, String rangeId) {

        // A null rangeId requests deactivation; any other value requests activation. Returns true
        // only when the sensor moved into a pending request, and then the pending timer restarts.
        AssetTccAlarms.TccAlarmState cmd;
        if ( sensorId >= 0 && sensorId < MAX_NUM_TEMPERATURE_SENSORS && mSelectedTemperatureRangeIds != null && mTccAlarmStatesTemperatures != null) {
            if (rangeId == null)
                cmd = TccAlarmState.REQUESTED_INACTIVE;
            else
                cmd = TccAlarmState.REQUESTED_ACTIVE;

            /* check if a selection happened */
            if ((mSelectedTemperatureRangeIds[sensorId] == null && rangeId == null)
                    || (mSelectedTemperatureRangeIds[sensorId] != null
                    && mSelectedTemperatureRangeIds[sensorId].equals(rangeId))){

                /* check if the command change its state */
                if ( mTccAlarmStatesTemperatures[sensorId] != cmd) {
                    // Re-requesting a state that is already confirmed gives false and leaves the
                    // state as it is.
                    if ((cmd == AssetTccAlarms.TccAlarmState.REQUESTED_ACTIVE && mTccAlarmStatesTemperatures[sensorId] == AssetTccAlarms.TccAlarmState.ACTIVE)
                        || (cmd == AssetTccAlarms.TccAlarmState.REQUESTED_INACTIVE && mTccAlarmStatesTemperatures[sensorId] == AssetTccAlarms.TccAlarmState.INACTIVE) ) {
                        return false;
                    }
                    mTccAlarmStatesTemperatures[sensorId] = cmd;
                    // lastPendingRequest is shared by all sensors, so any new request restarts the
                    // timeout for every pending sensor.
                    lastPendingRequest = new Date();
                    return true;
                }
                return false;
            }
            else {

                // A changed selection always becomes pending, even if the previous state already
                // equals the request.
                mSelectedTemperatureRangeIds[sensorId] = rangeId;
                if(mTccAlarmStatesTemperatures[sensorId] != cmd)
                    mTccAlarmStatesTemperatures[sensorId] = cmd;
                lastPendingRequest = new Date();
                return true;
            }
        }
        return false;
    }

    public String getmAssetId() {
        return mAssetId;
    }


    /**
     * No bounds or null check. An index outside 0..11 throws IndexOutOfBoundsException, calling
     * before init() throws NullPointerException, and duplicates are not filtered.
     */
    public void addPossibleRange(int sensorId, TemperatureRange newRange) {
        ArrayList<TemperatureRange> sensorRanges = mTemperatureRangesAvailable.get(sensorId);
        sensorRanges.add(newRange);
    }

    /**
     * Returns the internal list, so changes made by the caller affect this object.
     */
    public ArrayList<TemperatureRange> getPossibleRanges(int sensorId) {
        if ( sensorId >= 0 && sensorId < MAX_NUM_TEMPERATURE_SENSORS && mTemperatureRangesAvailable != null)
            return mTemperatureRangesAvailable.get(sensorId);
        else
            return null;
    }

    /**
     * True if any sensor has a non-empty selected id, whatever its state, including pending or
     * ERROR.
     */
    public boolean hasActiveAlarm()
    {
        if (mSelectedTemperatureRangeIds != null)
            for (int sensorIndex = 0; sensorIndex < MAX_NUM_TEMPERATURE_SENSORS; sensorIndex++ ) {
                String rangeId = mSelectedTemperatureRangeIds[sensorIndex];
                if (rangeId != null && rangeId.length() > 0)
                    return true;
            }
        return false;
    }

    /*
    * Copy from other alarms
    * Multiple requests to Alarm Mananger can be in pending state.
    * The Response may reach us in a sequence where the newer request arrives first.
    * To avoid overwriting pending new requests with old alarm states an update
    * of the request list is necessary.
    * Other alarm state infos are accepted (e.g. deviceOnline) and just copied */
    public String mergeAlarmsAndGetListMissingOfSensors(AssetTccAlarms newAlarmList) {

         // Writes into newAlarmList, not into this object. For each sensor whose selected range
         // still exists there, the local selection and state are copied over it. Returns the
         // 1-based numbers of sensors whose range is gone, for example "2, 5", or null if there
         // are none.
         String sensorRemovedInBackend = null;
         if (newAlarmList != null) {

            for (int sensorIndex = 0; sensorIndex < MAX_NUM_TEMPERATURE_SENSORS; sensorIndex++ ){

                String curSelectedRange = this.getSelectedTemperatureRangeId(sensorIndex);
                /* If client has an ID set for this sensor index,
                 * check if this Range is available from the server,
                 * otherwise mark this range as removed */
                if (curSelectedRange != null && curSelectedRange.length() > 0) {
                    ArrayList<TemperatureRange> updatedAlarmRanges = newAlarmList.getPossibleRanges(sensorIndex);

                    boolean REMOVE_RANGE = true;
                    // A null or empty range list on the new side counts as the range being
                    // removed.
                    if ( updatedAlarmRanges != null && updatedAlarmRanges.size() > 0)
                        for (TemperatureRange range : updatedAlarmRanges) {
                            if (curSelectedRange.equals(range.getId())) {
                                /* range still exist */
                                REMOVE_RANGE = false;

                                TccAlarmState curRequestedState = this.getTemperatureAlarmState(sensorIndex);
                                /* simply adjust alarm data to current data */
                                newAlarmList.setSelectedRangeAndState(sensorIndex, curSelectedRange, curRequestedState);
                                break;
                            }
                        }

                    /* if no matching range was found -> remove range */
                    if (REMOVE_RANGE) {
                        // Sensor numbers are reported 1-based, so index 0 becomes "1".
                        if ( sensorRemovedInBackend == null)
                            sensorRemovedInBackend = Integer.toString(sensorIndex+1);
                        else
                            sensorRemovedInBackend += ", " + Integer.toString(sensorIndex+1);

                        newAlarmList.setSelectedRangeAndState(sensorIndex, null, AssetTccAlarms.TccAlarmState.RANGE_REMOVED);
                    }
                    /* Sensor was not selected so nothing to do here */
                } else
                    newAlarmList.setSelectedRangeAndState(sensorIndex, null, this.getTemperatureAlarmState(sensorIndex));
         }
      }

      return sensorRemovedInBackend;
    }


    /**
     * Merges remote states into this object sensor by sensor; the range lists are left unchanged.
     * Returns the 1-based numbers of sensors where the remote value overrode the local one without
     * a matching request, or null.
     */
    public String updateAlarmStates(AssetTccAlarms newAlarmList) {

        String selectionErrors = null;

        if (newAlarmList != null) {
            /* Do not add ranges from the newAlarmList, request mechanism add available ranges */

            for (int sensorIndex = 0; sensorIndex < MAX_NUM_TEMPERATURE_SENSORS; sensorIndex++ ){


                String localRangeId = this.getSelectedTemperatureRangeId(sensorIndex);
                String remoteUpdatedRangId = newAlarmList.getSelectedTemperatureRangeId(sensorIndex);
                TccAlarmState localRangeState = getTemperatureAlarmState(sensorIndex);
                TccAlarmState remoteUpdatedState = newAlarmList.getTemperatureAlarmState(sensorIndex);

                // A missing request timestamp makes getLastPendingRequestDuration() return -1.
                // That is below the timeout, so a pending state is kept in that case.
                boolean hasErrors = false;
                /* if no pending selection for this sensor -> just copy the updated values */
                if ( (localRangeId == null && remoteUpdatedRangId == null) || (localRangeId != null && localRangeId.equals(remoteUpdatedRangId)) ) {
                    /* no request pending -> just adjust state - inform UI if necessary */
                    this.setTemperaturealarmTccState(sensorIndex, remoteUpdatedState);
                } /* check if updated range is selected in current alarm range list
                     and update the state, this should only happen if the past state was not requesting */
                else if ( remoteUpdatedRangId == null || remoteUpdatedRangId.length() <= 0) {
                    /* if remote state looks still unconfirmed on our side and  pending timeout is not over -> keep pending state!
                      * this is just a confirmation problem of the backend so let's use the old pending state */
                    if ( localRangeState == AssetTccAlarms.TccAlarmState.REQUESTED_ACTIVE && this.getLastPendingRequestDuration() < AssetTccAlarms.TCC_ALARM_MGR_REQUEST_CONFIRMATION_TIMEOUT) {
                           /* just keep our current state */
                    } else if ( localRangeState == AssetTccAlarms.TccAlarmState.REQUESTED_INACTIVE ) {
                            /* Remote update confirms the deactivation request -> just consume update */
                            this.setSelectedRangeAndState(sensorIndex, null, TccAlarmState.INACTIVE);
                    } else {
                        /* No range is selected in backend, but in local list and no request from user pending  */
                        this.setSelectedRangeAndState(sensorIndex, null, TccAlarmState.INACTIVE_REMOTE);
                        // The backend cleared the selection while nothing was pending locally, so
                        // this is reported.
                        hasErrors = true;
                    }
                } else {

                    /* check if range still exist */
                    ArrayList<TemperatureRange> sensorRanges = this.getPossibleRanges(sensorIndex);

                    // Looked up in this object's ranges, because ranges from newAlarmList are
                    // never added here.
                    boolean RANGE_STILL_EXIST = false;
                    if ( sensorRanges != null && sensorRanges.size() > 0)
                        for (TemperatureRange range : sensorRanges){
                            if (remoteUpdatedRangId.equals(range.getId())) {
                                 RANGE_STILL_EXIST = true;
                                 break;
                            }
                        }

                    if (RANGE_STILL_EXIST) {
                        // The remote side selected a range while nothing was pending locally, so
                        // it is taken over as ACTIVE_REMOTE.
                        if ( localRangeState != AssetTccAlarms.TccAlarmState.REQUESTED_ACTIVE && localRangeState != AssetTccAlarms.TccAlarmState.REQUESTED_INACTIVE ) {
                            /* Alarm range is selected remote but not local -> this should not happen, but lets adjust the local state
                            * (user can go here through the Alarm Activation screen) */
                            this.setSelectedRangeAndState(sensorIndex, remoteUpdatedRangId, TccAlarmState.ACTIVE_REMOTE);
                            hasErrors = true;
                        }
                        /* if range request is not yet fullfilled and timeout is not yet reached ->  keep local state)
                        * (user can go here through the Alarm Activation screen) */
                        else if ( this.getLastPendingRequestDuration() < AssetTccAlarms.TCC_ALARM_MGR_REQUEST_CONFIRMATION_TIMEOUT) {
                             /* just keep our current state */
                        } else {
                               /* Confirmation timeout finished, but remote update looks unsync still... just consume update */
                            this.setSelectedRangeAndState(sensorIndex, remoteUpdatedRangId, TccAlarmState.ACTIVE_REMOTE);
                            hasErrors = true;
                        }
                    } else {
                        /* Updated range does not exist in the local range list, which should not happen! */
                        if ( localRangeState != AssetTccAlarms.TccAlarmState.REQUESTED_ACTIVE && localRangeState != AssetTccAlarms.TccAlarmState.REQUESTED_INACTIVE ) {
                            /* Alarm range is selected remote but not local -> this should not happen, but lets  adjust the local state */
                            this.setSelectedRangeAndState(sensorIndex, remoteUpdatedRangId, TccAlarmState.ERROR);
                            // The remote range id is unknown locally, so the id is stored anyway
                            // with state ERROR.
                            hasErrors = true;
                        }
                        else if ( this.getLastPendingRequestDuration() < AssetTccAlarms.TCC_ALARM_MGR_REQUEST_CONFIRMATION_TIMEOUT) {
                            /* just keep our current state */
                        } else {
                            this.setSelectedRangeAndState(sensorIndex, remoteUpdatedRangId, TccAlarmState.ERROR);
                            hasErrors = true;
                        }
                    }
                }

                // Reported 1-based, for example "1, 3".
                if (hasErrors) {
                    if (selectionErrors == null)
                        selectionErrors = Integer.toString(sensorIndex + 1);
                    else
                        selectionErrors += ", " + Integer.toString(sensorIndex + 1);
                }
            }
        }
        return selectionErrors;
    }

    public void setAssetName(String assetName) {
        // A null name is ignored, so the name cannot be cleared once set.
        if (assetName != null)
            mAssetName = assetName;
    }

    public String getAssetName() {
        return mAssetName;
    }

    /**
     * True if any sensor is in REQUESTED_ACTIVE or REQUESTED_INACTIVE.
     */
    public boolean isConfirmationPending() {
        if (mTccAlarmStatesTemperatures != null) {
            for (int i = 0; i < MAX_NUM_TEMPERATURE_SENSORS; i++ ){
                if (mTccAlarmStatesTemperatures[i] != null) {
                    if (mTccAlarmStatesTemperatures[i] == AssetTccAlarms.TccAlarmState.REQUESTED_ACTIVE || mTccAlarmStatesTemperatures[i] == AssetTccAlarms.TccAlarmState.REQUESTED_INACTIVE) {
                        return true;
                    }
                }
            }
            // Side effect: with nothing pending, the timestamp is cleared, so
            // getLastPendingRequestDuration() returns -1 afterwards.
            lastPendingRequest = null;
        }
        return false;
    }

    /**
     * Milliseconds since the last request, for example 120000 two minutes later, or -1 if there is
     * none. It uses wall-clock Date, so clock changes shift the value.
     */
    public long getLastPendingRequestDuration() {
        if (lastPendingRequest != null) {
            Date curDate = new Date();
            return curDate.getTime() - lastPendingRequest.getTime();
        } else
            return -1;
    }

    public void resetTimeout() {
        lastPendingRequest = null;
    }

    /**
     * True only if at least one favorite id is non-null and non-empty.
     */
    public boolean hasFavoriteAlarms()
    {
        if  (mFavoriteAlarms != null && mFavoriteAlarms.length > 0) {
            for (String favoriteString : mFavoriteAlarms) {
                if (favoriteString != null && favoriteString.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs init() first. Copies the selected ids, nulls included, into the favorites.
     */
    public synchronized void setCurrentSelectionAsFavorites() {
        for (int i = 0; i < AssetTccAlarms.MAX_NUM_TEMPERATURE_SENSORS; i++) {
            mFavoriteAlarms[i] = mSelectedTemperatureRangeIds[i];
        }
    }

    /**
     * Returns a new array, so callers cannot change the internal favorites through it. Returns
     * null when no favorite is set.
     */
    public synchronized String[] getFavoriteAlarms() {
        String[] favoriteAlarms = null;
        /* check if alarms are filled */
        if (hasFavoriteAlarms()) {
            favoriteAlarms = new String[AssetTccAlarms.MAX_NUM_TEMPERATURE_SENSORS];
            for (int i = 0; i < AssetTccAlarms.MAX_NUM_TEMPERATURE_SENSORS; i++) {
                favoriteAlarms[i] = mFavoriteAlarms[i];
            }
        }
        return favoriteAlarms;
    }

    public void setFavoriteRangeId(int sensorId, String favoriteId) {
        if ( sensorId >= 0 && sensorId < MAX_NUM_TEMPERATURE_SENSORS && mFavoriteAlarms != null) {
            if (mFavoriteAlarms != null) {
                mFavoriteAlarms[sensorId] = favoriteId;
            }
        }
    }


    /**
     * Only arrays of exactly MAX_NUM_TEMPERATURE_SENSORS entries are used. Null or empty entries
     * are skipped and leave the current favorite as it is. Ids missing from the possible ranges
     * are dropped only when REMOVE_INACTIVE_FROM_LIST is set, and only drops make the result true.
     */
    public boolean checkAndUpdateFavoriteList(String[] savedFavorites, boolean REMOVE_INACTIVE_FROM_LIST) {

        boolean hasChanges = false;
        if (savedFavorites != null && savedFavorites.length == AssetTccAlarms.MAX_NUM_TEMPERATURE_SENSORS) {
            for (int i = 0; i < AssetTccAlarms.MAX_NUM_TEMPERATURE_SENSORS; i++) {

                String savedFav = savedFavorites[i];
                if (savedFav != null && savedFav.length() > 0) {
                    ArrayList<TemperatureRange> possibleRanges = getPossibleRanges(i);
                    boolean MATCH_FOUND = false;
                    if (possibleRanges != null && possibleRanges.size() > 0) {
                        for (TemperatureRange range : possibleRanges) {
                            if (savedFav.equals(range.getId())) {
                                MATCH_FOUND = true;
                                break;
                            }
                        }
                    }
                    /* remove currently not available id */
                    if (!MATCH_FOUND && REMOVE_INACTIVE_FROM_LIST) {
                        savedFav = null;
                        hasChanges = true;
                    }
                    // Stores the kept id, or null when it was dropped.
                    setFavoriteRangeId(i, savedFav);
                }
            }
        }

        return hasChanges;
    }
}
