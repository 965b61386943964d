/*
 * Reuses the parent's decouple confirmation and replaces only the action sent when the answer is
 * yes.
 */
package eu.ralvara.app.fragment;

import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.Trailer;

/**
 * The decouple question in demo mode: yes asks the proxy's demo for the decoupling, as the stop
 * screen asks it for an alarm.
 */
public class DemoDecoupleDialogFragment extends ConfirmDecoupleTrailerDialogFragment {

    public static DemoDecoupleDialogFragment newInstance() {
        return new DemoDecoupleDialogFragment();
    }

    @Override
    protected DriverAction createAction(String driverId, Trailer trailer) {
        // The trailer is ignored, and the demo toggle carries the request name
        // "request_trailer_decouple" as value1.
        return new DriverAction(driverId, DriverAction.Type.DEBUG_REQUEST_DEMO_TOGGLE, null, "request_trailer_decouple", null);
    }
}
