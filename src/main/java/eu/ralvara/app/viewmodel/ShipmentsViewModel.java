/*
 * Abstract base holding a tour stop, an adapter and a sender. Subclasses build parallel lists of
 * status labels and codes, and a selected code is wrapped into a DriverAction and passed to the
 * sender.
 */
package eu.ralvara.app.viewmodel;

import android.content.Context;

import eu.ralvara.app.adapter.StopShipmentsAdapter;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.Shipment;
import eu.ralvara.common.model.TourStop;

import java.util.List;

/**
 * The shipments of one tour stop and the states the driver can report for them. Subclasses give
 * the state labels and their codes, paired by index. A reported state goes out as DriverAction
 * CHANGE_SHIPMENT_DATA (id: the shipment, value1: the state code) through the DriverActionSender.
 */
public abstract class ShipmentsViewModel {

    protected TourStop mTourStop;
    protected DriverActionSender mDriverActionSender;
    protected StopShipmentsAdapter mAdapter;

    protected abstract List<String> createStatusStrings(Context context);

    protected abstract int[] createStatusCodes(Context context);

    public StopShipmentsAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * mDriverActionSender is dereferenced, so it has to be set before a selection arrives; the
     * code is sent as its decimal string, e.g. 5 becomes "5", and the first and last DriverAction
     * arguments are null.
     */
    public void onShipmentStateSelected(Shipment shipment, int stateCode) {
        mDriverActionSender.sendDriverAction(new DriverAction(null, DriverAction.Type.CHANGE_SHIPMENT_DATA,
                shipment.getUniqueId(), String.valueOf(stateCode), null));
    }
}
