/*
 * Holds the device's own coupled-asset tree together with an optional coupling request, and offers
 * a deep copy and a text snapshot of that tree.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

public class CouplingState implements Serializable {

    private CoupledAsset ownAsset;
    private CouplingRequest couplingRequest = null;

    public CouplingState(CoupledAsset ownAsset) {
        this.ownAsset = ownAsset;
        // A null asset is replaced by a root DEVICE asset with empty fields, so getOwnAsset is
        // non-null unless updateAsset is later given null.
        if (ownAsset == null) {
            this.ownAsset = new CoupledAsset(true, null, null, BaseAsset.AssetType.DEVICE, null, null);
        }
    }

    public void updateAsset(CoupledAsset asset) {
        this.ownAsset = asset;
    }

    public void setRequest(CouplingRequest request) {
        this.couplingRequest = request;
    }

    public CoupledAsset getOwnAsset() { return this.ownAsset; }

    public CouplingRequest getCouplingRequest() {
        return this.couplingRequest;
    }

    public CouplingState getCopy() {
        CouplingState copy = new CouplingState((ownAsset != null) ? ownAsset.getCopy() : null);
        if (couplingRequest != null) {
            copy.setRequest(couplingRequest.getCopy());
        }
        return copy;
    }

    public String getStateString() {
        return (ownAsset != null) ? ownAsset.getStateString() : null;
    }
}
