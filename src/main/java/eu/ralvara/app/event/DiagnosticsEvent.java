/*
 * Event that holds one Diagnose object, stored as given and returned unchanged by getDiagnose.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Diagnose;

/**
 * The diagnostics of a Response.
 */
public class DiagnosticsEvent {

    private final Diagnose mDiagnose;

    public DiagnosticsEvent(Diagnose diagnose) {
        mDiagnose = diagnose;
    }

    public Diagnose getDiagnose() {
        return mDiagnose;
    }
}
