/*
 * Wraps one serializable value; getValue returns it as Object, so callers cast it to the type they
 * asked for.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * The proxy service's answer to a RequestData: the requested data object.
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 9L;

    private Serializable value;

    public Response(Serializable value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
