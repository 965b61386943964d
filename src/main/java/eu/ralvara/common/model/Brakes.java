package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Brake data of an asset, posted as BrakesEvent; nothing in the app reads its content.
 */
public class Brakes implements Serializable {
}
