/*
 * Event that holds the id of the selected asset as a string, set once in the constructor.
 */
package eu.ralvara.app.event;

/**
 * An ASSET_SELECTION status notification, with its value.
 */
public class AssetSelectedEvent {

    private final String mAssetId;

    public AssetSelectedEvent(String assetId) {
        mAssetId = assetId;
    }

    public String getAssetId() {
        return mAssetId;
    }
}
