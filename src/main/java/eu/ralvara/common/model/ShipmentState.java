/*
 * Immutable holder of integer codes for one shipment state: the shipment type, the real state and
 * the state shown in the UI, a string resource id for its label and a sort position. The
 * constructor fixes every value, and the getters only read them back.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Class used to handle different states.
 */
public class ShipmentState implements Serializable {

    private int shipmentType;
    private int realState;
    private int uiState;
    private int stringResId;
    private int sortOrder;

    public ShipmentState(
            int shipmentType,
            int realState,
            int uiState,
            int stringResId,
            int sortOrder) {
        this.shipmentType = shipmentType;
        this.realState = realState;
        this.uiState = uiState;
        this.stringResId = stringResId;
        this.sortOrder = sortOrder;
    }

    public int getShipmentType() { return shipmentType; }
    public int getUiState() { return uiState; }
    public int getRealState() { return realState; }
    public int getStringResId() { return stringResId; }
    public int getSortOrder() { return sortOrder; }
}
