package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Chamber data of an asset, posted as ChamberEvent.
 */
public class Chamber implements Serializable {
}
