/*
 * Holds a list of points of interest with the times the data and its request were last updated,
 * plus a manual-refresh flag. getCopy makes a deep copy, changeDetected compares only the
 * timestamps, and changeDetectedInData compares list contents through each entry's compare string.
 * prepareDataForFiltering passes a preparation step on to every entry.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PoiData implements Serializable {
    private boolean mIsManualRefreshAllowed = false;
    /**
     * Null until setPoiData runs; changeDetectedInData treats null and empty alike.
     */
    private ArrayList<NavDest> mPois = null;
    private Long timestampLastUpdatedData = null;
    private Long timestampLastUpdatedRequest = null;

    public PoiData() {
        super();
    }

    public ArrayList<NavDest> getPois() {
        return mPois;
    }

    public void setPoiData(ArrayList<NavDest> pois, Long timestampLastUpdatedRequest, Long timestampLastUpdatedData) {
        this.mPois = pois;
        this.timestampLastUpdatedRequest = timestampLastUpdatedRequest;
        this.timestampLastUpdatedData = timestampLastUpdatedData;
    }

    public Long getTimestampLastUpdatedData() {
        return timestampLastUpdatedData;
    }

    public Long getTimestampLastUpdatedRequest() {
        return timestampLastUpdatedRequest;
    }

    public void setTimestampLastUpdatedRequest(Long lastUpdatedRequest) {
        this.timestampLastUpdatedRequest = lastUpdatedRequest;
    }

    /**
     * Entries are copied one by one through NavDest.getCopy, so changing the copy's list leaves
     * this one alone. With no list only the request timestamp is carried over and the data
     * timestamp stays null. The refresh flag comes from the argument, not from this object.
     */
    public PoiData getCopy(boolean manualRefreshAllowed) {
        PoiData poiDataCopy = new PoiData();
        if ( mPois != null ) {
            ArrayList<NavDest> poisCopy = new ArrayList<NavDest>();
            for(NavDest poi : mPois ) {
                poisCopy.add(poi.getCopy());
            }
            poiDataCopy.setPoiData(poisCopy, this.timestampLastUpdatedRequest, this.timestampLastUpdatedData);
        } else {
            poiDataCopy.setTimestampLastUpdatedRequest(this.timestampLastUpdatedRequest);
        }
        poiDataCopy.setManualRefreshAllowed(manualRefreshAllowed);
        return poiDataCopy;
    }

    /**
     * Only timestamps the other object has are compared, so a null timestamp there never counts as
     * a change. Example: data times 100 here and 200 there gives true; 100 here and null there
     * falls through to the request time check. A null argument always counts as a change.
     */
    public boolean changeDetected(PoiData otherPoiData) {
        boolean changeDetected;

        if (otherPoiData == null) {
            changeDetected = true;
        } else if (otherPoiData.getTimestampLastUpdatedData() != null && (this.timestampLastUpdatedData == null
                || otherPoiData.getTimestampLastUpdatedData().longValue() != this.timestampLastUpdatedData.longValue() )) {
            changeDetected = true;
        } else if (otherPoiData.getTimestampLastUpdatedRequest() != null && (this.timestampLastUpdatedRequest == null
                || otherPoiData.getTimestampLastUpdatedRequest().longValue() != this.timestampLastUpdatedRequest.longValue())) {
            changeDetected = true;
        } else {
            changeDetected = false;
        }
        return changeDetected;
    }

    public boolean changeDetectedInData(PoiData otherPoiData) {
        boolean changeDetected;
        ArrayList<NavDest> otherPois = (otherPoiData != null ? otherPoiData.getPois() : null);

        // With equal sizes, each own entry must find an equal compare string somewhere in the
        // other list, so order does not matter: [A, B] against [B, A] reports no change.
        if ( this.mPois != null && this.mPois.size() > 0 ) {
            if ( otherPois == null || otherPois.size() == 0) {
                changeDetected = true;
            } else if (this.mPois.size() != otherPois.size() ) {
                changeDetected = true;
            } else {
                changeDetected = false;
                for ( NavDest cachedPoi : this.mPois) {
                    boolean isFound = false;
                    for ( NavDest filteredPoi : otherPois ) {
                        if ( cachedPoi.getCompareString().equals(filteredPoi.getCompareString())) {
                            isFound = true;
                            break;
                        }
                    }

                    if ( ! isFound ) {
                        changeDetected = true;
                        break;
                    }
                }
            }
        } else {
            // With no own entries, a non-empty other list or a differing non-null data timestamp
            // in the other object counts as a change.
            if ( otherPois != null && otherPois.size() > 0 ) {
                changeDetected = true;
            } else if ( otherPoiData != null && otherPoiData.getTimestampLastUpdatedData() != null && (this.timestampLastUpdatedData == null
                    || otherPoiData.getTimestampLastUpdatedData().longValue() != this.timestampLastUpdatedData.longValue() )) {
                changeDetected = true;
            } else {
                changeDetected = false;
            }
        }
        return changeDetected;
    }

    public void prepareDataForFiltering() {
        if (this.mPois != null ) {
            for ( NavDest poi : mPois ) {
                poi.prepareDataForFiltering();
            }
        }
    }
    public void setManualRefreshAllowed(boolean allowed) {
        this.mIsManualRefreshAllowed = allowed;
    }

    public boolean isManualRefreshAllowed() {
        return this.mIsManualRefreshAllowed;
    }
}
