package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Answer of the proxy service about the map data of the navigation.
 */
public class MapDataFormat implements Serializable {
}
