/*
 * Holds one flag for the link state; it reads false also when it was not sent.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * State of the link between the proxy service and the box.
 */
public class CommunicationState implements Serializable {

    private boolean allOk;

    public boolean getAllOk() {
        return allOk;
    }
}
