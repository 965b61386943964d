package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * GW Pro diagnostics data, posted as MaintenanceDiagnosticsDataEvent.
 */
public class GWProDiagnostics implements Serializable {
}
