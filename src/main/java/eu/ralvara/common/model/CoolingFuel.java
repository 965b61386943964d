package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Cooling unit fuel data of an asset, posted as CoolingFuelEvent.
 */
public class CoolingFuel implements Serializable {
}
