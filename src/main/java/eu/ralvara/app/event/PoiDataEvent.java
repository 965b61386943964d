/*
 * Event that holds one PoiData object; NewPoiDataEvent only signals new data, while this event
 * carries it.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.PoiData;

/**
 * The POI data of a Response.
 */
public class PoiDataEvent {

    private final PoiData mPoiData;

    public PoiDataEvent(PoiData poiData) {
        mPoiData = poiData;
    }

    public PoiData getPoiData() {
        return mPoiData;
    }
}
