/*
 * Models an asset as a node in a coupling chain: besides the base asset data it holds links to a
 * parent, a child and a coupled asset, plus the mode of that coupling. getCopy walks these links
 * recursively to build a detached copy, and getStateString walks the same links to build one
 * nested text snapshot.
 */
package eu.ralvara.common.model;

public class CoupledAsset extends BaseAsset {

    private boolean isRoot = false;
    private CoupledAsset childAsset = null;
    private CoupledAsset parentAsset = null;
    private CoupledAsset coupledAsset = null;
    private CouplingMode couplingMode = null;

    public enum CouplingMode {
        UNKOWN,
        AUTOMATIC,
        ON_DEMAND,
        FIXED
    }

    public CoupledAsset() {
        super();
        reset();
    }

    /**
     * Base fields go to the BaseAsset constructor. All links stay null through the field
     * initializers, unlike the no-arg path, which clears them through reset.
     */
    public CoupledAsset(boolean isRoot, String name, String id, AssetType type, String typeString, Boolean isTruck) {
        super(name, id, type, typeString, isTruck);
        this.isRoot = isRoot;
    }

    public void setParent(CoupledAsset parent) {
        this.parentAsset = parent;
    }

    public void setChild(CoupledAsset child) {
        this.childAsset = child;
    }

    public void setCoupled(CoupledAsset coupled, CouplingMode couplingMode) {
        this.coupledAsset = coupled;
        this.couplingMode = couplingMode;
    }

    @Override
    protected void reset() {
        super.reset();
        isRoot = false;
        childAsset = null;
        parentAsset = null;
        coupledAsset = null;
    }

    @Override
    public CoupledAsset getCopy() {
        CoupledAsset copy = new CoupledAsset(isRoot, assetName, assetId, assetType, assetTypeString, isTruck);
        // A parent is copied only for a root asset, so a non-root copy has no parent link, while
        // child and coupled links are copied at every level.
        if (isRoot) {
            if (parentAsset != null) {
                copy.setParent(parentAsset.getCopy());
            }
        }
        if (childAsset != null) {
            copy.setChild(childAsset.getCopy());
        }
        if (coupledAsset != null) {
            copy.setCoupled(coupledAsset.getCopy(), couplingMode);
        }
        return copy;
    }

    public String getStateString() {
        String state = "";

        // Fields are joined with no separators. For example, a root with name "A", no id or type,
        // truck true, and only a FIXED coupled asset whose own string is "Nn:-i:-t:-f:-" gives
        // "Rn:Ai:-t:-f:1co:(FIXEDNn:-i:-t:-f:-)".
        state += (isRoot ? "R" : "N");
        state += ((assetName != null) ? ("n:" + assetName) : "n:-");
        state += ((assetId != null) ? ("i:" + assetId) : "i:-");
        state += ((assetType != null) ? ("t:" + assetType.toString()) : "t:-");
        state += "f:" + ((isTruck != null) ? ((isTruck == true) ? "1" : "0") : "-");
        state += (parentAsset != null) ? ("pa:(" + parentAsset.getStateString() + ")") : "";
        state += (coupledAsset != null) ? ("co:(" + ((couplingMode != null) ? couplingMode.toString() : "-") + coupledAsset.getStateString() + ")") : "";
        state += (childAsset != null) ? ("ch:(" + childAsset.getStateString() + ")") : "";

        return state;
    }

    public CoupledAsset getChildAsset() { return this.childAsset; }

    public CoupledAsset getParentAsset() { return this.parentAsset; }

    public CoupledAsset getCoupledAsset() { return this.coupledAsset; }

    public CouplingMode getCouplingMode() { return this.couplingMode; }
}
