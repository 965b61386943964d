/*
 * Event that holds one GWProDiagnostics object; the final field is set only in the constructor and
 * returned unchanged by getDiagnostics.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.GWProDiagnostics;

/**
 * The GW Pro diagnostics of a Response.
 */
public class MaintenanceDiagnosticsDataEvent {

    private final GWProDiagnostics mDiagnostics;

    public MaintenanceDiagnosticsDataEvent(GWProDiagnostics diagnostics) {
        mDiagnostics = diagnostics;
    }

    public GWProDiagnostics getDiagnostics() {
        return mDiagnostics;
    }
}
