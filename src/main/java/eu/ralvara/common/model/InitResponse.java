package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Reply of the proxy service to the init request; posted on the event bus as it is.
 */
public class InitResponse implements Serializable {
}
