/*
 * Serializable value holder that links an asset id to a driver id and a driver name. The
 * constructor stores all three exactly as given, nulls included, and there are no setters, so
 * getters are the only way to read them.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

public class AssetDriverData implements Serializable {

    private String mAssetId;
    private  String mDriverId;
    private String mDriverName;

    public AssetDriverData(String assetId,String driverId,String driverName )
    {
        mAssetId = assetId;
        mDriverId = driverId;
        mDriverName = driverName;
    }


    public String getAssetId()
    {
        return mAssetId;
    }
    public  String getDriverId()
    {
        return mDriverId;
    }

    public String getDriverName()
    {
        return mDriverName;
    }


}
