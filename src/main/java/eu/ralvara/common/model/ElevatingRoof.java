package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Elevating roof data of an asset, posted as ElevatingRoofEvent.
 */
public class ElevatingRoof implements Serializable {
}
