/*
 * Event that holds one AssetResponse in a final field; the constructor keeps the given reference
 * without copying it, so receivers share that object.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.AssetResponse;

/**
 * The asset response of a Response.
 */
public class AssetResponseEvent {

    private final AssetResponse mAssetResponse;

    public AssetResponseEvent(AssetResponse assetResponse) {
        mAssetResponse = assetResponse;
    }

    public AssetResponse getAssetResponse() {
        return mAssetResponse;
    }
}
