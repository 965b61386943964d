/*
 * Event that holds one MapDataFormat object, the map data; the reference is stored as given and
 * returned by its getter.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.MapDataFormat;

/**
 * The map data of a Response.
 */
public class MapResponseEvent {

    private final MapDataFormat mMapDataFormat;

    public MapResponseEvent(MapDataFormat mapDataFormat) {
        mMapDataFormat = mapDataFormat;
    }

    public MapDataFormat getMapDataFormat() {
        return mMapDataFormat;
    }
}
