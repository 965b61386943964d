/*
 * Event that holds one Ebs object, set once in the constructor.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Ebs;

/**
 * The EBS data of a Response.
 */
public class EBSEvent {

    private final Ebs mEbs;

    public EBSEvent(Ebs ebs) {
        mEbs = ebs;
    }

    public Ebs getEbs() {
        return mEbs;
    }
}
