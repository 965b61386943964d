package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Reply of the proxy service to an asset request; it carries no data the app reads.
 */
public class AssetResponse implements Serializable {
}
