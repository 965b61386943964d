/*
 * Serializable base record for an asset: its name, id, a coarse AssetType, the type as free text
 * and a nullable truck flag. Fields are protected so subclasses can use them. The no-arg
 * constructor goes through reset to start empty, and isSameAsset compares assets by id first and
 * by name only as a fallback.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

public class BaseAsset implements Serializable {

    protected String assetName;
    protected String assetId;
    protected AssetType assetType;
    protected String assetTypeString;
    protected Boolean isTruck;

    public BaseAsset(String name, String id, AssetType assetType, String assetTypeString, Boolean is_truck) {
        this.assetName = name;
        this.assetId = id;
        this.assetType = assetType;
        this.assetTypeString = assetTypeString;
        this.isTruck = is_truck;
    }

    public BaseAsset() {
        reset();
    }

    public void setName(String name) {
        this.assetName = name;
    }

    /**
     * isTruck becomes null, not false, so getIsTruck returns null after a reset and any caller
     * that unboxes it must check for null first.
     */
    protected void reset() {
        assetName = null;
        assetId = null;
        assetType = null;
        isTruck = null;
    }

    public BaseAsset getCopy() {
       // Builds a plain BaseAsset carrying the same field values, even when it is called on a
       // subclass that does not override it.
       BaseAsset copyAsset= new BaseAsset(assetName, assetId, assetType, assetTypeString,isTruck);
       return copyAsset;
    }

    /**
     * A non-empty other id decides alone, and the name is ignored even when it matches. For
     * example ("A","7") against id "8" and name "A" gives false, while ("A","") against name "A"
     * gives true. When both arguments are null or empty the result is false.
     */
    public boolean isSameAsset(String otherAssetName, String OtherBaseId) {

        if (OtherBaseId != null && OtherBaseId.length() > 0) {
           if ( this.assetId != null && OtherBaseId.equals(this.assetId)) {
               return true;
           } else {
               return false;
           }
        } else if ( otherAssetName != null && otherAssetName.length() > 0){
            if (this.assetName != null && otherAssetName.equals(this.assetName)){
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public String getAssetName() {
        return assetName;
    }
    public String getAssetId() {
        return assetId;
    }
    public AssetType getAssetType() {
        return assetType;
    }
    public String getAssetTypeString() {
        return assetTypeString;
    }
    public Boolean getIsTruck() { return isTruck; }


    public enum AssetType {
        UNKNOWN,
        NONE,
        DEVICE,
        TRAILER,
        ANHAENGER,
        TANK_TRAILER,
        TANK_ANHAENGER,
        SATTEL_KIPPER,
        LAFETTE_TRAILER,
        LAFETTE_ANHAENGER,
        MOTORWAGEN,
        VAN,
        TRUCK,
        TANKER,
        KIPPER,
        BAGGER,
        WALZE,
        RAUPE,
        BUS,
        LADER,
        STATIONARY,
        OTHER,
        DOLLY
    }
}
