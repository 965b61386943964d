/*
 * Builds the shipment list for one tour stop. The constructor stores the stop and the action
 * sender in inherited fields, then creates a StopShipmentsAdapter from the stop's shipments, its
 * state, three status labels and three numeric status codes. Labels and codes are chosen by the
 * same stop type test, so both collections describe the same kind of stop and are filled in
 * matching order.
 */
package eu.ralvara.app.viewmodel;

import android.content.Context;

import com.solmetor.lib_string_res.R;

import eu.ralvara.app.adapter.StopShipmentsAdapter;
import eu.ralvara.common.model.TourStop;

import java.util.ArrayList;
import java.util.List;

public class LeclercShipmentsViewModel extends ShipmentsViewModel {

    public LeclercShipmentsViewModel(TourStop tourStop, Context context, DriverActionSender driverActionSender) {
        // Both fields must be assigned before the create methods are called, because those methods
        // read mTourStop to pick their values.
        this.mTourStop = tourStop;
        this.mDriverActionSender = driverActionSender;
        mAdapter = new StopShipmentsAdapter(this.mTourStop.getShipments(), this, context, createStatusStrings(context), createStatusCodes(context), mTourStop.getState());
    }

    protected List<String> createStatusStrings(Context context) {
        List<String> statusStrings = null;
        if(mTourStop != null) {
            statusStrings = new ArrayList<>();
            // Only a stop type equal to the localized job_collect string counts as a collect stop;
            // a null or any other type gets the delivery labels.
            if (mTourStop.getStopType() != null && mTourStop.getStopType().equals(context.getString(R.string.job_collect))) {
                // Collect stop -> report state labels
                statusStrings.add(context.getResources().getString(R.string.shipments_lc_state_verladen));
                statusStrings.add(context.getResources().getString(R.string.shipments_lc_state_teilverl));
                statusStrings.add(context.getResources().getString(R.string.shipments_lc_state_nichtverl));
            } else {
                // Delivery stop -> report delivery labels
                statusStrings.add(context.getResources().getString(R.string.shipments_lc_state_zugest));
                statusStrings.add(context.getResources().getString(R.string.shipments_lc_state_teilzug));
                statusStrings.add(context.getResources().getString(R.string.shipments_lc_state_nichtzug));
            }
        }
        return statusStrings;
    }

    protected int[] createStatusCodes(Context context) {
        int[] codes = null;
        if(mTourStop != null) {
            // There are three slots, matching the three labels from createStatusStrings position
            // by position: for a delivery stop, 600 sits where the first delivery label sits.
            codes = new int[3];
            if (mTourStop.getStopType() != null && mTourStop.getStopType().equals(context.getString(R.string.job_collect))) {
                // Collect stop -> report state codes
                codes[0] = 530;
                codes[1] = 535;
                codes[2] = 540;
            } else {
                // Delivery stop -> report delivery codes
                codes[0] = 600;
                codes[1] = 640;
                codes[2] = 650;
            }
        }
        return codes;
    }

}
